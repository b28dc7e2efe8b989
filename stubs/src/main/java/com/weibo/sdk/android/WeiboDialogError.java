// Stand-in for the Sina weibo SDK (com.weibo.sdk.android.WeiboDialogError): an error of the
// authorisation page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	private int mErrorCode;
	private String mFailingUrl;

	public WeiboDialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}
}
