// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.PhotoUploadRequestParam): a photo to
// upload, with its caption.
package cn.pelvivio.weibo.renren;

import java.io.File;

public class PhotoUploadRequestParam {
	private String caption;
	private File file;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
