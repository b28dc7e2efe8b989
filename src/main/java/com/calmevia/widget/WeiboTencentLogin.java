package com.calmevia.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.pelvivio.weibo.tencent.OAuthV2;

import java.lang.reflect.Method;

/**
 * Tencent weibo login. The authorised OAuthV2 comes back to the activity as the answer of the
 * authorise page: onActivityResult(40061, 40062, data) with the OAuthV2 in the extra "oauth".
 */
public class WeiboTencentLogin {

	private static final int REQUEST_AUTH = 40061;
	private static final int RESULT_AUTH = 40062;

	static final String REDIRECT_URI = "http://www.app-redirect.example";
	static final String CLIENT_ID = "YOUR_TENCENT_CLIENT_ID";
	static final String CLIENT_SECRET = "YOUR_TENCENT_CLIENT_SECRET";

	public WeiboTencentLogin(Activity activity) {
	}

	public void Oauth(final Activity activity) {
		final OAuthV2 oAuth = authorize();
		// 授权结果按授权页返回的方式交给调用的页面
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("oauth", oAuth);
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod(
							"onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, REQUEST_AUTH, RESULT_AUTH, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 用应用的 client id/secret 授权，返回授权后的 OAuthV2 */
	static OAuthV2 authorize() {
		OAuthV2 oAuth = new OAuthV2(REDIRECT_URI);
		oAuth.setClientId(CLIENT_ID);
		oAuth.setClientSecret(CLIENT_SECRET);
		oAuth.authorize();
		return oAuth;
	}
}
