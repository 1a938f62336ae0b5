/*
 * Keeps the protocol-agreement flag in a private preferences file. Each getInstance call gives a
 * new wrapper over the same file, so writes through one instance are read by any other.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the app's SharedPreferences file "SharedInfo": the user's agreement to the
 * protocol, asked before the app starts.
 */
public class SharedInfoService {
    private static final String SP_NAME = "SharedInfo";
    private static final String KEY_IS_AGREE_PROTOCOL = "isAgreeProtocol";

    private final SharedPreferences sp;

    private SharedInfoService(Context context) {
        // Only the application context is used, so the wrapper holds no activity.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call wraps the same preferences file, so no state is kept across applications.
     */
    public static SharedInfoService getInstance(Context context) {
        // No instance is cached; within a process Android hands back the same SharedPreferences
        // object for the same name.
        return new SharedInfoService(context);
    }

    /**
     * Read by the splash screen; false until the protocol has been agreed.
     */
    public boolean getIsAgreeProtocol() {
        return sp.getBoolean(KEY_IS_AGREE_PROTOCOL, false);
    }

    /**
     * Written by the protocol dialog under the key getIsAgreeProtocol reads.
     */
    public void setIsAgreeProtocl(boolean isAgree) {
        // apply() writes to disk in the background, but the new value can be read at once in
        // memory.
        sp.edit().putBoolean(KEY_IS_AGREE_PROTOCOL, isAgree).apply();
    }
}
