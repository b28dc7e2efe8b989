/*
 * Tests of the shake game screen, whose web page talks to the activity through a JavaScript bridge
 * named "game". The first test reads the page's source and checks that every "game.name(" call in
 * it has a matching public method annotated with JavascriptInterface. The second test drives the
 * bridge methods and the accelerometer by hand to check the score, the reset and the handling of
 * Back.
 */
package com.calmevia.ui.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** The shake game: its page's calls to the "game" bridge, as the page makes them (no JavaScript runs here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveShakeAGameActivityTest extends InteractiveTestBase {

	@Test
	public void everyCallOfThePageReachesTheBridge() throws Exception {
		// The path is relative to the working directory, so the test has to run from the module
		// root.
		String page = new String(Files.readAllBytes(Paths.get("src/main/assets/index.html")), StandardCharsets.UTF_8);
		// Captures the method name in each "game.name(" call; a call that never reaches the bridge
		// fails with its name as the message.
		Matcher call = Pattern.compile("game\\.(\\w+)\\(").matcher(page);
		int calls = 0;
		while (call.find()) {
			boolean bridged = false;
			// getMethods covers public methods, inherited ones included, which matches the rule
			// that a bridge method must be public.
			for (java.lang.reflect.Method m : InteractiveShakeAGameActivity.class.getMethods()) {
				bridged |= m.getName().equals(call.group(1)) && m.isAnnotationPresent(JavascriptInterface.class);
			}
			assertTrue(call.group(1), bridged);
			calls++;
		}
		// At least eight calls must be found, so a moved or emptied page cannot pass with nothing
		// checked.
		assertTrue(calls >= 8);
	}

	@Test
	public void shakesScoreAndBackAsksOutsideARound() {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added to the sensor manager so the activity has a sensor to listen
		// to.
		shadowOf(sensors).addSensor(accelerometer);
		// The static code is set before the start and then read back through the bridge.
		InteractiveShakeAGameActivity.movieSignalCode = 7;
		InteractiveShakeAGameActivity game = (InteractiveShakeAGameActivity) host.start(intent(InteractiveShakeAGameActivity.class));
		WebView web = (WebView) game.findViewById(R.id.webview);
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		assertSame(game, shadowOf(web).getJavascriptInterface("game"));
		assertEquals(new DeviceUuidFactory(app).getDeviceUuid().toString(), game.getUUID());
		assertEquals(7, game.getSoundInkCode());

		// A round is started through the bridge, as the page would, before the sensor readings are
		// sent.
		game.startGame();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 40, 0, 0 }).build());
		host.run(100);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -20, 0, 0 }).build());
		// 36 × 1.5 = 54, at most 50; then, gravity estimate 1.6: 21.6 × 1.5 = 32
		assertEquals(82, game.getGameScore());
		host.pressBack(); // during a round Back does nothing
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		game.playScoreMusic();
		// Ending the round resets the score to zero.
		game.stopGame();
		assertEquals(0, game.getGameScore());

		// Outside a round, Back asks before leaving: the negative button keeps the game open and
		// the positive one finishes it.
		host.pressBack();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertEquals("确定要退出游戏吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertFalse(game.isFinishing());
		host.pressBack();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertTrue(game.isFinishing());
	}
}
