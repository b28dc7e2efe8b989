/*
 * Login state is judged by nickname: opening comments logs in through UMSocialService only when
 * the stored nickname is empty or differs from the current one. The current one is the saved
 * nickname for users with a password, or a user label plus a six-character device code otherwise.
 * Each SDK call gets a UMSocializeClientListener tagged with its type; onStart shows a shared
 * ProgressDialog, and onComplete closes it and dispatches by tag. A login with status 200 stores
 * the nickname and sends UMENG_OPEN_COMMENT, and a like with a non-null entity sends
 * UMENG_ZAN_COMPLETE.
 */
package com.calmevia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.calmevia.database.Preferences;
import com.calmevia.ui.R;
import com.umeng.socialize.bean.Gender;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Wraps UMeng comment login and like actions. Results reach mDisposeBottomLayHandler as message
 * codes.
 */
public class UMengSocialUtil {

	/**
	 * The two LISTENER values tag callbacks; OPEN_COMMENT and ZAN_COMPLETE are the codes sent to
	 * the handler.
	 */
	public static final int UMENG_LOGIN_LISTENER = 0;
	public static final int UMENG_ZAN_LISTENER = 1;
	public static final int UMENG_OPEN_COMMENT = 2;
	public static final int UMENG_ZAN_COMPLETE = 3;
	private Context mContext;
	private Handler mDisposeBottomLayHandler;
	private UMSocialService mUMSocialService;
	/**
	 * All listeners share this field, and each onStart replaces it, so with overlapping calls only
	 * the latest dialog is dismissed.
	 */
	private ProgressDialog pd;

	public UMengSocialUtil(Context mContext, Handler mDisposeBottomLayHandler,
			UMSocialService mUMSocialService) {
		this.mContext = mContext;
		this.mDisposeBottomLayHandler = mDisposeBottomLayHandler;
		this.mUMSocialService = mUMSocialService;
	}

	/* 点赞 */
	public void setZanListener() {
		mUMSocialService.likeChange(mContext, new UMSocializeClientListener(
				UMENG_ZAN_LISTENER));
	}

	public void openUmengComment() {
		if (checkIsNeedUMLogin()) {
			uMengLogin();
		} else {
			mDisposeBottomLayHandler.sendEmptyMessage(UMENG_OPEN_COMMENT);
		}
	}

	private String getUserNickName() {
		String nickName = Preferences.getNickName();
		// An empty stored password counts as not logged in, and the name becomes the user label
		// plus the short device code.
		if ("".equals(Preferences.getUserPassword())) {
			nickName = mContext.getString(R.string.user) + getShortDeviceId();
		}
		return nickName;
	}

	/**
	 * 用于登陆评论的UUID(用户未登陆时使用)
	 */
	private String getShortDeviceId() {
		String deviceId = "";
		// Computed once and cached: a UUID string such as 123e4567-e89b-... gives "123e45".
		if (!Preferences.getShortUUID().equals("")) {
			deviceId = Preferences.getShortUUID();
		} else {
			deviceId = new DeviceUuidFactory(mContext).getDeviceUuid()
					.toString();
			// A device id shorter than six characters is replaced by QGUtils.getRandom(6);
			// substring(0, 6) needs at least six characters.
			if (deviceId.length() < 6) {
				deviceId = QGUtils.getRandom(6);
			}
			deviceId = deviceId.substring(0, 6);
			Preferences.putShortUUID(deviceId);
		}
		return deviceId;
	}

	private void uMengLogin() {
		SnsAccount snsAccount = new SnsAccount(getUserNickName(), Gender.MALE,
				"", getUserNickName());
		mUMSocialService.login(mContext, snsAccount,
				new UMSocializeClientListener(UMENG_LOGIN_LISTENER));
	}

	/**
	 * 判断是否需要UMeng登陆 true:需要登陆
	 */
	private boolean checkIsNeedUMLogin() {
		// Login is needed when no nickname is stored or it no longer matches the current one, for
		// example after the user signs in with a password.
		return (Preferences.getUmengNickName().equals("") || !Preferences
				.getUmengNickName().equals(getUserNickName())) ? true : false;
	}

	private void setUmengLoginListenerComplete(int status) {
		// Only status 200 counts as success; anything else shows a Toast and opens no comments.
		if (status == 200) {
			Preferences.putUMengNickName(getUserNickName());
			mDisposeBottomLayHandler.sendEmptyMessage(UMENG_OPEN_COMMENT);
		} else {
			ToastUtil.showToast(mContext, mContext
					.getString(R.string.signal_unknown_title_txt));
		}
	}

	private void setZanListenerComplete(SocializeEntity entity) {
		// A null entity sends no message and only closes the dialog, which onComplete has already
		// dismissed.
		if (entity != null) {
			mDisposeBottomLayHandler.sendEmptyMessage(UMENG_ZAN_COMPLETE);
		} else {
			if (null != pd) {
				pd.dismiss();
			}
		}
	}

	private class UMSocializeClientListener implements SocializeListeners.SocializeClientListener {
		private int listenerType;

		public UMSocializeClientListener(int listenerType) {
			this.listenerType = listenerType;
		}

		@Override
		public void onStart() {
			try {
				// Wrapped in try so that a failure to show the dialog only prints the stack trace.
				pd = ProgressDialog.show(mContext, null,
						mContext.getString(R.string.doing));
				pd.setCancelable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onComplete(int status, SocializeEntity entity) {
			// The dialog is closed before dispatch, so the handler never sees it still open.
			if (null != pd) {
				pd.dismiss();
			}
			switch (listenerType) {
			case UMENG_LOGIN_LISTENER:
				setUmengLoginListenerComplete(status);
				break;
			case UMENG_ZAN_LISTENER:
				setZanListenerComplete(entity);
				break;
			}
		}
	}
}
