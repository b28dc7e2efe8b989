// Stand-in for the Sina weibo SDK (com.weibo.sdk.android.WeiboDialogError): an error of the
// authorisation page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
