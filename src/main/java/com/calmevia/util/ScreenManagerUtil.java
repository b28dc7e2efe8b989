/*
 * Wakes the screen and disables the keyguard through static state, and restoreKeyGuard undoes
 * both.
 */
package com.calmevia.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class ScreenManagerUtil
{
	private static PowerManager pm;
	/**
	 * Each disableKeyGuard call replaces these references, so restoreKeyGuard undoes only the
	 * latest wake lock and keyguard lock.
	 */
	private static PowerManager.WakeLock mWakeLock;
	private static KeyguardManager.KeyguardLock mKeyGuardLock;
	private static final String SCREEN_BRIGHT_TAG = "bright";
	private static final String SCREEN_UNLOCK_TAG = "unlock";
	
	@SuppressWarnings("deprecation")
	public static void disableKeyGuard(Context mContext)
	{
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);// 取得power manager对象
		lightUpScreen(pm);// 第一时间亮屏
		unLockScreen(pm, mContext); // 解锁屏幕
	}
	
	/** 亮屏 */
	@SuppressWarnings("deprecation")
	private static void lightUpScreen(PowerManager pm)
	{
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken; acquire has no timeout,
		// so the lock stays held until restoreKeyGuard.
		mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, SCREEN_BRIGHT_TAG); // 取得唤醒锁
		mWakeLock.acquire();/* 点亮屏幕 */
	}

	/** 解锁屏幕 */
	private static void unLockScreen(PowerManager pm, Context mContext)
	{
		mKeyGuardLock = ((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(SCREEN_UNLOCK_TAG);
		mKeyGuardLock.disableKeyguard();// 得到键盘锁管理器,并关闭系统默认键盘锁
	}

	/** 恢复锁屏和灯光 */
	public static void restoreKeyGuard()
	{
		try
		{
			if (mKeyGuardLock != null)
			{
				mKeyGuardLock.reenableKeyguard();
			}

			// The isHeld check means a second restoreKeyGuard call does not release an unheld
			// lock; any other exception is printed.
			if (mWakeLock != null && mWakeLock.isHeld())
			{
				mWakeLock.release();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
