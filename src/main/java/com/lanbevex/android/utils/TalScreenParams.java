/*
 * Works out the screen-recording parameters once from the real display size. The fields are static
 * and stay 0 until init runs, so init must come before TalScreenUtils.setUpData reads them.
 */
package com.lanbevex.android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size and quality of the screen recording, taken from the activity's screen by init. The video
 * keeps the screen's shape with its longer side at most MAX_SIDE pixels, both sides even, as the
 * video encoders need.
 */
public class TalScreenParams {
    private static final int MAX_SIDE = 1280;

    public static int videoWidth;
    public static int videoHeight;
    public static int screenDpi;
    /**
     * Fixed at 30 fps; init does not change it.
     */
    public static int frameRate = 30;
    public static int bitRate;

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Example: a 1440x2560 screen gives scale min(1, 1280/2560) = 0.5, so the video is
        // 720x1280. Screens already within 1280 keep scale 1.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(metrics.widthPixels, metrics.heightPixels));
        // & ~1 clears the lowest bit and rounds down to even, for example 721 to 720.
        videoWidth = ((int) (metrics.widthPixels * scale)) & ~1;
        videoHeight = ((int) (metrics.heightPixels * scale)) & ~1;
        screenDpi = metrics.densityDpi;
        // Five bits per pixel each second; 720x1280 gives 4,608,000.
        bitRate = videoWidth * videoHeight * 5;
    }
}
