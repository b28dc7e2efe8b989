/*
 * Shows a searching dialog and, 1.5 seconds after each resume, uses MainShakeJumpIntentUtil's data
 * to choose the next step. A valid signal jumps to the interactive screen, an invalid one shows a
 * dialog, and no signal swaps in a no-signal layout that closes itself after a delay. onResume
 * arms this check on ShakeManager's shared handler and onPause removes it, so the check runs only
 * while this screen is in front.
 */
package com.calmevia.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.calmevia.constants.Constants;
import com.calmevia.util.MainShakeJumpIntentUtil;
import com.calmevia.util.ShakeManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class SearchSignalDlgActivity extends Activity {
	
    public Context mContext;
    private TimerTask mTimerTask;
    private Runnable mJumpRunnable;
    /**
     * Static, so one Timer thread is shared by every instance of this screen.
     */
    private static final Timer mTimer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_signal_dlg);
		mContext = this;
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Drops a close-after-delay task left over from an earlier no-signal display before the
		// check is armed again.
		if(null != mTimerTask){
			mTimerTask.cancel();
		}
		// Loads the jump data first, because the runnable posted next reads it through checkIsJump
		// and checkIsValidSignal.
		MainShakeJumpIntentUtil.getInstance().initData(mContext);
		setJumpAct(mContext);
	}

	public void setJumpAct(final Context mContext) {
		mJumpRunnable = new Runnable() {

			@Override
			public void run() {
				// Set before any branch, so the shake cycle counts as over whichever outcome
				// follows.
				ShakeManager.oneShakeIsOver = true;
				if (MainShakeJumpIntentUtil.getInstance().checkIsJump()) {
					if (MainShakeJumpIntentUtil.getInstance().checkIsValidSignal()) {	
						setShakeIntent(mContext);
					} else {
						MainShakeJumpIntentUtil.getInstance().showInvalidTagCodeDlg(mContext);
						SearchSignalDlgActivity.this.finish();
					}
				} else {	
					try {
						showNoSignalActivity(mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// onPause removes the runnable by this same reference, so each resume posts a fresh one in
		// its place.
		ShakeManager.getInstance().mPhoneShakeHandler.postDelayed(mJumpRunnable, 1500);
	}

	private void setShakeIntent(final Context mContext) {		
		MainShakeJumpIntentUtil.getInstance().jumpToInteractiveAct(mContext);
		SearchSignalDlgActivity.this.finish();
	}

	private void showNoSignalActivity(Context mContext) {
		// Nothing changes while the main activity is on top; otherwise shaking is re-enabled and
		// the screen stays up only until the disappear task fires.
		if(!ShakeManager.getInstance().isTopMainActivity(mContext)){
			ShakeManager.getInstance().setIsCanShake(true);
			setContentView(R.layout.search_no_signal_dlg);
			setDisAppearImgTask();
		}
	}
    
	private void setDisAppearImgTask() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				SearchSignalDlgActivity.this.finish();
			}
		};
		mTimer.schedule(mTimerTask, Constants.SHAKE_DELAY_DISAPPEAR);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 离开时取消尚未执行的跳转（onResume 会重新设置），并结束本次摇一摇，以便再次摇
		ShakeManager.getInstance().mPhoneShakeHandler.removeCallbacks(mJumpRunnable);
		ShakeManager.oneShakeIsOver = true;
	}
}
