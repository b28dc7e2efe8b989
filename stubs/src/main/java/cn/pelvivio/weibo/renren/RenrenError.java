// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.RenrenError): an error answered by the
// Renren API, with its error code.
package cn.pelvivio.weibo.renren;

public class RenrenError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private int errorCode;

	public RenrenError(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
