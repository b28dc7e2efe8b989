/*
 * Toggles an AnimationDrawable on and off each time the task runs. run, called on the timer's
 * thread, posts a start or stop message chosen by the parity of a counter. The handler then
 * applies that message on the thread whose looper it was built with. The counter's starting value
 * picks which state comes first, and each run advances it by one.
 */
package com.calmevia.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class AnimTask extends TimerTask {

	private Timer mTimer = new Timer();

	private static final int START_PHONE_SHAKE = 0;

	private static final int STOP_PHONE_SHAKE = 1;

	private static final int CYCLE_LOOP = 2;

	private int mCount;

	private AnimationDrawable mPhoneShakeAnim;

	public AnimTask(int mCount, AnimationDrawable mPhoneShakeAnim) {
		this.mCount = mCount;
		this.mPhoneShakeAnim = mPhoneShakeAnim;
	}

	@Override
	public void run() {

		// Even counts start the animation and odd counts stop it, so a task built with 0 goes
		// start, stop, start, and so on; a task built with 1 stops first.
		if (mCount % 2 == 0) {
			mPhoneAnimHandler.sendEmptyMessage(START_PHONE_SHAKE);
		} else if (mCount % 2 != 0) {
			mPhoneAnimHandler.sendEmptyMessage(STOP_PHONE_SHAKE);
		}
		mCount++;

	}

	/**
	 * This handler is built while the task is being constructed, so the drawable is touched only
	 * on the constructing thread's looper, and that thread must have a looper.
	 */
	private final Handler mPhoneAnimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PHONE_SHAKE:
				startPhoneShakeAnim(mPhoneShakeAnim);
				break;
			case STOP_PHONE_SHAKE:
				stopPhoneShakeAnim(mPhoneShakeAnim);
				break;
			default:
				break;
			}
		}
	};

	public void startPhoneShakeAnim(AnimationDrawable mPhoneShakeAnim) {
		if (mPhoneShakeAnim != null)
			mPhoneShakeAnim.start();
	}

	public void stopPhoneShakeAnim(AnimationDrawable mPhoneShakeAnim) {
		if (mPhoneShakeAnim != null)
			mPhoneShakeAnim.stop();
	}
}
