/*
 * Gets the Weibo instance for the app key, redirect URL and scope list at construction. Oauth then
 * opens authorisation with a SinaAuthDialogListener that holds the activity and the result
 * listener.
 */
package com.calmevia.widget;

import android.app.Activity;

import com.calmevia.constants.Constants;
import com.calmevia.util.SinaAuthDialogListener;
import com.weibo.sdk.android.Weibo;

/**
 * Sina weibo login: authorises with the app key, then SinaAuthDialogListener keeps the token,
 * fetches the user and reports to the given listener.
 */
public class WeiboSinaLogin {

	private static final String REDIRECT_URL = "http://www.app-redirect.example";
	/**
	 * One comma-separated permission string, joined with no spaces.
	 */
	private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read,follow_app_official_microblog";

	private Weibo mWeibo;

	public WeiboSinaLogin(Activity activity) {
		mWeibo = Weibo.getInstance(Constants.SINA_APP_KEY, REDIRECT_URL, SCOPE);
	}

	public void Oauth(Activity activity, SinaAuthDialogListener.RequestListener listener) {
		mWeibo.anthorize(activity, new SinaAuthDialogListener(activity, listener));
	}
}
