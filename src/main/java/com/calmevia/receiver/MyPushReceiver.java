package com.calmevia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.pelvivio.common.utils.Utils;

import com.calmevia.database.Preferences;
import com.calmevia.entity.JPush;
import com.calmevia.service.CacheUpdateService;
import com.calmevia.ui.LoadingActivity;
import com.calmevia.util.DisposeJpushManager;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;

/**
 * 自定义接收器
 * 
 * 如果不定义这个 Receiver，则： 1) 默认用户会打开主界面 2) 接收不到自定义消息
 */
public class MyPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	private JPush mJPush;
	private Context context;
	private String mJPushMsg = "";
	private String mJPushJson = "";

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Kept in a field because disposeJPushMsg, the async tasks and saveMessageAndExtras read
		// it after this call returns.
		this.context = context;
		Bundle bundle = intent.getExtras();
		// The extras bundle is read here for every action without a null check, so each handled
		// broadcast must carry extras.
		QGUtils.logd(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			QGUtils.logd(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			QGUtils.logd(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			disposeJPushMsg(bundle);
			QGUtils.logd(TAG, "接收到推送下来的自定义消息: message:" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			QGUtils.logd(TAG, "接收到推送下来的自定义消息: extra json:" + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {// 接收到推送下来的通知
			QGUtils.logd(TAG, "接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			QGUtils.logd(TAG, "接收到推送下来的通知的ID: " + notificationId);
			QGUtils.notifyStatusChanged(context);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			QGUtils.logd(TAG, "用户点击打开了通知");
			// 处理推送系统通知
			disposeJPushNotification();
		} else {
			QGUtils.logd(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 点击系统通知
	 */
	private void disposeJPushNotification() {
		if (!QGUtils.isAppVisible(context)) {
			Intent i = new Intent(context, LoadingActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	/**
	 * 处理推送消息
	 */
	private void disposeJPushMsg(final Bundle bundle) {
		mJPushMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		mJPushJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// mJPush is left null when the parse fails, the push type is null or empty, or the context
		// is null; disposeJPushByType then does nothing.
		mJPush = getJPush(context, mJPushJson, mJPushMsg);
		disposeJPushByType();
	}
	/**
	 * jPush 解析jpush
	 */
	public static JPush getJPush(Context context, String jPushJson, String jPushMsg) {
		JPush jPush = JsonUtil.getJPush(jPushJson, jPushMsg);
		if (jPush == null || jPush.getPushType() == null || "".equals(jPush.getPushType()) || context == null) {
			jPush = null;
		}
		return jPush;
	}

	/**
	 * 执行推送任务(type:program award url)
	 */
	private void disposeJPushByType() {
		if (mJPush != null) {
			// Only the types "program", "award" and "url" are acted on; any other type is ignored
			// and nothing is saved.
			if (mJPush.getPushType().equals("program")) { // 下载所有数据
				// Without a network the "program" push is dropped completely: no update is
				// scheduled and the message is not saved.
				if (Utils.isNetWorkExist(context)) {
					// 执行缓存更新
					new CacheUpdataAsynTask().execute();
					// The message is saved as soon as the task starts, not after the cache update
					// finishes.
					saveMessageAndExtras();
				}
			} else if (mJPush.getPushType().equals("award")) { // 下载中奖信息
			    new UserProgramUpdateAsynTask().execute();
					saveMessageAndExtras();
			} else if (mJPush.getPushType().equals("url")) { // 解析Url
				Intent mIntent = new Intent();
				DisposeJpushManager.disPoseJpushIntent(mIntent, mJPush, context);
				saveMessageAndExtras();
			}
		}
	}

	/**
	 * 缓存更新
	 */
	public class CacheUpdataAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The "jpush" source makes the service broadcast "broad_jpush_sync_finished", the
			// action syncFinishReceiver listens for below. A single start: the hourly alarm keeps
			// its own source.
			Intent sync = new Intent(context, CacheUpdateService.class);
			sync.putExtra("cache_update_from", "jpush");
			context.startService(sync);
			IntentFilter syncFinishedFilter = new IntentFilter(
					"broad_jpush_sync_finished");
			// Registered on the application context so the listener can still fire after this
			// receiver's onReceive has returned.
			context.getApplicationContext().registerReceiver(syncFinishReceiver, syncFinishedFilter);
			return null;
		}
	}

	/**
	 * 用户程序信息更新异步任务
	 */
	public class UserProgramUpdateAsynTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            DisposeJpushManager.updateUserProgramModel(mJPush, MyPushReceiver.this.context);
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Intent mIntent = new Intent();
            DisposeJpushManager.disPoseJpushIntent(mIntent, mJPush, context);
            QGUtils.notifyStatusChanged(context);
        }
	    
	}


	// 执行更新完成广播
	private BroadcastReceiver syncFinishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// Reuses the finished-sync broadcast intent and the mJPush of the receiver instance
			// that scheduled the update; one push, one prompt.
			context.getApplicationContext().unregisterReceiver(this);
			DisposeJpushManager.disPoseJpushIntent(intent, mJPush, context);
		}
	};

	/**
	 * 保存推送下来的消息及额外数据
	 */
	private void saveMessageAndExtras() {
		// When the app is visible, nothing is stored.
		if (!QGUtils.isAppVisible(context)) {
			Preferences.putJPushJson(mJPushJson);
			Preferences.putJPushMsg(mJPushMsg);
		}
	}
	// 输出Bundle中的所有数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification ID is stored as an int; Bundle.getString would return null for it,
			// so it is read with getInt.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
