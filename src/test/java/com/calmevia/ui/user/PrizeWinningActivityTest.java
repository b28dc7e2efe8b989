/*
 * Checks the prize screens, each started with programme 1, code "PZ1234" and interactivity "11".
 * On PrizeWinningActivity a guest logs in, fills the claim form and passes its phone check, and
 * the confirmation is also saved to the backend user. Back then steps through the panels one at a
 * time before it finishes the page. PrizeDeliverdActivity shows only the prize name and code. The
 * helpers read a TextView's text, or a view's visibility, by id.
 */
package com.calmevia.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.User;
import com.calmevia.ui.R;
import com.calmevia.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Prize claim and the delivered prize. */
@RunWith(RobolectricTestRunner.class)
public class PrizeWinningActivityTest extends UserTestBase {

	private Intent prize(Class<?> cls) {
		// Every prize screen gets the same three extras; only the activity class differs.
		return intent(cls).putExtra("extra_program", DbHelper.getAProgram(app, "1"))
				.putExtra("extra_code", "PZ1234").putExtra("extra_interactivity_id", "11");
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void guestLogsInFillsTheFormAndStepsBack() throws Exception {
		Activity page = host.start(prize(PrizeWinningActivity.class));
		assertEquals("演唱会门票两张", text(page, R.id.prize_winning_proname_txt));
		assertEquals("PZ1234", text(page, R.id.prize_winning_code));
		Button input = (Button) page.findViewById(R.id.prize_winning_input_img);
		// For a guest, the one input button asks to log in first; after login the same button
		// opens the form.
		assertEquals("登录后领奖", input.getText().toString());

		input.performClick();
		// The tap opens LoginActivity. tapLogin closes it, and the prize page must be back on top
		// with the form label on its button.
		assertTrue(host.runUntil(LoginActivity.class, 1000));
		tapLogin(R.id.btn_sinalogin);
		assertSame(page, host.top());
		assertEquals("填写领奖信息", input.getText().toString());

		input.performClick();
		assertEquals(View.VISIBLE, shown(page, R.id.prize_winning_input_lay));
		((EditText) page.findViewById(R.id.prize_winning_name_et)).setText("李四");
		((EditText) page.findViewById(R.id.prize_winning_tel_et)).setText("1380013");
		page.findViewById(R.id.prize_winning_input_sure_btn).performClick();
		// 1380013 has only seven digits, so it is refused with a toast and nothing is sent.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.prize_winning_tel_et)).setText("13900139000");
		page.findViewById(R.id.prize_winning_input_sure_btn).performClick();
		// Running 1500 ms lets the submission finish, after which the check panel shows the values
		// that were sent.
		host.run(1500);
		assertEquals(View.VISIBLE, shown(page, R.id.prize_winning_input_check_lay));
		assertEquals("李四", text(page, R.id.prize_win_check_name_txt));
		assertEquals("13900139000", text(page, R.id.prize_win_check_tel_txt));
		// A fresh backend login proves the name and phone reached the backend user.
		User user = JsonUtil.User(http.login(Preferences.getUserName(), Preferences.getUserPassword()));
		assertEquals("13900139000", user.getMobile());
		assertEquals("李四", user.getRealname());

		page.findViewById(R.id.prize_winning_input_check_share_btn).performClick();
		// Sharing opens a dialog, which is dismissed so the back presses below reach the activity.
		assertNotNull(ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().dismiss();

		// Back goes from the check panel to the form, then to the prize panel, and only the third
		// press finishes the page.
		host.pressBack();
		assertEquals(View.VISIBLE, shown(page, R.id.prize_winning_input_lay));
		host.pressBack();
		assertEquals(View.VISIBLE, shown(page, R.id.prize_winning_lay));
		assertFalse(page.isFinishing());
		host.pressBack();
		assertTrue(page.isFinishing());
	}

	@Test
	public void deliveredPrizeShowsNameAndCodeOnly() {
		Activity page = host.start(prize(PrizeDeliverdActivity.class));
		assertEquals("奖品已领取", text(page, R.id.prize_winning_toast));
		assertEquals("演唱会门票两张", text(page, R.id.prize_winning_proname_txt));
		assertEquals("PZ1234", text(page, R.id.prize_winning_code));
		// On a delivered prize the claim button is GONE.
		assertEquals(View.GONE, shown(page, R.id.prize_winning_input_img));
	}
}
