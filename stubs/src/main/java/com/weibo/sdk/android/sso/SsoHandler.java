// Stand-in for the Sina weibo SDK (com.weibo.sdk.android.sso.SsoHandler): single sign-on through
// the weibo client; there is no client here, so it authorises as Weibo.anthorize does.
package com.weibo.sdk.android.sso;

import android.app.Activity;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	private Activity mActivity;
	private Weibo mWeibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		mActivity = activity;
		mWeibo = weibo;
	}

	public void authorize(WeiboAuthListener listener, String packageName) {
		mWeibo.anthorize(mActivity, listener);
	}
}
