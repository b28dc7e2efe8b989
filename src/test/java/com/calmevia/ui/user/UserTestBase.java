package com.calmevia.ui.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calmevia.AppHost;
import com.calmevia.FreshProcess;
import com.calmevia.asynctask.CacheUpdateReaderAsyntask;
import com.calmevia.constants.Constants;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * The backend stand-in with its content, the feed synced and a token fetched, as after launch; no
 * user logged in. -Dscreens=DIR writes each screen to DIR.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class UserTestBase {

	protected BackendServer backend;
	protected Context context;
	protected HttpApiCatchMiV http;
	protected AppHost host;

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		backend = new BackendServer();
		backend.start();
		Constants.API_BASE_URL = backend.baseUrl();
		context = RuntimeEnvironment.getApplication();
		http = new HttpApiCatchMiV(context, new DeviceUuidFactory(context).getDeviceUuid().toString());
		assertTrue(JsonUtil.result(http.getToken()));
		CacheUpdateReaderAsyntask.updateProgramAndPrizesByReader(context, http.getCacheDataReader(), true);
		String screens = System.getProperty("screens");
		host = new AppHost(screens == null ? null : new File(screens));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	protected Intent intent(Class<?> cls) {
		return new Intent(context, cls);
	}

	/** Taps a login button on the login screen on top and runs until that screen closes. */
	protected void tapLogin(int buttonId) {
		Activity login = host.top();
		login.findViewById(buttonId).performClick();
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
