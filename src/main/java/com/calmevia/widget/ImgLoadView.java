/*
 * Inflates its layout into itself and keeps the spinner and the image view. setImg then swaps the
 * spinner for the image, and getImageView lets callers set the image themselves.
 */
package com.calmevia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calmevia.ui.R;

/**
 * Container for an image loaded from a URL: a progress spinner shows until setImg hands over the
 * bitmap, which then goes into the inner ImageView (layout imgload).
 */
public class ImgLoadView extends FrameLayout {

	// 淡入动画时长
	private static final long FADE_DURATION = 300;

	private ImageView mImageView;
	private ProgressBar mProgressBar;

	public ImgLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// attachToRoot true makes the layout's views children of this FrameLayout, so the
		// findViewById calls on this find them.
		LayoutInflater.from(context).inflate(R.layout.imgload, this, true);
		mProgressBar = (ProgressBar) findViewById(R.id.imgload_pb);
		mImageView = (ImageView) findViewById(R.id.imgload_iv);
	}

	public ImageView getImageView() {
		return mImageView;
	}

	/**
	 * 显示加载完成的图片；bitmap为空时只结束加载状态，保留原图
	 * 
	 * @param isLoadAnimation
	 *            是否淡入显示
	 */
	public void setImg(Bitmap bitmap, boolean isLoadAnimation) {
		// The spinner is hidden before the null check, so a failed load with a null bitmap still
		// stops the spinner while the old image stays.
		mProgressBar.setVisibility(View.GONE);
		if (bitmap == null) {
			return;
		}
		mImageView.setImageBitmap(bitmap);
		if (isLoadAnimation) {
			// Alpha goes from 0 to 1 over 300 ms; startAnimation replaces any animation still
			// running on the view.
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(FADE_DURATION);
			mImageView.startAnimation(fadeIn);
		}
	}
}
