/*
 * Counts steps from accelerometer events and records the heading from orientation events in public
 * static fields that other code reads. Nothing is processed while isPause is true, its initial
 * value, so callers must clear it and register this listener with a SensorManager. The three axes
 * are averaged into one value, and each time that value reverses direction the swing between the
 * latest maximum and minimum is measured. A step counts when the swing exceeds SENSITIVITY, is
 * similar to the previous swing, and comes over 500 ms after the last counted step.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class StepDetector implements SensorEventListener {
    /**
     * Static, so shared by all instances and never reset in this class.
     */
    public static int CURRENT_SETP = 0;
    public static float rotateAngle = 0;
    public static boolean isPause = true;

    //传感器灵敏度
    public static float SENSITIVITY = 3;
    /**
     * These arrays hold six slots, but only index 0 (k) is ever used.
     */
    private float[] mLastValues = new float[3 * 2];
    private float[] mScale = new float[2];
    private float[] mLastDirections = new float[3 * 2];
    /**
     * Row 0 holds the latest minimum and row 1 the latest maximum, each the value just before a
     * direction change.
     */
    private float[][] mLastExtremes = {new float[3 * 2], new float[3 * 2]};
    private float[] mLastDiff = new float[3 * 2];
    /**
     * -1 means no recent match; otherwise the extreme type of the last counted step.
     */
    private int mLastMatch = -1;
    private static long end = 0;
    private static long start = 0;
    private static final String TAG = "ChuangYiPaoBu-" + StepDetector.class.getSimpleName();

    public StepDetector(Context context) {
        int h = 480; //mYOffset用来动态确定手机移动时波的初始位置
        mYOffset = h * 0.5f;
        // With h = 480 the offset is 240, mScale[0] is about -12.2 and mScale[1] is -240 / 60 =
        // -4.
        mScale[0] = -(h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
        mScale[1] = -(h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
    }

    private float mYOffset;

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Paused events are dropped without updating the stored values, so the first event
            // after resuming is compared with old ones.
            if (isPause) return;
            Sensor sensor = event.sensor;
            synchronized (this) {
                if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
                    rotateAngle = event.values[0];
                } else if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    float vSum = 0;
                    for (int i = 0; i < 3; i++) {
                        // Example: an axis reading of 9.8 maps to 240 + 9.8 × -4 = 200.8.
                        final float v = mYOffset + event.values[i] * mScale[1];
                        vSum += v;
                    }
                    int k = 0;
                    float v = vSum / 3;

                    float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
                    if (direction == -mLastDirections[k]) {
                        //Direction changed
                        int extType = (direction > 0 ? 0 : 1); //minumum or maximum?
                        // The previous value is the turning point; a rise means it was a minimum.
                        mLastExtremes[extType][k] = mLastValues[k];
                        float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);
                        if (diff > SENSITIVITY) {
                            // Example: previous swing 9 and current swing 7 pass both tests, since
                            // 7 > 6 and 9 > 3.
                            boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
                            boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
                            // Rejects a turn of the opposite type right after a counted step, so
                            // steps are counted at one kind of extreme.
                            boolean isNotContra = (mLastMatch != 1 - extType);

                            if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                                end = System.currentTimeMillis();
                                // Turns passing within 500 ms of the last counted step are ignored
                                // and leave mLastMatch unchanged.
                                if (end - start > 500) {
                                    CURRENT_SETP++;
                                    mLastMatch = extType;
                                    start = end;
                                }
                            } else {
                                mLastMatch = -1;
                            }
                        }
                        // Saved even when below SENSITIVITY, so small swings still set the
                        // baseline for the next comparison.
                        mLastDiff[k] = diff;
                    }
                    mLastDirections[k] = direction;
                    mLastValues[k] = v;
                } else {
                    LogUtils.LogE(TAG, "暂不支持该传感器类型：" + sensor.getType());
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a bad event never reaches the sensor framework.
            LogUtils.LogE(TAG, "传感器Event出错: " + e.getMessage());
        }

    }

}
