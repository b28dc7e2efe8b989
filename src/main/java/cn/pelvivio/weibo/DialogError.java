/*
 * Extends Throwable rather than Exception, so catch (Exception) blocks do not catch it.
 */
package cn.pelvivio.weibo;

/**
 * Error raised by an authorisation dialog (the type WeiboDialogListener.onError takes).
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
