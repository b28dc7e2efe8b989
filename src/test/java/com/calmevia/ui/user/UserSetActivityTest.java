/*
 * Drives UserSetActivity. A guest sees the no-user panel, logs in through LoginActivity from it
 * and then sees the user panel. Signing out must finish the screen, clear the login state, type
 * and tokens, and end the backend session while the account can still log in. The second test, for
 * a signed-in user, opens About, the feedback form, system info and the introduction in turn, and
 * checks that each shows its values and returns to settings.
 */
package com.calmevia.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevia.app.App;
import com.calmevia.database.Preferences;
import com.calmevia.ui.R;
import com.calmevia.util.AccessTokenKeeper;
import com.calmevia.util.JsonUtil;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.ui.SendFeedback;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings: guest and user panels, sign-out, about, feedback, system info, introduction. */
@RunWith(RobolectricTestRunner.class)
public class UserSetActivityTest extends UserTestBase {

	@Test
	public void guestLogsInFromSettingsAndSignsOut() throws Exception {
		Activity set = host.start(intent(UserSetActivity.class));
		// As a guest, only the no-user panel shows.
		assertEquals(View.VISIBLE, set.findViewById(R.id.more_no_user_bg).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.more_user_bg).getVisibility());

		set.findViewById(R.id.user_info).performClick();
		assertTrue(host.runUntil(LoginActivity.class, 1000));
		tapLogin(R.id.btn_sinalogin);
		assertSame(set, host.top());
		assertEquals(View.VISIBLE, set.findViewById(R.id.more_user_bg).getVisibility());
		assertEquals("新浪测试用户", ((TextView) set.findViewById(R.id.more_user_name)).getText().toString());
		assertEquals(View.VISIBLE, set.findViewById(R.id.btn_signout).getVisibility());
		// The credentials are kept now so the backend can be asked after sign-out.
		String userName = Preferences.getUserName(), password = Preferences.getUserPassword();

		set.findViewById(R.id.btn_signout).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls in 100 ms steps, for up to 10 s, for the sign-out to finish the screen.
		for (int i = 0; i < 100 && !set.isFinishing(); i++) {
			host.run(100);
		}
		assertTrue(set.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the sign-out's wait dialog
		assertFalse(App.getInstance().isLogin());
		assertEquals("", Preferences.getUserType());
		assertEquals("", Preferences.getOAuthToken());
		assertEquals("", AccessTokenKeeper.readToken(app));
		// the backend session is logged out: a profile change is refused
		assertFalse(JsonUtil.result(http.modify("x", "male", "13800138000")));
		assertTrue(JsonUtil.result(http.login(userName, password)));
	}

	@Test
	public void aboutFeedbackSystemInfoAndIntroduction() throws Exception {
		signIn();
		Activity set = host.start(intent(UserSetActivity.class));
		// The version name "1.0" appears both in settings and on About.
		assertEquals("1.0", ((TextView) set.findViewById(R.id.userset_version_txt)).getText().toString());

		set.findViewById(R.id.userset_btn_about).performClick();
		assertTrue(host.runUntil(AboutActivity.class, 1000));
		assertEquals("1.0", ((TextView) host.top().findViewById(R.id.about_version_name)).getText().toString());
		host.pressBack();
		assertSame(set, host.top());

		// The server UUID set here must reach the sent feedback's remarks, together with the user
		// name.
		Preferences.putServerUUID("server-uuid-1");
		set.findViewById(R.id.btOpinion).performClick();
		assertTrue(host.runUntil(SendFeedback.class, 1000));
		Activity form = host.top();
		((EditText) form.findViewById(R.id.umeng_fb_content)).setText("很好用");
		form.findViewById(R.id.umeng_fb_submit).performClick();
		host.run(100);
		// Submitting closes the form, and the settings screen is back on top.
		assertSame(set, host.top());
		List<UMFeedbackService.Feedback> sent = UMFeedbackService.getSentFeedbacks();
		UMFeedbackService.Feedback last = sent.get(sent.size() - 1);
		assertEquals("很好用", last.content);
		assertEquals(Preferences.getUserName(), last.remarks.get("name"));
		assertEquals("server-uuid-1", last.remarks.get("uuid"));

		set.findViewById(R.id.btSysinfo).performClick();
		assertTrue(host.runUntil(SystemInfoActivity.class, 1000));
		// Only the formats are checked: memory as digits followed by M, and resolution as digits,
		// x, digits.
		assertTrue(((TextView) host.top().findViewById(R.id.system_info_mem_size)).getText().toString().matches("\\d+M"));
		assertTrue(((TextView) host.top().findViewById(R.id.system_info_resolution)).getText().toString().matches("\\d+x\\d+"));
		host.pressBack();

		set.findViewById(R.id.btIntroduction).performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.page_sv).getVisibility());
		host.pressBack(); // closes the introduction, not the screen
		assertEquals(View.GONE, set.findViewById(R.id.page_sv).getVisibility());
		assertFalse(set.isFinishing());
		// With the introduction already closed, this back press finishes the screen.
		host.pressBack();
		assertTrue(set.isFinishing());
	}
}
