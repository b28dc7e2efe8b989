// Stand-in for the Sina weibo share SDK (com.sina.weibo.sdk.api.IWeiboHandler): receives the weibo
// client's answer.
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {

	public interface Response {
		public void onResponse(BaseResponse baseResp);
	}
}
