package com.calmevia.ui.interactive;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import com.calmevia.AppHost;
import com.calmevia.asynctask.CacheUpdateReaderAsyntask;
import com.calmevia.constants.Constants;
import com.calmevia.database.CatcheMeDB;
import com.calmevia.http.HttpApiCatchMiV;

/**
 * The backend stand-in serving a copy of its content (which a test may change first), and the
 * app's database filled from its feed by the app's own sync.
 */
class Backend {

	static final ObjectMapper MAPPER = new ObjectMapper();

	final ObjectNode content;
	BackendServer server;
	private final File file;

	Backend(File dir) throws IOException {
		file = new File(dir, "content.json");
		content = (ObjectNode) MAPPER.readTree(new File(BackendServer.DEFAULT_CONTENT));
	}

	ArrayNode programs() {
		return (ArrayNode) content.get("programs");
	}

	/** A copy of programme 1 under a new id, with its entries cut to n. */
	ObjectNode addProgram(int id, int entries) throws Exception {
		ObjectNode p = copy(programs().get(0));
		p.put("id", id);
		p.put("title", "节目" + id);
		ArrayNode list = (ArrayNode) p.get("entries");
		ObjectNode entry = (ObjectNode) list.get(0);
		list.removeAll();
		for (int i = 1; i <= entries; i++) {
			ObjectNode e = copy(entry);
			e.put("title", "内容" + i);
			list.add(e);
		}
		programs().add(p);
		return p;
	}

	private static ObjectNode copy(Object node) throws IOException {
		return (ObjectNode) MAPPER.readTree(node.toString());
	}

	/** Writes the content, starts the server and syncs the whole feed into a new database. */
	void startAndSync() throws Exception {
		MAPPER.writeValue(file, content);
		server = new BackendServer(file);
		server.start();
		Constants.API_BASE_URL = server.baseUrl();
		CatcheMeDB.db = null;
		Context ctx = RuntimeEnvironment.getApplication();
		CacheUpdateReaderAsyntask.updateProgramAndPrizesByReader(ctx,
				new HttpApiCatchMiV(ctx, "phone-a").getCacheDataReader(), true);
	}

	/** A host that writes each screen to the folder named by -Dscreens, if given. */
	static AppHost host() {
		String dir = System.getProperty("screens");
		return new AppHost(dir == null ? null : new File(dir));
	}
}
