// Stand-in for the Sina weibo share SDK (com.sina.weibo.sdk.api.BaseResponse): the weibo client's
// answer to a share (errCode 0 ok, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
