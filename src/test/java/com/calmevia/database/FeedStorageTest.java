/*
 * Every test starts from a full feed sync for device "phone-a", so the tables hold the programs,
 * interactives, options, entries and prizes of the default content. The assertions read them back
 * through DbHelper; the expected ids, names and tag codes are those of that content file and
 * change with it.
 */
package com.calmevia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmevia.AppTestBase;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.entity.PrizeModel;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.JsonUtil;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own feed reading (CacheUpdateReaderAsyntask) against the backend stand-in, read back
 * through DbHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedStorageTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		syncFeed(new HttpApiCatchMiV(app, "phone-a"));
	}

	@Test
	public void fullFeedFillsTheTables() throws Exception {
		// A positive timestamp shows the sync recorded when it ran.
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
		// Three interactives, one per category; their order isn't relied on, hence the joined
		// string.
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
				// Option images are stored as absolute URLs under this run's base URL, port
				// included.
				assertTrue(option.getOptionImg().startsWith(backend.baseUrl() + "images/"));
			}
		}
		assertEquals(2, DbHelper.getEntriesByProgramId(app, "1").size());

		PrizeModel prize = DbHelper.getAPrize(app, "1");
		assertEquals("演唱会门票两张", prize.getPrizeName());
		// The prize's extension JSON parses to two entries.
		assertEquals(2, JsonUtil.getExtentions(prize.getPrizeExtentionJson()).size());
		assertEquals("餐厅代金券", DbHelper.getAPrizeByProgramId(app, "3").getPrizeName());
	}

	@Test
	public void savedEntryKeepsItsPlaceAndPrunedPrizesLeaveProgramsAlone() {
		// get(0) is the first entry in DbHelper's order; saved as read, it must stay first.
		ProgramEntryModel newest = DbHelper.getEntriesByProgramId(app, "1").get(0);
		newest.setEntryRead(true);
		DbHelper.updateEntry(app, newest);
		assertEquals("歌手介绍", DbHelper.getEntriesByProgramId(app, "1").get(0).getEntryName());

		DbHelper.deleteAllPrizes(app, "1");
		// After deleteAllPrizes with "1", prize 2 reads back with an empty id rather than null,
		// while prize 1 and program 3 remain.
		assertEquals("", DbHelper.getAPrize(app, "2").getPrizeId());
		assertEquals("演唱会门票两张", DbHelper.getAPrize(app, "1").getPrizeName());
		assertEquals("3", DbHelper.getAProgram(app, "3").getProgramId());
	}
}
