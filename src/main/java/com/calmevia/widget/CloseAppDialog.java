/*
 * close shows a confirm dialog whose positive button calls exitApp, and cancel only dismisses it.
 * Update also calls exitApp directly for forced updates.
 */
package com.calmevia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.pelvivio.common.ActivityTaskManager;

import com.calmevia.service.SignalCheckService;
import com.calmevia.ui.R;

/**
 * Asks whether to leave the app; confirming closes it.
 */
public class CloseAppDialog {

	public void close(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.tip)
				.setMessage(R.string.exit_msg)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								exitApp(activity);
							}
						})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * 退出应用：停止信号检测服务并关闭所有页面
	 */
	static void exitApp(Activity activity) {
		// The signal check service is stopped first, because finishing the activities does not end
		// a started service.
		activity.stopService(new Intent(activity, SignalCheckService.class));
		ActivityTaskManager.getInstance().finishAll();
	}
}
