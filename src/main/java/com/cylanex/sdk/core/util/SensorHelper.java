/*
 * Listens to the accelerometer from construction until onDestroy and turns strong movement into
 * shake callbacks. The constructor registers this object with the sensor service when the device
 * has an accelerometer, so the owner must call onDestroy to stop delivery. onSensorChanged applies
 * the threshold and the interval, using lastShakeTime as its only state.
 */
package com.cylanex.sdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇：加速度超过重力的 2.5 倍即为一次摇动，两次报告至少间隔1秒
 */
public class SensorHelper implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long SHAKE_INTERVAL = 1000;

    private final SensorManager sensorManager;
    private OnSensorEventListener onSensorEventListener;
    /**
     * Starting one interval in the past lets the first shake count at once, because elapsed
     * realtime is never negative.
     */
    private long lastShakeTime = -SHAKE_INTERVAL;

    public SensorHelper(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public SensorHelper setOnSensorEventListener(OnSensorEventListener listener) {
        this.onSensorEventListener = listener;
        return this;
    }

    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude in units of gravity: a reading of (20, 15, 10) m/s² gives 26.9 / 9.81 ≈ 2.75,
        // above the threshold, while a device at rest reads about 1.
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        if (gForce > SHAKE_THRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL) {
            lastShakeTime = now;
            if (onSensorEventListener != null) {
                onSensorEventListener.onSensorEvent();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnSensorEventListener {
        void onSensorEvent();
    }
}
