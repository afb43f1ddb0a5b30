/*
 * Feeds ShakeDetector hand-built sensor events and records what its listener hears. Strong
 * accelerometer readings yield shake counts, and proximity readings are passed on as the raw
 * event.
 */
package com.pelnotra.musicana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    /**
     * Holds shake counts as Integers and proximity events as the SensorEvent objects themselves,
     * in arrival order.
     */
    private final List<Object> heard = new ArrayList<>();
    private final ShakeDetector detector = new ShakeDetector();

    {
        // The instance initializer attaches the listener, so each test gets a fresh detector and
        // an empty log.
        detector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                heard.add(count);
            }

            @Override
            public void onHover(SensorEvent event) {
                heard.add(event);
            }
        });
    }

    /**
     * Sends an accelerometer event with the given x and gravity on z; timeMs becomes the
     * nanosecond timestamp that sensor events carry.
     */
    private void accelerate(float x, long timeMs) {
        detector.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0f, 9.8f}).setTimestamp(timeMs * 1_000_000L).build());
    }

    @Test
    public void shakesAreCountedWithinTheWindowAndStartAgainAfterIt() {
        accelerate(40f, 1000);
        accelerate(40f, 1100); // same shake
        accelerate(1f, 1800);  // no shake: too gentle
        accelerate(40f, 1800);
        accelerate(40f, 9000); // long after: counting restarts
        // The shakes at 1000 and 1800 ms give 1 and 2. The reading at 1100 ms reports nothing of
        // its own, and the gentle one is ignored. After the long gap to 9000 ms the count starts
        // at 1 again.
        assertEquals(Arrays.asList(1, 2, 1), heard);
    }

    @Test
    public void proximityReadingsGoToOnHover() {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)).setValues(new float[]{0f}).build();
        detector.onSensorChanged(event);
        assertSame(event, heard.get(0));
    }
}
