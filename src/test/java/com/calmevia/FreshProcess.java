/*
 * Puts the app's static fields and singletons back to a new process's values in a single reset()
 * call, which AppTestBase makes before each test. Public fields are set directly; private ones are
 * read or written through get() and set(), which look only at fields declared on the object's own
 * class. Running signal checks and the Wi-Fi check task are stopped, then the signal is set. Any
 * reflection failure becomes an IllegalStateException, so the test's setup fails at once.
 */
package com.calmevia;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.pelvivio.signal.SignalCheck;

import com.calmevia.database.CatcheMeDB;
import com.calmevia.receiver.SignalReceiver;
import com.calmevia.service.SignalCheckService;
import com.calmevia.util.CheckUseWifiLocationManager;
import com.calmevia.util.MainShakeJumpIntentUtil;
import com.calmevia.util.ShakeManager;

/**
 * Tests share one JVM, so the app's static state outlives a test; on a phone each start is a new
 * process. reset() puts the signal and shake state back as a new process has it and stops the
 * signal checks (detector, Wi-Fi) that earlier tests left running.
 */
public final class FreshProcess {

	private FreshProcess() {
	}

	@SuppressWarnings("unchecked")
	public static void reset() {
		try {
			CatcheMeDB.db = null;
			SignalCheckService.mLastSignalId = -1;
			SignalCheckService.mLastSignalType = "";
			SignalCheckService.mIsCaching = false;
			SignalReceiver.kukidId = 0;
			SignalReceiver.kukidType = null;
			// The shake manager is a singleton that survives between tests, so its last signal
			// must be cleared explicitly.
			ShakeManager.getInstance().cleanLastShakeSignalIdAndType();
			ShakeManager.isCanShake = true;
			ShakeManager.oneShakeIsOver = true;
			set(ShakeManager.getInstance(), "mSensorListenerNew", null);
			set(MainShakeJumpIntentUtil.getInstance(), "mProgram", null);
			CheckUseWifiLocationManager.getInstance().checkedKukidId = 0;
			CheckUseWifiLocationManager.getInstance().movieKukidId = 0;
			// Cancelling stops the task, but the field still holds it.
			java.util.TimerTask wifiCheck = (java.util.TimerTask) get(CheckUseWifiLocationManager.getInstance(), "mCheckSignalCheckIsStartTask");
			if (wifiCheck != null) {
				wifiCheck.cancel();
			}
			// sRunning is static, hence get(null); the loop runs over a copy, so it doesn't depend
			// on whether stopChecking changes that list.
			Field running = SignalCheck.class.getDeclaredField("sRunning");
			running.setAccessible(true);
			for (SignalCheck check : new ArrayList<SignalCheck>((List<SignalCheck>) running.get(null))) {
				check.stopChecking();
			}
			// Set only after every check is stopped, so no running check reacts to it.
			SignalCheck.setSignal(-1, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object get(Object target, String name) throws ReflectiveOperationException {
		// A field declared in a superclass throws NoSuchFieldException here, which reset() turns
		// into IllegalStateException.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
