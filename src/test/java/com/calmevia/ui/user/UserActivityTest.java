/*
 * Edits the signed-in user's profile on UserActivity. One button toggles between edit and submit.
 * A phone that is not a cellphone number is refused with a toast and editing stays on, while a
 * valid one is saved to Preferences and to the backend user. The second test backs out of the
 * progress dialog and edits again before the answer arrives, and checks that the stored values are
 * the ones that were sent.
 */
package com.calmevia.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calmevia.database.Preferences;
import com.calmevia.entity.User;
import com.calmevia.ui.R;
import com.calmevia.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User info: the profile shown; edit, a phone that is no cellphone refused, modify, stored. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest extends UserTestBase {

	@Test
	public void editsTheProfileOnTheBackend() throws Exception {
		// signIn runs first, so the page shows the Sina user's nickname.
		signIn();
		Activity page = host.start(intent(UserActivity.class));
		assertEquals("新浪测试用户", ((TextView) page.findViewById(R.id.txt_nickname)).getText().toString());
		Button update = (Button) page.findViewById(R.id.btn_update);
		EditText phone = (EditText) page.findViewById(R.id.edit_phone);
		assertEquals("编辑", update.getText().toString());

		update.performClick();
		assertEquals("提交", update.getText().toString());
		assertTrue(phone.isEnabled());
		((EditText) page.findViewById(R.id.edit_realname)).setText("张三");
		((RadioButton) page.findViewById(R.id.rb_man)).setChecked(true);
		// Five digits is refused, and the field stays enabled so it can be corrected.
		phone.setText("12345");
		update.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.isEnabled());

		phone.setText("13800138000");
		update.performClick();
		// After the save the button returns to edit, and the values are read back from Preferences
		// and from a fresh backend login.
		host.run(1500);
		assertEquals("编辑", update.getText().toString());
		assertEquals("13800138000", Preferences.getUserMobile());
		assertEquals("张三", Preferences.getRealName());
		assertEquals("male", Preferences.getUserSex());
		User user = JsonUtil.User(http.login(Preferences.getUserName(), Preferences.getUserPassword()));
		assertEquals("13800138000", user.getMobile());
		assertEquals("张三", user.getRealname());
	}

	@Test
	public void editingAgainWhileTheSaveRunsKeepsWhatWasSent() throws Exception {
		signIn();
		Activity page = host.start(intent(UserActivity.class));
		Button update = (Button) page.findViewById(R.id.btn_update);
		EditText name = (EditText) page.findViewById(R.id.edit_realname);
		update.performClick();
		name.setText("张三");
		((EditText) page.findViewById(R.id.edit_phone)).setText("13800138000");
		update.performClick();
		ShadowDialog.getLatestDialog().onBackPressed(); // the progress dismissed with back
		update.performClick(); // edit again before the answer
		name.setText("李四");
		host.run(1500);
		// The button stays on submit because editing was reopened, yet the stored name is the 张三
		// that was sent, not the 李四 typed afterwards.
		assertEquals("提交", update.getText().toString());
		assertEquals("张三", Preferences.getRealName());
	}
}
