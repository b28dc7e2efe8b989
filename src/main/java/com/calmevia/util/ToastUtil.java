/*
 * Shows a short toast from any thread: on the main thread it shows at once, elsewhere the same
 * call goes to a Handler on the main looper.
 */
package com.calmevia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短时间 Toast。可以在任何线程调用：不在主线程时转到主线程显示。
 */
public class ToastUtil {

	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static void showToast(Context ctx, int resId) {
		// The string is resolved on the caller's thread, before any hand-over to the main thread.
		showToast(ctx, ctx.getString(resId));
	}

	public static void showToast(Context ctx, final CharSequence text) {
		// The application context is used, so the toast and any posted Runnable do not hold on to
		// the calling activity.
		final Context appCtx = ctx.getApplicationContext();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appCtx, text, Toast.LENGTH_SHORT).show();
		} else {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appCtx, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
