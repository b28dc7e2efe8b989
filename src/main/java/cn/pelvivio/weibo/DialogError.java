package cn.pelvivio.weibo;

/**
 * Error raised by an authorisation dialog, with its error code and the URL that failed.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	private int mErrorCode;

	private String mFailingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}
}
