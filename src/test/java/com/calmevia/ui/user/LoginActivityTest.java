/*
 * Logs in through LoginActivity with each provider button and checks the result both on the phone
 * and on the backend. App must report a login, Preferences must hold the provider and nickname,
 * and a backend login with the stored user name and password must return the same name. The Sina,
 * Tencent and Renren logins run to completion through runUntil or tapLogin. With the backend
 * stopped, the screen must stay open with no dialog. SinaAuthDialogListener is also driven
 * directly with bundles, to check that each failure path ends in exactly one onError.
 */
package com.calmevia.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import cn.pelvivio.weibo.renren.Renren;
import cn.pelvivio.weibo.tencent.OAuthV2;
import cn.pelvivio.weibo.tencent.OAuthV2AuthorizeWebView;

import com.calmevia.app.App;
import com.calmevia.database.Preferences;
import com.calmevia.entity.User;
import com.calmevia.ui.R;
import com.calmevia.util.AccessTokenKeeper;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.SinaAuthDialogListener;
import com.calmevia.util.Utility;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login with Sina, Tencent and Renren: the backend's user stored, the login screen closed. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends UserTestBase {

	/** The stored user is the backend's, and the backend takes its name and password. */
	private void assertLoggedIn(String provider, String nickname) throws Exception {
		assertTrue(App.getInstance().isLogin());
		// The provider must be stored both as the user type and as the auth provider.
		assertEquals(provider, Preferences.getUserType());
		assertEquals(provider, Preferences.getAuthProvider());
		assertEquals(nickname, Preferences.getNickName());
		assertNotNull(App.getInstance().getmUser());
		// Logs in again with the stored credentials and parses the answer, so the nickname must
		// have reached the backend and not only the phone.
		User user = JsonUtil.User(http.login(Preferences.getUserName(), Preferences.getUserPassword()));
		assertEquals(nickname, user.getName());
	}

	@Test
	public void sinaLoginFromTheCollectionOpensTheHistory() throws Exception {
		// Started with "login_from" set to "coll", a completed Sina login goes on to
		// UserProgramListActivity.
		host.start(intent(LoginActivity.class).putExtra("login_from", "coll"));
		host.top().findViewById(R.id.btn_sinalogin).performClick();

		assertTrue(host.runUntil(UserProgramListActivity.class, 15000));
		assertLoggedIn("weibo", Weibo.stubScreenName);
		// the token is kept where the login reads it back
		assertEquals(Weibo.stubAccessToken, AccessTokenKeeper.readToken(app));
		assertEquals(Weibo.stubAccessToken, Preferences.getOAuthToken());
		// The token is read back from AccessTokenKeeper and from Preferences, and readAccessToken
		// must also build a session that isSessionValid accepts.
		assertTrue(AccessTokenKeeper.readAccessToken(app).isSessionValid());
	}

	@Test
	public void tencentLoginGoesThroughTheAuthorisePage() throws Exception {
		host.start(intent(LoginActivity.class));
		tapLogin(R.id.btn_tencentlogin);

		// The second entry of host.shown follows the login screen, so the Tencent flow must pass
		// through OAuthV2AuthorizeWebView.
		assertTrue(host.shown.get(1) instanceof OAuthV2AuthorizeWebView);
		assertLoggedIn("t.qq", OAuthV2.stubNick);
		assertEquals(OAuthV2.stubAccessToken, Preferences.getOAuthToken());
		// The expiry is stored as OAuthV2.stubExpiresIn parsed to a long, and the head URL is
		// stored with "/100" appended.
		assertEquals(Long.parseLong(OAuthV2.stubExpiresIn), Preferences.getExpireTime());
		assertEquals(OAuthV2.stubHead + "/100", Preferences.getUserHead());
		// Any progress dialog the login opened must be closed by now.
		assertNoDialogShown();
	}

	private static void assertNoDialogShown() {
		// Every dialog shown so far must be closed; if none were shown, the check passes.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	/** The backend down: the login says why, closes its dialog and stays open. */
	@Test
	public void failedLoginSaysWhyAndStays() throws Exception {
		Activity login = host.start(intent(LoginActivity.class));
		// The backend is stopped only after the screen is up, so only the Renren login's backend
		// call fails.
		backend.stop();
		login.findViewById(R.id.btn_renrenlogin).performClick();
		// Waits up to 5 s for any toast. Its text is not checked, only that a reason was shown.
		assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertNoDialogShown();
		assertFalse(login.isFinishing());
	}

	/** A failed token exchange, a token not valid and a failed user request each end in onError. */
	@Test
	public void sinaFailuresReachTheListener() throws Exception {
		Activity login = host.start(intent(LoginActivity.class));
		// A CopyOnWriteArrayList lets the listener add calls while runUntil reads the list.
		final List<String> calls = new CopyOnWriteArrayList<String>();
		SinaAuthDialogListener listener = new SinaAuthDialogListener(login, new SinaAuthDialogListener.RequestListener() {
			public void onComplete(Activity a, String userInfo) { calls.add("complete"); }
			public void onError(WeiboException e) { calls.add("error"); }
			public void onIOException(IOException e) { }
			public void onStart(Activity a) { }
		});
		// The three bundles take three paths: "code" leads to a token exchange, an empty bundle
		// carries no token, and "access_token" leads to a user request.
		Bundle code = new Bundle(), noToken = new Bundle(), token = new Bundle();
		code.putString("code", "c1");
		token.putString("access_token", Weibo.stubAccessToken);
		// Utility.stubUnreachable makes the requests fail, and it is reset in finally so later
		// tests are not affected.
		Utility.stubUnreachable = true;
		try {
			for (Bundle b : new Bundle[] { code, noToken, token }) {
				calls.clear();
				listener.onComplete(b);
				// Waits for the first callback, then runs 300 ms more so a late second callback
				// would show. The list must then hold exactly one "error" and no "complete".
				assertTrue(host.runUntil(() -> !calls.isEmpty(), 3000));
				host.run(300);
				assertEquals("[error]", calls.toString());
			}
		} finally {
			Utility.stubUnreachable = false;
		}
	}

	@Test
	public void renrenLoginEndsTheSame() throws Exception {
		host.start(intent(LoginActivity.class));
		tapLogin(R.id.btn_renrenlogin);

		// A Renren login must store the same fields as the other providers, with its own name and
		// token.
		assertLoggedIn("renren", Renren.stubName);
		assertEquals(Renren.stubAccessToken, Preferences.getOAuthToken());
	}
}
