// Stand-in for the UMeng feedback SDK (com.umeng.fb.util.FeedBackListener): the app's hooks into
// the feedback form.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {

	public void onResetFB(Activity activity, Map<String, String> contactMap,
			Map<String, String> remarkMap);

	public void onSubmitFB(Activity activity);
}
