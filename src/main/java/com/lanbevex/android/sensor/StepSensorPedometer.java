/*
 * Counts steps from Android's step sensors into the shared CURRENT_SETP. On the counter path, the
 * since-boot total becomes per-event increments measured against lastCounterValue.
 * registerStepListener resets that value to -1, so each registration starts from a fresh baseline.
 * On the detector path, each reported step adds one.
 */
package com.lanbevex.android.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * 计步传感器计步
 * Uses the hardware step counter, or the step detector when there is no counter. registerStep
 * returns false when the device has neither.
 */
public class StepSensorPedometer extends StepSensorBase {

    /**
     * The step counter reports the total since boot; the value of the last event, or -1 before the
     * first one.
     */
    private float lastCounterValue = -1;

    public StepSensorPedometer(Context context) {
        super(context);
    }

    @Override
    protected boolean registerStepListener() {
        lastCounterValue = -1;
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // The counter is preferred. The detector is tried only when the counter is missing or
        // refuses the listener.
        if (counter != null && sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_GAME)) {
            return true;
        }
        Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        return detector != null && sensorManager.registerListener(this, detector, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_STEP_COUNTER) {
            float total = event.values[0];
            // Only the growth since the previous event counts, so the steps taken before
            // registering and while paused are left out.
            if (lastCounterValue >= 0 && total > lastCounterValue && !isPause) {
                // For example, a previous total of 1200 and a new total of 1203 add 3. A total
                // that did not grow adds nothing and simply becomes the new baseline.
                CURRENT_SETP += (int) (total - lastCounterValue);
            }
            lastCounterValue = total;
        } else if (type == Sensor.TYPE_STEP_DETECTOR) {
            // The step detector reports the value 1.0 for each step it detects.
            if (!isPause && event.values[0] == 1.0f) {
                CURRENT_SETP++;
            }
        }
    }
}
