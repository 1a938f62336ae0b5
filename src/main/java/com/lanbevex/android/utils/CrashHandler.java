/*
 * Process-wide crash logger kept as a single eager instance. init records a context for the log
 * line and chains to the previous default handler.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.util.Log;

/**
 * Catches exceptions no thread handled: the crash is written to the system log, then handed on to
 * the handler that was in place before init, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ChuangYiPaoBu-" + CrashHandler.class.getSimpleName();

    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * Only its package name is read, for the log message. The field is null before init, and the
     * message then has an empty name.
     */
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Installs this handler for all threads. A second call keeps the first previous handler.
     */
    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName() + " of "
                + (mContext == null ? "" : mContext.getPackageName()), ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is killed and the VM exits with status 1, so
            // the app never continues after an uncaught exception.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
