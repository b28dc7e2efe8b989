// Stand-in for the Sina weibo SDK (com.weibo.sdk.android.WeiboAuthListener): the answer to an
// authorisation.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	public void onComplete(Bundle values);

	public void onError(WeiboDialogError e);

	public void onCancel();

	public void onWeiboException(WeiboException e);
}
