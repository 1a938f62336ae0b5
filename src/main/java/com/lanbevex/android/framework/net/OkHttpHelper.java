/*
 * A single shared instance runs at most one reachability check at a time. checkOnline guards with
 * the checking flag and starts a named thread, and that thread writes the result of isOnline into
 * RunnerApplication.isWifiConnected.
 */
package com.lanbevex.android.framework.net;

import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功能描述：检测当前网络是否真的能连上服务器
 *
 * Used while Wi-Fi is marked offline: checkOnline opens a connection to the server on a worker
 * thread and stores the outcome in RunnerApplication.isWifiConnected.
 */
public class OkHttpHelper {

    private static final int TIMEOUT_MS = 5000;

    private static final OkHttpHelper helper = new OkHttpHelper();

    /**
     * Set while a check runs, so repeated calls during one check start no further threads.
     */
    private final AtomicBoolean checking = new AtomicBoolean(false);

    private OkHttpHelper() {
    }

    public static OkHttpHelper getInstance() {
        return helper;
    }

    /**
     * Starts one background check. Any HTTP answer from the server, whatever its status, counts
     * as online; a failed connection or a timeout counts as offline.
     */
    public void checkOnline() {
        // compareAndSet lets exactly one caller start a thread; the others return at once while
        // that check runs.
        if (!checking.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RunnerApplication.isWifiConnected = isOnline(AppConfig.SERVER_URL);
                } finally {
                    // The flag is cleared in finally, so an unexpected error still allows the next
                    // check.
                    checking.set(false);
                }
            }
        }, "OkHttpHelper-checkOnline").start();
    }

    private boolean isOnline(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            // Connect and read are limited separately, so one check can take up to about ten
            // seconds.
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            // HEAD asks only for the status line and headers, so no body is downloaded.
            connection.setRequestMethod("HEAD");
            // getResponseCode returns -1 when the reply is not valid HTTP, which therefore counts
            // as offline.
            return connection.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
