package com.calmevia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmevia.util.ShakeManager;

/** 手机信号接收 */
public class SignalReceiver extends BroadcastReceiver {
	
	public static final int RECEIVE_SIGNAL = 1;
	public static final int NO_RECEIVE_SIGNAL = 0;
	public static int kukidId;
	public static String kukidType;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in static fields so the last signal stays readable after onReceive; the intent must
		// carry extras.
		kukidId = intent.getExtras().getInt("signal_kukid");
		kukidType = intent.getExtras().getString("signal_kukid_type");
		if (ShakeManager.getInstance().checkIsSignal(kukidId, ShakeManager.lastKukidId, 
				kukidType, ShakeManager.lastKukidType)) {
			// On a match the stored last id and type are cleared before the handler is sent
			// RECEIVE_SIGNAL.
			ShakeManager.getInstance().cleanLastShakeSignalIdAndType();
			ShakeManager.getInstance().mPhoneShakeHandler.sendEmptyMessage(RECEIVE_SIGNAL);
		}else {
			ShakeManager.getInstance().mPhoneShakeHandler.sendEmptyMessage(NO_RECEIVE_SIGNAL);
		}
	}
}
