/*
 * Tests finding the programme on air by shaking the phone on home and on other screens. setUp adds
 * an accelerometer to the SensorManager and keeps the two target screens from starting, so each
 * outcome is read from the last started intent. SignalCheck.setSignal sets the signal, and a short
 * run lets the app pick it up. A shake, or a tap on the phone image, then opens the programme's
 * interactivities, the unknown-tag screen, the no-signal panel, or the shake game for a game code
 * or a cinema's Wi-Fi.
 */
package com.calmevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import cn.pelvivio.signal.SignalCheck;

import com.calmevia.AppTestBase;
import com.calmevia.constants.Constants;
import com.calmevia.entity.ProgramModel;
import com.calmevia.service.SignalCheckService;
import com.calmevia.ui.R;
import com.calmevia.ui.SearchSignalDlgActivity;
import com.calmevia.ui.ShakeHelpActivity;
import com.calmevia.ui.UnknownTagActivity;
import com.calmevia.ui.interactive.InteractiveListActivity;
import com.calmevia.ui.interactive.InteractiveShakeAGameActivity;

/** Shaking the phone (or tapping the phone image) to find the programme on air. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShakeManagerTest extends AppTestBase {

	/**
	 * This is the manager whose listeners sendSensorEventToListeners reaches, so the readings go
	 * to whatever the app registered on it.
	 */
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private Sensor accelerometer;

	@Before
	public void setUp() {
		// A new accelerometer is added for each test, before home is launched.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// the target screens are checked by their intents
		host.notStarted.add(InteractiveListActivity.class);
		host.notStarted.add(InteractiveShakeAGameActivity.class);
	}

	@After
	public void tearDown() {
		// the cinema leaves: a Wi-Fi check still under way finds nothing for the next test
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.<ScanResult> emptyList());
	}

	private void home() {
		launchHome(host, 2000);
		host.pressBack(); // closes the first-run guide
	}

	/**
	 * Shakes the phone: accelerometer readings 100 ms apart, each far off the one before.
	 * ShakeListener times them on the real clock and takes two readings 70 to 230 ms apart as a
	 * shake; a pause of the machine can stretch a gap past that, so the phone goes on shaking until
	 * a gap was short enough (a gap still longer than 230 ms when the next reading is sent cannot
	 * have been one).
	 */
	private void shake() throws InterruptedException {
		long sent = reading(0);
		// Sends at most 19 further readings, about 2 s in all, and then gives up without failing,
		// leaving the caller's asserts to fail.
		for (int i = 1; i < 20; i++) {
			Thread.sleep(100);
			// The gap runs from just after the previous reading was handled to just before this
			// one is sent. A 100 ms sleep normally gives about 100, well inside 70 to 230, so the
			// loop stops at the first gap of 230 or less.
			long gap = System.currentTimeMillis() - sent;
			sent = reading(i);
			if (gap <= 230) {
				return;
			}
		}
	}

	/** Sends the n-th reading of a shake; returns the time after it was handled. */
	private long reading(int n) {
		// Even readings are 0, 0, 9.8 and odd ones 40, 40, 49.8, so each reading differs from the
		// one before by 40 on every axis.
		float[] values = n % 2 == 0 ? new float[] { 0f, 0f, 9.8f } : new float[] { 40f, 40f, 49.8f };
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(values).setTimestamp(n + 1).build());
		return System.currentTimeMillis();
	}

	private Intent lastStarted() {
		return host.startedIntents.get(host.startedIntents.size() - 1);
	}

	@Test
	public void shakingOnHomeWithAKnownProgrammeOpensItsInteractivities() throws Exception {
		home();
		// Signal code 1001 with 1 is expected to resolve to programme 1. Running 2000 ms lets the
		// app pick it up before the shake.
		SignalCheck.setSignal(1001, 1);
		host.run(2000);

		shake();
		host.run(500);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // search_signal_dlg
		host.run(1500);
		// Shown 500 ms after the shake, the search dialog is closed by 2000 ms, once the programme
		// has been opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Intent started = lastStarted();
		assertEquals(InteractiveListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", ((ProgramModel) started.getSerializableExtra("extra_program")).getProgramId());
		// The default -1 makes a missing extra fail the check instead of reading as 0.
		assertEquals(0, started.getIntExtra("extra_interactive_from", -1));
	}

	@Test
	public void shakingOnHomeWithoutSignalShowsNoSignalAndAnUnknownProgrammeTheUnknownTagScreen() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the lookup runs offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		home();
		View phone = host.top().findViewById(R.id.main_shake_phone_lay);
		View noSignal = host.top().findViewById(R.id.main_shake_no_signal_lay);

		phone.performClick();
		host.run(2000);
		// With no signal, tapping the phone image swaps it for the no-signal panel. The loop below
		// then waits up to 50 s for the panel to go and the image to return.
		assertEquals(View.GONE, phone.getVisibility());
		assertEquals(View.VISIBLE, noSignal.getVisibility());
		host.describe(host.top());
		for (int i = 0; i < 100 && noSignal.getVisibility() == View.VISIBLE; i++) {
			host.run(500);
		}
		assertEquals(View.VISIBLE, phone.getVisibility());
		assertEquals(View.GONE, noSignal.getVisibility());

		// offline, a signal that no stored programme has cannot be looked up
		SignalCheck.setSignal(4004, 1);
		host.run(2000);
		phone.performClick();
		// Signal 4004 matches no stored programme, so the tap opens UnknownTagActivity.
		assertTrue(host.runUntil(UnknownTagActivity.class, 3000));
	}

	@Test
	public void shakingOnAnotherScreenOpensTheSearchDialogWithTheSameOutcomes() throws Exception {
		home();
		// right_btn opens ShakeHelpActivity, so the next shakes happen away from home and open
		// SearchSignalDlgActivity instead.
		host.top().findViewById(R.id.right_btn).performClick();
		assertTrue(host.runUntil(ShakeHelpActivity.class, 2000));

		shake();
		assertTrue(host.runUntil(SearchSignalDlgActivity.class, 1000));
		Activity dialog = host.top();
		host.run(2000);
		// With no signal set yet, the dialog shows its no-signal image, then closes on its own
		// within 20 s, back to the help screen.
		assertNotNull(dialog.findViewById(R.id.search_no_signal_toast_img));
		host.describe(dialog);
		assertTrue(host.runUntil(ShakeHelpActivity.class, 20000));

		SignalCheck.setSignal(1001, 1);
		host.run(2000);
		shake();
		assertTrue(host.runUntil(SearchSignalDlgActivity.class, 1000));
		host.run(2000);
		assertEquals(InteractiveListActivity.class.getName(), lastStarted().getComponent().getClassName());
		assertEquals("1", ((ProgramModel) lastStarted().getSerializableExtra("extra_program")).getProgramId());
		// With signal 1001, the dialog opens programme 1 and closes itself, leaving the help
		// screen on top.
		assertEquals(ShakeHelpActivity.class, host.top().getClass());
	}

	@Test
	public void leavingTheSearchDialogAtOnceOpensNothingAndShakingStillWorks() throws Exception {
		home();
		host.top().findViewById(R.id.right_btn).performClick();
		assertTrue(host.runUntil(ShakeHelpActivity.class, 2000));
		SignalCheck.setSignal(1001, 1);
		host.run(2000);
		shake();
		assertTrue(host.runUntil(SearchSignalDlgActivity.class, 1000));
		host.pressBack();
		host.run(2000);
		// Leaving the dialog at once stops it from opening anything, so the last started intent is
		// still the dialog's own.
		assertEquals(SearchSignalDlgActivity.class.getName(), lastStarted().getComponent().getClassName());
		shake();
		// A second shake must still open the dialog, so leaving early does not stop shake
		// detection.
		assertTrue(host.runUntil(SearchSignalDlgActivity.class, 1000));
	}

	@Test
	public void aGameCodeOrACinemaWifiOpensTheShakeGame() throws Exception {
		home();
		SignalCheck.setSignal(9001, 1);
		host.run(2000);
		// A game code such as 9001 is announced with a toast as soon as it arrives, before any
		// shake.
		assertEquals(app.getString(R.string.signal_arrived_game_toast_text), ShadowToast.getTextOfLatestToast());
		shake();
		host.run(500);
		assertEquals(InteractiveShakeAGameActivity.class.getName(), lastStarted().getComponent().getClassName());
		// The shake game receives the signal code through its static movieSignalCode.
		assertEquals(9001, InteractiveShakeAGameActivity.movieSignalCode);

		// no TV signal, but the phone sees the second cinema's Wi-Fi
		SignalCheck.setSignal(-1, 0);
		ScanResult cinema = new ScanResult();
		// The SSID is entry 1 of Constants.movieWifiSSIDArray, which the service must turn into
		// signal 9002.
		cinema.SSID = Constants.movieWifiSSIDArray[1];
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(cinema));
		// Polls in 500 ms steps, for up to 50 s, until SignalCheckService has recorded 9002 from
		// the scan.
		for (int i = 0; i < 100 && SignalCheckService.mLastSignalId != 9002; i++) {
			host.run(500);
		}
		assertEquals(9002, SignalCheckService.mLastSignalId);
		shake();
		host.run(500);
		assertEquals(InteractiveShakeAGameActivity.class.getName(), lastStarted().getComponent().getClassName());
		assertEquals(9002, InteractiveShakeAGameActivity.movieSignalCode);
	}
}
