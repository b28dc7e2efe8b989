/*
 * Runs the app by hand: it sets the picked-up signal if asked, launches, waits up to 60 s for
 * home, runs on and prints the home screen. With a signal it also prints the screen two seconds
 * after a shake. It asserts nothing, so it fails only on an exception.
 */
package com.calmevia;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.pelvivio.signal.SignalCheck;

/**
 * The start: runs the app under Robolectric against the backend stand-in on 127.0.0.1, from its
 * launcher activity on, printing each screen and writing its PNG to target/screens/.
 * Not part of the normal test run: {@code mvn test -Dtest=StartApp}. -Dstart.ms sets how long the
 * app runs after it reaches the home screen (default 5000). -Dstart.signal=ID:TYPE (e.g. 1001:1) is
 * the TV signal the phone picks up; the start then shakes once on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		String signal = System.getProperty("start.signal");
		if (signal != null) {
			// The value must be two integers around a colon; anything else throws before launch.
			// Set before launch so the app's first check already finds it.
			SignalCheck.setSignal(Integer.parseInt(signal.split(":")[0]), Integer.parseInt(signal.split(":")[1]));
		}
		// Replaces setup's host so screens go to target/screens whatever -Dscreens says.
		host = new AppHost(new File("target/screens"));
		host.launch();
		// Result ignored: if home isn't reached in 60 s the run goes on and prints whatever screen
		// is on top.
		host.runUntil(com.calmevia.ui.MainActivity.class, 60000);
		host.run(Long.getLong("start.ms", 5000L));
		System.out.println("HOME (after " + Long.getLong("start.ms", 5000L) + " ms):");
		host.describe(host.top());
		if (signal != null) {
			System.out.println("SHAKE (signal " + signal + "):");
			host.pressBack(); // closes the first-run guide
			host.top().findViewById(com.calmevia.ui.R.id.main_shake_phone_lay).performClick();
			host.run(2000);
			host.describe(host.top());
		}
	}
}
