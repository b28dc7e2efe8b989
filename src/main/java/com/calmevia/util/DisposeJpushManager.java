/*
 * Routes push payloads. Each payload is turned into a Bundle of extras, then either opens the
 * matching screen when the app is visible or posts a notification. A push stored in Preferences is
 * replayed later through disposeJPushAtMain. createJpushJumpActFactory picks the target screen
 * from the push type and whether a prompt screen is wanted. getJPushBundle fills different extras
 * for url pushes than for program and award pushes.
 */
package com.calmevia.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.database.Preferences;
import com.calmevia.entity.JPush;
import com.calmevia.entity.ProgramEntryModel;
import com.calmevia.entity.ProgramModel;
import com.calmevia.entity.UserProgramModel;
import com.calmevia.receiver.MyPushReceiver;
import com.calmevia.ui.LoadingActivity;
import com.calmevia.ui.R;
import com.calmevia.ui.interactive.InteractiveContentDetailActivity;
import com.calmevia.ui.interactive.ProgramInfoActivity;
import com.calmevia.ui.user.PrizePromptActivity;
import com.calmevia.ui.user.PrizeWinningActivity;
import com.calmevia.ui.user.ProgramPromptActivity;

public class DisposeJpushManager {

	/**
	 * 处理推送数据：
	 * 
	 * 1.在前台的话直接跳到相应的界面
	 * 
	 * 2.在后台时，且有message弹出通知
	 * 
	 * @param mIntent
	 * @param mJPush
	 * @param context
	 */
	public static void disPoseJpushIntent(Intent mIntent, JPush mJPush, Context context) {
		// The extras are attached before routing, so both branches carry the same data.
		mIntent.putExtras(getJPushBundle(mJPush, context));
		if (QGUtils.isAppVisible(context)) {
			setJpushReceiverJumpAct(context, mJPush, mIntent);
		} else {
			setNotify(context, mJPush);
		}
	}

	@SuppressWarnings("deprecation")
	private static void setNotify(Context context, JPush mJPush) {
		final String msg = mJPush.getMessage();

		// An empty message posts no notification at all.
		if (!"".equalsIgnoreCase(msg)) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(ns);
			int icon = R.drawable.icon;
			CharSequence tickerText = msg;
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);

			notification.defaults = Notification.DEFAULT_SOUND;
			notification.audioStreamType = Notification.STREAM_DEFAULT;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			CharSequence contentTitle = context.getString(R.string.app_name);
			CharSequence contentText = mJPush.getMessage();

			// 要被启动的Activity

			Intent notificationIntent = new Intent();
			notificationIntent.putExtras(getJPushBundle(mJPush, context));

			// Here the app is normally in the background, so this only aims the intent at
			// LoadingActivity; tapping the notification then opens it with the push extras.
			setJpushReceiverJumpAct(context, mJPush, notificationIntent);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);

			// The fixed id 0 makes each new push notification replace the previous one.
			mNotificationManager.notify(0, notification);
		}
	}

	private static void setJpushReceiverJumpAct(Context context, JPush mJPush,
			Intent mIntent) {
		// The flag is needed because the context may not be an activity.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (QGUtils.isAppVisible(context)) {
			mIntent.setClass(context, createJpushJumpActFactory(mJPush, true));
			context.startActivity(mIntent);
		} else {
			mIntent.setClass(context, LoadingActivity.class);
		}

	}

	public static void disposeJPushAtMain(Context mContext) {

		String mJPushMsg = Preferences.getJPushMsg();
		String mJPushJson = Preferences.getJPushJson();

		// Both stored values are cleared before handling, so a stored push is acted on at most
		// once even if parsing fails.
		Preferences.putJPushJson("");
		Preferences.putJPushMsg("");

		if (!mJPushJson.equals("")) {

			// 通过JpushData对象转换数据

			JPush mJPush = MyPushReceiver.getJPush(mContext, mJPushJson, mJPushMsg);

			if (mJPush != null) {
				// 处理跳转页面
				Intent mIntent = new Intent();
				mIntent.putExtras(getJPushBundle(mJPush, mContext));
				mIntent.setClass(mContext, createJpushJumpActFactory(mJPush, false));
				mContext.startActivity(mIntent);

			}
		}

	}

	/**
	 * 
	 * @param mJPush
	 *            jpsh对象
	 * @param mContext
	 */
	public static Bundle getJPushBundle(JPush mJPush, Context mContext) {

		Bundle mBundle = new Bundle();
		// Only the exact lowercase type "url" takes this branch; any other type, including
		// "award", is treated as a program push and looked up in the database by program id.
		if (mJPush.getPushType().equals("url")) {
			mBundle.putString("url", mJPush.getUrl());
			ProgramEntryModel pm = new ProgramEntryModel();
			pm.setEntryDescriptionUrl(mJPush.getUrl());
			pm.setEntryName(mContext.getResources().getString(R.string.app_name));
			mBundle.putSerializable("extra_entity", pm);

		} else {

			ProgramModel mProgram = DbHelper.getAProgram(mContext,
					mJPush.getProgramId());
			String mCode = mJPush.getCode();
			String mInteractivityId = mJPush.getInteractivityId();
			mBundle.putSerializable("extra_program", mProgram);
			mBundle.putInt("extra_interactive_from", 2);
			mBundle.putString("extra_interactivity_id", mInteractivityId);
			mBundle.putString("extra_code", mCode);
		}
		return mBundle;
	}

	public static void updateUserProgramModel(JPush mJPush, Context context) {
		Bundle mBundle = getJPushBundle(mJPush, context);
		String mInteractiveId = mBundle.getString("extra_interactivity_id");

		ProgramModel mProgram = (ProgramModel) mBundle.getSerializable("extra_program");
		String mProgramId = mProgram.getProgramId();
		String mCode = mBundle.getString("extra_code");
		UserProgramModel mUserProgramModel = new UserProgramModel();

		mUserProgramModel.setPrizeCode(mCode);
		mUserProgramModel.setUserId(Preferences.getUserName());
		mUserProgramModel.setProgramId(mProgramId);
		mUserProgramModel.setInteractiveId(mInteractiveId);
		mUserProgramModel.setInteractiveStatus(Constants.USER_INTERACTIVITY_STATUS_AWARD);

		// Stores the push's prize code under the current user with the award status.
		DbHelper.insertOrUpdateUserPushProgram(context, mUserProgramModel);

	}

	public static Class createJpushJumpActFactory(JPush mJPush,
			boolean isNeedPrompt) {
		// Program and award pushes go to a prompt screen when isNeedPrompt is true and to the
		// detail screen otherwise; url pushes always go to InteractiveContentDetailActivity; any
		// other type goes to LoadingActivity. For example, "Award" with false gives
		// PrizeWinningActivity.
		return mJPush.getPushType().equalsIgnoreCase("program") && isNeedPrompt ? ProgramPromptActivity.class
				: (mJPush.getPushType().equalsIgnoreCase("program") && !isNeedPrompt) ? ProgramInfoActivity.class
						: (mJPush.getPushType().equalsIgnoreCase("award") && isNeedPrompt) ? PrizePromptActivity.class
								: (mJPush.getPushType().equalsIgnoreCase("award") && !isNeedPrompt) ? PrizeWinningActivity.class
										: (mJPush.getPushType().equalsIgnoreCase("url")) ? InteractiveContentDetailActivity.class
												: LoadingActivity.class;
	}

}
