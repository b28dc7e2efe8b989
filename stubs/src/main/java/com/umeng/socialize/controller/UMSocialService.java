// Stand-in for the UMeng social SDK (com.umeng.socialize.controller.UMSocialService): likes and
// the comment login are kept in memory; each call answers onStart at once and onComplete(200, entity)
// on the main thread, as the SDK does. The comment page itself is not shown (getOpenedComments()).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;

public class UMSocialService {

	private static int sOpenedComments = 0;

	private final SocializeEntity mEntity;

	UMSocialService() {
		mEntity = new SocializeEntity();
	}

	public SocializeEntity getEntity() {
		return mEntity;
	}

	public void initEntity(Context context, SocializeClientListener listener) {
		mEntity.initialized = true;
		answer(listener);
	}

	public void likeChange(Context context, SocializeClientListener listener) {
		mEntity.initialized = true;
		mEntity.changeLike();
		answer(listener);
	}

	public void login(Context context, SnsAccount account, SocializeClientListener listener) {
		answer(listener);
	}

	public void openComment(Context context, boolean showMap) {
		sOpenedComments++;
	}

	/** How often a comment page was asked for (for tests). */
	public static int getOpenedComments() {
		return sOpenedComments;
	}

	private void answer(final SocializeClientListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(200, mEntity);
			}
		});
	}
}
