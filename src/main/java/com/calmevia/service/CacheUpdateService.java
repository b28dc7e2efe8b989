package com.calmevia.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.pelvivio.common.utils.Utils;

import com.calmevia.asynctask.CacheUpdateReaderAsyntask;
import com.calmevia.database.Preferences;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.util.DeviceUuidFactory;

import java.io.InputStream;

public class CacheUpdateService extends Service {
	public static final String LOG_TAG = "CacheUpdateService";

	public static boolean mSent = false;
	
	private Context mContext;
	private HttpApiCatchMiV mHttp;
	private String mCacheUpdateFrom = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mContext = this.getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this.getApplicationContext();
		mSent = false;
		
		if(intent != null && intent.getExtras() != null) {
			// If the intent has no extras, mCacheUpdateFrom keeps the value from the previous
			// start.
			mCacheUpdateFrom = intent.getExtras().getString("cache_update_from");
		}
		mHttp = new HttpApiCatchMiV(mContext, new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
		new Thread(new UpdateRunnable()).start();
		
		// If the service is killed it is not recreated; the repeating alarm set in
		// scheduleUpdateService starts it again.
		return START_NOT_STICKY;
	}
	
	private class UpdateRunnable implements Runnable {
		private String resultJson = "";
		
		public UpdateRunnable() {

		}

		@Override
		public void run() {
			try {
				if (!Utils.isNetWorkExist(mContext)) {
					// On this path no finish broadcast is sent, but the service stops, so the next
					// schedule call can start it at once.
					stopSelf();
					return;
				}
				
				// 无缓存时间戳时全部下载
				if(Preferences.getCacheTimeStamp() == 0) {
					InputStream reader = mHttp.getCacheDataReader();
					updateByCacheReader(reader, true);
				} else {
					InputStream reader = mHttp.getCacheSummaryDataReader();
					updateByCacheReader(reader, false);
				}	
			} catch (Exception e) {
				e.printStackTrace();
				// 下载失败也通知同步结束 (无缓存时 LoadingActivity 提示网络错误)
				sendFinishUpdateBroadCast();
				stopSelf();
			} 
		}
	}
	
	private void updateByCacheReader(InputStream reader, boolean isForStart) {
		try {
			CacheUpdateReaderAsyntask.updateProgramAndPrizesByReader(mContext, reader, isForStart);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sendFinishUpdateBroadCast();
			stopSelf();
		}
	}
	
	private void sendFinishUpdateBroadCast() {
		Intent intent = new Intent(); 
		if(mCacheUpdateFrom.equalsIgnoreCase("jpush")) {
			intent.setAction("broad_jpush_sync_finished");
		} else {
			// 如果已经发送了，就不再发送了
			if (!mSent) {
				intent.setAction("broad_sync_finished");
			}
		}

		mContext.sendBroadcast(intent);
		Log.d(LOG_TAG, "------------------sync finish--------------------");
		
		// 开启定位服务
		startService(new Intent(mContext, LocationService.class));
	}

	public static void scheduleUpdateService(Context context, String from) {
		try {
			// Cancels any earlier alarm first. PendingIntent matching ignores extras, so the alarm
			// is cancelled whatever "from" it carried.
			stopScheduleUpdateService(context);

			Intent intent = new Intent(context, CacheUpdateService.class);
			intent.putExtra("cache_update_from", from);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The first alarm fires one interval from now. The immediate run comes from
			// startService below, and only if the service is not already running.
			long firstTime = System.currentTimeMillis() + Preferences.getUpdateInterval();
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, Preferences.getUpdateInterval(), pendingIntent);
			
			if (!Utils.isServiceRunning(context, CacheUpdateService.class.getName())) {
				context.startService(intent);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public static void stopScheduleUpdateService(Context context) {
		try {
			Intent intent = new Intent(context, CacheUpdateService.class);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		} catch (Exception e) {
			
		}	
	}
}
