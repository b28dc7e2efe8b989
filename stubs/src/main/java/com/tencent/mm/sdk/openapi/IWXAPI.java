// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the API object.
package com.tencent.mm.sdk.openapi;

/**
 * The WeChat SDK's IWXAPI also declares sendReq, sendResp and handleIntent, which this stub lacks.
 */
public interface IWXAPI {

	public boolean registerApp(String appId);

	public boolean isWXAppInstalled();

	public int getWXAppSupportAPI();
}
