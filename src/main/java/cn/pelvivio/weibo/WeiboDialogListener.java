/*
 * Callbacks a dialog reports to: values on completion, a DialogError, cancellation or
 * WeiboException.
 */
package cn.pelvivio.weibo;

import android.os.Bundle;

public interface WeiboDialogListener {

	public abstract void onComplete(Bundle values);

	public abstract void onError(DialogError e);

	public abstract void onCancel();
	
	public abstract void onWeiboException(WeiboException e);

}
