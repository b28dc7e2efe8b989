package com.calmevia.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import com.calmevia.AppHost;
import com.calmevia.constants.Constants;
import com.calmevia.database.CatcheMeDB;
import com.calmevia.ui.MainActivity;
import com.calmevia.ui.R;

/** VersionAsyncTask: from home (automatic) and from settings (manual), against the backend's version. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	private BackendServer backend;
	private File content;

	@Before
	public void setUp() throws Exception {
		CatcheMeDB.db = null;
		content = File.createTempFile("content", ".json");
		setVersion(1.0, false); // the app's own versionName
		backend = new BackendServer(content);
		backend.start();
		Constants.API_BASE_URL = backend.baseUrl();
		Constants.access_token = "";
	}

	@After
	public void tearDown() {
		backend.stop();
		content.delete();
	}

	/** The stand-in's content with another version; it reads the file again on the next call. */
	private void setVersion(double version, boolean force) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode tree = (ObjectNode) mapper.readTree(new File(BackendServer.DEFAULT_CONTENT));
		ObjectNode v = (ObjectNode) tree.get("version");
		v.put("version", version);
		v.put("force_update", force);
		v.put("msg", "新版本 " + version);
		mapper.writeValue(content, tree);
	}

	private static MainActivity launchHome(AppHost host) {
		host.launch();
		assertTrue(host.runUntil(MainActivity.class, 30000));
		host.run(1500);
		return (MainActivity) host.top();
	}

	@Test
	public void homePromptsOnlyForANewerVersionAndSettingsSaysWhenCurrent() throws Exception {
		AppHost host = new AppHost(null);
		MainActivity main = launchHome(host);

		new VersionAsyncTask(main, true).execute(); // as the settings screen runs it
		assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
		assertEquals(main.getString(R.string.toast_no_update_version), ShadowToast.getTextOfLatestToast());
		// the home screen's own check ran before (AsyncTasks run one after another): no prompt
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		setVersion(1.1, false);
		new VersionAsyncTask(main, false).execute(); // as the home screen runs it
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 1.1", shadowOf(prompt).getMessage().toString());
		assertTrue(shadowOf(prompt).isCancelable());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertFalse(prompt.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aForcedUpdateLeavesNoWayOnButUpdating() throws Exception {
		setVersion(2.0, true);
		AppHost host = new AppHost(null);
		MainActivity main = launchHome(host);
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 2.0", shadowOf(prompt).getMessage().toString());
		assertFalse(shadowOf(prompt).isCancelable());

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(backend.baseUrl() + "downloads/calmevia-1.0.apk", download.getDataString());
		assertTrue(main.isFinishing());
	}
}
