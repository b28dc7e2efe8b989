/*
 * The constructor builds the Renren client from the package-level key, secret and app id, which
 * Share reuses for its own authorisation. Oauth runs authorize and, on success, starts
 * AutoLoginAsyncTask with the account values returned.
 */
package com.calmevia.widget;

import android.app.Activity;
import android.os.Bundle;

import cn.pelvivio.weibo.renren.Renren;
import cn.pelvivio.weibo.renren.RenrenAuthListener;
import cn.pelvivio.weibo.renren.RenrenError;

import com.calmevia.asynctask.AutoLoginAsyncTask;
import com.calmevia.asynctask.LoginAsyncTask;
import com.calmevia.ui.R;
import com.calmevia.util.ToastUtil;

/**
 * Renren login: authorises the Renren account, then logs in to the app's backend with it
 * (AutoLoginAsyncTask, provider "renren"), which ends in the listener.
 */
public class WeiboRenrenLogin {

	/**
	 * Package-private so that Share can build its own Renren client with the same values.
	 */
	static final String API_KEY = "YOUR_RENREN_API_KEY";
	static final String SECRET = "YOUR_RENREN_SECRET";
	static final String APP_ID = "YOUR_RENREN_APP_ID";

	private Renren mRenren;

	public WeiboRenrenLogin(Activity activity) {
		mRenren = new Renren(API_KEY, SECRET, APP_ID, activity);
	}

	public void Oauth(final Activity activity,
			final LoginAsyncTask.LoginFinishedListener listener) {
		mRenren.authorize(activity, new RenrenAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// The name goes into two of the task's arguments. uid, access_token, expires_in
				// and headurl come from the same result Bundle, and a missing key gives null.
				String name = values.getString("name");
				new AutoLoginAsyncTask(activity,
						activity.getString(R.string.login_is_authing),
						values.getString("uid"), "renren", name, name,
						values.getString("access_token"),
						values.getString("expires_in"),
						values.getString("headurl"), listener).execute();
			}

			@Override
			public void onRenrenAuthError(RenrenError renrenAuthError) {
				// Errors give only a toast and both cancels do nothing, so the listener is passed
				// on only after a successful authorisation.
				ToastUtil.showToast(activity, renrenAuthError.getMessage());
			}

			@Override
			public void onCancelLogin() {
			}

			@Override
			public void onCancelAuth(Bundle values) {
			}
		});
	}
}
