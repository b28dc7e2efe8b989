/*
 * show builds the dialog from the version's message and download URL. The force flag decides
 * whether the dialog can be cancelled and what the negative button does.
 */
package com.calmevia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calmevia.entity.Version;
import com.calmevia.ui.R;

/**
 * Version-update prompt showing the new version's message. Confirming opens the download URL.
 * A forced update cannot be dismissed: either button closes the app.
 */
public class Update {

	/**
	 * Implemented by the tasks that go on once the update step is over.
	 */
	public interface UpdataCancelListener {
		public void onUpdateFinished();
	}

	private Activity mActivity;
	private Version mVersion;
	private boolean mForce;

	public Update(Activity activity, Version version, boolean force) {
		mActivity = activity;
		mVersion = version;
		mForce = force;
	}

	public void show() {
		// With force, setCancelable(false) stops Back and outside taps from closing the dialog, so
		// only a button ends it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
				.setTitle(R.string.update_tip)
				.setMessage(mVersion.getMsg())
				.setCancelable(!mForce)
				.setPositiveButton(R.string.update_on,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 打开下载地址
								mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(mVersion.getUrl())));
								// 强制更新: 不更新就不能继续使用
								if (mForce) {
									// The download is opened before the exit. Without force the
									// click only opens it, the dialog closes and the app goes on.
									CloseAppDialog.exitApp(mActivity);
								}
							}
						});
		if (mForce) {
			builder.setNegativeButton(R.string.update_exit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CloseAppDialog.exitApp(mActivity);
						}
					});
		} else {
			// A null listener means this button only dismisses the dialog.
			builder.setNegativeButton(R.string.update_off, null);
		}
		builder.show();
	}
}
