/*
 * Answers two questions about system state by asking system services: whether the active network
 * is connected, and whether a service of a given class is running.
 */
package cn.pelvivio.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * 网络与服务状态工具.
 */
public class Utils {

	/**
	 * 是否有可用网络：当前活动网络存在且已连接。
	 */
	public static boolean isNetWorkExist(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that case counts as no
		// network.
		return info != null && info.isConnected();
	}

	/**
	 * 服务是否在运行：className 为服务的完整类名。
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. className must equal the full class
		// name exactly, and a null className throws.
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
