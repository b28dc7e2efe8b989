/*
 * Tests the viewing history on UserProgramListActivity. openHistory signs in and inserts three
 * rows for that user: programme 2 committed at 2000, programme 1 awarded at 1000, and a row with
 * no programme id at 3000. It keeps InteractiveListActivity from starting, so taps are checked by
 * their intents. A long press asks before deleting through the backend, a refused delete leaves
 * the list as it was, and the broadcast "broad_interactive_status_data_changed" reloads it.
 */
package com.calmevia.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.ui.R;
import com.calmevia.ui.interactive.InteractiveListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The viewing history: awards first, a tap opens the programme, long press deletes, reloads. */
@RunWith(RobolectricTestRunner.class)
public class UserProgramListActivityTest extends UserTestBase {

	private void detected(String programId, String status, long time, String tagCode, String tagType) {
		// Each row carries the current user name, so this user's history finds it.
		UserProgramModel row = new UserProgramModel();
		row.setProgramId(programId);
		row.setInteractiveStatus(status);
		row.setUserId(Preferences.getUserName());
		row.setDetectedTime(time);
		row.setTagCode(tagCode);
		row.setTagType(tagType);
		DbHelper.insertAUserProgram(app, row);
	}

	private String name(ListView list, int position) {
		return ((ProgramModel) list.getAdapter().getItem(position)).getProgramName();
	}

	private ListView openHistory() {
		signIn();
		detected("2", Constants.USER_INTERACTIVITY_STATUS_COMMIT, 2000, "2002", "SOFT");
		detected("1", Constants.USER_INTERACTIVITY_STATUS_AWARD, 1000, "1001", "HARD");
		// A row with an empty programme id and tag code 3003 is listed under the unknown name
		// until a tap resolves it.
		detected("", Constants.USER_INTERACTIVITY_STATUS_DETECTED, 3000, "3003", "HARD");
		host.notStarted.add(InteractiveListActivity.class);
		return (ListView) host.start(intent(UserProgramListActivity.class)).findViewById(R.id.list_programlist);
	}

	private ProgramModel lastOpened() {
		// The newest started intent must be for InteractiveListActivity; its programme is read
		// from "extra_program".
		Intent last = host.startedIntents.get(host.startedIntents.size() - 1);
		assertEquals(InteractiveListActivity.class.getName(), last.getComponent().getClassName());
		return (ProgramModel) last.getSerializableExtra("extra_program");
	}

	@Test
	public void awardsFirstTapOpensLongPressAsksAndDeletes() throws Exception {
		ListView list = openHistory();
		// The award row comes first even though it is the oldest. The rest follow newest first:
		// the unknown row at 3000, then programme 2 at 2000.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("周末歌会", name(list, 0));
		assertEquals("未知节目", name(list, 1));
		assertEquals("城市生活", name(list, 2));

		list.performItemClick(null, 0, 0);
		host.run(100);
		assertEquals("1", lastOpened().getProgramId());
		// The count taken here lets the end of the test prove that the long press started nothing.
		int opened = host.startedIntents.size();

		// the long press is handled: it does not also count as a tap
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(1500);
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
		// Looking up programme 2 for this user afterwards yields a row whose programme id is
		// empty.
		assertEquals("", DbHelper.getAUserProgramByProgramId(app, "2", Preferences.getUserName()).getProgramId());
		assertEquals(opened, host.startedIntents.size());
	}

	@Test
	public void aDeleteTheBackendRefusesIsReported() throws Exception {
		ListView list = openHistory();
		Constants.access_token = "expired"; // answered {"result":false}
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(1500);
		// The refusal is reported with a toast, and the list keeps all three rows.
		assertEquals("删除失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void unknownRowIsResolvedAndAChangeReloadsTheList() throws Exception {
		// the unknown row's programme came with a sync after it was detected (stored, unchanged)
		ListView list = openHistory();
		// Row 1 is the unknown row. Tapping it resolves tag 3003 to programme 3, opens it, and the
		// row then shows that programme's name.
		list.performItemClick(null, 1, 1);
		host.run(2000);
		assertEquals("3", lastOpened().getProgramId());
		assertEquals("美食大挑战", name(list, 1));

		// Deleting programme 2's row leaves the screen unchanged until the broadcast. After it,
		// the list reloads to two rows and the resolved programme stays at position 1.
		DbHelper.deleteAUserProgram(app, "2"); // changed elsewhere (e.g. by a push)
		app.sendBroadcast(new Intent("broad_interactive_status_data_changed"));
		host.run(200);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("美食大挑战", name(list, 1));
	}
}
