/*
 * A checked exception with no fields of its own, so callers must declare it or catch it.
 */
package cn.pelvivio.weibo;

/**
 * Error answered by a weibo service (the type WeiboDialogListener.onWeiboException takes).
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;
}
