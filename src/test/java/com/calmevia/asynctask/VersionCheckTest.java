/*
 * Runs VersionAsyncTask against the version entry of the backend's content, which setVersion edits
 * between steps. The first test checks both modes: with true a current version gives the no-update
 * toast, with false a newer one gives a cancelable dialog. The second opens settings, finds a
 * forced update and checks that accepting it starts a view intent for the download URL and
 * finishes every screen of the app.
 */
package com.calmevia.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calmevia.AppTestBase;
import com.calmevia.ui.MainActivity;
import com.calmevia.ui.R;
import com.calmevia.ui.user.UserSetActivity;

/** VersionAsyncTask: from home (automatic) and from settings (manual), against the backend's version. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// 1.0 equals the app's own version, so a check at launch finds nothing newer.
		setVersion(1.0, false); // the app's own versionName
	}

	/** The stand-in's content with another version; it reads the file again on the next call. */
	private void setVersion(double version, boolean force) throws Exception {
		ObjectNode v = (ObjectNode) content.get("version");
		v.put("version", version);
		v.put("force_update", force);
		v.put("msg", "新版本 " + version);
		saveContent();
	}

	@Test
	public void homePromptsOnlyForANewerVersionAndSettingsSaysWhenCurrent() throws Exception {
		MainActivity main = launchHome(host, 1500);

		new VersionAsyncTask(main, true).execute(); // as the settings screen runs it
		assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
		// Same version on a manual check: a toast, not a dialog.
		assertEquals(main.getString(R.string.toast_no_update_version), ShadowToast.getTextOfLatestToast());
		// the home screen's own check ran before (AsyncTasks run one after another): no prompt
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		setVersion(1.1, false);
		new VersionAsyncTask(main, false).execute(); // as the home screen runs it
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the msg field setVersion wrote.
		assertEquals("新版本 1.1", shadowOf(prompt).getMessage().toString());
		// Not forced, so cancelable; the negative button must close only the dialog and keep home
		// open.
		assertTrue(shadowOf(prompt).isCancelable());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertFalse(prompt.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aForcedUpdateFoundInSettingsLeavesNoScreenOpenButTheDownload() throws Exception {
		MainActivity main = launchHome(host, 1500);
		// Changed only once home is up, so the dialog checked below comes from the settings
		// screen's check.
		setVersion(2.0, true);
		main.findViewById(R.id.main_set_btn_lay).performClick();
		assertTrue(host.runUntil(UserSetActivity.class, 2000));
		Activity set = host.top();
		set.findViewById(R.id.userset_check_version_lay).performClick();
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 2.0", shadowOf(prompt).getMessage().toString());
		// Forced: the dialog can't be dismissed with back.
		assertFalse(shadowOf(prompt).isCancelable());

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the click's activity start and finishes are processed before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(backend.baseUrl() + "downloads/calmevia-1.0.apk", download.getDataString());
		for (Activity screen : host.shown) { // home too: no screen of the app is left open
			assertTrue(screen.getLocalClassName(), screen.isFinishing());
		}
	}
}
