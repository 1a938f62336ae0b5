/*
 * Shared registration logic for the step sensors. registerStep stores the SensorManager and calls
 * the subclass's registerStepListener, and the result becomes the isRegistered flag that
 * unregisterStep checks. The count and the pause flag are static, so every instance adds to one
 * shared total.
 */
package com.lanbevex.android.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 计步传感器基类
 * The run services create one of the subclasses, register it with registerStep and read the
 * steps from the static CURRENT_SETP. While isPause is true no step is counted.
 */
public abstract class StepSensorBase implements SensorEventListener {
    /**
     * Steps counted since the services last reset it to 0.
     */
    public static int CURRENT_SETP = 0;
    /**
     * Set by the services while a run is paused.
     */
    public static boolean isPause = false;

    protected Context context;
    protected SensorManager sensorManager;
    private boolean isRegistered = false;

    public StepSensorBase(Context context) {
        this.context = context;
    }

    /**
     * 注册计步监听
     *
     * @return false when the device has no suitable sensor, so the caller can fall back
     */
    public boolean registerStep(SensorManager sensorManager) {
        // A second registerStep first drops the earlier registration, so the listener is never
        // attached twice.
        if (isRegistered) {
            unregisterStep();
        }
        this.sensorManager = sensorManager;
        // A null manager still replaces the stored one, and the listener stays unregistered.
        if (sensorManager == null) {
            return false;
        }
        isRegistered = registerStepListener();
        return isRegistered;
    }

    /**
     * 注销计步监听
     */
    public void unregisterStep() {
        if (sensorManager != null && isRegistered) {
            sensorManager.unregisterListener(this);
        }
        // The flag is cleared even when there is no manager, so the next registerStep starts from
        // an unregistered state.
        isRegistered = false;
    }

    /**
     * Registers this listener for the subclass's sensor and tells whether that succeeded.
     */
    protected abstract boolean registerStepListener();

    /**
     * Accuracy changes do not affect counting.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
