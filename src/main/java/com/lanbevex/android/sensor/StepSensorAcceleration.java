/*
 * Counts steps from the accelerometer. Each event goes to a StepDetector, and only the change in
 * that detector's own static counter is copied into the shared CURRENT_SETP. Registering and
 * unregistering also switch the detector's static pause flag, so the detector only works while
 * this listener is registered.
 */
package com.lanbevex.android.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.lanbevex.android.utils.StepDetector;

/**
 * 加速度传感器计步
 * The swings are counted by utils.StepDetector; the steps it adds are added to CURRENT_SETP.
 */
public class StepSensorAcceleration extends StepSensorBase {

    private StepDetector stepDetector;

    public StepSensorAcceleration(Context context) {
        super(context);
        stepDetector = new StepDetector(context);
    }

    @Override
    protected boolean registerStepListener() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null || !sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)) {
            return false;
        }
        // StepDetector ignores every event while its own pause flag is set.
        StepDetector.isPause = false;
        return true;
    }

    @Override
    public void unregisterStep() {
        super.unregisterStep();
        StepDetector.isPause = true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (isPause) {
            return;
        }
        // StepDetector.CURRENT_SETP is never reset here, so the difference around one event is
        // what gets added. For example, 41 before and 42 after adds 1. Events that arrive while
        // isPause is set are dropped before the detector sees them.
        int before = StepDetector.CURRENT_SETP;
        stepDetector.onSensorChanged(event);
        CURRENT_SETP += StepDetector.CURRENT_SETP - before;
    }
}
