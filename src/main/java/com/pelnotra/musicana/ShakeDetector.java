package com.pelnotra.musicana;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer readings into shakes and passes proximity readings on as they come.
 */
public class ShakeDetector implements SensorEventListener {

    /** A reading counts as a shake above this many g. */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    /** Readings this close to the last shake belong to the same shake. */
    private static final long SHAKE_SLOP_TIME_NS = 500_000_000L;
    /** After this long without a shake the count starts again at 1. */
    private static final long SHAKE_COUNT_RESET_TIME_NS = 3_000_000_000L;

    private OnShakeListener listener;
    private long shakeTimestamp;
    private int shakeCount;

    public interface OnShakeListener {
        void onShake(int count);

        void onHover(SensorEvent event);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            listener.onHover(event);
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
            float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
            float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
            if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) > SHAKE_THRESHOLD_GRAVITY) {
                long now = event.timestamp;
                if (shakeCount > 0 && now < shakeTimestamp + SHAKE_SLOP_TIME_NS) {
                    return;
                }
                if (now > shakeTimestamp + SHAKE_COUNT_RESET_TIME_NS) {
                    shakeCount = 0;
                }
                shakeTimestamp = now;
                shakeCount++;
                listener.onShake(shakeCount);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
