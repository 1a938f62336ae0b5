/*
 * Maps small integer codes to permission arrays and runs one ask-or-answer flow for activities and
 * fragments. The request methods call the callback at once when isGranted holds; otherwise they
 * start a system request. The caller's onRequestPermissionsResult must then pass the result to
 * requestPermissionsResult. That method calls the same callback on success or shows a toast on
 * refusal.
 */
package com.lanbevex.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permissions by request code. The code names the permission and comes back unchanged in
 * PermissionGrant.onPermissionGranted:
 * 4 camera, 5 precise location, 6 approximate location, 7 read storage, 8 write storage.
 * A permission already held, or one that this Android version no longer grants (storage from
 * Android 11/13 on), is answered at once without asking. A refusal shows a toast.
 */
public class PermissionUtils {
    public static final int CODE_CAMERA = 4;
    public static final int CODE_ACCESS_FINE_LOCATION = 5;
    public static final int CODE_ACCESS_COARSE_LOCATION = 6;
    public static final int CODE_READ_EXTERNAL_STORAGE = 7;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;

    /**
     * Called with the original request code, so one implementation can handle several codes.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * The permissions behind a request code; an empty array when none is needed on this version.
     * Fine location is asked together with coarse, as Android 12 ignores a request for fine alone.
     */
    private static String[] getPermissions(int requestCode) {
        // null marks an unknown code. The request methods reject it with an exception, and
        // requestPermissionsResult ignores it.
        switch (requestCode) {
            case CODE_CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case CODE_ACCESS_FINE_LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case CODE_ACCESS_COARSE_LOCATION:
                return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            case CODE_READ_EXTERNAL_STORAGE:
                // On Android 13 and later the empty array makes isGranted return true, so the
                // callback fires at once without asking.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} : new String[0];
            case CODE_WRITE_EXTERNAL_STORAGE:
                // The same applies to writing storage from Android 11 on.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                        ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[0];
            default:
                return null;
        }
    }

    /**
     * Any code other than camera or location is named as storage in the refusal toast.
     */
    private static String getPermissionName(int requestCode) {
        switch (requestCode) {
            case CODE_CAMERA:
                return "相机";
            case CODE_ACCESS_FINE_LOCATION:
            case CODE_ACCESS_COARSE_LOCATION:
                return "定位";
            default:
                return "存储";
        }
    }

    /**
     * True when any of the code's permissions is held, or when it needs none.
     */
    private static boolean isGranted(Context context, String[] permissions) {
        // An empty array means there is nothing to ask for on this version.
        if (permissions.length == 0) {
            return true;
        }
        // Any one granted permission is enough. For example, for code 5, holding only coarse
        // location counts as granted, so the callback can run with approximate location only.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult, which hands it to
     * requestPermissionsResult.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
        String[] permissions = getPermissions(requestCode);
        if (permissions == null) {
            // An unknown code throws at once rather than starting a request whose result
            // requestPermissionsResult would ignore.
            throw new IllegalArgumentException("unknown permission request code " + requestCode);
        }
        if (isGranted(activity, permissions)) {
            permissionGrant.onPermissionGranted(requestCode);
        } else {
            // The system dialog is asynchronous. The callback is not called here but later, from
            // requestPermissionsResult.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * As requestPermission, but asked through the fragment, so the answer comes to the fragment's
     * onRequestPermissionsResult.
     */
    public static void requestPermissionFromFragment(Fragment fragment, Activity activity, int requestCode, PermissionGrant permissionGrant) {
        String[] permissions = getPermissions(requestCode);
        if (permissions == null) {
            throw new IllegalArgumentException("unknown permission request code " + requestCode);
        }
        // The activity serves only as the context for reading the current permission state.
        if (isGranted(activity, permissions)) {
            permissionGrant.onPermissionGranted(requestCode);
        } else {
            // Fragment.requestPermissions delivers the result to the fragment, so the fragment
            // must forward it to requestPermissionsResult.
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Calls permissionGrant when any permission of the answer was granted. Codes that are not
     * permission codes of this class, and answers without results (an interrupted request), are
     * ignored.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant permissionGrant) {
        // The permissions array itself is never read; only the grant results decide the outcome.
        if (getPermissions(requestCode) == null || grantResults == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            // One granted entry is enough, as in isGranted. For example, results {DENIED, GRANTED}
            // for code 5 still call the callback.
            if (result == PackageManager.PERMISSION_GRANTED) {
                permissionGrant.onPermissionGranted(requestCode);
                return;
            }
        }
        // A refusal only shows the toast. The callback is never called, so the caller gets no
        // signal that the request failed.
        Toast.makeText(activity, "未获得" + getPermissionName(requestCode) + "权限，请在系统设置中开启", Toast.LENGTH_SHORT).show();
    }
}
