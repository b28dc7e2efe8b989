/*
 * Shows a URL's bitmap in an ImgLoadView. When allowed it answers from a static soft-reference
 * cache; otherwise it queues the view under its URL and asks the shared AsyncImageLoader, whose
 * reply is handled on the main looper. The static maps are unsynchronized, so the handler and
 * displayImage must share that one thread.
 */
package com.calmevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calmevia.asynctask.AsyncImageLoader;
import com.calmevia.widget.ImgLoadView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 把图片 URL 显示到 ImgLoadView：用一个共用的 AsyncImageLoader 在后台读取 Constants.SDPATH 下的缓存文件，
 * 没有时下载并保存，需要时再在内存中保留一份。只在主线程调用。
 */
public class ImageLoader {

	private static final HashMap<String, SoftReference<Bitmap>> mMemoryCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * 在等某个 URL 的视图。同一 URL 正在下载时 AsyncImageLoader 不回答后来的请求，所以任何一个回答都交给所有在等的视图
	 */
	private static final HashMap<String, ArrayList<ImgLoadView>> mWaiting = new HashMap<String, ArrayList<ImgLoadView>>();

	private static AsyncImageLoader mLoader;

	public ImageLoader(Context context) {
		if (mLoader == null) {
			// Built once with the application context, so the loader shared by all instances holds
			// no Activity.
			mLoader = new AsyncImageLoader(context.getApplicationContext());
		}
	}

	/**
	 * 先清掉视图上原来的图片，并以 url 标记视图：复用的行只显示它现在要的 url 的图片
	 * 
	 * @param isLoadAnimation
	 *            是否淡入显示
	 * @param isMemoryCache
	 *            是否在内存中缓存该图片，下次直接显示
	 */
	public void displayImage(final String url, ImgLoadView view,
			final boolean isLoadAnimation, final boolean isMemoryCache) {
		view.getImageView().setImageDrawable(null);
		view.setTag(url);
		if (url == null || "".equals(url)) {
			// An empty or null URL is answered at once with a null bitmap, and no request is made.
			view.setImg(null, false);
			return;
		}
		Bitmap cached = isMemoryCache ? getMemoryBitmap(url) : null;
		if (cached != null) {
			view.setImg(cached, isLoadAnimation);
			return;
		}
		ArrayList<ImgLoadView> views = mWaiting.get(url);
		if (views == null) {
			views = new ArrayList<ImgLoadView>();
			mWaiting.put(url, views);
		}
		views.add(view);
		// Every call asks the loader, even when the URL already has waiters; the shared views list
		// is what keeps the later view from being left without an image.
		mLoader.loadImage(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bm = (Bitmap) msg.obj;
				// Only non-null bitmaps are cached, so a failed load is tried again on the next
				// display.
				if (bm != null && isMemoryCache) {
					mMemoryCache.put(url, new SoftReference<Bitmap>(bm));
				}
				// Removing the list means one reply serves every waiter; a later reply for the
				// same URL finds nothing and returns.
				ArrayList<ImgLoadView> views = mWaiting.remove(url);
				if (views == null) {
					return;
				}
				for (ImgLoadView v : views) {
					// A reused view now tagged with another URL is skipped, so a late reply never
					// overwrites its newer image.
					if (url.equals(v.getTag())) {
						v.setImg(bm, isLoadAnimation);
					}
				}
			}
		}, url);
	}

	private static Bitmap getMemoryBitmap(String url) {
		SoftReference<Bitmap> ref = mMemoryCache.get(url);
		Bitmap bm = ref == null ? null : ref.get();
		// A cleared soft reference or a recycled bitmap counts as a miss; the stale map entry
		// stays until the next put for that URL.
		return bm == null || bm.isRecycled() ? null : bm;
	}
}
