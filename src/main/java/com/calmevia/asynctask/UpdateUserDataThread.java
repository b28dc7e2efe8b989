/*
 * Fetches the user's settings from the backend and saves them in Preferences. It runs either on a
 * new thread through run or on the calling thread through the static updateUserData.
 */
package com.calmevia.asynctask;

import android.content.Context;

import com.calmevia.database.Preferences;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;

/**
 * 从服务器取用户配置（缓存更新间隔、信号检测间隔和时长、是否允许评论），存入 Preferences
 */
public class UpdateUserDataThread extends Thread {

	private Context mContext;

	public UpdateUserDataThread(Context ctx) {
		mContext = ctx;
	}

	@Override
	public void run() {
		updateUserData(mContext);
	}

	/**
	 * 在当前线程请求，失败时保留原来的设置
	 */
	public static void updateUserData(Context ctx) {
		try {
			HttpApiCatchMiV http = new HttpApiCatchMiV(ctx, new DeviceUuidFactory(ctx).getDeviceUuid().toString());
			String resultJson = http.getUserData();
			// A null answer or a failed result flag returns before anything is written, so the
			// stored settings stay as they were.
			if (resultJson == null || !JsonUtil.result(resultJson)) {
				return;
			}
			Preferences.putUpdateInterval(JsonUtil.UpdateInterval(resultJson));
			Preferences.putMonitorInterval(JsonUtil.monitorInterval(resultJson));
			Preferences.putMonitorDuration(JsonUtil.monitorDuration(resultJson));
			Preferences.putIsCanComment(JsonUtil.enableComment(resultJson));
			QGUtils.logd("UpdateUserDataThread", "user data updated: " + resultJson);
		} catch (Exception e) {
			// Any error is only printed. If it happens after some puts, the values already written
			// stay saved.
			e.printStackTrace();
		}
	}
}
