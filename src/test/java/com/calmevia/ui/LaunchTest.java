/*
 * Checks a first launch's screen chain of LoadingActivity, AdActivity and MainActivity under four
 * conditions: no network, a reachable backend, stored credentials from an earlier sign-in, and a
 * backend that stops answering. screens turns host.shown into the list of activity classes in the
 * order they were shown, which the tests compare with the expected chain. The loading screen,
 * host.shown.get(0), finishing marks that its work is done.
 */
package com.calmevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calmevia.AppHost;
import com.calmevia.AppTestBase;
import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.User;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.JsonUtil;

/** A first launch: LoadingActivity → AdActivity → MainActivity, offline and with the backend. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

	private static List<Class<?>> screens(AppHost host) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (android.app.Activity a : host.shown) {
			classes.add(a.getClass());
		}
		return classes;
	}

	@Test
	public void firstLaunchOfflineGoesThroughTheAdToHome() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network sends the app down its offline path, with no sync and no download.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.launch();

		assertTrue(host.runUntil(MainActivity.class, 10000));
		assertEquals(List.of(LoadingActivity.class, AdActivity.class, MainActivity.class), screens(host));
		assertTrue(host.shown.get(0).isFinishing());
		// A zero cache timestamp means no content was stored.
		assertEquals(0L, Preferences.getCacheTimeStamp());
		// no home background could be downloaded: the default one
		android.view.View home = host.top().findViewById(R.id.main_shake);
		// Created from main_img_bg means the default resource is shown, not a downloaded bitmap.
		assertEquals(R.drawable.main_img_bg, shadowOf(home.getBackground()).getCreatedFromResId());
	}

	@Test
	public void firstLaunchOnlineSyncsFetchesTheTokenAndGoesHome() {
		launchHome(host, 2000);
		assertEquals(List.of(LoadingActivity.class, AdActivity.class, MainActivity.class), screens(host));
		assertTrue(Preferences.getCacheTimeStamp() != 0L);
		// Unread programmes exist only if the sync stored content.
		assertTrue(DbHelper.getUnReadPrograms(app) > 0);
		// broad_sync_finished ran LoadingAsyncTask: the token is stored and the loading screen closed
		assertFalse("".equals(Preferences.getJimiAccessToken()));
		assertTrue(host.shown.get(0).isFinishing());
	}

	@Test
	public void storedCredentialsLogInSilentlyOnLaunch() throws Exception {
		// an account that an earlier weibo sign-in made on the backend, kept by the app
		HttpApiCatchMiV http = new HttpApiCatchMiV(app, "an-earlier-device");
		http.getToken();
		User user = JsonUtil.User(http.authLogin("42", "weibo", "tv_fan", "电视迷"));
		Preferences.putUserName(user.getUserName());
		Preferences.putUserPassword(user.getPassword());
		// Clearing the token makes the launch fetch a new one before the silent login.
		Constants.access_token = "";

		launchHome(host, 0);
		assertTrue(host.runUntil(() -> host.shown.get(0).isFinishing(), 20000)); // after the login
		// LoginAsyncTask stored the backend's user, and UpdateUserDataThread its settings
		assertEquals("电视迷", Preferences.getNickName());
		assertEquals("weibo", Preferences.getUserType());
		// 86400 * 1000L is one day in milliseconds, the interval that comes with this user's
		// settings.
		assertEquals(86400 * 1000L, Preferences.getUpdateInterval());
	}

	@Test
	public void aSyncThatStoresNothingShowsTheNetworkErrorDialogAndExitClosesTheLoadingScreen() {
		// Stopping the backend makes every request fail while the device still reports a network.
		backend.stop(); // the network is up, the backend does not answer
		host.launch();

		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(host.shown.get(0).getString(R.string.network_error_again), shadowOf(dialog).getMessage().toString());
		// Nothing was stored, which is the condition for the error dialog.
		assertEquals(0L, Preferences.getCacheTimeStamp());

		// home opens over the loading screen; leaving the app closes both
		assertTrue(host.runUntil(MainActivity.class, 20000));
		host.pressBack(); // closes the first-run overlay
		host.pressBack();
		// Confirming exit closes home and the loading screen beneath it, so no activity is left on
		// top.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertNull(host.top());
	}
}
