/*
 * Each ACTION_UP schedules mCheckRunnable 200 ms later. It compares the content height with the
 * scroll offset plus the view's own height and calls onBottom, onTop or onScroll on the listener.
 */
package com.calmevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that, after each touch is released, reports to its listener whether it rests at the
 * top, at the bottom or in between. Reports start once getView() has picked up the content view.
 */
public class LazyScrollView extends ScrollView {

	// 手指抬起后等滑动停下再判断位置
	private static final long CHECK_DELAY = 200;

	private View mView;
	private OnScrollListener mOnScrollListener;

	private final Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			// The listener or the content view may still be missing when the check runs, for
			// example if the listener was set to null after the post.
			if (mView == null || mOnScrollListener == null) {
				return;
			}
			// Bottom is tested first: 800 px of content in a 1000 px view at scrollY 0 reports
			// onBottom, not onTop.
			if (mView.getMeasuredHeight() <= getScrollY() + getHeight()) {
				mOnScrollListener.onBottom();
			} else if (getScrollY() == 0) {
				mOnScrollListener.onTop();
			} else {
				mOnScrollListener.onScroll();
			}
		}
	};

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 取得滚动视图中的内容视图，之后开始报告滚动位置
	 */
	public void getView() {
		// This is null while the scroll view has no child, and reports stay off until this is
		// called again once the child is added.
		mView = getChildAt(0);
	}

	/**
	 * 摇一摇帮助页：从第一页开始显示
	 */
	public void getMainShakeScrollView() {
		getView();
		scrollTo(0, 0);
		setVisibility(View.VISIBLE);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super runs first so the scroll itself is handled, and its return value is passed on
		// unchanged.
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && mView != null
				&& mOnScrollListener != null) {
			// Removing the pending check first means two releases within 200 ms give one report,
			// timed from the later release.
			removeCallbacks(mCheckRunnable);
			postDelayed(mCheckRunnable, CHECK_DELAY);
		}
		return handled;
	}
}
