/*
 * Tests of the interaction page for a programme, built on the base that gives programme 1
 * image-less options (shown as a list) and programme 2 image options (shown as a grid). Picking an
 * option and submitting leads to the page after the submit and stores the user's row with its
 * status, detect time and counts. Returning then shows the programme as joined, with the options
 * and submit button hidden, and its interactions list opens the screen that the stored status
 * selects. Programme 3 has no options and submits straight away, an expired status opens the
 * expired screen, and a missing programme closes the page.
 */
package com.calmevia.ui.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.ui.R;
import com.calmevia.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The interaction page: options, submit, the page after it, and the way back in once joined. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveListActivityTest extends InteractiveTestBase {

	/**
	 * Each call starts a new page instance, with the programme read from the database.
	 */
	private InteractiveListActivity open(String programId) {
		return (InteractiveListActivity) host.start(intent(InteractiveListActivity.class)
				.putExtra("extra_program", DbHelper.getAProgram(app, programId)));
	}

	@Test
	public void surveyIsAnsweredFromTheListAndReopensAsJoined() throws Exception {
		InteractiveListActivity page = open("1");
		ListView options = (ListView) page.findViewById(R.id.interactive_content_option_lv);
		Button sure = (Button) page.findViewById(R.id.btn_interactive_sure);
		assertEquals(View.VISIBLE, options.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.interactivelist_gv).getVisibility());
		// Programme 1 shows three options in the list and two entries in the entries grid.
		assertEquals(3, options.getAdapter().getCount());
		assertEquals("提交", sure.getText().toString());
		assertEquals("周末歌会", ((TextView) page.findViewById(R.id.programname_txt)).getText().toString());
		assertEquals(2, ((GridView) page.findViewById(R.id.entries_gv)).getAdapter().getCount());

		// Submitting with no option chosen gives a toast and keeps this page on top.
		sure.performClick(); // nothing chosen
		host.run(1000);
		assertEquals("请先选择一个选项", ShadowToast.getTextOfLatestToast());
		assertSame(page, host.top());

		// Position 1 is the second option; the stored counts below show it as option 112 with a
		// sum of 1.
		options.performItemClick(null, 1, 1);
		host.run(100);
		sure.performClick();
		assertTrue(host.runUntil(InteractiveContentThirdActivity.class, 10000));

		UserProgramModel row = DbHelper.getAUserProgramByProgramId(app, "1", Preferences.getUserName());
		assertEquals(Constants.USER_INTERACTIVITY_STATUS_COMMIT, row.getInteractiveStatus());
		// the detect time is the registration's timestamp
		assertEquals(JsonUtil.getDetectTimestamp(http.registerProgram("1")), row.getDetectedTime());
		// The option id may be stored as a string or as a number, so either form is accepted.
		assertTrue(row.getStatisticResult().contains("\"option_id\":\"112\",\"sum\":1")
				|| row.getStatisticResult().contains("\"option_id\":112,\"sum\":1"));
		TextView code = (TextView) host.top().findViewById(R.id.interactive_prize_code);
		// The prize code comes from the stored row and is shown after a fixed prefix.
		assertEquals("您的兑奖码：" + row.getPrizeCode(), code.getText().toString());
		assertEquals("奖品：演唱会门票两张", ((TextView) host.top().findViewById(R.id.interactive_prize_desc)).getText().toString());
		assertEquals(View.GONE, host.top().findViewById(R.id.no_prize_info_ly).getVisibility());

		host.pressBack();
		// Back returns to the same instance, which now hides the options and the submit button.
		assertSame(page, host.top());
		assertEquals(View.GONE, options.getVisibility());
		assertEquals(View.GONE, sure.getVisibility());
		ListView interactives = (ListView) page.findViewById(R.id.interactivelist_lv);
		interactives.performItemClick(null, 0, 0); // joined: the status picks the screen
		assertTrue(host.runUntil(InteractiveContentThirdActivity.class, 2000));
	}

	@Test
	public void optionsWithImagesShowAsAGridAndPlainHasNone() throws Exception {
		InteractiveListActivity page = open("2");
		assertEquals(View.VISIBLE, page.findViewById(R.id.interactivelist_gv).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.interactive_content_option_lv).getVisibility());
		host.pressBack();

		// Programme 3 has no options at all, so the button shows its other label and submits
		// without a choice.
		page = open("3"); // plain, with a prize
		Button sure = (Button) page.findViewById(R.id.btn_interactive_sure);
		assertEquals(View.GONE, page.findViewById(R.id.interactivelist_gv).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.interactive_content_option_lv).getVisibility());
		assertEquals("参与抽奖", sure.getText().toString());
		sure.performClick();
		assertTrue(host.runUntil(InteractiveContentThirdActivity.class, 10000));
		assertEquals("奖品：餐厅代金券", ((TextView) host.top().findViewById(R.id.interactive_prize_desc)).getText().toString());
	}

	@Test
	public void expiredInteractiveOpensTheExpiredScreen() throws Exception {
		// The row is read first and its keys are set before saving, so the status is stored for
		// interactive 21 of programme 2 and this user.
		UserProgramModel row = DbHelper.getAUserProgramByProgramId(app, "2", Preferences.getUserName());
		row.setUserId(Preferences.getUserName());
		row.setProgramId("2");
		row.setInteractiveId("21");
		row.setInteractiveStatus(Constants.USER_INTERACTIVITY_STATUS_EXPIRED);
		DbHelper.insertOrUpdateUserProgram(app, row);
		InteractiveListActivity page = open("2");
		// An expired status hides the submit button as well.
		assertEquals(View.GONE, page.findViewById(R.id.btn_interactive_sure).getVisibility());
		((ListView) page.findViewById(R.id.interactivelist_lv)).performItemClick(null, 0, 0);
		assertTrue(host.runUntil(InteractiveExpiredActivity.class, 2000));
	}

	@Test
	public void aPickReachesItsOwnPageAfterAnotherPageWasOpened() throws Exception {
		for (String id : new String[] { "1", "2" }) { // options as a list, then as a grid
			// A second instance is opened on top and then closed, so the pick on the first page
			// must still submit from that page and reach its own next screen.
			InteractiveListActivity page = open(id);
			open(id);
			host.pressBack();
			((AdapterView<?>) page.findViewById("1".equals(id) ? R.id.interactive_content_option_lv : R.id.interactivelist_gv)).performItemClick(null, 0, 0);
			host.run(100);
			page.findViewById(R.id.btn_interactive_sure).performClick();
			assertTrue(host.runUntil(InteractiveContentThirdActivity.class, 10000));
		}
	}

	@Test
	public void withoutAProgramThePageCloses() throws Exception {
		// Without the programme extra the page finishes at once and shows the wrong-data toast.
		assertTrue(host.start(intent(InteractiveListActivity.class)).isFinishing());
		assertEquals(app.getString(R.string.toast_wrong_data), ShadowToast.getTextOfLatestToast());
	}
}
