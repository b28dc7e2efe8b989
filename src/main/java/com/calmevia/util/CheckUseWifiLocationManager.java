/*
 * Singleton that, a few seconds after being asked, runs OpenWifiAsynTask and takes the scanned
 * network names from the reply message on mWifiLocationHandler. It matches those names against
 * Constants.movieWifiSSIDArray. On a match it broadcasts the signal id at the same index in
 * Constants.movieKukidArray and records it as the last signal. It shows a toast when the shake
 * screen is not on top and the id differs from the last one toasted. With no match, it
 * rebroadcasts the last signal id if SignalCheckService accepts it.
 */
package com.calmevia.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calmevia.asynctask.OpenWifiAsynTask;
import com.calmevia.constants.Constants;
import com.calmevia.service.SignalCheckService;
import com.calmevia.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class CheckUseWifiLocationManager {

	private final static Timer mTimer = new Timer();

	/**
	 * Delay in milliseconds before the scan is started.
	 */
	private static final int CHECK_SIGNAL_CHECK_IS_START = 3000;

	private static final int CHECK_SIGNAL_CHECK_IS_INVALID = 15000;

	private TimerTask mCheckSignalCheckIsStartTask;

	private TimerTask mCheckSignalIsInvalidTask;

	private static final CheckUseWifiLocationManager mCheckUseWifiLocationManager = new CheckUseWifiLocationManager();

	private List<ScanResult> listScans = new ArrayList<ScanResult>();

	public int checkedKukidId;
	public int movieKukidId;
	private Context mContext;

	public static CheckUseWifiLocationManager getInstance() {
		return mCheckUseWifiLocationManager;
	}

	public Handler mWifiLocationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			msg.getData().getBoolean("wifi_enabled");

			ArrayList<String> ssidList = msg.getData().getStringArrayList(
					"ssid_list");
			// A missing or empty name list, or one with no known network, falls back to the cached
			// last signal.
			if (ssidList != null && ssidList.size() != 0
					&& checkJumpToShakeAGameActByWifi(ssidList)) {
				disPoseCheckedSignalByWifi(ssidList);

			} else

			{
				checkSendCacheBroadCast();

			}

		}

	};

	/**
	 * Does nothing while the app is not visible. Each call replaces the pending task, so calls
	 * close together start just one scan.
	 */
	public void checkSignalCheckIsStartTask(final Context mContext) {
		this.mContext = mContext;
		if (!QGUtils.isAppVisible(mContext))
			return;
		if (mCheckSignalCheckIsStartTask != null) {
			mCheckSignalCheckIsStartTask.cancel();
		}
		mCheckSignalCheckIsStartTask = new TimerTask() {
			@Override
			public void run() {
				// 打开wifi
				new OpenWifiAsynTask(mContext, mWifiLocationHandler)
						.execute(new Void[0]);

			}
		};
		mTimer.schedule(mCheckSignalCheckIsStartTask,
				CHECK_SIGNAL_CHECK_IS_START);

	}

	/**
	 * The SSID array and the signal id array are read at the same index, so they must stay
	 * aligned.
	 */
	public void disPoseCheckedSignalByWifi(ArrayList<String> ssidList) {

		// 执行检索到的wifi，进入摇一摇页面
		int rightNumber = getSignalByWifi(ssidList);

		if (rightNumber != -1) {
			SignalCheckService.sendSignalCacheBroadCast(mContext,
					Constants.movieKukidArray[rightNumber], "HARD");

			// 记录最后一次信号id 并设置时间
			SignalCheckService.setCacheTimeTask();

			SignalCheckService.mLastSignalId = Constants.movieKukidArray[rightNumber];

			// 判断是否当前页是摇一摇，否则弹出提示
			if (!SignalCheckService.checkTopIsShakeAGameAct(mContext)) {
				// 判断是否与上次检测的信号相同
				if (movieKukidId != Constants.movieKukidArray[rightNumber]) {
					// Remembering the id makes a repeated scan of the same network toast only
					// once.
					movieKukidId = Constants.movieKukidArray[rightNumber];
					SignalCheckService.sendSignal(mContext,
							mContext.getString(R.string.signal_arrived_game_toast_text));
				}
			}

		}

	}

	private boolean checkJumpToShakeAGameActByWifi(ArrayList<String> ssidList) {

		for (int i = 0; i < ssidList.size(); i++) {
			for (int j = 0; j < Constants.movieWifiSSIDArray.length; j++) {
				if (ssidList.get(i).equals(Constants.movieWifiSSIDArray[j])) {
					Log.e("test",
							"check success by wifi"
									+ Constants.movieWifiSSIDArray[j]);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first known SSID found, walking the scan list in order; for
	 * example, a second scanned name equal to movieWifiSSIDArray[3] gives 3 when the first scanned
	 * name is unknown.
	 */
	private int getSignalByWifi(ArrayList<String> ssidList) {
		for (int i = 0; i < ssidList.size(); i++) {
			for (int j = 0; j < Constants.movieWifiSSIDArray.length; j++) {
				if (ssidList.get(i).equals(Constants.movieWifiSSIDArray[j])) {
					Log.e("test",
							"check success by wifi"
									+ Constants.movieWifiSSIDArray[j]);
					return j;
				}
			}
		}
		return -1;
	}

	private void checkSendCacheBroadCast() {
		if (SignalCheckService.checkJumpToShakeAGameAct(
				SignalCheckService.mLastSignalId, "HARD"))
			SignalCheckService.sendSignalCacheBroadCast(mContext,
					SignalCheckService.mLastSignalId, "HARD");
	}
}
