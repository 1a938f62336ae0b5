/*
 * Converts dp to pixels and reads screen width and orientation from a Context, all built on a
 * DisplayMetrics filled from the WindowManager's default display.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 常用的ui 辅助类
 */
public class UiHelper {

    public static final String TAG = "UiHelper";

    /**
     * Multiplies dp by the display density: 16 dp at density 2.0 gives 32.0. A null context yields
     * a freshly constructed, unfilled DisplayMetrics.
     */
    public static float dp2px(Context context, int dp) {
        final float scale = getDisplayMetrics(context).density;
        return  dp * scale;
    }

    /**
     * A null context is reported as landscape. Any orientation other than ORIENTATION_LANDSCAPE
     * gives false.
     */
    public static boolean isLandscape(Context context) {
        if (null == context) {
            return true;
        }
        Resources resources = context.getResources();
        Configuration cf = resources.getConfiguration();
        int ori = cf.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    public static int getScreenWidth(Context context) {
        return  getDisplayMetrics(context).widthPixels;
    }

    /**
     * Returns an unfilled DisplayMetrics when the context is null or no WindowManager is returned,
     * so callers still get a non-null object.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (context == null) {
            return outMetrics;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics;
    }
}
