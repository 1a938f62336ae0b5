/*
 * Holds the start-up permission list and one all-or-nothing check over it. Unlike PermissionUtils,
 * it never asks for a permission; it only reports whether all are held.
 */
package com.lanbevex.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * The permissions the app needs before it starts (checked by the splash screen).
 */
public class PermissionUtil {

    /**
     * Location for the runs; storage only up to Android 10, where it still grants access.
     */
    public static final String[] PERMISSIONS = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * True only when every permission given is held.
     */
    public static boolean verifyPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // The check stops at the first missing permission. An empty array passes as true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
