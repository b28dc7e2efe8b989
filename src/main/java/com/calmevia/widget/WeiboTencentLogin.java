/*
 * newOAuth makes an OAuthV2 set up with the redirect URI, client id and secret. Oauth hands an
 * unauthorised one to the authorise page, while authorize, which Share calls, authorises one in
 * place and returns it.
 */
package com.calmevia.widget;

import android.app.Activity;
import android.content.Intent;

import cn.pelvivio.weibo.tencent.OAuthV2;
import cn.pelvivio.weibo.tencent.OAuthV2AuthorizeWebView;

/**
 * Tencent weibo login. The authorise page gets the app's OAuthV2 and answers the activity with
 * onActivityResult(40061, 40062, data), the authorised OAuthV2 in the extra "oauth".
 */
public class WeiboTencentLogin {

	private static final int REQUEST_AUTH = 40061;

	static final String REDIRECT_URI = "http://www.app-redirect.example";
	static final String CLIENT_ID = "YOUR_TENCENT_CLIENT_ID";
	static final String CLIENT_SECRET = "YOUR_TENCENT_CLIENT_SECRET";

	public WeiboTencentLogin(Activity activity) {
	}

	public void Oauth(Activity activity) {
		Intent intent = new Intent(activity, OAuthV2AuthorizeWebView.class);
		intent.putExtra("oauth", newOAuth());
		activity.startActivityForResult(intent, REQUEST_AUTH);
	}

	/** 用应用的客户端 id/密钥授权，返回授权后的 OAuthV2 */
	static OAuthV2 authorize() {
		OAuthV2 oAuth = newOAuth();
		// Runs on the caller's thread. Each call authorises a new OAuthV2, and none is kept here.
		oAuth.authorize();
		return oAuth;
	}

	private static OAuthV2 newOAuth() {
		OAuthV2 oAuth = new OAuthV2(REDIRECT_URI);
		oAuth.setClientId(CLIENT_ID);
		oAuth.setClientSecret(CLIENT_SECRET);
		return oAuth;
	}
}
