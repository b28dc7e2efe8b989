/*
 * Tests of the vote screens. The vote page submits a chosen option and moves to the page after the
 * submit. The results page weights each option by its share of the counts, and the expired page
 * opens either the results or a read-only vote. Offline, the stored user row decides what the
 * results show; online, the backend's counts replace it. Several tests build activities with
 * ActivityController to send new intents, checking that a new interactivity replaces the old state
 * instead of mixing with it.
 */
package com.calmevia.ui.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.InteractiveModel;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The vote screen, the page after a submit, the results and the expired screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveVoteTest extends InteractiveTestBase {

	/**
	 * The programme extra is looked up from the interactivity's own programme id.
	 */
	private Intent vote(InteractiveModel im) {
		return intent(InteractiveContentVoteActivity.class).putExtra("extra_interactive", im)
				.putExtra("extra_program", DbHelper.getAProgram(app, im.getInteractiveProgramId()));
	}

	/**
	 * Builds one result row through the adapter without a recycled view and returns its option
	 * text, its count and its bar's weight as text; the weight is the count's share of the total.
	 */
	private String[] row(ListView lv, int position) {
		View v = lv.getAdapter().getView(position, null, lv);
		View bar = v.findViewById(R.id.interactive_vote_result_item_percent_img);
		return new String[] { ((TextView) v.findViewById(R.id.interactive_vote_result_item_txt)).getText().toString(),
				((TextView) v.findViewById(R.id.interactive_vote_result_number_txt)).getText().toString(),
				String.valueOf(((LinearLayout.LayoutParams) bar.getLayoutParams()).weight) };
	}

	@Test
	public void voteScreenSubmitsThenThanksThenResults() {
		Activity page = host.start(vote(interactive("2", "21")));
		Button sure = (Button) page.findViewById(R.id.btn_interactive_content_sure);
		// Submitting with no choice only gives the toast.
		sure.performClick();
		assertEquals("请先选择一个选项", ShadowToast.getTextOfLatestToast());
		((ListView) page.findViewById(R.id.interactive_content_option_lv)).performItemClick(null, 1, 1);
		sure.performClick();
		assertTrue(host.runUntil(InteractiveContentThirdActivity.class, 10000));
		// The vote page finishes itself once the next page is up.
		assertTrue(page.isFinishing());
		// The stored row is keyed by interactive id 21 and the user name, and it now has the
		// commit status.
		UserProgramModel stored = DbHelper.getAUserProgram(app, "21", Preferences.getUserName());
		assertEquals(Constants.USER_INTERACTIVITY_STATUS_COMMIT, stored.getInteractiveStatus());

		// The no-prize layout shows on this page because programme 2 has no prize.
		Activity thanks = host.top(); // programme 2 has no prize
		assertEquals(View.VISIBLE, thanks.findViewById(R.id.no_prize_info_ly).getVisibility());
		assertEquals(View.GONE, thanks.findViewById(R.id.prize_info_ly).getVisibility());
		thanks.findViewById(R.id.interactive_content_show_vote_result).performClick();
		assertTrue(host.runUntil(InteractiveContentVoteResultActivity.class, 5000));
		host.run(2000);
		ListView results = (ListView) host.top().findViewById(R.id.interactive_content_vote_result_lv);
		assertEquals("商场", row(results, 1)[0]);
		assertEquals("1", row(results, 1)[1]);
		// The only vote was for this option, so its bar weight is 1 of 1, shown as "1.0".
		assertEquals("1.0", row(results, 1)[2]);
		// Results reached this way hide the submit button.
		assertEquals(View.GONE, host.top().findViewById(R.id.btn_interactive_content_sure).getVisibility());
	}

	@Test
	public void rejectedSubmitStaysOnTheVoteScreen() {
		InteractiveModel im = interactive("2", "21");
		im.setInteractiveCategory("prize_quiz"); // the backend answers category_mismatch
		Activity page = host.start(vote(im));
		((ListView) page.findViewById(R.id.interactive_content_option_lv)).performItemClick(null, 0, 0);
		page.findViewById(R.id.btn_interactive_content_sure).performClick();
		host.run(3000);
		// A rejected submit keeps the vote page on top, shows the network toast and stores no
		// status, which reads back as an empty string.
		assertSame(page, host.top());
		assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals("", DbHelper.getAUserProgram(app, "21", Preferences.getUserName()).getInteractiveStatus());
	}

	@Test
	public void resultsShowTheStoredCountsThenTheBackends() throws Exception {
		UserProgramModel stored = new UserProgramModel();
		stored.setUserId(Preferences.getUserName());
		stored.setProgramId("1");
		stored.setInteractiveId("11");
		// The stored counts give 3 and 1 for the first two options, while the backend gets one
		// registration and a single vote for option 113.
		stored.setStatisticResult("[{\"option_id\":\"111\",\"sum\":3},{\"option_id\":\"112\",\"sum\":1}]");
		DbHelper.insertOrUpdateUserProgram(app, stored);
		http.registerProgram("1");
		http.surveySubmit("1", "11", "113", "1");
		Intent intent = intent(InteractiveContentVoteResultActivity.class).putExtra("extra_interactive", interactive("1", "11"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		// The current network is kept so it can be restored after the offline start.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView results = (ListView) host.start(intent).findViewById(R.id.interactive_content_vote_result_lv);
		host.run(1000);
		// Offline, the stored counts show: 3 of 3 + 1 gives 0.75 for the first row, and the third
		// option, absent from the stored counts, shows 0.
		assertEquals("林小雨|3|0.75", String.join("|", row(results, 0)));
		assertEquals("王一鸣|0|0.0", String.join("|", row(results, 2)));

		shadowOf(cm).setActiveNetworkInfo(online);
		results = (ListView) host.start(intent).findViewById(R.id.interactive_content_vote_result_lv);
		host.run(2000);
		// Online, the backend's counts replace the stored ones: only option 113 has a vote, so the
		// first row drops to 0 and the third row shows 1 with weight 1.0.
		assertEquals("林小雨|0|0.0", String.join("|", row(results, 0)));
		assertEquals("王一鸣|1|1.0", String.join("|", row(results, 2)));
	}

	@Test
	public void expiredOpensResultsOrTheReadOnlyVote() {
		Activity expired = host.start(intent(InteractiveExpiredActivity.class).putExtra("extra_interactive", interactive("1", "11")));
		assertEquals("你最喜爱哪位歌手？", ((TextView) expired.findViewById(R.id.interactive_expired_title)).getText().toString());
		Button button = (Button) expired.findViewById(R.id.btn_interactive_content_result);
		// Interactivity 11 offers its results; interactivity 13 below offers details instead,
		// which open the vote without the submit button.
		assertEquals("查看投票结果", button.getText().toString());
		button.performClick();
		assertTrue(host.runUntil(InteractiveContentVoteResultActivity.class, 2000));
		host.run(1000);

		expired = host.start(intent(InteractiveExpiredActivity.class).putExtra("extra_interactive", interactive("1", "13")));
		button = (Button) expired.findViewById(R.id.btn_interactive_content_result);
		assertEquals("查看详情", button.getText().toString());
		button.performClick();
		assertTrue(host.runUntil(InteractiveContentVoteActivity.class, 2000));
		assertEquals(View.GONE, host.top().findViewById(R.id.btn_interactive_content_sure).getVisibility());
	}

	@Test
	public void aNewIntentStartsTheVoteAfresh() {
		ActivityController<InteractiveContentVoteActivity> c = Robolectric.buildActivity(InteractiveContentVoteActivity.class,
				vote(interactive("1", "11")).putExtra("extra_interactive_close_btn", true)).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.interactive_content_option_lv);
		lv.performItemClick(null, 2, 2);
		// The new interactivity has only two options, so a kept pick of row 2 would point past
		// them; instead the submit button shows and asks for a choice again.
		c.newIntent(vote(interactive("2", "21"))); // two options, submittable
		Button sure = (Button) c.get().findViewById(R.id.btn_interactive_content_sure);
		assertEquals(View.VISIBLE, sure.getVisibility());
		sure.performClick();
		assertEquals("请先选择一个选项", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, 0, 0); // no stale row 2
	}

	@Test
	public void aNewIntentWithoutOptionsOpensTheReadOnlyVote() {
		UserProgramModel upm = new UserProgramModel();
		upm.setProgramId("1");
		Intent intent = intent(InteractiveContentThirdActivity.class).putExtra("extra_user_program", upm);
		ActivityController<InteractiveContentThirdActivity> c = Robolectric.buildActivity(InteractiveContentThirdActivity.class,
				new Intent(intent).putExtra("extra_interactive", interactive("1", "11"))).setup();
		// The new intent switches to interactivity 13, and the show-result button then opens the
		// vote page rather than the results, so the page uses the new interactivity.
		c.newIntent(new Intent(intent).putExtra("extra_interactive", interactive("1", "13")));
		c.get().findViewById(R.id.interactive_content_show_vote_result).performClick();
		assertEquals(InteractiveContentVoteActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void prizeImageOpensThePrizeAsAContentPage() {
		UserProgramModel upm = new UserProgramModel();
		upm.setProgramId("1");
		upm.setPrizeCode("ABCDEFGHIJ");
		Intent intent = intent(InteractiveContentThirdActivity.class).putExtra("extra_user_program", upm)
				.putExtra("extra_interactive", interactive("1", "13"));
		Activity third = Robolectric.buildActivity(InteractiveContentThirdActivity.class, intent).setup().get();
		// The prize image opens a content page for the prize entry, named after the prize.
		third.findViewById(R.id.interactive_prize_img_lay).performClick();
		Intent started = shadowOf(third).getNextStartedActivity();
		assertEquals(InteractiveContentDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("演唱会门票两张", ((ProgramEntryModel) started.getSerializableExtra("extra_entity")).getEntryName());
		third.findViewById(R.id.interactive_content_show_vote_result).performClick(); // plain: the read-only vote
		started = shadowOf(third).getNextStartedActivity();
		assertEquals(InteractiveContentVoteActivity.class.getName(), started.getComponent().getClassName());
		// The read-only vote is opened with the close-button flag, and no third activity is
		// started after these two.
		assertTrue(started.getBooleanExtra("extra_interactive_close_btn", false));
		assertNull(shadowOf(third).getNextStartedActivity());
	}
}
