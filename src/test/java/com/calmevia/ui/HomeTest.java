/*
 * Checks the home screen after a launch against the test backend. It covers the background image
 * download keyed to a timestamp, the badges driven by the database, the first-run overlay and exit
 * dialog, the four navigation buttons, the wake lock held only while home is in front, and the
 * help screen. Each test starts with launchHome on the shared host. backFromHelp leaves home and
 * returns so it resumes, and clickAndNextStarted captures the intent a click started. Preferences
 * and DbHelper are changed directly to alter what home shows on resume.
 */
package com.calmevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import com.calmevia.AppHost;
import com.calmevia.AppTestBase;
import com.calmevia.asynctask.UpdateHomeBgRunnable;
import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.ui.interactive.InteractivePagerActivity;
import com.calmevia.ui.user.LoginActivity;
import com.calmevia.ui.user.UserProgramListActivity;
import com.calmevia.ui.user.UserSetActivity;
import com.calmevia.util.ImageUtil;

/** The home screen (MainActivity) after a first launch against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTestBase {

	@Test
	public void homeBackgroundIsDownloadedOncePerTimestamp() {
		MainActivity main = launchHome(host, 1500);
		// The background timestamp is non-zero only after a download, so this waits for the image
		// to be fetched.
		assertTrue(host.runUntil(() -> Preferences.getHomeBgCacheTimeStamp() != 0, 20000));
		// A short extra run lets the image be applied to the view after the timestamp is stored.
		host.run(200);
		// The image is cached under a name hashed from home_bg in the app's storage directory.
		File bg = new File(Constants.SDPATH + ImageUtil.md52("home_bg"));
		long stamp = Preferences.getHomeBgCacheTimeStamp();
		assertTrue(bg.length() > 0 && stamp != 0);
		// the backend's image (480x800), not the default drawable (72x120)
		BitmapDrawable shown = (BitmapDrawable) main.findViewById(R.id.main_shake).getBackground();
		assertEquals(480, shown.getBitmap().getWidth());

		Handler handler = new Handler(Looper.getMainLooper());
		// The backdated modification time marks the file: a new download would replace it and
		// change this value.
		bg.setLastModified(1000000L);
		// Runs on the test thread, so the check right after sees its whole effect.
		new UpdateHomeBgRunnable(main, handler).run();
		assertEquals("same timestamp: not downloaded again", 1000000L, bg.lastModified());

		// A stored stamp one below the backend's makes the runnable treat the image as outdated,
		// for example 41 stored against the backend's 42.
		Preferences.putHomeBgCacheTimeStamp(stamp - 1);
		new UpdateHomeBgRunnable(main, handler).run();
		assertTrue(bg.lastModified() != 1000000L);
		// After the download, the stored stamp is set back to the backend's value.
		assertEquals(stamp, Preferences.getHomeBgCacheTimeStamp());
	}

	@Test
	public void badgesFollowTheData() {
		MainActivity main = launchHome(host, 1500);
		// The badges are read only after the sync, so the synced programmes are counted.
		assertTrue(host.runUntil(() -> host.shown.get(0).isFinishing(), 20000)); // the sync is over
		View programBadge = main.findViewById(R.id.main_new_interactive_total_txt);
		View awardBadge = main.findViewById(R.id.main_new_award_total_txt);
		// Leaving home and coming back makes home refresh its badges on resume.
		backFromHelp(host, main);
		assertEquals(View.VISIBLE, programBadge.getVisibility()); // the synced promoted programmes are unread
		assertEquals(View.INVISIBLE, awardBadge.getVisibility());

		// Marking every promoted programme as read is what clears the programme badge.
		for (ProgramModel p : DbHelper.getPromotePrograms(app)) {
			p.setProgramRead(true);
			DbHelper.updateProgram(app, p.getProgramId(), p);
		}
		// A user programme with award status for the current user is what turns the award badge
		// on.
		UserProgramModel won = new UserProgramModel();
		won.setProgramId("1");
		won.setInteractiveId("12");
		won.setPrizeId("1");
		won.setUserId(Preferences.getUserName());
		won.setInteractiveStatus(Constants.USER_INTERACTIVITY_STATUS_AWARD);
		DbHelper.insertUserProgram(app, won);

		backFromHelp(host, main);
		assertEquals(View.INVISIBLE, programBadge.getVisibility());
		assertEquals(View.VISIBLE, awardBadge.getVisibility());
	}

	/** To the help page and back: the home screen resumes. */
	private static void backFromHelp(AppHost host, MainActivity main) {
		// right_btn opens the help screen; runUntil with a class waits up to 2 s for that
		// activity.
		main.findViewById(R.id.right_btn).performClick();
		assertTrue(host.runUntil(ShakeHelpActivity.class, 2000));
		host.pressBack();
		assertTrue(host.runUntil(MainActivity.class, 2000));
	}

	@Test
	public void firstRunOverlayShowsOnceBackClosesItThenAsksToExit() {
		MainActivity main = launchHome(host, 1500);
		View overlay = main.findViewById(R.id.page_sv);
		assertEquals(View.VISIBLE, overlay.getVisibility());

		// The first back only hides the overlay, and home stays open.
		host.pressBack();
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(main.isFinishing());

		host.pressBack();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_msg), shadowOf(exit).getMessage().toString());
		// Confirming the exit dialog finishes home.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertTrue(main.isFinishing());

		// On a new launch the overlay stays hidden, so the first run is remembered across
		// launches.
		MainActivity again = launchHome(newHost(), 1500);
		assertEquals(View.GONE, again.findViewById(R.id.page_sv).getVisibility());
	}

	@Test
	public void theFourButtonsOpenTheirScreens() {
		MainActivity main = launchHome(host, 1500);
		assertEquals(ShakeHelpActivity.class.getName(), clickAndNextStarted(main, R.id.right_btn).getComponent().getClassName());
		assertEquals(InteractivePagerActivity.class.getName(), clickAndNextStarted(main, R.id.main_interactive_list_btn_lay).getComponent().getClassName());
		assertEquals(UserSetActivity.class.getName(), clickAndNextStarted(main, R.id.main_set_btn_lay).getComponent().getClassName());

		// Without a stored password, the personal-space button opens LoginActivity with login_from
		// set to coll and shows a toast.
		Intent login = clickAndNextStarted(main, R.id.main_per_space_btn_lay);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("coll", login.getStringExtra("login_from"));
		assertEquals(main.getString(R.string.favorite_need_login), ShadowToast.getTextOfLatestToast());

		// A stored password is enough for home to treat the user as logged in.
		Preferences.putUserPassword("a-password"); // logged in
		assertEquals(UserProgramListActivity.class.getName(), clickAndNextStarted(main, R.id.main_per_space_btn_lay).getComponent().getClassName());
	}

	private static Intent clickAndNextStarted(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Robolectric pops the next started intent, so each click is checked against its own
		// intent.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void screenStaysOnOnlyWhileHomeIsShown() {
		MainActivity main = launchHome(host, 1500);
		// The wake lock that home acquired at launch.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		main.findViewById(R.id.right_btn).performClick();
		assertTrue(host.runUntil(ShakeHelpActivity.class, 2000));
		// Home releases the lock when it is covered and takes it again when it returns.
		assertFalse(lock.isHeld());
		host.pressBack();
		assertTrue(host.runUntil(MainActivity.class, 2000));
		assertTrue(lock.isHeld());
	}

	@Test
	public void shakeHelpShowsAndCloses() {
		MainActivity main = launchHome(host, 1500);
		main.findViewById(R.id.right_btn).performClick();
		assertTrue(host.runUntil(ShakeHelpActivity.class, 2000));
		ShakeHelpActivity help = (ShakeHelpActivity) host.top();
		assertEquals(help.getString(R.string.help_title), ((TextView) help.findViewById(R.id.title_center_label)).getText().toString());
		assertEquals(View.VISIBLE, help.findViewById(R.id.page_sv).getVisibility());

		// Closing through left_btn finishes help and returns to home.
		help.findViewById(R.id.left_btn).performClick();
		assertTrue(host.runUntil(MainActivity.class, 2000));
		assertTrue(help.isFinishing());
	}
}
