/*
 * Drives ProgramInfoActivity against the backend the tests launch. start cuts programme 200 to a
 * chosen number of entries, saves the content and syncs the feed for "phone-a", and open then
 * starts the page with a ProgramModel read from DbHelper. The tests check the title, premiere
 * time, poster and entry list, follow taps into InteractiveContentDetailActivity and read its
 * "extra_entity", and page the entries ten at a time. They also check that a programme whose cache
 * URL is emptied is fetched again, or that a network error is shown once the backend is stopped.
 * start must run before open, because open is given programmes read after that sync.
 */
package com.calmevia.ui.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevia.AppTestBase;
import com.calmevia.database.DbHelper;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.R;
import com.calmevia.widget.ImgLoadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A programme's page: poster, premiere time, entries ten a page; a stale programme is fetched again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramInfoActivityTest extends AppTestBase {

	/**
	 * Programme 200 is cut to the given number of entries before the content is saved, so the sync
	 * serves it with that many. The tests that pass 0 open programmes 1 and 2 instead.
	 */
	private void start(int entries) throws Exception {
		InteractiveTestBase.cutEntries(addProgram(200, "节目200"), entries);
		saveContent();
		syncFeed(new HttpApiCatchMiV(app, "phone-a"));
	}

	private Activity open(ProgramModel pm) {
		// The page takes its programme only from the serializable extra "extra_program"; the
		// new-intent test reuses the same key.
		return host.start(intent(ProgramInfoActivity.class).putExtra("extra_program", pm));
	}

	private ProgramEntryModel shownEntry() {
		// Fails unless a tap opened InteractiveContentDetailActivity on top. The entry it shows is
		// read back from that screen's "extra_entity" extra.
		assertEquals(InteractiveContentDetailActivity.class, host.top().getClass());
		return (ProgramEntryModel) host.top().getIntent().getSerializableExtra("extra_entity");
	}

	@Test
	public void showsTheProgrammeAndOpensItsContentPages() throws Exception {
		start(0);
		Activity page = open(DbHelper.getAProgram(app, "1"));
		host.run(2000);
		assertEquals("投票选出你最喜爱的歌手，赢取演唱会门票", ((TextView) page.findViewById(R.id.title_center_label)).getText().toString());
		assertEquals("06-01 20:00", ((TextView) page.findViewById(R.id.first_playtime_txt)).getText().toString());
		// the poster comes from the app's own download thread: wait for it, not for a fixed time
		assertTrue(host.runUntil(() -> ((ImgLoadView) page.findViewById(R.id.interactive_img)).getImageView().getDrawable() != null, 10000));
		ListView entries = (ListView) page.findViewById(R.id.entrieslist_lv);
		// Programme 1 has two entries, fewer than a page of ten, so the footer that loads more
		// stays GONE.
		assertEquals(2, entries.getAdapter().getCount());
		assertEquals(View.GONE, page.findViewById(R.id.footerMore).getVisibility());

		// Position 1 is the second row, and its URL ends in entry-2, so rows map to entries in
		// order starting from entry 1.
		entries.performItemClick(null, 1, 0);
		host.run(200);
		assertEquals(backend.baseUrl() + "pages/program-1-entry-2.html", shownEntry().getEntryDescriptionUrl());
		host.pressBack();
		// Tapping the poster opens the same detail screen, but with the programme's own page
		// instead of an entry's.
		page.findViewById(R.id.interactive_img).performClick();
		host.run(200);
		assertEquals(backend.baseUrl() + "pages/program-1.html", shownEntry().getEntryDescriptionUrl());
	}

	@Test
	public void twentyEntriesMakeTwoPages() throws Exception {
		start(20);
		Activity page = open(DbHelper.getAProgram(app, "200"));
		ListView entries = (ListView) page.findViewById(R.id.entrieslist_lv);
		View more = page.findViewById(R.id.footerMore);
		// At ten a page, twenty entries show 10 rows with the footer visible. One tap loads page
		// two for 20 rows, and with nothing left to load the footer goes GONE.
		assertEquals(10, entries.getAdapter().getCount());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(20, entries.getAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aStaleProgrammeIsFetchedAgainOrANetworkErrorShown() throws Exception {
		start(0);
		ProgramModel pm = DbHelper.getAProgram(app, "2");
		// An empty full cache URL makes the programme stale. It is also written to the database,
		// so the stored copy is stale as well.
		pm.setProgramCacheUrlFull("");
		DbHelper.updateProgram(app, "2", pm);
		Activity stale = open(pm);
		// Polls in 100 ms steps, for up to 5 s, until a new activity replaces the stale page on
		// top.
		for (int i = 0; i < 50 && host.top() == stale; i++) {
			host.run(100);
		}
		assertNotSame(stale, host.top());
		assertEquals("说说你心目中最宜居的街区", ((TextView) host.top().findViewById(R.id.title_center_label)).getText().toString());
		// After the refetch, programme 2 comes back with a single entry.
		assertEquals(1, ((ListView) host.top().findViewById(R.id.entrieslist_lv)).getAdapter().getCount());

		// The refetch stored a fresh programme, so pm is written again to make it stale. With the
		// backend then stopped, the next fetch fails.
		DbHelper.updateProgram(app, "2", pm); // stale again, and the backend is gone
		backend.stop();
		stale = open(pm);
		host.run(3000);
		// A failed fetch leaves the stale page on top and shows only the network_error toast.
		assertSame(stale, host.top());
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewIntentShowsPageOneAgain() throws Exception {
		start(20);
		ProgramInfoActivity page = (ProgramInfoActivity) open(DbHelper.getAProgram(app, "200"));
		page.findViewById(R.id.footerMore).performClick();
		// After paging to 20 rows the footer was GONE. A new intent for the same programme resets
		// the list to page one, so the footer shows again.
		page.onNewIntent(intent(ProgramInfoActivity.class).putExtra("extra_program", DbHelper.getAProgram(app, "200")));
		assertEquals(View.VISIBLE, page.findViewById(R.id.footerMore).getVisibility());
	}
}
