// Stand-in for the UMeng feedback SDK (com.umeng.fb.UMFeedbackService): no feedback server. Opening
// the form answers the listener's onResetFB and starts the form (com.umeng.fb.ui.SendFeedback);
// submit() sends a feedback text, which answers onSubmitFB and keeps the text with the remark map
// in memory (getSentFeedbacks()).
package com.umeng.fb;

import android.app.Activity;
import android.content.Intent;

import com.umeng.fb.ui.SendFeedback;
import com.umeng.fb.util.FeedBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMFeedbackService {

	/** One feedback as sent: its text and the remarks the app set. */
	public static class Feedback {
		public final String content;
		public final Map<String, String> remarks;

		Feedback(String content, Map<String, String> remarks) {
			this.content = content;
			this.remarks = remarks;
		}
	}

	private static FeedBackListener sListener;

	private static Map<String, String> sContactMap = new HashMap<String, String>();

	private static Map<String, String> sRemarkMap = new HashMap<String, String>();

	private static final List<Feedback> sSent = new ArrayList<Feedback>();

	public static void setFeedBackListener(FeedBackListener listener) {
		sListener = listener;
	}

	public static void setRemarkMap(Map<String, String> remarkMap) {
		sRemarkMap = remarkMap;
	}

	public static void openUmengFeedbackSDK(Activity activity) {
		if (sListener != null) {
			sListener.onResetFB(activity, sContactMap, sRemarkMap);
		}
		activity.startActivity(new Intent(activity, SendFeedback.class));
	}

	/** Sends a feedback from the form in activity: the listener is asked first, then it is kept. */
	public static void submit(Activity activity, String content) {
		if (sListener != null) {
			sListener.onSubmitFB(activity);
		}
		synchronized (sSent) {
			sSent.add(new Feedback(content, new HashMap<String, String>(sRemarkMap)));
		}
	}

	public static List<Feedback> getSentFeedbacks() {
		synchronized (sSent) {
			return new ArrayList<Feedback>(sSent);
		}
	}
}
