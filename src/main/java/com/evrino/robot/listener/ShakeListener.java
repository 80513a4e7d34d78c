/*
 * Samples the accelerometer at most once every 70 ms and compares each kept reading with the
 * previous one. It calls onShake when the change per millisecond, scaled by 10000, reaches the
 * threshold. start resets the baseline, so the first reading after it only seeds the previous
 * values.
 */
package com.evrino.robot.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度计在短时间内变化够大时回调 onShake。
 * start and stop may be called any number of times; the listener is registered at most once.
 */
public class ShakeListener implements SensorEventListener {

	/** 两次检测的最小间隔（毫秒） */
	private static final int UPDATE_INTERVAL = 70;
	/** 速度阈值，超过即为摇动 */
	private static final int SPEED_THRESHOLD = 3000;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private boolean started;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Without a sensor service or an accelerometer, sensor stays null and start does nothing.
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}

	public void start() {
		if (!started && sensor != null) {
			lastUpdateTime = 0;
			// Set from registerListener's result, so a failed registration leaves it false and
			// stop will not unregister.
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (started) {
			sensorManager.unregisterListener(this);
			started = false;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Readings arriving sooner are dropped without moving the baseline.
		if (timeInterval < UPDATE_INTERVAL) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		boolean first = lastUpdateTime == 0;
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastUpdateTime = currentUpdateTime;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (first) {
			return;
		}
		// Deltas of 12, 16 and 9 give a magnitude of about 21.93. Over 70 ms that is about 3133,
		// enough to count as a shake.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
