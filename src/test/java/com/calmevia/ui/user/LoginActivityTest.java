package com.calmevia.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.pelvivio.weibo.renren.Renren;
import cn.pelvivio.weibo.tencent.OAuthV2;
import cn.pelvivio.weibo.tencent.OAuthV2AuthorizeWebView;

import com.calmevia.app.App;
import com.calmevia.database.Preferences;
import com.calmevia.entity.User;
import com.calmevia.ui.R;
import com.calmevia.util.AccessTokenKeeper;
import com.calmevia.util.JsonUtil;
import com.weibo.sdk.android.Weibo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login with Sina, Tencent and Renren: the backend's user stored, the login screen closed. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends UserTestBase {

	/** The stored user is the backend's, and the backend takes its name and password. */
	private void assertLoggedIn(String provider, String nickname) throws Exception {
		assertTrue(App.getInstance().isLogin());
		assertEquals(provider, Preferences.getUserType());
		assertEquals(provider, Preferences.getAuthProvider());
		assertEquals(nickname, Preferences.getNickName());
		assertNotNull(App.getInstance().getmUser());
		User user = JsonUtil.User(http.login(Preferences.getUserName(), Preferences.getUserPassword()));
		assertEquals(nickname, user.getName());
	}

	@Test
	public void sinaLoginFromTheCollectionOpensTheHistory() throws Exception {
		host.start(intent(LoginActivity.class).putExtra("login_from", "coll"));
		host.top().findViewById(R.id.btn_sinalogin).performClick();

		assertTrue(host.runUntil(UserProgramListActivity.class, 15000));
		assertLoggedIn("weibo", Weibo.stubScreenName);
		// the token is kept where the login reads it back
		assertEquals(Weibo.stubAccessToken, AccessTokenKeeper.readToken(app));
		assertEquals(Weibo.stubAccessToken, Preferences.getOAuthToken());
		assertTrue(AccessTokenKeeper.readAccessToken(app).isSessionValid());
	}

	@Test
	public void tencentLoginGoesThroughTheAuthorisePage() throws Exception {
		host.start(intent(LoginActivity.class));
		tapLogin(R.id.btn_tencentlogin);

		assertTrue(host.shown.get(1) instanceof OAuthV2AuthorizeWebView);
		assertLoggedIn("t.qq", OAuthV2.stubNick);
		assertEquals(OAuthV2.stubAccessToken, Preferences.getOAuthToken());
		assertEquals(Long.parseLong(OAuthV2.stubExpiresIn), Preferences.getExpireTime());
		assertEquals(OAuthV2.stubHead + "/100", Preferences.getUserHead());
	}

	@Test
	public void renrenLoginEndsTheSame() throws Exception {
		host.start(intent(LoginActivity.class));
		tapLogin(R.id.btn_renrenlogin);

		assertLoggedIn("renren", Renren.stubName);
		assertEquals(Renren.stubAccessToken, Preferences.getOAuthToken());
	}
}
