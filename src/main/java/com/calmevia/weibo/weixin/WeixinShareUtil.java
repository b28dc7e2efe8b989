/*
 * Creates the WeChat API client and registers the app id when constructed, so isSupportSend can
 * ask that client about the installed WeChat.
 */
package com.calmevia.weibo.weixin;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享：通过微信 API 发送到微信朋友圈。
 */
public class WeixinShareUtil {

	private static final String APP_ID = "YOUR_WX_APP_ID";

	/** First WeChat API level that can post to the timeline. */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private IWXAPI api;

	public WeixinShareUtil(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	/**
	 * 是否可以发送到朋友圈：微信须已安装，且版本足够新、支持朋友圈。
	 */
	public boolean isSupportSend() {
		// && short-circuits: if WeChat is not installed, the supported API level is never queried
		// and the answer is false.
		return api.isWXAppInstalled()
				&& api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}
}
