/*
 * Keeps an accelerometer step detector running for as long as the service lives. onCreate
 * registers a StepDetector at the fastest sensor rate and clears its pause flag. It also acquires
 * a non-reference-counted wake lock that wakes the screen and keeps it at least dim. onDestroy
 * unregisters the listener and releases the lock. The static FLAG tells other code whether the
 * service is alive, and restartList records the time of each start command.
 */
package com.lanbevex.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StepDetector;

import java.util.ArrayList;

public class StepCounterService extends Service {
    // 声明用户信息实体类
    private UserBean userBean = null;
    private static final String TAG = StepCounterService.class.getSimpleName();
    /**
     * True from onCreate until onDestroy.
     */
    public static Boolean FLAG = false;
    /**
     * Gains one timestamp per onStartCommand; nothing in this class removes entries.
     */
    public static ArrayList<String> restartList = new ArrayList<>();
    private StepDetector detector;
    private SensorManager mSensorManager;
    private PowerManager mPowerManager;
    // 设置电源管理
    private PowerManager.WakeLock mWakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Relies on onCreate having set mPowerManager.
     */
    public boolean isScreenOn() {
        return mPowerManager.isScreenOn();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.LogD(TAG, "onCreate");
        FLAG = true;
        detector = new StepDetector(this);
        // Cleared so that counting resumes after any earlier pause.
        StepDetector.isPause = false;
        // 获得传感器的类型，这里获得的类型是加速度传感器
        // 此方法用来注册，只有注册过才会生效，参数：SensorEventListener的实例，Sensor的实例，更新速率
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //SensorEventListener接口的实例,Sensor的实例
        mSensorManager.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_FASTEST);

        // 获取电源管理器对象
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
        mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "chuangyipaobu:S");
        // 关闭引用计数
        mWakeLock.setReferenceCounted(false);
        // 申请wakeLock
        mWakeLock.acquire();

    }

    @Override
    public void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        FLAG = false;
        if (detector != null)
            mSensorManager.unregisterListener(detector);
        if (mWakeLock != null)
            mWakeLock.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The timestamp is recorded before the null check, so starts with a null intent are
        // counted too.
        restartList.add(DateUtils.getNow());
        LogUtils.LogD(TAG, "onStartCommand");
        if (intent == null) {
            LogUtils.LogE(TAG, "intent == null");
            return START_NOT_STICKY;
        }
        return START_REDELIVER_INTENT;//当服务不是正常关闭，执行onStartCommand()并重新传递上一次调用的intent信息
    }
}
