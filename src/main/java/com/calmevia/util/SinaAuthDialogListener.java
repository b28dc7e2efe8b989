/*
 * Handles the result of the Weibo auth dialog, then fetches the user's profile on a worker thread
 * and reports to a RequestListener. onComplete calls onStart and starts the thread. If the bundle
 * holds an authorization code, the thread first swaps it for a token by POST; otherwise it uses
 * the token already in the bundle. The token is stored with AccessTokenKeeper and read back, and
 * only a valid session leads to the users/show request, whose body goes to onComplete. Request
 * failures go to onError, while dialog errors and SDK exceptions only show a Toast.
 */
package com.calmevia.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calmevia.constants.Constants;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaAuthDialogListener implements WeiboAuthListener {
	private static final String TAG = "SinaAuthDialogListener";
	private Activity mContext;
	private RequestListener mRequestListener;

	public SinaAuthDialogListener(Activity mContext,
			RequestListener mRequestListener) {
		this.mContext = mContext;
		this.mRequestListener = mRequestListener;
	}

	/**
	 * Carries the bundle and the parameter name for the token sent to users/show: "token" after a
	 * code exchange, "access_token" otherwise.
	 */
	private class UserInfoRequstThread extends Thread {
		private Bundle values;
		private String tokenParameterKey;

		public UserInfoRequstThread(Bundle values, String tokenParameterKey) {
			this.values = values;
			this.tokenParameterKey = tokenParameterKey;
		}

		@Override
		public void run() {
			super.run();
			userInfoRequest(values, tokenParameterKey);
		}
	}

	@Override
	public void onComplete(Bundle values) {
		// onStart runs on the caller's thread; the other RequestListener callbacks run on the
		// worker thread, so UI work in them must be posted back.
		mRequestListener.onStart(mContext);
		String code = values.getString("code");

		if (code != null) {
			new UserInfoRequstThread(values, "token").start();
			Log.d(TAG, " bundle has no token ,auth by code,then request userinfo");
		} else {
			Log.d(TAG,
					" bundle has  token\uff0cdirectly request userinfo ");
			new UserInfoRequstThread(values, "access_token").start();
		}

	}

	private void userInfoRequest(Bundle values, String tokenParameterKey) {
		String code = values.getString("code");

		// A null or empty code skips the exchange and uses the token fields already in values.
		if (!"".equals(code) && code != null) {
			String tokenJson = requestTokenJsonByCode(code);
			// If the JSON can't be parsed, the bundle comes back empty, so the token, expiry and
			// uid read below are null.
			values = getTokenBundleByTokenJson(tokenJson);
			// A failed exchange has already reached onError in requestTokenJsonByCode.
			if (values == null) {
				return;
			}
		}
		
	
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid = values.getString("uid");
	
		// The token is saved before its validity is checked; the read-back below decides whether
		// to go on.
		AccessTokenKeeper.keepAccessToken(mContext, new Oauth2AccessToken(
				token, expires_in));
		// User info is requested only when the stored token is valid. Otherwise the listener gets
		// onError.
		if (AccessTokenKeeper.readAccessToken(mContext).isSessionValid()) {

			// The token goes under tokenParameterKey, together with uid and the app key as source.
			WeiboParameters parameter = getUserParameter(token,
					tokenParameterKey, uid);

			String userInfoResponse = requestUserMsg(parameter);

			// A failed request has already reached onError in requestUserMsg.
			if (userInfoResponse != null) {
				mRequestListener.onComplete(mContext, userInfoResponse);
			}

		} else {
			mRequestListener.onError(new WeiboException("invalid_access_token"));
		}
	}


	/**
	 * A WeiboException is passed to the listener's onError, and "" is returned instead of throwing.
	 */
	private String requestTokenJsonByCode(String code) {

		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		WeiboParameters postParams = new WeiboParameters();

		postParams.add("code", code);
		// Fields of the OAuth 2 authorization-code grant: code, redirect URI, client id and
		// secret, and grant type.
		postParams.add("redirect_uri",
				"http://www.app.example");
		postParams.add("client_id", Constants.SINA_APP_KEY);
		postParams.add("client_secret", Constants.SINA_APP_SECRET);
		postParams.add("grant_type", "authorization_code");

		String rlt = "";
		try {
			rlt = Utility.openUrl(mContext,
					"https://api.weibo.com/oauth2/access_token", "POST",
					postParams, null);
		} catch (WeiboException e) {

			e.printStackTrace();
			mRequestListener.onError(e);
		}
		return rlt;
	}

	/**
	 * Returns null on failure, which tells userInfoRequest to skip onComplete.
	 */
	private String requestUserMsg(WeiboParameters bundle) {
		String rlt = null;
		try {
			rlt = Utility.openUrl(mContext, "https://api.weibo.com/2/users/show.json",
					"GET", bundle,
					AccessTokenKeeper.readAccessToken(mContext));

		} catch (WeiboException e) {

			e.printStackTrace();
			mRequestListener.onError(e);
		}
		return rlt;
	}



	public interface RequestListener {

		void onComplete(Activity mContext,String userInfo);

		void onError(WeiboException e);

		void onIOException(IOException e);

		void onStart(Activity mContext);
	}

	/**
	 * Returns null when tokenJson is empty, and an empty Bundle when parsing fails; missing JSON
	 * fields become "" through optString.
	 */
	private Bundle getTokenBundleByTokenJson(String tokenJson) {
		Bundle values = new Bundle();
		if (!tokenJson.equals("") && tokenJson != null) {
			try {
				JSONObject obj = new JSONObject(tokenJson);

				if (null != obj) {

					String token = obj.optString("access_token");
					String expires_in = obj.optString("expires_in");
					String uid = obj.optString("uid","");

					values.putString("access_token", token);
					values.putString("expires_in", expires_in);
					values.putString("uid", uid);

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			values = null;
		}
		return values;
	}

	private WeiboParameters getUserParameter(String access_token,
			String tokenParameterKey, String uid) {

		WeiboParameters bundle = new WeiboParameters();
		bundle.add(tokenParameterKey, access_token);
		bundle.add("uid", uid);
		bundle.add("source", Constants.SINA_APP_KEY);
		return bundle;
	}

	@Override
	public void onError(WeiboDialogError e) {
		Toast.makeText(mContext, "Auth error : " + e.getMessage(),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(mContext, "Auth exception : " + e.getMessage(),
				Toast.LENGTH_LONG).show();
	}

}
