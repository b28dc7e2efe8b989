/*
 * Keeps one armed flag that the LazyScrollView's position reports change. A bottom report arms the
 * flag, or closes the guide if it is already armed; top and middle reports disarm it.
 */
package com.calmevia.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Listener for the guide pages in a LazyScrollView. Releasing at the bottom once arms it;
 * releasing at the bottom again closes the guide and frees the last page's background.
 * The flag is the listener's own copy (Boolean is immutable), so the activity's field does
 * not follow it. context and inVisibilityFlag are taken as the callers pass them and not used.
 */
public class OnScrollListener {

	private LazyScrollView mLazyScrollView;
	private ImageView mPageImg;
	private Boolean mScrollFlag;

	public OnScrollListener(Context context, LazyScrollView lazyScrollView,
			ImageView pageImg, Boolean inVisibilityFlag, Boolean scrollFlag) {
		mLazyScrollView = lazyScrollView;
		mPageImg = pageImg;
		mScrollFlag = scrollFlag;
	}

	/**
	 * 滚动到底部：第一次只做标记，在底部再次松手时关闭引导页
	 */
	public void onBottom() {
		// This unboxes the flag, so a null scrollFlag passed to the constructor throws
		// NullPointerException here.
		if (mScrollFlag) {
			mLazyScrollView.setVisibility(View.GONE);
			mPageImg.setBackgroundDrawable(null);
			mScrollFlag = false;
		} else {
			mScrollFlag = true;
		}
	}

	/**
	 * Any release away from the bottom disarms the flag, so closing needs two bottom releases in a
	 * row.
	 */
	public void onTop() {
		mScrollFlag = false;
	}

	public void onScroll() {
		mScrollFlag = false;
	}
}
