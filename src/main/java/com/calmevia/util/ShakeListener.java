/*
 * Listens to the accelerometer from construction onward and turns the change between two accepted
 * readings into a speed. When that speed reaches the threshold, it calls the registered
 * OnShakeListener, at most once per accepted reading.
 */
package com.calmevia.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：加速度在两次采样间变化得足够快时回调 OnShakeListener.onShake()。
 */
public class ShakeListener implements SensorEventListener {
	// 两次采样的最小间隔（毫秒）
	private static final int UPDATE_INTERVAL_TIME = 70;
	// 触发摇一摇的速度阈值
	private static final int SPEED_THRESHOLD = 3000;
	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private Context mContext;
	/**
	 * Starts at 0, so the first reading sees an interval of the whole epoch time and a near-zero
	 * speed; that reading only seeds lastX, lastY and lastZ.
	 */
	private long lastUpdateTime;
	private float lastX;
	private float lastY;
	private float lastZ;

	public ShakeListener(Context context) {
		mContext = context;
		// 创建即开始监听
		start();
	}

	/** 开始 */
	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// With no accelerometer nothing is registered, so onShake is never called.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public interface OnShakeListener {
		public void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Readings closer together than 70 ms are dropped, not accumulated; only accepted readings
		// update the last values.
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// Change magnitude per millisecond, scaled by 10000. A 25 m/s² change over 80 ms gives
		// 25/80*10000 = 3125, which is enough; at 70 ms the change must reach 21.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ timeInterval * 10000;
		// With no listener set, shakes are still computed but ignored.
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}
}
