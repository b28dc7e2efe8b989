// Stand-in for the Sina weibo SDK (com.weibo.sdk.android.Weibo): no authorisation page and no
// weibo.com. Authorising completes at once for the stand-in account below: the listener gets
// access_token, expires_in and uid. com.calmevia.util.Utility answers the API for that account.
// A test may change the account fields before authorising.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {

	/** The stand-in account. */
	public static String stubUid = "1850000001";
	public static String stubAccessToken = "2.00StubSinaAccessToken";
	public static String stubExpiresIn = "86400";
	public static String stubName = "calmevia_sina";
	public static String stubScreenName = "新浪测试用户";
	public static String stubProfileImageUrl = "http://127.0.0.1/weibo/avatar/50.png";

	private static Weibo sInstance;

	/**
	 * appKey, redirectUrl and scope are ignored in this stub, unlike the SDK, which keeps them for
	 * building the authorisation request.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	/** (The SDK spells it this way.) */
	public void anthorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", stubAccessToken);
		values.putString("expires_in", stubExpiresIn);
		values.putString("uid", stubUid);
		listener.onComplete(values);
	}
}
