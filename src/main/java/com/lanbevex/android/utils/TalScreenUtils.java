package com.lanbevex.android.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanbevex.android.common.StorageConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the screen to an MP4 video through MediaProjection and MediaRecorder (sizes from
 * TalScreenParams). Steps: setScreenService with the bound recording service, startScreenRecord
 * to ask the user, setUpData with the answer to start, stopScreenRecord to finish. The video is
 * written in the app's Movies folder and, when finished, moved to the gallery (Movies/lanbevex).
 * While recording, the service is kept in the foreground with a notification, as Android 10 and
 * later require for screen capture.
 */
public class TalScreenUtils {
    private static final String TAG = "ChuangYiPaoBu-" + TalScreenUtils.class.getSimpleName();
    private static final String CHANNEL_ID = "screen_record";
    private static final int NOTIFICATION_ID = 10090;

    private static Service screenService;
    private static Context appContext;
    private static MediaProjection mediaProjection;
    private static MediaRecorder mediaRecorder;
    private static VirtualDisplay virtualDisplay;
    private static String recordFilePath;

    private static final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // The user or the system ended the capture: the video so far is kept.
            finishRecord();
        }
    };

    public static void setScreenService(Service service) {
        screenService = service;
    }

    /**
     * Asks the user to allow screen capture. The answer comes to the activity's onActivityResult
     * with requestCode and is handed to setUpData.
     */
    public static void startScreenRecord(Activity activity, int requestCode) {
        appContext = activity.getApplicationContext();
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    /**
     * Starts recording when the user allowed it. Without a folder to write to nothing starts and
     * getScreenRecordFilePath gives null.
     *
     * @throws SecurityException when the capture was refused
     */
    public static void setUpData(int resultCode, Intent data) throws IOException {
        if (resultCode != Activity.RESULT_OK) {
            throw new SecurityException("screen capture refused");
        }
        finishRecord();
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            recordFilePath = null;
            return;
        }
        recordFilePath = new File(dir, "motion_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

        try {
            startForeground();
            MediaProjectionManager manager = (MediaProjectionManager) appContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = manager.getMediaProjection(resultCode, data);
            if (mediaProjection == null) {
                throw new SecurityException("screen capture refused");
            }
            mediaProjection.registerCallback(projectionCallback, null);

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(TalScreenParams.videoWidth, TalScreenParams.videoHeight);
            mediaRecorder.setVideoFrameRate(TalScreenParams.frameRate);
            mediaRecorder.setVideoEncodingBitRate(TalScreenParams.bitRate);
            mediaRecorder.setOutputFile(recordFilePath);
            mediaRecorder.prepare();
            virtualDisplay = mediaProjection.createVirtualDisplay(TAG, TalScreenParams.videoWidth, TalScreenParams.videoHeight,
                    TalScreenParams.screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            finishRecord();
            throw e;
        }
    }

    /**
     * The video being recorded, or null when none is.
     */
    public static String getScreenRecordFilePath() {
        return recordFilePath;
    }

    /**
     * Ends the recording and moves the video to the gallery. Does nothing when none is running.
     */
    public static void stopScreenRecord(Context context) {
        finishRecord();
    }

    /**
     * For a screen that is left: a recording still running ends as in stopScreenRecord.
     */
    public static void clear() {
        finishRecord();
    }

    private static void finishRecord() {
        if (mediaRecorder == null && mediaProjection == null && recordFilePath == null) {
            return;
        }
        boolean recorded = false;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                recorded = true;
            } catch (RuntimeException e) {
                // stop() throws when no frame was recorded or start() was never reached.
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            MediaProjection projection = mediaProjection;
            mediaProjection = null;
            projection.unregisterCallback(projectionCallback);
            projection.stop();
        }
        if (screenService != null) {
            // Only started for the recording: ends once the activity unbinds.
            screenService.stopForeground(true);
            screenService.stopSelf();
        }
        if (recordFilePath != null) {
            File file = new File(recordFilePath);
            recordFilePath = null;
            // The recording is deleted only once it is copied to the gallery (or nothing was
            // recorded); a failed copy leaves it in the app's Movies folder.
            try {
                if (recorded) {
                    saveToGallery(file);
                }
                file.delete();
            } catch (IOException e) {
                LogUtils.LogE(TAG, "saveToGallery", e);
            }
        }
    }

    private static void startForeground() {
        if (screenService == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) screenService.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "录屏", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(screenService, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(screenService);
        }
        Notification notification = builder.setSmallIcon(screenService.getApplicationInfo().icon)
                .setContentTitle("正在录制轨迹动画")
                .setOngoing(true)
                .build();
        // Started as well as bound, so the service may stay in the foreground on every version.
        screenService.startService(new Intent(screenService, screenService.getClass()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            screenService.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            screenService.startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Copies the video to Movies/lanbevex: through MediaStore from Android 10 on, else as a file
     * that the media scanner is told about.
     */
    private static void saveToGallery(File file) throws IOException {
        OutputStream out;
        File target = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + StorageConst.LanbeVex);
            Uri uri = appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("MediaStore refused " + file.getName());
            }
            out = appContext.getContentResolver().openOutputStream(uri);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), StorageConst.LanbeVex);
            dir.mkdirs();
            target = new File(dir, file.getName());
            out = new FileOutputStream(target);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        if (target != null) {
            MediaScannerConnection.scanFile(appContext, new String[]{target.getAbsolutePath()}, null, null);
        }
    }
}
