package com.calmevia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calmevia.AppTestBase;
import com.calmevia.asynctask.CacheUpdateReaderAsyntask;
import com.calmevia.asynctask.SubmitAsyncTask;
import com.calmevia.constants.Constants;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.entity.PrizeModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.JsonUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own feed reading (CacheUpdateReaderAsyntask) and submitting (SubmitAsyncTask) against
 * the backend stand-in, read back through DbHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedStorageTest extends AppTestBase {

	private HttpApiCatchMiV http;

	@Before
	public void setUp() throws Exception {
		http = new HttpApiCatchMiV(app, "phone-a");
		syncFeed(http);
	}

	@Test
	public void fullFeedFillsTheTables() throws Exception {
		assertTrue(Preferences.getCacheTimeStamp() > 0);
		ProgramModel program = DbHelper.getAProgram(app, "1");
		assertEquals("周末歌会", program.getProgramName());
		assertEquals("1001", program.getProgramTagCode());
		assertEquals("HARD", program.getProgramTagType());
		assertEquals("1", program.getProgramPrizeId());
		assertEquals("2", DbHelper.getAProgramByTagCodeAndTagType(app, "2002", "SOFT")
				.getProgramId());

		ArrayList<InteractiveModel> interactives = DbHelper.getInteractivesByProgramId(app,
				"1");
		assertEquals(3, interactives.size());
		String categories = "";
		for (InteractiveModel im : interactives) {
			categories += im.getInteractiveCategory() + " ";
		}
		assertTrue(categories.contains("survey") && categories.contains("prize_quiz")
				&& categories.contains("plain"));

		ArrayList<InteractiveOptionModel> options = DbHelper.getOptionsByInteractiveId(app,
				"11");
		assertEquals(3, options.size());
		for (InteractiveOptionModel option : options) {
			if (option.getOptionId().equals("111")) {
				assertEquals("林小雨", option.getOptionName());
				assertTrue(option.getOptionImg().startsWith(backend.baseUrl() + "images/"));
			}
		}
		assertEquals(2, DbHelper.getEntriesByProgramId(app, "1").size());

		PrizeModel prize = DbHelper.getAPrize(app, "1");
		assertEquals("演唱会门票两张", prize.getPrizeName());
		assertEquals(2, JsonUtil.getExtentions(prize.getPrizeExtentionJson()).size());
		assertEquals("餐厅代金券", DbHelper.getAPrizeByProgramId(app, "3").getPrizeName());
	}

	@Test
	public void summaryFeedBringsTheChanges() throws Exception {
		// programme 2 renamed; programme 3 and its prize 2 taken off
		ArrayNode programs = (ArrayNode) content.get("programs");
		((ObjectNode) programs.get(1)).put("title", "城市新生活");
		programs.remove(2);
		((ArrayNode) content.get("prizes")).remove(1);
		saveContent();

		CacheUpdateReaderAsyntask.updateProgramAndPrizesByReader(app,
				http.getCacheSummaryDataReader(), false);

		assertEquals("城市新生活", DbHelper.getAProgram(app, "2").getProgramName());
		assertEquals("周末歌会", DbHelper.getAProgram(app, "1").getProgramName());
		assertEquals(3, DbHelper.getInteractivesByProgramId(app, "1").size());
		assertEquals("", DbHelper.getAProgram(app, "3").getProgramId());
		assertEquals("演唱会门票两张", DbHelper.getAPrize(app, "1").getPrizeName());
		assertFalse("餐厅代金券".equals(DbHelper.getAPrize(app, "2").getPrizeName()));
	}

	@Test
	public void submitStoresTheUserProgramRow() throws Exception {
		assertTrue(JsonUtil.result(http.getToken()));
		InteractiveModel survey = null;
		for (InteractiveModel im : DbHelper.getInteractivesByProgramId(app, "1")) {
			if (im.getInteractiveId().equals("11")) {
				survey = im;
			}
		}
		final boolean[] told = { false };
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told[0] = true;
			}
		};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SubmitAsyncTask task = new SubmitAsyncTask(activity, survey,
				DbHelper.getAPrizeByProgramId(app, "1"), "112", new UserProgramModel(), handler);
		task.execute();
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(told[0]);

		UserProgramModel row = DbHelper.getAUserProgramByProgramId(app, "1",
				Preferences.getUserName());
		assertEquals(Constants.USER_INTERACTIVITY_STATUS_COMMIT, row.getInteractiveStatus());
		assertEquals("11", row.getInteractiveId());
		assertEquals("1", row.getPrizeId());
		assertEquals(10, row.getPrizeCode().length());
		assertTrue(row.getDectedTime() > 0);
		JSONArray sums = new JSONArray(row.getStatisticResult());
		for (int i = 0; i < sums.length(); i++) {
			assertEquals(sums.getJSONObject(i).getString("option_id").equals("112") ? 1 : 0,
					sums.getJSONObject(i).getInt("sum"));
		}
		assertEquals("周末歌会", DbHelper.getUserPrograms(app, Preferences.getUserName()).get(0)
				.getProgramName());
	}
}
