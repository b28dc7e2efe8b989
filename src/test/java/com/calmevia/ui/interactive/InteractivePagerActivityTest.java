/*
 * Tests of the programme list, which shows promoted programmes ten at a time behind a footer that
 * loads more and hides at the end. On the first visit the guide is sent first. The open helper
 * edits the backend content before syncing: it adds promoted programmes, or unpromotes all of
 * them, then marks the guide as seen. Tapping a programme opens its info page when it has entries
 * and otherwise a content page built from the programme; the header opens the game's content page.
 */
package com.calmevia.ui.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calmevia.AppTestBase;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.R;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The programme list and its first-visit guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractivePagerActivityTest extends AppTestBase {

	/** The list after the guide was seen, with that many more promoted programmes (-1: none promoted). */
	private InteractivePagerActivity open(int promoted) throws Exception {
		// Each added programme gets an id from 100 up and exactly one entry.
		for (int i = 0; i < promoted; i++) {
			InteractiveTestBase.cutEntries(addProgram(100 + i, "节目" + (100 + i)), 1);
		}
		// Only a negative count enters this loop, and it turns the promote flag off on every
		// programme.
		for (int i = 0; promoted < 0 && i < content.get("programs").size(); i++) {
			((ObjectNode) content.get("programs").get(i)).put("promote", false);
		}
		// The content is saved and synced before the activity starts, so the list reads the
		// changed feed.
		saveContent();
		syncFeed(new HttpApiCatchMiV(app, "phone-a"));
		// Marks the guide as seen, so starting the list does not send the guide first.
		Preferences.putIsFirstInteractivePager(false);
		return (InteractivePagerActivity) host.start(intent(InteractivePagerActivity.class));
	}

	/** The programmes of the list: its rows without the list header and the footer. */
	private static int rows(ListView lv) {
		// Header and footer views are counted by the adapter; with one of each, a count of 12
		// means 10 programmes.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The list position of a programme. */
	private static int position(ListView lv, String programId) {
		// Starts past the header rows and returns a ListView position, which is what
		// performItemClick and getChildAt need.
		for (int i = lv.getHeaderViewsCount(); ; i++) {
			if (programId.equals(((ProgramModel) lv.getItemAtPosition(i)).getProgramId())) {
				return i;
			}
		}
	}

	@Test
	public void listsPromotedProgrammesTenAPageAndOpensThem() throws Exception {
		// Paging through 23 programmes shows 10, then 20, then 23, with the footer hidden at the
		// end.
		InteractivePagerActivity list = open(21); // 23 promoted programmes
		ListView lv = (ListView) list.findViewById(R.id.interactive_lv);
		View more = list.findViewById(R.id.footertView);
		assertEquals(10, rows(lv));
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(20, rows(lv));
		more.performClick();
		assertEquals(23, rows(lv));
		assertEquals(View.GONE, more.getVisibility());
		host.run(500);

		// programme 1 has entries: its page opens, and it is read from now on
		int first = position(lv, "1");
		// The row view is found by subtracting the first visible position, since the ListView
		// holds views only for its visible rows.
		View row = lv.getChildAt(first - lv.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, row.findViewById(R.id.interactive_new_flag_img).getVisibility());
		lv.performItemClick(row, first, 0);
		host.run(200);
		assertEquals(ProgramInfoActivity.class, host.top().getClass());
		assertTrue(DbHelper.getAProgram(list, "1").isProgramRead());
		host.pressBack();
		host.run(200);
		row = lv.getChildAt(first - lv.getFirstVisiblePosition());
		// Back on the list, the new flag of the read programme is invisible but still takes up its
		// space.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.interactive_new_flag_img).getVisibility());

		// programme 3 has none: its content page opens
		lv.performItemClick(null, position(lv, "3"), 0);
		host.run(200);
		assertEquals(InteractiveContentDetailActivity.class, host.top().getClass());
		ProgramEntryModel shown = (ProgramEntryModel) host.top().getIntent().getSerializableExtra("extra_entity");
		// The content page gets an entry whose URL is the programme's own page.
		assertEquals(backend.baseUrl() + "pages/program-3.html", shown.getEntryDescriptionUrl());
		host.pressBack();

		// the header opens the game's content page
		list.findViewById(R.id.interactive_pager_header).performClick();
		host.run(200);
		assertEquals(InteractiveContentDetailActivity.class, host.top().getClass());
		assertEquals("摇一摇游戏", ((ProgramEntryModel) host.top().getIntent().getSerializableExtra("extra_entity")).getEntryName());
	}

	@Test
	public void anEmptyListShowsTheEmptyItem() throws Exception {
		InteractivePagerActivity list = open(-1);
		ListView lv = (ListView) list.findViewById(R.id.interactive_lv);
		// With nothing promoted the list holds a single disabled row, the empty item, and the
		// footer is hidden.
		assertEquals(1, rows(lv));
		assertFalse(lv.getAdapter().isEnabled(lv.getHeaderViewsCount()));
		assertEquals(View.GONE, list.findViewById(R.id.footertView).getVisibility());
	}

	@Test
	public void theGuideShowsOnTheFirstVisitOnlyAndATapClosesIt() throws Exception {
		syncFeed(new HttpApiCatchMiV(app, "phone-a"));
		Intent intent = intent(InteractivePagerActivity.class);
		// This test does not use open, so the guide has not been seen yet and comes on top of the
		// list.
		host.start(intent);
		host.run(200);
		assertEquals(InteractivePagerFirstGuideActivity.class, host.top().getClass());
		host.top().findViewById(R.id.interactive_pager_first_guide_lay).performClick();
		host.run(200);
		assertEquals(InteractivePagerActivity.class, host.top().getClass());
		host.pressBack();
		host.run(200);

		// The same intent again opens only the list, because the first visit recorded that the
		// guide was seen.
		host.start(intent);
		host.run(200);
		assertEquals(InteractivePagerActivity.class, host.top().getClass());
	}

	@Test
	public void aNewIntentListsFromTheFirstPage() throws Exception {
		InteractivePagerActivity list = open(21);
		list.findViewById(R.id.footertView).performClick();
		list.findViewById(R.id.footertView).performClick();
		// After loading two more pages, a new intent resets the list to its first ten.
		list.onNewIntent(intent(InteractivePagerActivity.class));
		assertEquals(10, rows((ListView) list.findViewById(R.id.interactive_lv)));
	}
}
