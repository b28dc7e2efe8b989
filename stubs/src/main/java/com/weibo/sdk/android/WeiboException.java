// Stand-in for the Sina weibo SDK (com.weibo.sdk.android.WeiboException): an error answered by the
// weibo API, with its message.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
