// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): gives an API object for a
// phone without WeChat: registering succeeds, WeChat is not installed and supports no API level.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}
		};
	}
}
