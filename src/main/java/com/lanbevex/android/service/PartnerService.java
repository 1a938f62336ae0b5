/*
 * Runs as a foreground companion that binds to one of three running services and restarts it if
 * the binding drops unexpectedly. onStartCommand picks the target service. It uses the
 * "ServiceType" extra or, if that is empty, the saved run data. It keeps the choice and any trace
 * ID in fields, binds with BIND_IMPORTANT and posts a persistent notification. The shared
 * MyServiceConnection reads those same fields in onServiceDisconnected to rebuild the intent,
 * restart the service and bind again. onDestroy unbinds the connection, and onBind returns an
 * IDoubleCheckService binder.
 */
package com.lanbevex.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.lanbevex.android.IDoubleCheckService;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StringUtils;

/**
 * 伴随进程
 *
 */
public class PartnerService extends Service {
    private static final String TAG = "ChuangYiPaoBu-" + PartnerService.class.getSimpleName();
    /**
     * Set by onStartCommand and read again in onServiceDisconnected to choose which service to
     * restart; stays null until a start command resolves a type.
     */
    private String serviceType = null;
    /**
     * Trace IDs kept from the start intent so that a restart after disconnection forwards the same
     * one; in both places collectionID is preferred over customTraceID.
     */
    private String collectionID = "";
    private String customTraceID = "";
    /**
     * One connection instance is shared by every bindService call here and by unbindService in
     * onDestroy, so rebinds after a restart reuse it.
     */
    private MyServiceConnection myServiceConnection;
    private PendingIntent pintent;
    private MyBinder myBinder;
    private Vibrator vibrator;


    @Override
    public void onCreate() {
        super.onCreate();
        // The binder is created once per service instance and the same object is returned to every
        // client in onBind.
        if(myBinder ==null) myBinder = new MyBinder();
        myServiceConnection = new MyServiceConnection();
        // Used to vibrate when the bound service dies unexpectedly.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy: unbindService");
        try {
            // unbindService throws IllegalArgumentException when this connection was never bound,
            // for example when onStartCommand returned early on a null intent or an empty service
            // type; catching it lets super.onDestroy still run.
            unbindService(myServiceConnection);
        } catch (IllegalArgumentException e) {
            LogUtils.LogD(TAG, "onDestroy: connection was not bound");
        }
        super.onDestroy();
    }

    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.LogD(TAG,"MyServiceConnection: Remote Service has started");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The application-wide stop flag separates a deliberate stop from the bound service
            // being killed; only the second case leads to a restart.
            if(RunnerApplication.getIsStopService()){
                LogUtils.LogD(TAG,"MyServiceConnection: Service stop normally");
            }else {
                LogUtils.LogD(TAG,"MyServiceConnection: Local service has been killed");
                // The pattern waits 200 ms, vibrates 300 ms, pauses 200 ms and vibrates 300 ms;
                // repeat index -1 plays it once.
                long[] pattern = { 200, 300, 200, 300 };
                vibrator.vibrate(pattern, -1);

                // Rebuilds the target intent from the fields saved in onStartCommand; for the
                // trace service collectionID wins when both IDs are set.
                Intent runnerService = null;
                if (serviceType.equals("RunnerService")) {
                    LogUtils.LogD(TAG,"MyServiceConnection: RunnerService");
                    runnerService = new Intent(PartnerService.this, RunnerService.class);
                } else if (serviceType.equals("RunnerPlaygroundService")) {
                    LogUtils.LogD(TAG,"MyServiceConnection: RunnerPlaygroundService");
                    runnerService = new Intent(PartnerService.this, RunnerPlaygroundService.class);
                } else if (serviceType.equals("RunnerSystemTraceService")) {
                    LogUtils.LogD(TAG,"MyServiceConnection: RunnerSystemTraceService");
                    runnerService = new Intent(PartnerService.this, RunnerSystemTraceService.class);
                    if (!StringUtils.isEmpty(collectionID)) {
                        runnerService.putExtra("collectionID", collectionID);
                    } else if(!StringUtils.isEmpty(customTraceID)){
                        runnerService.putExtra("customTraceID", customTraceID);
                    }
                }
                // From Android O (API 26) a service started from the background must go through
                // startForegroundService, and the started service must then call startForeground.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(runnerService);
                } else {
                    startService(runnerService);
                }
                LogUtils.LogD(TAG,"MyServiceConnection: RunnerSystemTraceService - startService");
                // Binding again with the same connection lets a later disconnection be detected
                // and handled the same way.
                bindService(runnerService, myServiceConnection, Context.BIND_IMPORTANT);

            }
        }
    }


    /**
     * Binder returned from onBind; its only method returns a fixed name string.
     */
    class MyBinder extends IDoubleCheckService.Stub {
        @Override
        public String getProName() throws RemoteException {
            return "创意跑步守护进程服务";
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.LogD(TAG,"onStartCommand Started");
        if (intent == null) {
            LogUtils.LogE(TAG, "intent == null");
            return START_NOT_STICKY;
        }
        //获取服务类型
        if(StringUtils.isEmpty(intent.getStringExtra("ServiceType"))){
            String[] mStrings = LocalRunningFile.getRunDataInfo(getApplicationContext());
            if(mStrings !=null && mStrings.length ==5){
                if (mStrings[3].equals("IsNavigate")) {
                    serviceType = "RunnerSystemTraceService";
                } else if(mStrings[3].equals("IsPlayground")) {
                    serviceType = "RunnerPlaygroundService";
                } else {
                    serviceType = "RunnerService";
                }
            }
        }else{
            serviceType = intent.getStringExtra("ServiceType");
        }
        // With no type resolved nothing is bound and no foreground notification is posted.
        if (StringUtils.isEmpty(serviceType)) {
            LogUtils.LogD(TAG, "onStartCommand: serviceType is null");
            return START_NOT_STICKY;
        }

        Intent runingService = null;
        if (serviceType.equals("RunnerService")) {
            //普通模式启动伴随服务-----绑定普通模式前台服务
            runingService = new Intent(PartnerService.this, RunnerService.class);
        } else if (serviceType.equals("RunnerPlaygroundService")) {
            //操场模式启动伴随服务-----绑定操场模式前台服务
            runingService = new Intent(PartnerService.this, RunnerPlaygroundService.class);
        } else if (serviceType.equals("RunnerSystemTraceService")){
            //开启服务，尝试绑定服务
            runingService = new Intent(PartnerService.this, RunnerSystemTraceService.class);
            // Only one ID is forwarded, with collectionID checked first; if the intent carries
            // neither, the fields keep whatever an earlier start stored.
            if (intent.hasExtra("collectionID")) {
                collectionID = intent.getStringExtra("collectionID");
                runingService.putExtra("collectionID", collectionID);
            } else if (intent.hasExtra("customTraceID")) {
                customTraceID = intent.getStringExtra("customTraceID");
                runingService.putExtra("customTraceID", customTraceID);
            }
        }

        LogUtils.LogD(TAG, "onStartCommand: bindService");
        // BIND_IMPORTANT asks the system to treat the bound service as being as important as this
        // client.
        bindService(runingService, myServiceConnection, Context.BIND_IMPORTANT);

        // Tapping the notification delivers this same start intent to PartnerService again, extras
        // included; FLAG_IMMUTABLE keeps the sender from changing it.
        pintent = PendingIntent.getService(PartnerService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Notification mNotification = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.LogD(TAG, "onStartCommand1: notification");

            // Notification channels are required from Android O; the channel ID here must match
            // the one given to the builder below.
            NotificationChannel channel = new NotificationChannel("com.lanbevex.android", "Channel PartnerService", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);//是否开启指示灯
            channel.setLightColor(Color.RED); //指示灯颜色
            channel.setShowBadge(true); //是否在桌面图标上显示角标
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);
            mNotification = new Notification.Builder(PartnerService.this, "com.lanbevex.android")
                    .setSmallIcon(R.drawable.logo)
                    .setTicker("创意跑步服务启动中")
                    .setContentTitle("创意跑步服务")
                    .setContentText("正在运行！")
                    .setContentIntent(pintent).build();//点击应用跳转到哪里
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mNotification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setTicker("创意跑步服务启动中")
                    .setContentTitle("创意跑步服务")
                    .setContentText("正在运行！")
                    .setContentIntent(pintent).build();//点击应用跳转到哪里
        } else{
            mNotification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setTicker("创意跑步服务启动中")
                    .setContentTitle("创意跑步服务")
                    .setContentText("正在运行！")
                    .setContentIntent(pintent).build();//点击应用跳转到哪里
        }

        // startForeground needs a non-zero notification ID.
        int mPartnerThreadId = 1;
        startForeground(mPartnerThreadId, mNotification);//前台伴随进程始终显示
        return START_REDELIVER_INTENT;//当服务不是正常关闭，执行onStartCommand()并重新传递上一次调用的intent信息
    }

}
