/*
 * Runs JPush setup on its own thread: it switches off the SDK's debug logging, initializes it with
 * the given context and logs the device UUID. Any exception is printed and the thread ends.
 */
package com.calmevia.asynctask;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.QGUtils;

public class JpushInitRunnable extends Thread {

	private Context ctx;
	public JpushInitRunnable(Context ctx) {
		this.ctx = ctx;
	}
	
	@Override
	public void run() {
		try {
			JPushInterface.setDebugMode(false); 	// 关闭调试日志
	        JPushInterface.init(ctx);     		// 初始化 JPush
	        QGUtils.logd("CacheUpdateService", new DeviceUuidFactory(ctx).getDeviceUuid().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
