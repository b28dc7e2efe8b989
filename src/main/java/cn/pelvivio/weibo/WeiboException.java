package cn.pelvivio.weibo;

/**
 * Error answered by a weibo service, with its status code (-1 when unknown).
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	private int mStatusCode = -1;

	public WeiboException(String msg) {
		super(msg);
	}

	public WeiboException(String msg, int statusCode) {
		super(msg);
		mStatusCode = statusCode;
	}
}
