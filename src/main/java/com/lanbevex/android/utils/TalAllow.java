/*
 * Asks at runtime for recording audio, writing external storage, camera and reading phone state,
 * in one request, for whichever of them are not yet granted. The user's answers arrive in the
 * activity's onRequestPermissionsResult with the requestCode passed in. When every one is already
 * granted, no request is made and only the count of zero is logged.
 */
package com.lanbevex.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TalAllow {
    private static final String TAG = "ChuangYiPaoBu-" + TalAllow.class.getSimpleName();

    public static void requestPermissions(Context context, int requestCode) {
        ArrayList permissionsNeeded = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.CAMERA);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        LogUtils.LogD(TAG, "requestPermissions:ps=" + permissionsNeeded.size());
        if (!permissionsNeeded.isEmpty()) {
            String[] permission_list = new String[permissionsNeeded.size()];
            permissionsNeeded.toArray(permission_list);
            // The context must be an Activity, since it is cast to one here.
            ActivityCompat.requestPermissions((Activity) context, permission_list, requestCode);
        }
    }
}
