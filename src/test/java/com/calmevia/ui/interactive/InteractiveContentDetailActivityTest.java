/*
 * Robolectric tests of the content page opened with an entry. With the flag off, the page loads
 * the entry's description URL, and its like, comment and share controls act on that entry. With
 * the flag on, it renders the entry into HTML itself and hides the bottom bar. The feed is synced
 * before each test so entries can be read from the database. The WebView is driven by calling its
 * client callbacks by hand, since no page really loads.
 */
package com.calmevia.ui.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.AppTestBase;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.R;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The content page: the entry's page with like, comment and share, or the asset template when unclickable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveContentDetailActivityTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// Syncs the feed into the database so the tests can read programme 1's entries from it.
		syncFeed(new HttpApiCatchMiV(app, "phone-a"));
	}

	/**
	 * Starts the page with the entry, an empty campaign title and the flag under its key
	 * "enry_click_unable"; the first test calls it twice to get a fresh instance.
	 */
	private Activity open(ProgramEntryModel entry, boolean unclickable) {
		return host.start(intent(InteractiveContentDetailActivity.class).putExtra("extra_entity", entry)
				.putExtra("extra_program_campaign_title", "").putExtra("enry_click_unable", unclickable));
	}

	@Test
	public void showsTheEntryPageWithLikeCommentAndShare() throws Exception {
		ProgramEntryModel entry = DbHelper.getEntriesByProgramId(app, "1").get(0);
		Activity page = open(entry, false);
		host.run(200);
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals(entry.getEntryDescriptionUrl(), shadowOf(web).getLastLoadedUrl());
		assertEquals(entry.getEntryName(), ((TextView) page.findViewById(R.id.title_center_label)).getText().toString());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client is called by hand: starting the page must show a loading dialog and finishing
		// it must dismiss it.
		client.onPageStarted(web, entry.getEntryDescriptionUrl(), null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		client.onPageFinished(web, entry.getEntryDescriptionUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		TextView likes = (TextView) page.findViewById(R.id.interactive_content_detail_zan_total_txt);
		// A fresh entry starts at zero likes; one tap raises the count to 1 and swaps the icon to
		// the "on" drawable.
		assertEquals("0", likes.getText().toString());
		page.findViewById(R.id.interactive_content_detail_zan_lay).performClick();
		host.run(200);
		assertEquals("1", likes.getText().toString());
		assertEquals(R.drawable.interactive_content_detail_nice_img_on,
				shadowOf(((ImageView) page.findViewById(R.id.interactive_content_detail_zan_img)).getDrawable()).getCreatedFromResId());

		// The count is read first because it may already be above zero, so only the increase of
		// one from the tap is checked.
		int opened = UMSocialService.getOpenedComments();
		page.findViewById(R.id.interactive_content_detail_comment_lay).performClick();
		host.run(200);
		assertEquals(opened + 1, UMSocialService.getOpenedComments());

		page.findViewById(R.id.interactive_content_detail_share_img).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		share.dismiss();

		// With commenting switched off, a new instance hides the comment control and still shows
		// the like from the first instance, so the count is not held only by that page.
		Preferences.putIsCanComment(false);
		page = open(entry, false);
		assertEquals(View.GONE, page.findViewById(R.id.interactive_content_detail_comment_lay).getVisibility());
		assertEquals("1", ((TextView) page.findViewById(R.id.interactive_content_detail_zan_total_txt)).getText().toString());
	}

	@Test
	public void anUnclickableEntryIsRenderedFromTheTemplate() throws Exception {
		ProgramEntryModel prize = new ProgramEntryModel();
		prize.setEntryName("演唱会门票两张");
		prize.setEntryPoster(backend.baseUrl() + "images/prize-1-poster-480x320.png");
		prize.setEntryDesc("凭兑奖码领取\n两张");
		// The extension is a JSON array of title and url pairs, and each pair becomes an anchor in
		// the rendered page.
		prize.setEntryExtentionJson("[{\"title\":\"领奖须知\",\"url\":\"http://x/rules.html\"}]");
		Activity page = open(prize, true);
		host.run(200);
		// The unclickable page loads HTML data rather than a URL, so the checks read what was
		// passed to loadDataWithBaseURL.
		String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("src=\"" + prize.getEntryPoster() + "\""));
		// The newline in the description comes out as a line break: "凭兑奖码领取\n两张" becomes
		// "凭兑奖码领取<br>两张".
		assertTrue(html, html.contains("凭兑奖码领取<br>两张"));
		assertTrue(html, html.contains("<a href='http://x/rules.html'>领奖须知</a>"));
		// No "#" may reach the page, whether from the template or from the entry's data.
		assertFalse(html, html.contains("#"));
		assertEquals(View.GONE, page.findViewById(R.id.interactive_content_detail_bottom_lay).getVisibility());
	}
}
