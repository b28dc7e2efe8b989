/*
 * Sets up every app test in a fixed order: it clears static state left in this JVM, loads the
 * backend's JSON content (from -Dbackend.content or the server's default), writes it to a per-test
 * temporary file, starts BackendServer on that file, points Constants.API_BASE_URL at it and
 * builds an AppHost. Tests edit content and call saveContent() so the running server serves the
 * change. The helpers below then launch the app, fetch a token or sync the feed against that
 * server.
 */
package com.calmevia;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import com.calmevia.asynctask.CacheUpdateReaderAsyntask;
import com.calmevia.constants.Constants;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.MainActivity;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;

/**
 * What every test of the app starts from: a new process (FreshProcess.reset()), the backend
 * stand-in serving a copy of its content, the app pointed at it with no token, and an AppHost
 * that writes each screen to -Dscreens=DIR when that is given. The backend stops after the test.
 */
public abstract class AppTestBase {

	/**
	 * One static mapper for all tests, used to read the content, write it back and copy nodes in
	 * addProgram.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected final Application app = RuntimeEnvironment.getApplication();
	/** The backend's content, read again by it after saveContent(). */
	protected ObjectNode content;
	protected BackendServer backend;
	protected AppHost host;
	private File contentFile;

	@Before
	public void startProcessAndBackend() throws Exception {
		// Runs first so that nothing an earlier test left running or cached reaches this test's
		// backend.
		FreshProcess.reset();
		content = (ObjectNode) MAPPER.readTree(new File(System.getProperty("backend.content", BackendServer.DEFAULT_CONTENT)));
		// The file is in the rule's per-test folder, so edits never reach the source content file
		// and vanish after the test.
		contentFile = tmp.newFile("content.json");
		// The file must hold content before the server is built on it.
		saveContent();
		backend = new BackendServer(contentFile);
		backend.start();
		Constants.API_BASE_URL = backend.baseUrl();
		// Each test starts as a phone without a token; launched() or the app's own start must
		// fetch one.
		Constants.access_token = "";
		host = newHost();
	}

	@After
	public void stopBackend() {
		// Only the server is stopped here; the app's static state is cleared by the next test's
		// reset() instead.
		backend.stop();
	}

	/** Writes content to the backend's file. */
	protected void saveContent() throws IOException {
		MAPPER.writeValue(contentFile, content);
	}

	/** A copy of programme 1 under another id and title, added to content. */
	protected ObjectNode addProgram(int id, String title) throws IOException {
		ArrayNode programs = (ArrayNode) content.get("programs");
		// Copied by serialising and parsing again, so changing id and title leaves programme 1
		// untouched. Requires a non-empty "programs" array, and the copy is served only after
		// saveContent().
		ObjectNode p = (ObjectNode) MAPPER.readTree(programs.get(0).toString());
		p.put("id", id);
		p.put("title", title);
		programs.add(p);
		return p;
	}

	/** Another host for the app (a later start of it), writing its screens as host does. */
	protected static AppHost newHost() {
		String dir = System.getProperty("screens");
		// Without -Dscreens, null is passed and no screens are written.
		return new AppHost(dir == null ? null : new File(dir));
	}

	protected Intent intent(Class<?> cls) {
		return new Intent(app, cls);
	}

	/** Launches the app from its launcher, waits (30 s at most) for home, then runs thenMs more. */
	protected static MainActivity launchHome(AppHost host, long thenMs) {
		host.launch();
		// Fails the test if home isn't reached within 30000 ms of running the app.
		assertTrue(host.runUntil(MainActivity.class, 30000));
		host.run(thenMs);
		// The cast requires home to still be on top after thenMs more.
		return (MainActivity) host.top();
	}

	/** Fills the app's database from the backend's whole feed, as the sync at launch does. */
	protected void syncFeed(HttpApiCatchMiV http) throws Exception {
		// Called directly on the test thread rather than executed as a task.
		CacheUpdateReaderAsyntask.updateProgramAndPrizesByReader(app, http.getCacheDataReader(), true);
	}

	/** The backend calls as the app makes them, under this phone's device id. */
	protected HttpApiCatchMiV thisPhone() {
		// Uses the device id the app derives itself, so the backend sees the same phone as after a
		// real launch.
		return new HttpApiCatchMiV(app, new DeviceUuidFactory(app).getDeviceUuid().toString());
	}

	/** As after a launch: this phone's token fetched and the feed synced; returns its backend calls. */
	protected HttpApiCatchMiV launched() throws Exception {
		HttpApiCatchMiV http = thisPhone();
		// The token must come first, since Constants.access_token starts empty in every test.
		assertTrue(JsonUtil.result(http.getToken()));
		syncFeed(http);
		return http;
	}
}
