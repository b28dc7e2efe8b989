// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent): session and error
// reporting calls that do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}
}
