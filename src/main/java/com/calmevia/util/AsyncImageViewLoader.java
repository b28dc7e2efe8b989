/*
 * Loads a network image into an ImgLoadView on a pooled background task. The view's drawable
 * carries a weak link back to the task that owns it. When a task finishes, it hands over its
 * bitmap only if the view still exists and still points at that same task, so a view reused for a
 * newer load is not overwritten by an older result.
 */
package com.calmevia.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calmevia.widget.ImgLoadView;

import java.lang.ref.WeakReference;
import java.util.Random;

public class AsyncImageViewLoader {

	private static final String LOG_TAG = "AsyncImageViewLoader";

	private Context mContext;

	private AsyncImageTask mTask;

	public AsyncImageViewLoader(Context context) {
		mContext = context;
	}

	public void load(Context ctx, ImgLoadView imageView, int pageIndex,
			String imageName, String imageUrl, String defaultImage) {

		mTask = new AsyncImageTask(ctx, imageView, pageIndex, imageName,
				imageUrl, defaultImage);
		// The view shows an AsyncDrawable bound to this task until the task hands over its image.
		imageView.getImageView().setImageDrawable(
				new AsyncDrawable(ctx.getResources(), null, mTask));
		// The pool executor lets several image loads run at once.
		mTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	/**
	 * Placeholder with no bitmap, whose job is to tie an ImageView to its current load task
	 * without keeping that task alive.
	 */
	public static final class AsyncDrawable extends BitmapDrawable {

		// 对Task的弱引用
		private final WeakReference<AsyncImageTask> taskRef;

		// 传入构造函数
		public AsyncDrawable(Resources res, Bitmap bitmap, AsyncImageTask task) {
			super(res, bitmap);
			taskRef = new WeakReference<AsyncImageTask>(task);
		}

		/**
		 * Returns null when the view shows any other drawable or when the task has been collected.
		 */
		public static AsyncImageTask getTask(ImageView imageView) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.taskRef.get();
			}
			return null;
		}

	}

	/**
	 * Holds the view weakly, so a pending load does not keep a closed screen's view in memory.
	 */
	public final static class AsyncImageTask extends
			MyAsyncTask<Void, Void, Bitmap> {
		private final WeakReference<ImgLoadView> imageViewRef;

		private final int pageIndex;

		private final Context mContext;

		private final String imageName, defaultImage;

		private final String imageUrl;

		public int getPageIndex() {
			return pageIndex;
		}

		public String getImageName() {
			return imageName;
		}

		private static final Random RANDOM = new Random();

		public AsyncImageTask(Context ctx, ImgLoadView imageView,
				int pageIndex, String imageName, String imageUrl,
				String defaultImage) {
			// 使用弱应用，方便内存回收
			mContext = ctx;
			this.imageUrl = imageUrl;
			imageViewRef = new WeakReference<ImgLoadView>(imageView);

			this.pageIndex = pageIndex;
			this.imageName = imageName;
			this.defaultImage = defaultImage;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Any failure is printed and the result stays null, which is still handed to setImg if
			// the view passes the checks.
			Bitmap bitmap = null;
			try {
				bitmap = ImageUtil.loadImageFromNetwork(imageUrl, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Cancelled tasks and views that have been collected are dropped silently.
			if (!isCancelled()) {
				ImgLoadView imgLoad = imageViewRef.get();
				if (imgLoad != null) {
					ImageView imageView = imgLoad.getImageView();
					// 获取ImageView对应的Task，检查是不是本task
					if (imageView != null
							&& AsyncDrawable.getTask(imageView) == this) {
						// Reached only when the view's drawable still names this task, so a newer
						// load started on the same view wins.
						imgLoad.setImg(bitmap, false);
					}
				}
			}
		}
	}
}
