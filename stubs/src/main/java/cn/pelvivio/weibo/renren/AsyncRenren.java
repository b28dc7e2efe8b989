// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.AsyncRenren): publishing on a worker thread.
// Statuses and photos of the authorised stand-in account are kept (getPosts()) and answered as
// sent; without authorisation the listener gets RenrenError 450, a missing photo file onFault.
package cn.pelvivio.weibo.renren;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class AsyncRenren {

	/** One post as sent: its text (status or caption) and the photo, or null. */
	public static class Post {
		public final String text;
		public final File photo;

		Post(String text, File photo) {
			this.text = text;
			this.photo = photo;
		}
	}

	private static final List<Post> sPosts = new ArrayList<Post>();

	private Renren renren;

	public AsyncRenren(Renren renren) {
		this.renren = renren;
	}

	public static List<Post> getPosts() {
		synchronized (sPosts) {
			return new ArrayList<Post>(sPosts);
		}
	}

	public void publishStatus(final StatusSetRequestParam param,
			final AbstractRequestListener<StatusSetResponseBean> listener, boolean truncOption) {
		new Thread() {
			@Override
			public void run() {
				if (!renren.isAuthorized()) {
					listener.onRenrenError(sessionError());
					return;
				}
				keep(new Post(param.getStatus(), null));
				listener.onComplete(new StatusSetResponseBean(1));
			}
		}.start();
	}

	public void publishPhoto(final PhotoUploadRequestParam param,
			final AbstractRequestListener<PhotoUploadResponseBean> listener) {
		new Thread() {
			@Override
			public void run() {
				if (!renren.isAuthorized()) {
					listener.onRenrenError(sessionError());
					return;
				}
				File file = param.getFile();
				if (file == null || !file.exists()) {
					listener.onFault(new FileNotFoundException(String.valueOf(file)));
					return;
				}
				int count = keep(new Post(param.getCaption(), file));
				listener.onComplete(new PhotoUploadResponseBean(7000000000L + count,
						param.getCaption()));
			}
		}.start();
	}

	private static int keep(Post post) {
		synchronized (sPosts) {
			sPosts.add(post);
			return sPosts.size();
		}
	}

	private static RenrenError sessionError() {
		return new RenrenError(450, "Session key invalid");
	}
}
