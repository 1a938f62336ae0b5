/*
 * Keeps a foreground service alive by looping a bundled audio resource, controlled by the integer
 * "type" extra. Type 1 starts playback, type 3 stops playback and the service, and type 2 or any
 * other value does nothing. Every start command first posts a foreground notification, then acts
 * on the type. onDestroy releases the player and, unless a stop command set stopMusic, starts the
 * service again with type 1, so only an explicit stop command ends the cycle.
 */
package com.lanbevex.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lanbevex.android.R;
import com.lanbevex.android.common.RunnerConstants;
import com.lanbevex.android.utils.LogUtils;

/**
 * 播放音乐，保活应用
 *
 */
public class PlayingMusicServices extends Service {
    private static final String TAG = "ChuangYiPaoBu-" + PlayingMusicServices.class.getSimpleName();
    /**
     * Set only by a STOP_MUSIC command; while it is false, onDestroy restarts the service.
     */
    private boolean stopMusic = false;
    private static final int PLAT_MUSIC = 1;
    private static final int PAUSE_MUSIC = 2;
    private static final int STOP_MUSIC = 3;
    private MediaPlayer mediaPlayer;

    /**
     * Starts playback on a new thread; calls made while mediaPlayer is null, such as after
     * onDestroy released it, do nothing.
     */
    private void startPlayMusic() {
        if (mediaPlayer != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.LogD(TAG, "Start 启动后台播放音乐");
                    mediaPlayer.start();
                }
            }).start();
        }
    }

    /**
     * After stopping playback the worker thread calls stopService; onDestroy then sees stopMusic
     * as true and does not restart.
     */
    private void stopPlayMusic() {
        if (mediaPlayer != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.LogD(TAG, "Close 关闭后台播放音乐");
                    mediaPlayer.stop();
                    stopService();
                }
            }).start();
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.LogD(TAG, "---->onCreate, Start Service");
        // MediaPlayer.create loads and prepares the player, so start can be called later without a
        // prepare step.
        mediaPlayer = MediaPlayer.create(PlayingMusicServices.this, R.raw.no_notice);
        mediaPlayer.setLooping(true);//循环播放

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.LogD(TAG, "onDestroy, Stop Service");
        if (mediaPlayer != null) {
            // Release frees the player's resources, and setting the field to null makes the start
            // and stop helpers skip it afterwards.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (!stopMusic) {
            // The restart carries type 1, so the new instance resumes playback on its first start
            // command.
            Intent intent = new Intent(this, PlayingMusicServices.class);
            intent.putExtra("type", PLAT_MUSIC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.LogD(TAG, "onStartCommand: bindService");
        if (intent == null) {
            LogUtils.LogE(TAG, "intent == null");
            return START_NOT_STICKY;
        }
        // Tapping the notification delivers the same start intent again, including its type.
        PendingIntent pintent = PendingIntent.getService(PlayingMusicServices.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.lanbevex.android", "Channel PlayingMusicServices", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);//是否开启指示灯
            channel.setLightColor(Color.RED); //指示灯颜色
            channel.setShowBadge(true); //是否在桌面图标上显示角标
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            // The channel is set on the builder only from Android O, where channels exist.
            builder.setChannelId("com.lanbevex.android");
        }
        builder.setContentIntent(pintent);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setTicker("前台服务");
        builder.setContentTitle(RunnerConstants.APP_NAME + "定位服务");
        builder.setContentText("正在运行！");
        Notification notification = builder.build();
        int Partner_Int = 1;
        startForeground(Partner_Int, notification);
        // A missing extra reads as -1 and falls through to the default case.
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case PLAT_MUSIC:
                startPlayMusic();
                break;
            // A pause command is accepted but changes nothing; playback keeps looping.
            case PAUSE_MUSIC:
                break;
            case STOP_MUSIC:
                stopMusic = true;
                stopPlayMusic();
                break;
            default:
                break;
        }
        return START_REDELIVER_INTENT;//当服务不是正常关闭，执行onStartCommand()并重新传递上一次调用的intent信息

    }

    public PlayingMusicServices() {
    }


    /**
     * stopForeground(true) also removes the notification before stopSelf ends the service.
     */
    public void stopService() {
        LogUtils.LogD(TAG, "stopService");
        stopForeground(true);
        stopSelf();
    }
}
