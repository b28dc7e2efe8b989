/*
 * Drives the shake-to-find-signal screen through one shared instance that binds the phone image,
 * its stop image and the no-signal image from a caller's view, then reacts to shakes, clicks and
 * handler messages. Messages with SignalReceiver's RECEIVE_SIGNAL or NO_RECEIVE_SIGNAL codes
 * either show the animated phone and start a repeating AnimTask on the shared Timer, or show the
 * stop image and stop that task. A shake or a tap on the phone layout passes the static isCanShake
 * and oneShakeIsOver flags before going to the game activity, the main-screen dialog or
 * SearchSignalDlgActivity. The static lastKukidId and lastKukidType remember the last signal so a
 * repeat can be told from a new one. An init method must run before the handler, clicks or shakes
 * touch the views or mContext.
 */
package com.calmevia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevia.entity.ProgramModel;
import com.calmevia.receiver.SignalReceiver;
import com.calmevia.service.SignalCheckService;
import com.calmevia.ui.R;
import com.calmevia.ui.SearchSignalDlgActivity;
import com.calmevia.ui.interactive.InteractiveShakeAGameActivity;

import java.util.Timer;

public class ShakeManager implements View.OnClickListener {
	private Context mContext;

	private View mCurrentActView;

	private ImageView mPhoneImg = null;
	private ImageView mPhoneStopImg = null;
	private ImageView mShakeNothingImg = null;
	private RelativeLayout mShakePhoneLay = null;
	private AnimationDrawable mPhoneShakeAnim;
	private ShakeListener mSensorListenerNew = null;
	/**
	 * At most one animation task is kept, because startAnimTask cancels the previous one before it
	 * schedules a new one.
	 */
	private static AnimTask mAnimTask;
	/**
	 * Period in milliseconds between AnimTask runs; the first run has no delay.
	 */
	private static final long CHANGE_TIME = 800;
	/**
	 * Never assigned in this class, so every AnimTask is built with 0.
	 */
	private int mCount;
	/**
	 * One Timer, and so one background thread, runs every scheduled AnimTask.
	 */
	private static final Timer mTimer = new Timer();
	public static boolean isCanShake = true; // 是否可以查找信号,用与判断当前Activity是否需要查找信号
	public static boolean oneShakeIsOver = true; // 一次摇一摇是否结束,用与判断是不是真的找到了新信号
	private static final ShakeManager mShakeInstance = new ShakeManager();
	private static MediaPlayer mps;

	/**
	 * -2 means nothing is saved; any id of 0 or more differs from it, so the first real signal
	 * counts as new in checkIsNewSignal.
	 */
	public static int lastKukidId = -2;// 上一次查找到的kukdId
	public static String lastKukidType = "";
	public final Handler mPhoneShakeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SignalReceiver.NO_RECEIVE_SIGNAL:// 停止
				setPhoneImgVisible(View.GONE, View.VISIBLE);
				stopAnimTask(mPhoneShakeAnim);
				break;

			case SignalReceiver.RECEIVE_SIGNAL:// 开始
					// RECEIVE_SIGNAL shows the phone layout and hides the no-signal image before
					// the phone image appears and animates.
					setMainPhoneShakeLayVisible(mCurrentActView, View.VISIBLE,
							View.GONE);
					setPhoneImgVisible(View.VISIBLE, View.GONE);
					startAnimTask(mPhoneShakeAnim);
				break;

			}
		}
	};

	// 获得单例实例本
	public static ShakeManager getInstance() {
		return mShakeInstance;
	}

	/**
	 * Main-screen setup, where both the phone layout and the no-signal image send clicks to
	 * onClick.
	 */
	public void initMainShakePhoneView(View v, Context mContext) {
		mShakeNothingImg = (ImageView) v
				.findViewById(R.id.main_shake_no_signal_lay);
		mShakePhoneLay = (RelativeLayout) v
				.findViewById(R.id.main_shake_phone_lay);
		mShakePhoneLay.setOnClickListener(this);
		mShakeNothingImg.setOnClickListener(this);
		initCommonView(v, mContext);
	}

	/**
	 * Setup for screens without the no-signal image, so only the phone layout is clickable.
	 */
	public void initShakePhoneView(View v, Context mContext) {
		initCommonView(v, mContext);
		mShakePhoneLay = (RelativeLayout) v
				.findViewById(R.id.main_shake_phone_lay);
		mShakePhoneLay.setOnClickListener(this);
	}

	private void initCommonView(View v, Context mContext) {
		mCurrentActView = v;
		this.mContext = mContext;
		mPhoneImg = (ImageView) v.findViewById(R.id.main_round_img);
		mPhoneStopImg = (ImageView) v
				.findViewById(R.id.main_phone_shake_stop_img);
		// The round image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		mPhoneShakeAnim = (AnimationDrawable) mPhoneImg.getBackground();
	}

	public void openShakeListener(Context mContext) {
		// Only the first call builds the listener; later calls keep it, even when they pass
		// another Context.
		if (null == mSensorListenerNew) {
			mSensorListenerNew = new ShakeListener(mContext);
			mSensorListenerNew
					.setOnShakeListener(new ShakeListener.OnShakeListener() {
						@Override
						public void onShake() {
							setOnShakeListener();
						}
					});
		}
	}

	private void setOnShakeListener() {
		// Both flags must be true; showDialog clears oneShakeIsOver, so later shakes and taps are
		// ignored until it is set back to true.
		if (getIsCanShake() && oneShakeIsOver) {
			stopAnimTask(mPhoneShakeAnim);
			showDialog(mContext);
		}
	}

	/**
	 * Makes sure the shake listener exists, then plays the shake sound with a new MediaPlayer each
	 * time.
	 */
	private void setShakeVoice(Context mContext) {
		openShakeListener(mContext);
		createMediaPlayer(mContext);
		if (null != mps) {
			mps.start();
		}
	}

	private void showDialog(Context mContext) {
		// The game check comes first, so a matching last signal opens the game even when the main
		// screen is on top.
		if (SignalCheckService.checkJumpToShakeAGameAct(
				SignalCheckService.mLastSignalId, "HARD")) {
			InteractiveShakeAGameActivity.movieSignalCode = SignalCheckService.mLastSignalId;
			jumpToShakeAGameAct(mContext);
		} else if (isTopMainActivity(mContext)) {
			MainShakeJumpIntentUtil.getInstance().createDialog(mContext,
					mCurrentActView);
			oneShakeIsOver = false;
		} else {
			// Shaking is turned off while SearchSignalDlgActivity is shown.
			setIsCanShake(false);
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, SearchSignalDlgActivity.class);
			mContext.startActivity(mIntent);
			oneShakeIsOver = false;
		}
	}

	public void saveLastShakeSignalIdAndType(int kukidId,
			String kukidType) {
		lastKukidId = kukidId;
		lastKukidType = kukidType;
	}

	// 清除保存的信号信息
	public void cleanLastShakeSignalIdAndType() {
		lastKukidId = -2;
		lastKukidType = "";
	}

	/**
	 * Only kukidId is tested: 3 gives true and -2 gives false, whatever the other arguments are.
	 */
	public boolean checkIsSignal(int kukidId, int lastKukidId,
			String kukidType, String lastKukidType) {
		if (kukidId >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Example: id 5 after last id 7 is new; id 5 after 5 is new only if the type differs, say "A"
	 * after "B"; a negative id is never new. kukidType must not be null when the ids match.
	 */
	public boolean checkIsNewSignal(int kukidId, int lastKukidId,
			String kukidType, String lastKukidType) {
		if (kukidId >= 0) {
			if (kukidId != lastKukidId) {
				return true;
			} else if (kukidId == lastKukidId && !kukidType.equals(lastKukidType)) {
				return true;
			}
		}
		return false;
	}

	public void setIsCanShake(Context mContext) {
		// Shaking is allowed only while the app is visible and the shake game is not on top.
		if (QGUtils.isAppVisible(mContext)
				&& !isInteractiveShakeAGameActivity(mContext)) {
			isCanShake = true;
		} else {
			isCanShake = false;
		}
	}

	public void setIsCanShake(boolean isCanShake) {
		ShakeManager.isCanShake = isCanShake;
	}

	public boolean getIsCanShake() {
		return isCanShake;
	}

	public void jumpToShakeAGameAct(Context mContext) {
		if (null != mContext) {
			// The launch is skipped when the app is hidden or the game is already on top;
			// FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start it.
			if (QGUtils.isAppVisible(mContext)
					&& !QGUtils.isTopActivity(mContext,
							InteractiveShakeAGameActivity.class.getName())) {
				Log.e("test", "jump to game");
				Intent mIntent = new Intent();
				mIntent.setClass(mContext,
						InteractiveShakeAGameActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
			} else {
				Log.e("test", "game already exists");
			}
		}
	}

	/**
	 * 判断主界面是不是在前台
	 */
	public boolean isTopMainActivity(Context mContext) {
		if (QGUtils.isTopActivity(mContext, "com.calmevia.ui.MainActivity")) {
			return true;
		}
		return false;
	}

	/**
	 *  判断摇一摇游戏界面
	 */
	public boolean isInteractiveShakeAGameActivity(Context mContext) {
		if (QGUtils.isTopActivity(mContext,
				InteractiveShakeAGameActivity.class.getName())) {
			return true;
		}
		return false;
	}

	public void setMainPhoneShakeLayVisible(View v, int mShakePhoneLayVisible,
			int mShakeNothingImgVisible) {
		if (null != v) {
			// Views are looked up again in v on each call and replace the cached fields; the
			// no-signal image is set only when the phone layout is found.
			mShakeNothingImg = (ImageView) v
					.findViewById(R.id.main_shake_no_signal_lay);
			mShakePhoneLay = (RelativeLayout) v
					.findViewById(R.id.main_shake_phone_lay);
			if (null != mShakePhoneLay) {
				mShakePhoneLay.setVisibility(mShakePhoneLayVisible);
				if (null != mShakeNothingImg) {
					mShakeNothingImg.setVisibility(mShakeNothingImgVisible);
				}
			}
		}
	}

	private void setPhoneImgVisible(int mPhoneImgVisible, int mPhoneStopImgVisible) {
		if (null != mPhoneImg && null != mPhoneStopImg) {
			mPhoneImg.setVisibility(mPhoneImgVisible);
			mPhoneStopImg.setVisibility(mPhoneStopImgVisible);
		}
	}

	private static final MediaPlayer createMediaPlayer(Context mContext) {
		// Uses the application Context; MediaPlayer.create returns null on failure, which
		// setShakeVoice checks.
		mps = MediaPlayer.create(mContext.getApplicationContext(),
				R.raw.shake_voice);
		return mps;
	}

	public void startAnimTask(AnimationDrawable mPhoneShakeAnim) {
		if (null != mPhoneShakeAnim) {
			if (null != mAnimTask) {
				// Cancelling the old task first keeps two tasks from driving the same animation.
				mAnimTask.cancel();
				mAnimTask = null;
			}
			mAnimTask = new AnimTask(mCount, mPhoneShakeAnim);
			mTimer.schedule(mAnimTask, 0, CHANGE_TIME);
		}
	}

	public void stopAnimTask(AnimationDrawable mPhoneShakeAnim) {
		if (null != mPhoneShakeAnim) {
			if (null != mAnimTask) {
				mAnimTask.stopPhoneShakeAnim(mPhoneShakeAnim);
				mAnimTask.cancel();
			}
		}
	}

	/**
	 * 保存上次查询的信号id
	 */
	public void checkIsStopPhoneAnim(ProgramModel mProgram) {
		// An empty tag code or type is skipped, and a code that is not a number makes parseInt
		// throw NumberFormatException. The pair is saved only when it matches the id and type
		// SignalReceiver holds now.
		if (null != mProgram && !"".equals(mProgram.getProgramTagCode())
				&& !"".equals(mProgram.getProgramTagType())) {
			int kukidId = Integer.parseInt(mProgram.getProgramTagCode());
			String kukidType = mProgram.getProgramTagType();
			if (kukidId == SignalReceiver.kukidId
					&& kukidType.equals(SignalReceiver.kukidType)) {
				ShakeManager.getInstance().saveLastShakeSignalIdAndType(
						kukidId, kukidType);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_shake_phone_lay:
			// A tap on the phone layout acts like a shake and passes the same flag checks.
			setOnShakeListener();
			break;
		case R.id.main_shake_no_signal_lay:
			MainShakeJumpIntentUtil.getInstance()
					.setDisAppearShakeNothingImg(mContext);
			break;

		default:
			break;
		}
	}

}
