/*
 * Loads bitmaps by URL for list rows, holding finished bitmaps in a map of soft references keyed
 * by URL. A cache hit whose bitmap is still alive is returned at once. Otherwise the URL is handed
 * to AsyncImageLoader with a handler; when the handler gets the bitmap, it caches it and reports
 * it through ImageCallback.
 */
package com.calmevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.calmevia.asynctask.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoaderForListView {
	private AsyncImageLoader mLoader;
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public AsyncImageLoaderForListView(Context ctx) {
		mLoader = new AsyncImageLoader(ctx);
	}

	/**
	 * Returns the cached reference as is, so callers may get a reference whose bitmap was already
	 * reclaimed. Returns null for a URL that was never cached.
	 */
	public SoftReference<Bitmap> getImageBitmap(String imageUrl) {

		if (imageCache.containsKey(imageUrl)) {
			return imageCache.get(imageUrl);
		}

		return null;
	}

	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			// 从缓存中获取
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// A URL whose bitmap was reclaimed falls through and is fetched again, replacing its
			// stale entry.
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		// 缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// The bitmap arrives as the message object and may be null; a null is still cached
				// and passed to the callback.
				SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
						(Bitmap) message.obj);
				imageCache.put(imageUrl, softReference);

				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		mLoader.loadImage(handler, imageUrl);
		// Null here means the image will come later through imageCallback, not that loading
		// failed.
		return null;
	}

	public static Bitmap loadImageFromUrl(Context ctx, String url) {
		return ImageUtil.loadImageFromNetwork(url, ctx);
	}

	// 对外界开放的回调接口
	public interface ImageCallback {
		// 注意 此方法是用来设置目标对象的图像资源
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
