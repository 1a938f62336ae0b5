/*
 * Asks Android for the runtime permissions an activity still needs, in one request with code 0;
 * the answer arrives in the activity's onRequestPermissionsResult.
 */
package com.lanbevex.android.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtilsbak {

    private static final int PERMISSON_REQUESTCODE = 0;
    private static final int SETTING_REQUESTCODE = 1;
    /**
     * 获取需要申请的权限列表
     */
    protected static List<String> getDeniedPermissions(Activity acty, String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        // A permission is requested when it is not granted, or when the system says a rationale
        // should be shown, which it does after the user has denied it once.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(acty,
                    permission) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    acty, permission)) {
                needRequestPermissonList.add(permission);
            }
        }
        return needRequestPermissonList;
    }

    public static void checkPermissions(Activity acty, String... permissions) {
        List<String> needRequestPermissonList = getDeniedPermissions(acty, permissions);
        // When no permission qualifies, no request is made and no dialog appears.
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(acty,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

}
