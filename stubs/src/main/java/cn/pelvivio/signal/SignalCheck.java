// Stand-in for the TV-signal detector (cn.pelvivio.signal.SignalCheck), a device: there is no
// receiver, the current signal is what setSignal was given (a test or the start sets it; id -1
// means no signal, type 1 HARD, 2 SOFT). While checking, the listener gets the current signal on
// the main thread at the start, on every check cycle (CHECK_INTERVAL ms) and at once when it changes.
package cn.pelvivio.signal;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SignalCheck {

	public interface SignalListener {
		public void onComplete(int kukidID, int kukidType);
	}

	public static final long CHECK_INTERVAL = 1000;

	private static volatile int sSignalId = -1;

	private static volatile int sSignalType = 0;

	private static final List<SignalCheck> sRunning = new ArrayList<SignalCheck>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private volatile SignalListener mListener;

	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			deliver();
			mHandler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	/** Sets the signal the detector picks up and hands it to the running checks. */
	public static void setSignal(int id, int type) {
		sSignalId = id;
		sSignalType = type;
		synchronized (sRunning) {
			for (SignalCheck check : sRunning) {
				check.mHandler.post(check.mDeliver);
			}
		}
	}

	public void startChecking(SignalListener listener) {
		mListener = listener;
		synchronized (sRunning) {
			if (!sRunning.contains(this)) {
				sRunning.add(this);
			}
		}
		mHandler.removeCallbacks(mCycle);
		mHandler.post(mCycle);
	}

	public void stopChecking() {
		mHandler.removeCallbacks(mCycle);
		mHandler.removeCallbacks(mDeliver);
		synchronized (sRunning) {
			sRunning.remove(this);
		}
		mListener = null;
	}

	private void deliver() {
		SignalListener listener = mListener;
		if (listener != null) {
			listener.onComplete(sSignalId, sSignalType);
		}
	}
}
