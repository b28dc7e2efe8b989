/*
 * Base for the user screen tests. Before each test, setUp stores the HttpApiCatchMiV that launched
 * returns, and the tests use it to ask the backend directly. tapLogin and signIn drive the login
 * screen and return only after it has closed.
 */
package com.calmevia.ui.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calmevia.AppTestBase;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.R;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;

/**
 * The backend stand-in with its content, the feed synced and a token fetched, as after launch; no
 * user logged in. -Dscreens=DIR writes each screen to DIR.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class UserTestBase extends AppTestBase {

	/**
	 * Set again by setUp before every test.
	 */
	protected HttpApiCatchMiV http;

	@Before
	public void setUp() throws Exception {
		http = launched();
	}

	/** Taps a login button on the login screen on top and runs until that screen closes. */
	protected void tapLogin(int buttonId) {
		Activity login = host.top();
		login.findViewById(buttonId).performClick();
		// Polls in 100 ms steps, for up to 15 s, for the login screen to finish. The extra 200 ms
		// lets the screen below it resume.
		for (int i = 0; i < 150 && !login.isFinishing(); i++) {
			host.run(100);
		}
		assertTrue("login did not complete", login.isFinishing());
		host.run(200);
	}

	/** Logs in with Sina from the login screen, as the user does. */
	protected void signIn() {
		host.start(intent(LoginActivity.class));
		tapLogin(R.id.btn_sinalogin);
	}
}
