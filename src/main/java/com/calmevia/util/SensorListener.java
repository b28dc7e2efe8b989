package com.calmevia.util;

/**
 * 摇动标记，由使用者处理后清除。
 */
public class SensorListener {

	/** 是否检测到了摇动，所有监听共用 */
	public static boolean mShakeFlag = false;
}
