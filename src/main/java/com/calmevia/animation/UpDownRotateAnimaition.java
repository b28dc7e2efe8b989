/*
 * Two factories for 200 ms vertical slide animations, measured in multiples of the animated view's
 * own height: one slides a view down out of its place, and the other brings it back up from one
 * height below. Each call returns a new Animation, so callers can start them on different views
 * without sharing state.
 */
package com.calmevia.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class UpDownRotateAnimaition
{

	/**
	 * 向下移出自身高度的动画
	 */
	public static Animation getDisappearingDownAnimation(Context context)
	{
		TranslateAnimation mDisappearingDownAnimation;
		// The Y distance goes from 0 to 1 times the view's own height, so an 80 px tall view ends
		// 80 px lower than where it sits in the layout.
		mDisappearingDownAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		// Without setFillAfter the view returns to its layout position when the 200 ms run ends.
		mDisappearingDownAnimation.setDuration(200);
		return mDisappearingDownAnimation;
	}

	public static Animation getDisplayUpToOriginalAnimation(Context context)
	{
		Animation mDisplayUpToOriginalAnimation;
		// This mirrors the disappearing animation: it starts one own-height below the layout
		// position and ends at offset 0, so the two can be played in turn to hide and reshow a
		// view.
		mDisplayUpToOriginalAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mDisplayUpToOriginalAnimation.setDuration(200);
		return mDisplayUpToOriginalAnimation;
	}
}
