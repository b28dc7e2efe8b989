/*
 * Tests of the programme info page, which takes its programme from the intent rather than from the
 * database. The programme read from the synced feed is changed in memory only, given a description
 * and a link, and passed in. Tapping the card swaps the poster side for a list whose first row is
 * the description and whose later rows are the links. A link opens a web page with its URL, and
 * tapping the description swaps back. A new intent must replace the list, not add to it.
 */
package com.calmevia.ui.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevia.AppTestBase;
import com.calmevia.database.DbHelper;
import com.calmevia.entity.ProgramModel;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.PushContentWebViewActivity;
import com.calmevia.ui.R;
import com.calmevia.widget.ImgLoadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Programme info from extra_program: the card flips between poster and description with its links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveInfoActivityTest extends AppTestBase {

	@Test
	public void flipsBetweenPosterAndDescriptionWithLinks() throws Exception {
		syncFeed(new HttpApiCatchMiV(app, "phone-a"));
		ProgramModel pm = DbHelper.getAProgram(app, "1");
		// These changes are never saved, so the page can only show them if it uses the intent's
		// copy; the title still comes from the feed.
		pm.setProgramDesc("每周六晚八点，十位歌手同台演唱。");
		String rules = backend.baseUrl() + "pages/prize-1-rules.html";
		pm.setProgramExtentionJson("[{\"title\":\"领奖须知\",\"url\":\"" + rules + "\"}]");
		Activity info = host.start(intent(InteractiveInfoActivity.class).putExtra("extra_program", pm));
		host.run(1000);
		assertEquals("周末歌会", ((TextView) info.findViewById(R.id.title_center_label)).getText().toString());
		// the poster comes from the app's own download thread: wait for it, not for a fixed time
		assertTrue(host.runUntil(() -> ((ImgLoadView) info.findViewById(R.id.interactive_img)).getImageView().getDrawable() != null, 10000));
		View before = info.findViewById(R.id.interactive_img_lay_before);
		View after = info.findViewById(R.id.interactive_img_lay_after);
		assertEquals(View.GONE, after.getVisibility());
		// Opening the page marks the programme read in the database itself, not just on the
		// intent's copy.
		assertTrue(DbHelper.getAProgram(app, "1").isProgramRead());

		info.findViewById(R.id.interactive_img_lay_container).performClick();
		host.run(1000);
		assertEquals(View.GONE, before.getVisibility());
		assertEquals(View.VISIBLE, after.getVisibility());
		// Row 0 holds the description and row 1 the first link from the extension JSON.
		ListView links = (ListView) info.findViewById(R.id.interactive_extentions_lv);
		assertEquals("每周六晚八点，十位歌手同台演唱。",
				((TextView) links.getChildAt(0).findViewById(R.id.interactive_item_extention_txt)).getText().toString());
		TextView link = (TextView) links.getChildAt(1).findViewById(R.id.interactive_item_extention_txt);
		assertEquals("领奖须知", link.getText().toString());

		links.getChildAt(1).performClick();
		host.run(200);
		assertEquals(PushContentWebViewActivity.class, host.top().getClass());
		// The link's URL travels in the "url" extra.
		assertEquals(rules, host.top().getIntent().getStringExtra("url"));
		host.pressBack();

		links.getChildAt(0).findViewById(R.id.interactive_item_extention_txt).performClick(); // the description flips back
		host.run(1000);
		assertEquals(View.VISIBLE, before.getVisibility());
		assertEquals(View.GONE, after.getVisibility());
	}

	@Test
	public void aNewProgramWithoutLinksShowsNoneOfTheOldOnes() throws Exception {
		syncFeed(new HttpApiCatchMiV(app, "phone-a"));
		ProgramModel pm = DbHelper.getAProgram(app, "1");
		pm.setProgramExtentionJson("[{\"title\":\"领奖须知\",\"url\":\"x\"}]");
		InteractiveInfoActivity info = (InteractiveInfoActivity) host.start(intent(InteractiveInfoActivity.class).putExtra("extra_program", pm));
		// Programme 2 gets an empty link array, so after the new intent the list has no adapter at
		// all, rather than programme 1's link.
		ProgramModel other = DbHelper.getAProgram(app, "2");
		other.setProgramExtentionJson("[]");
		info.onNewIntent(intent(InteractiveInfoActivity.class).putExtra("extra_program", other));
		assertNull(((ListView) info.findViewById(R.id.interactive_extentions_lv)).getAdapter());
	}
}
