/*
 * A Runnable meant to be posted. run picks the outgoing and incoming face from the mode and starts
 * the disappear animation on the outgoing face. In that animation's end callback it hides the
 * outgoing face, shows the other one and starts the return animation on it.
 */
package com.calmevia.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.calmevia.animation.UpDownRotateAnimaition;

/**
 * Flips a container between its two faces. The mode is the face shown before the flip:
 * MODE_IMG (1) hides the image face (before) and shows the text face (after), MODE_TXT (-1)
 * the other way round. The old face slides down out of sight, then the new one slides up.
 */
public class RotateViews implements Runnable {

	private static final int MODE_IMG = 1;

	private final int mMode;
	private final ViewGroup mContainer;
	private final ViewGroup mBefore;
	private final ViewGroup mAfter;

	public RotateViews(int mode, ViewGroup container, ViewGroup before,
			ViewGroup after) {
		mMode = mode;
		mContainer = container;
		mBefore = before;
		mAfter = after;
	}

	@Override
	public void run() {
		final View out;
		final View in;
		// Any mode other than 1 takes the text-face branch, not only -1.
		if (mMode == MODE_IMG) {
			out = mBefore;
			in = mAfter;
		} else {
			out = mAfter;
			in = mBefore;
		}
		Animation disappear = UpDownRotateAnimaition
				.getDisappearingDownAnimation(mContainer.getContext());
		disappear.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 旧的一面移出后换成另一面，再从下方移回原位
				out.setVisibility(View.GONE);
				// The incoming face becomes visible only after the outgoing one has finished its
				// animation, so the two are never shown together.
				in.setVisibility(View.VISIBLE);
				in.startAnimation(UpDownRotateAnimaition
						.getDisplayUpToOriginalAnimation(mContainer.getContext()));
			}
		});
		out.startAnimation(disappear);
	}
}
