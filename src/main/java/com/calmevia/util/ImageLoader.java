package com.calmevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calmevia.asynctask.AsyncImageLoader;
import com.calmevia.widget.ImgLoadView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 把图片 URL 显示到 ImgLoadView：在后台线程读取 Constants.SDPATH 下的缓存文件，没有时下载并保存
 * （AsyncImageLoader / ImageUtil），需要时再在内存中保留一份。
 */
public class ImageLoader {

	private static final HashMap<String, SoftReference<Bitmap>> mMemoryCache = new HashMap<String, SoftReference<Bitmap>>();

	private AsyncImageLoader mLoader;

	public ImageLoader(Context context) {
		mLoader = new AsyncImageLoader(context);
	}

	/**
	 * @param isLoadAnimation
	 *            是否淡入显示
	 * @param isMemoryCache
	 *            是否在内存中缓存该图片，下次直接显示
	 */
	public void displayImage(final String url, final ImgLoadView view,
			final boolean isLoadAnimation, final boolean isMemoryCache) {
		if (url == null || "".equals(url)) {
			view.setImg(null, false);
			return;
		}
		if (isMemoryCache) {
			Bitmap cached = getMemoryBitmap(url);
			if (cached != null) {
				view.setImg(cached, isLoadAnimation);
				return;
			}
		}
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bm = (Bitmap) msg.obj;
				if (bm != null && bm.isRecycled()) {
					bm = null;
				}
				if (bm != null && isMemoryCache) {
					synchronized (mMemoryCache) {
						mMemoryCache.put(url, new SoftReference<Bitmap>(bm));
					}
				}
				view.setImg(bm, isLoadAnimation);
			}
		};
		mLoader.loadImage(handler, url);
	}

	private static Bitmap getMemoryBitmap(String url) {
		synchronized (mMemoryCache) {
			SoftReference<Bitmap> ref = mMemoryCache.get(url);
			if (ref == null) {
				return null;
			}
			Bitmap bm = ref.get();
			if (bm == null || bm.isRecycled()) {
				mMemoryCache.remove(url);
				return null;
			}
			return bm;
		}
	}
}
