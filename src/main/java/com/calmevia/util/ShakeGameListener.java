/*
 * Listens to the accelerometer from construction on. It removes gravity with a running average and
 * calls the registered OnGameShakeListener with the size of the remaining motion whenever that
 * size reaches 15.
 */
package com.calmevia.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeGameListener implements SensorEventListener
{
	private static final int UPDATE_INTERVAL_TIME = 50;
	private SensorManager sensorManager;
	private Sensor sensor;
	private OnGameShakeListener onGameShakeListener;
	private Context mContext;
	private static final int SPEED_THRESHOLD = 3000;
	/**
	 * Starts at 0, so the first event always passes the 50 ms check.
	 */
	private long lastUpdateTime;
	private float lastX;
	private float lastY;
	private float lastZ;

	public ShakeGameListener(Context context)
	{
		mContext = context;
		start();
	}

	/** 开始 */
	public void start()
	{
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE); // 获得传感器管理器
		
		if (sensorManager != null)
		{
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 获得加速度传感器
		}
		
		if (sensor != null)
		{
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME); // 注册监听器
		}
	}

	/** 停止检测 */
	public void stop()
	{
		sensorManager.unregisterListener(this);
	}
	
	public interface OnGameShakeListener
	{
		public void onGameShake(double speed);
	}

	public void setOnGameShakeListener(OnGameShakeListener listener)
	{
		onGameShakeListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		
		// Events arriving less than 50 ms after the last handled one are dropped.
		if (timeInterval < UPDATE_INTERVAL_TIME)
		{
			return;
		}

		lastUpdateTime = currentUpdateTime;
		float x = lastX;
		float y = lastY;
		float z = lastZ;
		// x, y and z carry the gravity estimate from event to event, so delta is the motion with
		// gravity removed; a shake needs about 15 m/s² of it.
		float alpha = 0.9f;
		// The estimate starts at zero, so early readings count most of gravity as motion: a still
		// phone reading (0, 0, 9.8) first gives z = 0.98 and a speed of 9.8 - 0.98 = 8.82, below
		// 15.
		x = alpha * x + (1 - alpha) * event.values[0];
		y = alpha * y + (1 - alpha) * event.values[1];
		z = alpha * z + (1 - alpha) * event.values[2];
		lastX = x;
		lastY = y;
		lastZ = z;
		float deltaX = event.values[0] - x;
		float deltaY = event.values[1] - y;
		float deltaZ = event.values[2] - z;
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
		
		if (speed >= 15)
		{
			// The listener is called without a null check, so setOnGameShakeListener must run
			// before the first reading at or above 15.
			onGameShakeListener.onGameShake(speed);
		}
	}
}
