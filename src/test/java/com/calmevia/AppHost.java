package com.calmevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays Android's part for the app under Robolectric: launches the manifest's launcher activity,
 * starts each activity and service the app starts, lets loopers, threads and alarms run, destroys
 * what finishes. Each screen can be printed and saved as a PNG.
 */
public class AppHost {

	/** Every activity the app showed, in order. */
	public final List<Activity> shown = new ArrayList<Activity>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** For each activity started for a result: the activity that asked and the request code. */
	private final java.util.Map<Activity, Object[]> resultTo = new java.util.HashMap<Activity, Object[]>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final File screensDir;

	/** screensDir: where each new screen is written as a PNG and described on stdout, or null. */
	public AppHost(File screensDir) {
		this.screensDir = screensDir;
		ShadowAlarmManager.setAutoSchedule(true);
	}

	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		startActivity(main);
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for ms milliseconds of its clock, in steps of 100 ms. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += 100) {
			step(100);
		}
	}

	/** Runs until an activity of the given class is on top, for at most ms milliseconds. */
	public boolean runUntil(Class<? extends Activity> cls, long ms) {
		for (long t = 0; t < ms; t += 100) {
			if (top() != null && top().getClass() == cls) {
				return true;
			}
			step(100);
		}
		return top() != null && top().getClass() == cls;
	}

	/** Passes the back key to the screen on top, as Android does. */
	public void pressBack() {
		Activity a = top();
		if (!a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))) {
			a.onBackPressed();
		}
		step(0);
	}

	private void step(long ms) {
		try {
			Thread.sleep(ms == 0 ? 0 : 30); // the app's own threads run meanwhile
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			startService(intent);
		}
		ShadowActivity.IntentForResult started;
		while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
			Activity caller = top();
			startActivity(started.intent);
			if (started.requestCode >= 0 && caller != null) {
				resultTo.put(top(), new Object[] { caller, started.requestCode });
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				if (wasTop) {
					c.pause();
				}
				Object[] to = resultTo.remove(c.get());
				if (to != null && !((Activity) to[0]).isFinishing()) {
					shadowOf((Activity) to[0]).callOnActivityResult((Integer) to[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume().visible();
				}
				c.stop().destroy();
			}
		}
		for (int i = services.size() - 1; i >= 0; i--) {
			if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
				services.remove(i).destroy();
			}
		}
		if (top() != null) {
			drawFrame(top());
		}
	}

	private void startActivity(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			if (stack.size() > 0 && !stack.get(stack.size() - 1).get().isFinishing()) {
				stack.get(stack.size() - 1).stop();
			}
			stack.add(c);
			shown.add(c.get());
			shadowOf(Looper.getMainLooper()).idle();
			describe(c.get());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		for (ServiceController<? extends Service> s : services) {
			if (s.get().getClass().getName().equals(name)) {
				s.withIntent(intent).startCommand(0, 1);
				return;
			}
		}
		try {
			Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
			ServiceController<? extends Service> s = Robolectric.buildService(cls, intent).create();
			services.add(s);
			s.startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws the screen once, as Android renders a frame, so that view animations advance. */
	private Bitmap drawFrame(Activity a) {
		View root = a.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Prints the activity and its visible text, and writes its PNG to screensDir. */
	public void describe(Activity a) {
		if (screensDir == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		collectText(a.getWindow().getDecorView(), text);
		System.out.println("SCREEN " + shown.size() + ": " + a.getClass().getName() + " | " + text.toString().trim());
		try {
			screensDir.mkdirs();
			File png = new File(screensDir, String.format("%02d-%s.png", shown.size(), a.getClass().getSimpleName()));
			FileOutputStream out = new FileOutputStream(png);
			drawFrame(a).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void collectText(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append(" / ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectText(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
