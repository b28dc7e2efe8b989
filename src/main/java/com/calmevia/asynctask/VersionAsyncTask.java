/*
 * Asks the backend for the latest version in the background. Back on the UI thread, it compares
 * that version with the app's own versionName and shows the Update dialog when the server's is
 * higher. Errors and missing answers end in null, which onPostExecute skips.
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.calmevia.entity.Version;
import com.calmevia.error.HttpError;
import com.calmevia.http.HttpApiCatchMiV;
import com.calmevia.ui.R;
import com.calmevia.util.DeviceUuidFactory;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ToastUtil;
import com.calmevia.widget.Update;

/**
 * 检测软件更新：服务器的版本号大于本应用的 versionName 时弹出更新提示。
 * manual 为 true 表示用户手动检测，这时已是最新版本或检测失败也会提示。
 */
public class VersionAsyncTask extends AsyncTask<Void, Void, String> {

	private Activity mContext;
	private boolean mManual;
	private HttpApiCatchMiV mHttp;

	public VersionAsyncTask(Activity context, boolean manual) {
		mContext = context;
		mManual = manual;
		mHttp = new HttpApiCatchMiV(context, new DeviceUuidFactory(context).getDeviceUuid().toString());
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return mHttp.getVersion();
		} catch (Exception e) {
			e.printStackTrace();
			if (mManual) {
				HttpError.ToastReason(mContext, e);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Returns early when the activity is closing, so no dialog opens over a finishing screen.
		if (result == null || mContext.isFinishing()) {
			return;
		}
		try {
			if (!JsonUtil.result(result)) {
				return;
			}
			Version version = JsonUtil.version(result);
			// Example: a versionName of "1.2" parses to 1.2, so a server version of 1.3 shows the
			// dialog and 1.2 does not.
			if (version.getVersion() > getCurrentVersion()) {
				new Update(mContext, version, JsonUtil.version_flag(result)).show();
			} else if (mManual) {
				ToastUtil.showToast(mContext, R.string.toast_no_update_version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 本应用的版本号，versionName 不是数字时为 0 */
	private double getCurrentVersion() {
		try {
			return Double.parseDouble(QGUtils.getVerName(mContext));
		} catch (Exception e) {
			// When the result is 0, any positive server version counts as newer.
			return 0;
		}
	}
}
