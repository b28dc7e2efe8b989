/*
 * Stands in for the system in whole-app tests. Activities sit in a stack of ActivityControllers,
 * started services in a list, and each pending result in resultTo. Time passes only in step: it
 * lets the app's threads run, advances the main looper, starts queued services and activities, and
 * destroys finished activities after handing their results to the caller. It then destroys
 * self-stopped services, draws a frame, fires due wall-clock alarms, reports dialogs and toasts,
 * and updates what ActivityManager tells the app. Tests call launch or start first, then run,
 * runUntil, pressBack and pressHome, which all end in step.
 */
package com.calmevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Android's part for the app under Robolectric: launches the manifest's launcher activity,
 * starts each activity and service the app starts, lets loopers, threads and alarms run, destroys
 * what finishes. Each screen can be printed and saved as a PNG.
 */
public class AppHost {

	/** Every activity the app showed, in order. */
	public final List<Activity> shown = new ArrayList<Activity>();
	/**
	 * The top of the task is the last element; step removes finishing entries from any position.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** For each activity started for a result: the activity that asked and the request code. */
	private final java.util.Map<Activity, Object[]> resultTo = new java.util.HashMap<Activity, Object[]>();
	/**
	 * Services in start order; a later start of the same class goes to the running instance.
	 */
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	/**
	 * Null turns off printing and PNGs, and then screenNo and toastsSeen stay 0.
	 */
	private final File screensDir;
	/**
	 * Numbers every screen and dialog described, so the PNG names sort in order.
	 */
	private int screenNo;
	/**
	 * Toasts already counted; only a rise in the count prints a line.
	 */
	private int toastsSeen;
	/**
	 * Dialogs already described, so each is described only once while it stays shown.
	 */
	private final Set<Dialog> seenDialogs = new HashSet<Dialog>();
	/** Every intent the app started an activity with, in order. */
	public final List<Intent> startedIntents = new ArrayList<Intent>();
	/** Activities a test only checks the intent of: their intents are recorded, not started. */
	public final Set<Class<? extends Activity>> notStarted = new HashSet<Class<? extends Activity>>();
	/** Home was pressed: no screen of the app is shown until it starts an activity again. */
	private boolean inBackground;

	/** screensDir: where each new screen is written as a PNG and described on stdout, or null. */
	public AppHost(File screensDir) {
		this.screensDir = screensDir;
		// With auto schedule on, elapsed-time alarms fire as the looper clock advances; RTC alarms
		// are left to fireDueWallClockAlarms.
		ShadowAlarmManager.setAutoSchedule(true);
		syncActivityManager(null); // no screen yet: the app is not in the foreground
	}

	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolves this package's launcher activity. With none in the manifest, info is null and
		// the next line throws NullPointerException.
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		startActivity(main);
		// Activities that the launched one starts wait for the next step, so top is normally the
		// launched activity, or the previous top for a class in notStarted.
		return top();
	}

	/** Starts the activity of an intent, as the app itself or another app would, and returns it. */
	public Activity start(Intent intent) {
		startActivity(intent);
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for ms milliseconds of its clock, in steps of 100 ms. */
	public void run(long ms) {
		// Rounds up to whole steps: 250 ms runs 3 steps, which is 300 ms of looper time, and 0 or
		// less runs none.
		for (long t = 0; t < ms; t += 100) {
			step(100);
		}
	}

	/** Runs until an activity of the given class is on top, for at most ms milliseconds. */
	public boolean runUntil(Class<? extends Activity> cls, long ms) {
		for (long t = 0; t < ms; t += 100) {
			// Checked before each step and once more after the last. The class must match exactly,
			// so a subclass does not count.
			if (top() != null && top().getClass() == cls) {
				return true;
			}
			step(100);
		}
		return top() != null && top().getClass() == cls;
	}

	/** Runs until done says so, for at most ms milliseconds; returns whether it did. */
	public boolean runUntil(java.util.function.BooleanSupplier done, long ms) {
		// done is checked before stepping, so a condition that is already true returns at once
		// with no time passing.
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
			step(100);
		}
		return done.getAsBoolean();
	}

	/** Passes the back key to the screen on top, as Android does. */
	public void pressBack() {
		// Down and up through dispatchKeyEvent, as the window delivers them: onBackPressed runs on the
		// up only when the down was tracked (Activity.onKeyDown); a screen whose onKeyDown answers
		// false without it keeps Back to itself.
		Activity a = top();
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		// step(0) runs what Back queued and removes the screen if it finished, without advancing
		// the clock.
		step(0);
	}

	/** Presses Home: the screen on top stops and the app leaves the foreground (QGUtils.isAppVisible). */
	public void pressHome() {
		// A second press while in the background stops nothing, because the screen was already
		// paused and stopped.
		boolean wasShown = top() != null && !inBackground;
		inBackground = true;
		// Synced before pause and stop, so the screen's onPause and onStop already see a process
		// that is not in the foreground.
		syncActivityManager(top() == null ? null : top().getComponentName());
		if (wasShown) {
			stack.get(stack.size() - 1).pause().stop();
		}
		step(0);
	}

	private void step(long ms) {
		try {
			// The app's threads get 30 ms of real time; step(0) does not wait.
			Thread.sleep(ms == 0 ? 0 : 30); // the app's own threads run meanwhile
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
		// Advances the main looper's clock by ms and runs everything due by then.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
		Intent intent;
		// Services are handled before activities, so a screen started in this step finds a service
		// queued in the same step already created.
		while ((intent = shadowApp.getNextStartedService()) != null) {
			startService(intent);
		}
		ShadowActivity.IntentForResult started;
		while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
			// The caller is the top before this start, and a negative request code means no result
			// is wanted.
			Activity caller = top();
			startActivity(started.intent);
			if (started.requestCode >= 0 && caller != null) {
				resultTo.put(top(), new Object[] { caller, started.requestCode });
			}
		}
		// Walks from the top down, so removing an entry does not shift the entries still to be
		// checked.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				// Synced before the lifecycle calls, so the activity that becomes top already sees
				// itself as the top task.
				syncActivityManager(top() == null ? null : top().getComponentName());
				if (wasTop) {
					// Only the top one is still resumed; the ones below were paused and stopped
					// when they were covered.
					c.pause();
				}
				Object[] to = resultTo.remove(c.get());
				// The result reaches the caller before it restarts and resumes, as on Android. A
				// caller that is itself finishing gets no result.
				if (to != null && !((Activity) to[0]).isFinishing()) {
					shadowOf((Activity) to[0]).callOnActivityResult((Integer) to[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume().visible();
				}
				// Stopped and destroyed last, after the activity below has resumed.
				c.stop().destroy();
			}
		}
		for (int i = services.size() - 1; i >= 0; i--) {
			// Only services that stopped themselves are destroyed here.
			if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
				services.remove(i).destroy();
			}
		}
		if (top() != null) {
			// Drawing every step lets running view animations, such as the RotateViews flips, move
			// on.
			drawFrame(top().getWindow());
		}
		fireDueWallClockAlarms();
		describeDialogsAndToasts();
		// The final sync picks up services created or destroyed during this step.
		syncActivityManager(top() == null ? null : top().getComponentName());
	}

	/**
	 * ActivityManager answers the app about its own task and services as Android does
	 * (getRunningTasks: the activity on top of the host's stack, set before that activity's
	 * lifecycle runs; getRunningServices: the services the host runs).
	 */
	private void syncActivityManager(ComponentName topActivity) {
		// At most one task: the given activity, or none when it is null.
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (topActivity != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = topActivity;
			tasks.add(task);
		}
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (ServiceController<? extends Service> s : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, s.get().getClass());
			info.started = true;
			running.add(info);
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(tasks);
		shadowOf(am).setServices(running);
		// the app's process: foreground while one of its screens is shown, else cached or running a service
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), new String[] { app.getPackageName() });
		// Example: after Home with one service running, the app reads IMPORTANCE_SERVICE; with no
		// service it reads IMPORTANCE_CACHED.
		process.importance = topActivity != null && !inBackground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: services.isEmpty() ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf(am).setProcesses(java.util.Collections.singletonList(process));
	}

	private void startActivity(Intent intent) {
		try {
			// Needs an explicit component; an intent without one throws NullPointerException here.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Recorded before the notStarted check, so tests also see the intents of activities
			// that are not started.
			startedIntents.add(intent);
			if (notStarted.contains(cls)) {
				return;
			}
			// After Home the old top is already paused and stopped, so it is not paused or stopped
			// again.
			boolean fromBackground = inBackground;
			if (!stack.isEmpty() && !fromBackground) {
				stack.get(stack.size() - 1).pause();
			}
			inBackground = false;
			// Synced before setup, so the new activity's onCreate and onResume see it on top.
			syncActivityManager(intent.getComponent());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			// The old top stops only after the new one is set up, the order Android uses; one that
			// is finishing is left to step.
			if (stack.size() > 0 && !fromBackground && !stack.get(stack.size() - 1).get().isFinishing()) {
				stack.get(stack.size() - 1).stop();
			}
			stack.add(c);
			shown.add(c.get());
			// Runs what setup posted before the screen is described.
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
				// A start of a service that is already running reaches the same instance with a
				// new onStartCommand.
				s.withIntent(intent).startCommand(0, 1);
				return;
			}
		}
		try {
			Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
			ServiceController<? extends Service> s = Robolectric.buildService(cls, intent).create();
			services.add(s);
			// Synced before onStartCommand, so the service already appears among the running
			// services.
			syncActivityManager(top() == null ? null : top().getComponentName());
			s.startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws the screen once, as Android renders a frame, so that view animations advance. */
	private Bitmap drawFrame(Window window) {
		View root = window.getDecorView();
		// At least 1 by 1, because a window that has not been laid out has zero size, which
		// createBitmap refuses.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Prints the activity and its visible text, and writes its PNG to screensDir. */
	public void describe(Activity a) {
		describe(a.getWindow(), a.getClass().getName());
	}

	private void describe(Window window, String name) {
		// Without screensDir nothing is counted or written.
		if (screensDir == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		collectText(window.getDecorView(), text);
		screenNo++;
		System.out.println("SCREEN " + screenNo + ": " + name + " | " + text.toString().trim());
		try {
			screensDir.mkdirs();
			// Example: a third screen showing com.calmevia.ui.BaseActivity is written as
			// 03-BaseActivity.png; dialogs use the name Dialog.
			File png = new File(screensDir, String.format("%02d-%s.png", screenNo, name.substring(name.lastIndexOf('.') + 1)));
			FileOutputStream out = new FileOutputStream(png);
			drawFrame(window).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Robolectric fires elapsed-time alarms itself; RTC ones come due by the wall clock. */
	private void fireDueWallClockAlarms() {
		ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Only RTC and RTC_WAKEUP alarms whose trigger time has passed fire, checked once per
			// step.
			if ((alarm.type == android.app.AlarmManager.RTC || alarm.type == android.app.AlarmManager.RTC_WAKEUP) && alarm.triggerAtTime <= System.currentTimeMillis()) {
				alarms.fireAlarm(alarm);
			}
		}
	}

	/** Describes each dialog that has come up and prints each new toast. */
	private void describeDialogsAndToasts() {
		if (screensDir == null) {
			return;
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// add returns false for a dialog seen before, so a dialog shown across many steps is
			// described once.
			if (d.isShowing() && seenDialogs.add(d)) {
				describe(d.getWindow(), "Dialog");
			}
		}
		// When several toasts came in one step, only the latest text is printed.
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void collectText(View v, StringBuilder out) {
		// A view that is invisible or gone hides its whole subtree from the text.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Texts are joined depth first in child order, each followed by a slash separator.
			out.append(((TextView) v).getText()).append(" / ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectText(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
