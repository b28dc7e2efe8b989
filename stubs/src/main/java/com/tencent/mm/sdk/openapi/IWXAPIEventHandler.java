// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler): receives WeChat's
// requests and answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
