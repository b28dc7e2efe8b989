package com.calmevia.ui.interactive;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.calmevia.AppHost;
import com.calmevia.asynctask.CacheUpdateReaderAsyntask;
import com.calmevia.constants.Constants;
import com.calmevia.database.CatcheMeDB;
import com.calmevia.database.DbHelper;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;

import java.io.File;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * The backend stand-in with its content, except that the options of interactivity 11 have no
 * image (programme 1 shows its options as a list, programme 2 as a grid); the feed synced and a
 * token fetched, as at launch. -Dscreens=DIR writes each screen to DIR.
 */
public abstract class InteractiveTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected BackendServer backend;
	protected Context context;
	protected HttpApiCatchMiV http;
	protected AppHost host;

	@Before
	public void setUp() throws Exception {
		CatcheMeDB.db = null;
		ObjectMapper mapper = new ObjectMapper();
		JsonNode content = mapper.readTree(new File(BackendServer.DEFAULT_CONTENT));
		for (JsonNode option : content.path("programs").get(0).path("interactivities").get(0).path("body").path("options")) {
			((ObjectNode) option).put("image", "");
		}
		File file = tmp.newFile("content.json");
		mapper.writeValue(file, content);
		backend = new BackendServer(file);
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

	protected InteractiveModel interactive(String programId, String interactiveId) {
		for (InteractiveModel im : DbHelper.getInteractivesByProgramId(context, programId)) {
			if (im.getInteractiveId().equals(interactiveId)) {
				return im;
			}
		}
		return null;
	}

	protected Intent intent(Class<?> cls) {
		return new Intent(context, cls);
	}
}
