/*
 * Keeps at most one open activity per name in a lazily created singleton, so that all of them can
 * be finished together. Callers register with putActivity and close everything with finishAll;
 * both lock on the one instance.
 */
package cn.pelvivio.common;

import android.app.Activity;

import java.util.HashMap;

/**
 * Registry of the app's open activities, one per activity class name.
 */
public class ActivityTaskManager {

	private static ActivityTaskManager mInstance;

	private final HashMap<String, Activity> mActivities = new HashMap<String, Activity>();

	private ActivityTaskManager() {
	}

	public static synchronized ActivityTaskManager getInstance() {
		if (mInstance == null) {
			mInstance = new ActivityTaskManager();
		}
		return mInstance;
	}

	/** A newer activity of the same name replaces the older one. */
	public synchronized void putActivity(String name, Activity activity) {
		mActivities.put(name, activity);
	}

	/** Finishes every activity held and forgets them, as leaving the app does. */
	public synchronized void finishAll() {
		for (Activity activity : mActivities.values()) {
			activity.finish();
		}
		// Cleared after the loop, because removing entries inside the for-each over values would
		// throw ConcurrentModificationException.
		mActivities.clear();
	}
}
