/*
 * Runs the outcome of one phone shake. createDialog shows a searching dialog and looks up the
 * program for the last signal seen by SignalCheckService; 1.5 s later, on ShakeManager's handler,
 * one of three results is chosen. With no program, or when ShakeManager.checkIsSignal returns
 * false, a "nothing found" image is shown and later hidden by a Timer task. A program with an
 * empty id opens UnknownTagActivity, and any other program opens InteractiveListActivity. One
 * shared instance holds the program, view and pending task between these steps.
 */
package com.calmevia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calmevia.constants.Constants;
import com.calmevia.database.DbHelper;
import com.calmevia.entity.ProgramModel;
import com.calmevia.receiver.SignalReceiver;
import com.calmevia.service.SignalCheckService;
import com.calmevia.ui.R;
import com.calmevia.ui.UnknownTagActivity;
import com.calmevia.ui.interactive.InteractiveListActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainShakeJumpIntentUtil
{
	private static final MainShakeJumpIntentUtil mInstance = new MainShakeJumpIntentUtil();
	/**
	 * Kept between shakes: initData replaces it only when a signal id is stored, so a shake
	 * without one reuses the previous program, and it is null until the first lookup.
	 */
	private ProgramModel mProgram;
	private TimerTask mTimerTask;
	private View mView;
	private static final Timer mTimer = new Timer();
	private static Dialog mSearchSignalDlg = null;
	
	public static MainShakeJumpIntentUtil getInstance()
	{
		return mInstance;
	}
	
	public void createDialog(Context mContext, View mView)
	{
		// Cancels a pending hide of the "nothing found" image so it cannot fire during the new
		// shake; the static Timer itself stays usable.
		if (mTimerTask != null) // 任务正在运行就取消
		{
			mTimerTask.cancel();
		}
		
		this.mView = mView;
		showMainSearchSignalDlg(mContext);
		initData(mContext);
		setJumpAct(mContext);
	}
	
	/** 显示正在加载弹出框 */
	private void showMainSearchSignalDlg(Context mContext)
	{
		mSearchSignalDlg = new Dialog(mContext, R.style.Transparent);

		mSearchSignalDlg.setContentView(R.layout.search_signal_dlg);

		if (mSearchSignalDlg != null)
		{
			mSearchSignalDlg.show();
		}
	}
	
	/** 初始化摇一摇搜索参数 */
	public void initData(Context mContext)
	{
		if (SignalCheckService.mLastSignalId > 0)
		{
			mProgram = DbHelper.getAProgramByTagCodeAndTagType(mContext, String.valueOf(SignalCheckService.mLastSignalId), String.valueOf(SignalCheckService.mLastSignalType));
		}
	}
	
	/** 设置跳转的页面 */
	public void setJumpAct(final Context mContext)
	{
		// The decision runs 1500 ms later on mPhoneShakeHandler's thread and uses mProgram as
		// initData left it.
		ShakeManager.getInstance().mPhoneShakeHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				ShakeManager.oneShakeIsOver = true;

				if (checkIsJump())
				{
					if (checkIsValidSignal())
					{
						setShakeIntent(mContext);
					}
					else
					{
						showInvalidTagCodeDlg(mContext);
						
						if (mSearchSignalDlg != null)
						{
							mSearchSignalDlg.dismiss();
						}
					}
				}
				else
				{
					showNoSignalDlg(mContext);
				}
			}
		}, 1500);
	}
	
	/** 检查是否有信号并且是否是同一个信号如果相同将不跳转到交互页面 */
	public boolean checkIsJump()
	{
		if (mProgram == null)
		{
			return false;
		}
		
		return ShakeManager.getInstance().checkIsSignal(SignalReceiver.kukidId, ShakeManager.lastKukidId, SignalReceiver.kukidType, ShakeManager.lastKukidType);
	}
	
	/** 检查信号是否有效 */
	public boolean checkIsValidSignal()
	{
		return !(mProgram == null || "".equals(mProgram.getProgramId()));
	}
	
	/** 跳到有效的互动页面 */
	private void setShakeIntent(Context mContext)
	{
		jumpToInteractiveAct(mContext);
		
		if (mSearchSignalDlg != null)
		{
			mSearchSignalDlg.dismiss();
		}
	}
	
	/** 显示抱歉,没有发现可互动的信号 */
	private void showNoSignalDlg(Context mContext)
	{
		// Nothing changes on screen when no dialog has been shown.
		if (mSearchSignalDlg != null)
		{
			mSearchSignalDlg.dismiss(); // 隐藏搜索信号对话框
			
			if (ShakeManager.getInstance().isTopMainActivity(mContext))
			{
				ShakeManager.getInstance().setMainPhoneShakeLayVisible(mView, View.GONE, View.VISIBLE); // 显示抱歉,没有发现可互动的信号图片
			}
			
			setDisAppearMainImgTask(mContext);
		}
	}
	
	/** 标签的标识符无效 */
	public void showInvalidTagCodeDlg(Context mContext)
	{
		ShakeManager.getInstance().saveLastShakeSignalIdAndType(SignalCheckService.mLastSignalId, SignalCheckService.mLastSignalType);
		Intent i = new Intent(mContext, UnknownTagActivity.class); // 标签的标识符无效
		mContext.startActivity(i);

		if (mSearchSignalDlg != null)
		{
			mSearchSignalDlg.dismiss();
		}
	}
	
	/** 设置摇一摇没有搜到信号图片的消逝 */
	private void setDisAppearMainImgTask(final Context context)
	{
		mTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				setDisAppearShakeNothingImg(context);
			}
		};
		
		mTimer.schedule(mTimerTask, Constants.SHAKE_DELAY_DISAPPEAR);
	}
	
	/** 摇一摇没有搜到信号图片的消逝 */
	public void setDisAppearShakeNothingImg(final Context mContext)
	{
		// The TimerTask runs on the Timer's own thread, so the view change is posted to the
		// handler instead.
		ShakeManager.getInstance().mPhoneShakeHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (ShakeManager.getInstance().isTopMainActivity(mContext))
				{
					ShakeManager.getInstance().setMainPhoneShakeLayVisible(mView, View.VISIBLE, View.GONE); // 隐藏抱歉,没有发现可互动的信号图片
				}
			}
		});
	}

	/** 跳到互动节目界面 */
	public void jumpToInteractiveAct(Context mContext)
	{
		// Shaking is turned off before the checks, so it stays off even when the method returns
		// early.
		ShakeManager.getInstance().setIsCanShake(false);

		if ("".equals(mProgram.getProgramId()) || "".equals(mProgram.getProgramTagCode()))
		{
			return;
		}
		
		// Integer.parseInt throws NumberFormatException when the tag code is not a decimal int.
		ShakeManager.getInstance().saveLastShakeSignalIdAndType(Integer.parseInt(mProgram.getProgramTagCode()), mProgram.getProgramTagType());
		Intent intent = new Intent(mContext, InteractiveListActivity.class);
		
		intent.putExtra("extra_program", mProgram);
		intent.putExtra("extra_interactive_from", 0);
		mContext.startActivity(intent);
	}
}
