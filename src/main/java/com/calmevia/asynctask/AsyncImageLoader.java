/*
 * Runs image loading and downloading on a thread pool and hands each Bitmap back to a Handler,
 * which runs it on the thread whose Looper the Handler was bound to. Variants post to a caller's
 * Handler, save to a named file, fill an ImgLoadView or ImageView, or crop the image to a circle
 * with toRoundBitmap. The static currentTask set is shared by every loader instance and marks URLs
 * being downloaded, so concurrent requests for the same URL do not both download. Once close has
 * been called, the executor rejects any further loadImage call.
 */
package com.calmevia.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.calmevia.util.ImageUtil;
import com.calmevia.widget.ImgLoadView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <b>类描述</b>：多线程加载图片<br/>
 */
public class AsyncImageLoader
{
	private static final String LOG_TAG = "AsyncImageLoader";

	/**
	 * 当前任务列表（多线程共用，add 返回 false 即该url已在下载）
	 */
	public static Set<String> currentTask = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * 任务列队
	 */
	private BlockingQueue queue = new LinkedBlockingQueue();

	private ThreadPoolExecutor executor;
	
	private Context context;

	

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public AsyncImageLoader(Context context)
	{
		// Core size 4, max 100, 18 s idle timeout. Because the queue is unbounded, tasks wait in
		// it once four threads are busy, and the pool never grows past four threads.
		executor = new ThreadPoolExecutor(4, 100, 18, TimeUnit.SECONDS, queue);
		this.context = context;
	}

	private HashMap<String, SoftReference<Bitmap>> logos;
	
	public AsyncImageLoader(HashMap<String, SoftReference<Bitmap>> logos,Context context)
	{
		// Same pool shape with a lower maximum; with the unbounded queue the thread count still
		// stays at four.
		executor = new ThreadPoolExecutor(4, 50, 18, TimeUnit.SECONDS, queue);
		this.logos=logos;
		this.context = context;
	}

	/**
	 * 异步加载图片，结果通过Handler发送
	 * 
	 * @param handler
	 *            主线程消息接受器
	 * @param url
	 *            资源的url
	 */
	public void loadImage(final Handler handler, final String url)
	{
		executor.execute(new Runnable()
		{
			public void run()
			{
				Bitmap bm = null;
				Message message = null;
				// A cached local copy is used first and needs no currentTask entry. Otherwise only
				// the thread that wins the add downloads. If that thread loses, no message is sent
				// to the handler at all.
				if (ImageUtil.isPicExistsNew(context, url))
				{
					bm = ImageUtil.loadImageFromLocal(context, url);
					message = handler.obtainMessage(0, bm);
					handler.sendMessage(message);
				}else if (currentTask.add(url))
				{
					bm = ImageUtil.downloadImage(context, url, null);
					// The URL is removed before the message is sent, so a new request can start
					// once this download has returned.
					currentTask.remove(url);
					message = handler.obtainMessage(0, bm);
					handler.sendMessage(message);
				}
			}
		});
	}
	/**
	 * 异步下载图片到指定文件
	 * 
	 * @param url
	 *            资源的url
	 * @param toFileName
	 *            保存的文件名
	 */
	public void loadImage(final String url, final String toFileName)
	{
		executor.execute(new Runnable()
		{
			public void run()
			{
				// When the URL is already being downloaded, the call does nothing, even if that
				// download targets a different file name.
				if (currentTask.add(url))
				{
					ImageUtil.downloadImage(context, url, toFileName);
					currentTask.remove(url);
				}
			}
		});
	}

	/**
	 * 异步下载和更新图片
	 * 
	 * @param mImgLoadView
	 *            包含下载图片的图片视图的容器
	 * @param url
	 *            图片的url
	 * @param isLoadAnimation
	 *            是否开启淡入淡出动画
	 */
	public void loadImage(final ImgLoadView mImgLoadView, final String url,
			final boolean isLoadAnimation)
	{
		// new Handler() binds to the calling thread's Looper, so this method must be called on the
		// thread that owns the ImgLoadView, normally the main thread.
		final Handler handler = new Handler()
		{
			public void handleMessage(Message message)
			{
				// In this variant the URL is released on the handler thread rather than by the
				// worker. It runs for local loads too, where the URL was never added and the
				// remove does nothing.
				currentTask.remove(url);
				if (message.obj != null)
				{
					Bitmap bp = (Bitmap) message.obj;
					// Bitmaps already recycled by the time the message arrives are dropped rather
					// than drawn.
					if (bp != null && !bp.isRecycled())
					{
						mImgLoadView.setImg(bp, isLoadAnimation);
					}
				}
			}
		};
		executor.execute(new Runnable()
		{
			public void run()
			{
				Bitmap bm = null;
				if (ImageUtil.isPicExistsNew(context, url))
				{
					bm = ImageUtil.loadImageFromLocal(context, url);
					Message message = handler.obtainMessage(0, bm);
					
					handler.sendMessage(message);
				}else if (currentTask.add(url))
				{
					// 已在条件中标记该url正在下载，任务在Handler中移除
					bm = ImageUtil.downloadImage(context, url, null);
					Message message = handler.obtainMessage(0, bm);
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * @Title: loadImage
	 * @Description:(从网络加载图片并显示)
	 * @param image
	 * @param url
	 * @return void
	 */
	public void loadImage(final ImageView image, final String url)
	{
		final Handler handler = new Handler()
		{
			public void handleMessage(Message message)
			{
				if (message.obj != null)
				{
					Bitmap bp = (Bitmap) message.obj;
					if (bp != null && !bp.isRecycled())
					{
						image.setImageBitmap(bp);
					}
				}
			}
		};
		executor.execute(new Runnable()
		{
			public void run()
			{
				// Unlike the other variants, this one neither checks the local cache itself nor
				// uses currentTask, so repeated calls for one URL each do their own load.
				Bitmap bm = ImageUtil.loadImageFromNetwork(url,context);
				Message message = handler.obtainMessage(0, bm);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * @Title: loadRoundImage
	 * @Description:(从网络加载图片并以圆形显示)
	 * @param image
	 * @param url
	 * @return void
	 */
	public void loadRoundImage(final ImageView image, final String url)
	{
		final Handler handler = new Handler()
		{
			public void handleMessage(Message message)
			{
				if (message.obj != null)
				{
					Bitmap bp = (Bitmap) message.obj;
					if (bp != null && !bp.isRecycled())
					{
						// The crop runs on the handler thread, after the load has finished on a
						// pool thread.
						image.setImageBitmap(toRoundBitmap(bp));
					}
				}
			}
		};
		executor.execute(new Runnable()
		{
			public void run()
			{
				Bitmap bm = ImageUtil.loadImageFromNetwork(url,context);
				Message message = handler.obtainMessage(0, bm);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 
	 * 关闭该线程池
	 * 
	 */

	public void close()
	{
		if (executor != null)
		{
			// shutdownNow interrupts running workers and discards queued tasks, so pending loads
			// never deliver their messages.
			executor.shutdownNow();
		}
	}

	// 根据原图裁剪出居中的圆形图片
	public Bitmap toRoundBitmap(Bitmap bitmap)
	{
		if (null == bitmap)
		{
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// The output is a square whose side equals the shorter edge. Tall images keep their top
		// square; wide images keep the horizontal centre.
		if (width <= height)
		{
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else
		{
			roundPx = height / 2;
			// For example, a 300×200 bitmap gives roundPx 100 and clip 50, so src is
			// (50,0,250,200), dst is (0,0,200,200), and the output is 200×200. The division is
			// integer, so an odd difference drops half a pixel and the source is then scaled
			// slightly.
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// A rounded rect whose corner radius is half its side is a circle; it becomes the mask for
		// the next draw.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the bitmap's pixels only where the circle was painted and leaves the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
