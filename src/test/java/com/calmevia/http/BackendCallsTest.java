/*
 * Makes the user calls of HttpApiCatchMiV in the order a user meets them: token, third-party login
 * that creates the user, password login with the credentials that login returned, profile change,
 * logout. Each reply is parsed with JsonUtil.
 */
package com.calmevia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmevia.AppTestBase;
import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.entity.User;
import com.calmevia.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backend calls as the app makes them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest extends AppTestBase {

	/** A phone that has fetched its token, as LoadingAsyncTask does first. */
	private HttpApiCatchMiV phone(String deviceId) throws Exception {
		HttpApiCatchMiV http = new HttpApiCatchMiV(app, deviceId);
		assertTrue(JsonUtil.result(http.getToken()));
		// getToken must leave the same token in Constants and in Preferences.
		assertEquals(Constants.access_token, Preferences.getJimiAccessToken());
		return http;
	}

	@Test
	public void authLoginThenLoginGiveTheSameUser() throws Exception {
		HttpApiCatchMiV http = phone("phone-a");
		// The name holds a space and a plus sign, so it checks the name survives the trip to the
		// backend and back.
		User made = JsonUtil.User(http.authLogin("20130601", "weibo", "xiaoming", "小明 +1"));
		assertEquals("小明 +1", made.getName());

		// The credentials come from the authLogin reply, not from the test.
		String answer = http.login(made.getUserName(), made.getPassword());
		assertTrue(JsonUtil.result(answer));
		User user = JsonUtil.User(answer);
		assertEquals(made.getUserName(), user.getUserName());
		assertEquals("小明 +1", user.getName());
		assertEquals("weibo", user.getType());

		User changed = JsonUtil.User(http.modify("王小明", "m", "13800000000"));
		assertEquals("王小明", changed.getRealname());
		assertEquals("13800000000", changed.getMobile());
		assertEquals("m", changed.getSex());

		assertTrue(JsonUtil.result(http.loginout()));
	}
}
