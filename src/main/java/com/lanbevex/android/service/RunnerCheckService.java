/*
 * Watches a run every 5 seconds for a stall, where the step count rises while neither the tracked
 * distance nor the position changes. On a stall it broadcasts a full-screen lock request to the
 * map screen chosen by the "mapStatus" extra. A Timer task calls check until the tick limit, a
 * detected stall, a stop command or the screen turning on. Every one of these ends in stopTimer,
 * which also stops the service. A receiver feeds in distance updates from the map screens and
 * pause, restart and stop commands from the running services.
 */
package com.lanbevex.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.RunningInfo;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StepDetector;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 异常检测服务类，将每隔5秒，检测定位返回值
 */
public class RunnerCheckService extends Service {
    private static final String TAG = "ChuangYiPaoBu-" + RunnerCheckService.class.getSimpleName();
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private AMapLocation aMapLocation;
    /**
     * Latest distance from "service_method_update_location" broadcasts; the receiver writes it and
     * check's worker threads read it.
     */
    private double overallLength = 0;
    private boolean isPause = false;

    public RunnerCheckService() {
    }

    /**
     * Counts timer ticks toward the limit; the pre fields below hold the snapshot from the
     * previous check for comparison.
     */
    private int times = 0;
    private double preOverallLength = 0.0;
    private double preStep = 0.0;
    private double preLng = 0.0;
    private double preLat = 0.0;

    /**
     * Each call runs on its own thread and reads the shared location from RunningInfo.
     */
    private void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                aMapLocation = RunningInfo.aMapLocation;

                if (aMapLocation == null) return;
                // A previous distance of 0 counts as no baseline, so the call only records a
                // snapshot; while the distance is still 0, every call just refreshes it and no
                // stall can be reported.
                if (preOverallLength == 0) {
                    preOverallLength = overallLength;
                    preStep = StepDetector.CURRENT_SETP;
                    preLng = aMapLocation.getLongitude();
                    preLat = aMapLocation.getLatitude();
                    return;
                }
                aMapLocation.getAccuracy();// 获取精度信息
                //获取当前位置经纬度
                double lng = aMapLocation.getLongitude();
                double lat = aMapLocation.getLatitude();
                aMapLocation.getSpeed();// 速度

                // A stall needs an unchanged distance and at least 10 more steps than the
                // snapshot. For example, with preStep 100, 109 steps returns without updating the
                // snapshot, while 110 goes on to the checks.
                if (preOverallLength == overallLength) {
                    if (preStep + 10 > StepDetector.CURRENT_SETP) return;

                    // mapStatus picks which screen's action carries the lock request; any other
                    // value falls back to the run screen's action.
                    String status_str = aMapLocation.getErrorInfo();
                    Intent myIntent = new Intent();
                    if (mapStatus.equals("IsRun")) {
                        myIntent.setAction("com.lanbevex.android.activity.map.RunActivity");
                    } else if (mapStatus.equals("IsNavigate")) {
                        myIntent.setAction("com.lanbevex.android.activity.map.SystemTraceActivity");
                    } else if (mapStatus.equals("IsPlayground")) {
                        myIntent.setAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
                    } else {
                        myIntent.setAction("com.lanbevex.android.activity.map.RunActivity");
                    }
                    myIntent.putExtra("method", "service_method_locked_full_screen");

                    // An error info other than "success" counts as a stall outright; otherwise it
                    // is a stall only when longitude and latitude both exactly equal the snapshot.
                    if (!status_str.equals("success")) {
                        sendBroadcast(myIntent);
                        stopTimer();
                        return;

                    } else {
                        if (lng == preLng && lat == preLat) {
                            sendBroadcast(myIntent);
                            stopTimer();
                            return;
                        }
                    }
                }
                // The snapshot is updated only when no stall was reported, including when the
                // distance changed.
                preLat = lat;
                preLng = lng;
                preOverallLength = overallLength;
                preStep = StepDetector.CURRENT_SETP;
            }
        }).start();
    }

    /**
     * Timer and task are created lazily; schedule runs the task immediately and then every 5000
     * ms.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            isPause = false;
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks during a pause are skipped and do not count toward the limit.
                    if (isPause) return;
                    // Because of the post-increment, ticks with times 0 to 24 pass, and the 26th
                    // counted tick (times 25) clears the application's god-mode flag and stops the
                    // timer. check still runs once on that tick.
                    if (times++ > 24) {
                        RunnerApplication.isGodMode = false;
                        stopTimer();
                    }
                    check();
                }
            };
        }
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 0, 5000);


    }

    /**
     * Cancels both timer and task and clears the pause, then stops the service, so every stop also
     * ends it; when onDestroy calls this again, the fields are already null.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        isPause = false;

        stopSelf();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);//监听亮屏广播
        intentFilter.addAction("runner_service_action");
        intentFilter.addAction("com.lanbevex.android.activity.map.RunActivity");
        intentFilter.addAction("runner_playground_service_action");
        intentFilter.addAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
        intentFilter.addAction("runner_trace_service_action");
        intentFilter.addAction("com.lanbevex.android.activity.map.SystemTraceActivity");
        // RECEIVER_NOT_EXPORTED limits delivery to this app's broadcasts. The map-screen actions
        // registered here are the same ones check sends its lock request on, so those requests
        // also arrive here and are ignored because their method differs.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The timer starts on creation, before onStartCommand has set mapStatus.
        startTimer();
    }

    @Override
    public void onDestroy() {
        stopTimer();

        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private String action = "";
    private String method = "";
    private String mapStatus = "";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Turning the screen on ends the check and the service.
                stopTimer();
            } else if ("runner_service_action".equals(action) || "runner_playground_service_action".equals(action) || "runner_trace_service_action".equals(action)) {
                method = intent.getStringExtra("method");
                if (method.equals("service_method_count_timer_pause")) {
                    isPause = true;

                } else if (method.equals("service_method_count_timer_restart")) {
                    // A restart only takes effect when the check is currently paused.
                    if (!isPause) return;
                    isPause = false;

                } else if (method.equals("service_method_count_timer_stop")) {
                    stopTimer();

                }
            } else if ("com.lanbevex.android.activity.map.RunActivity".equals(action) || "com.lanbevex.android.activity.map.PlaygroundRunActivity".equals(action) || "com.lanbevex.android.activity.map.SystemTraceActivity".equals(action)) {
                method = intent.getStringExtra("method");
                if (method.equals("service_method_update_location")) {
                    // A missing distance extra sets the distance back to 0, which makes check
                    // treat the next tick as having no baseline.
                    overallLength = intent.getDoubleExtra("overallLength", 0);

                }
            }
        }
    };

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.LogD(TAG, "onStartCommand: bindService");
        if (intent == null) {
            LogUtils.LogE(TAG, "intent == null");
            return START_NOT_STICKY;
        }
        // Read from each start intent; START_REDELIVER_INTENT brings the same value back if the
        // service is restarted.
        mapStatus = intent.getStringExtra("mapStatus");
        return START_REDELIVER_INTENT;//当服务不是正常关闭，执行onStartCommand()并重新传递上一次调用的intent信息

    }

}
