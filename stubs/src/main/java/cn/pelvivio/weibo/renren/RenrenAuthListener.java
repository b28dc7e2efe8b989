// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.RenrenAuthListener): the answer to
// Renren.authorize.
package cn.pelvivio.weibo.renren;

import android.os.Bundle;

public interface RenrenAuthListener {

	public void onComplete(Bundle values);

	public void onRenrenAuthError(RenrenError renrenAuthError);

	public void onCancelLogin();

	public void onCancelAuth(Bundle values);
}
