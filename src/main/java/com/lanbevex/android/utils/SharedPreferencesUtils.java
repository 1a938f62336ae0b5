/*
 * Static helpers for reading and writing string values by key in one private preferences file.
 * Callers pick the keys themselves.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's SharedPreferences file "SharedPreferencesUtils" (home page caches,
 * the local city ID, the last author name).
 */
public class SharedPreferencesUtils {
    private static final String SP_NAME = "SharedPreferencesUtils";

    public static void setShareValue(Context context, String key, String value) {
        // The write is asynchronous; a getShareValue straight after still sees the new value.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * An empty string when nothing is stored under the key, never null.
     */
    public static String getShareValue(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Every call looks the file up by name with the caller's context, and no reference is
        // kept.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
