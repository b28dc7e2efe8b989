package com.calmevia.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 加速度监听：检测到摇动时置 mShakeFlag，由使用者处理后清除。
 */
public class SensorListener implements SensorEventListener {
	// 触发摇动的加速度（m/s²，超过重力加速度的部分足够大）
	private static final float SHAKE_THRESHOLD = 15f;

	/** 是否检测到了摇动，所有监听共用 */
	public static boolean mShakeFlag = false;

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (Math.sqrt(x * x + y * y + z * z) >= SHAKE_THRESHOLD) {
			mShakeFlag = true;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
