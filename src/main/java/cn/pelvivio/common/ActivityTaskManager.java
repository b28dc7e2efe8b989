package cn.pelvivio.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registry of the app's open activities, one per activity class name, so that they can be closed
 * together.
 */
public class ActivityTaskManager {

	private static ActivityTaskManager sInstance;

	private final HashMap<String, Activity> mActivities = new HashMap<String, Activity>();

	private ActivityTaskManager() {
	}

	public static synchronized ActivityTaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new ActivityTaskManager();
		}
		return sInstance;
	}

	/** A newer activity of the same name replaces the older one. */
	public synchronized void putActivity(String name, Activity activity) {
		mActivities.put(name, activity);
	}

	public synchronized Activity removeActivity(String name) {
		return mActivities.remove(name);
	}

	/** Finishes every registered activity and empties the registry. */
	public void closeAllActivity() {
		List<Activity> activities;
		synchronized (this) {
			activities = new ArrayList<Activity>(mActivities.values());
			mActivities.clear();
		}
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
