/*
 * Base for the interaction tests: before each test it blanks the option images of the first
 * programme's first interactivity, saves the content and launches, keeping the client for direct
 * backend calls.
 */
package com.calmevia.ui.interactive;

import com.calmevia.AppTestBase;
import com.calmevia.database.DbHelper;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.http.HttpApiCatchMiV;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;

/**
 * The backend stand-in with its content, except that the options of interactivity 11 have no
 * image (programme 1 shows its options as a list, programme 2 as a grid); the feed synced and a
 * token fetched, as at launch. -Dscreens=DIR writes each screen to DIR.
 */
public abstract class InteractiveTestBase extends AppTestBase {

	/**
	 * Client from the launch, which tests use to register and submit as the app would.
	 */
	protected HttpApiCatchMiV http;

	@Before
	public void setUp() throws Exception {
		for (JsonNode option : content.path("programs").get(0).path("interactivities").get(0).path("body").path("options")) {
			((ObjectNode) option).put("image", "");
		}
		// The content is saved before the launch, so the sync sees the blanked images.
		saveContent();
		http = launched();
	}

	/** Sets a programme's entries to n copies of its first one, named 内容1 to 内容n. */
	static void cutEntries(ObjectNode program, int n) throws Exception {
		ArrayNode list = (ArrayNode) program.get("entries");
		// The first entry is kept as text and parsed afresh for each copy, so the copies are
		// independent nodes; with n = 2 the list becomes 内容1 and 内容2. The programme needs at least
		// one entry.
		String entry = list.get(0).toString();
		list.removeAll();
		for (int i = 1; i <= n; i++) {
			ObjectNode e = (ObjectNode) new ObjectMapper().readTree(entry);
			e.put("title", "内容" + i);
			list.add(e);
		}
	}

	protected InteractiveModel interactive(String programId, String interactiveId) {
		for (InteractiveModel im : DbHelper.getInteractivesByProgramId(app, programId)) {
			if (im.getInteractiveId().equals(interactiveId)) {
				return im;
			}
		}
		// If no interactivity has that id, the result is null.
		return null;
	}
}
