// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.PhotoUploadResponseBean): the answer to an
// uploaded photo.
package cn.pelvivio.weibo.renren;

public class PhotoUploadResponseBean {
	private long pid;
	private String caption;

	public PhotoUploadResponseBean(long pid, String caption) {
		this.pid = pid;
		this.caption = caption;
	}

	@Override
	public String toString() {
		return "pid: " + pid + ", caption: " + caption;
	}
}
