/*
 * Bound-service shell for screen recording. It hands itself out through a local Binder and clears
 * the shared TalScreenUtils state in onDestroy.
 */
package com.lanbevex.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanbevex.android.utils.TalScreenUtils;

/**
 * Host of a screen recording. RecordMotionActivity binds it and hands it, through
 * RecordBinder.getRecordService, to TalScreenUtils, which records with MediaProjection and
 * MediaRecorder and keeps this service started and in the foreground (type mediaProjection)
 * while a recording runs. When its client unbinds the service stops itself, and a recording still
 * running then is finished and saved.
 */
public class TalScreenRecordService extends Service {
    /**
     * There is one binder per service, and every client gets this same object from onBind.
     */
    private final RecordBinder binder = new RecordBinder();

    public class RecordBinder extends Binder {
        /**
         * This hands out the service object directly, so it only works for clients in the same
         * process.
         */
        public TalScreenRecordService getRecordService() {
            return TalScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A capture permission does not survive the process, so a killed service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called for later clients.
        stopSelf();
        return false;
    }

    @Override
    public void onDestroy() {
        // The shared TalScreenUtils state is cleared whenever the service is destroyed, whether
        // through stopSelf in onUnbind or by the system.
        TalScreenUtils.clear();
        super.onDestroy();
    }
}
