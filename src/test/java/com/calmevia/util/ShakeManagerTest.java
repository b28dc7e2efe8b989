package com.calmevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import cn.pelvivio.signal.SignalCheck;
import server.BackendServer;

import com.calmevia.AppHost;
import com.calmevia.FreshProcess;
import com.calmevia.constants.Constants;
import com.calmevia.entity.ProgramModel;
import com.calmevia.service.SignalCheckService;
import com.calmevia.ui.MainActivity;
import com.calmevia.ui.R;
import com.calmevia.ui.SearchSignalDlgActivity;
import com.calmevia.ui.ShakeHelpActivity;
import com.calmevia.ui.UnknownTagActivity;
import com.calmevia.ui.interactive.InteractiveListActivity;
import com.calmevia.ui.interactive.InteractiveShakeAGameActivity;

/** Shaking the phone (or tapping the phone image) to find the programme on air. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShakeManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private Sensor accelerometer;
	private BackendServer backend;
	private AppHost host;

	@Before
	public void setUp() {
		FreshProcess.reset();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		backend = new BackendServer();
		backend.start();
		Constants.API_BASE_URL = backend.baseUrl();
		Constants.access_token = "";
		host = new AppHost(new File("/tmp/screens-i5/shake"));
		// the target screens are checked by their intents
		host.notStarted.add(InteractiveListActivity.class);
		host.notStarted.add(InteractiveShakeAGameActivity.class);
	}

	@After
	public void tearDown() {
		backend.stop();
		// the cinema leaves: a Wi-Fi check still under way finds nothing for the next test
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.<ScanResult> emptyList());
	}

	private void home() {
		host.launch();
		assertTrue(host.runUntil(MainActivity.class, 30000));
		host.run(2000);
		host.pressBack(); // closes the first-run guide
	}

	/** Two accelerometer readings 100 ms apart, the second one far off the first. */
	private void shake() throws InterruptedException {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0f, 0f, 9.8f }).setTimestamp(1).build());
		Thread.sleep(100);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 40f, 40f, 49.8f }).setTimestamp(2).build());
	}

	private Intent lastStarted() {
		return host.startedIntents.get(host.startedIntents.size() - 1);
	}

	@Test
	public void shakingOnHomeWithAKnownProgrammeOpensItsInteractivities() throws Exception {
		home();
		SignalCheck.setSignal(1001, 1);
		host.run(2000);

		shake();
		host.run(500);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // search_signal_dlg
		host.run(1500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Intent started = lastStarted();
		assertEquals(InteractiveListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", ((ProgramModel) started.getSerializableExtra("extra_program")).getProgramId());
		assertEquals(0, started.getIntExtra("extra_interactive_from", -1));
	}

	@Test
	public void shakingOnHomeWithoutSignalShowsNoSignalAndAnUnknownProgrammeTheUnknownTagScreen() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		home();
		View phone = host.top().findViewById(R.id.main_shake_phone_lay);
		View noSignal = host.top().findViewById(R.id.main_shake_no_signal_lay);

		phone.performClick();
		host.run(2000);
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
		assertTrue(host.runUntil(UnknownTagActivity.class, 3000));
	}

	@Test
	public void shakingOnAnotherScreenOpensTheSearchDialogWithTheSameOutcomes() throws Exception {
		home();
		host.top().findViewById(R.id.right_btn).performClick();
		assertTrue(host.runUntil(ShakeHelpActivity.class, 2000));

		shake();
		assertTrue(host.runUntil(SearchSignalDlgActivity.class, 1000));
		Activity dialog = host.top();
		host.run(2000);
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
		assertEquals(ShakeHelpActivity.class, host.top().getClass());
	}

	@Test
	public void aGameCodeOrACinemaWifiOpensTheShakeGame() throws Exception {
		home();
		SignalCheck.setSignal(9001, 1);
		host.run(2000);
		assertEquals(app.getString(R.string.signal_arrived_game_toast_text), ShadowToast.getTextOfLatestToast());
		shake();
		host.run(500);
		assertEquals(InteractiveShakeAGameActivity.class.getName(), lastStarted().getComponent().getClassName());
		assertEquals(9001, InteractiveShakeAGameActivity.movieSignalCode);

		// no TV signal, but the phone sees the second cinema's Wi-Fi
		SignalCheck.setSignal(-1, 0);
		ScanResult cinema = new ScanResult();
		cinema.SSID = Constants.movieWifiSSIDArray[1];
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(cinema));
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
