// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.AbstractRequestListener): the answer to an
// AsyncRenren call, given on a worker thread.
package cn.pelvivio.weibo.renren;

public abstract class AbstractRequestListener<T> {

	public abstract void onComplete(T bean);

	public abstract void onRenrenError(RenrenError renrenError);

	public abstract void onFault(Throwable fault);
}
