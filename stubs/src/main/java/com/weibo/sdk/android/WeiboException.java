// Stand-in for the Sina weibo SDK (com.weibo.sdk.android.WeiboException): an error answered by the
// weibo API, with its message and error code.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	private int statusCode = -1;

	public WeiboException(String msg) {
		super(msg);
	}

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
