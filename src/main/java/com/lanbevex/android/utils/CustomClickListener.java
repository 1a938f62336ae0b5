/*
 * Base class for click handlers that tell taps apart by timestamp. Subclasses supply both
 * callbacks.
 */
package com.lanbevex.android.utils;

import android.view.View;

/**
 * Click listener that tells a first click from repeated ones: a click that follows the previous
 * accepted click of the same listener within MIN_CLICK_DELAY_TIME goes to onFastClick, any other
 * to onSingleClick. Fast clicks do not restart the interval.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click is single. For example, clicks at 5000,
        // 5400 and 6100 ms give single, fast, single. The fast click at 5400 did not move the
        // timestamp, so 6100 is measured from 5000.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onSingleClick();
        } else {
            onFastClick();
        }
    }

    protected abstract void onSingleClick();

    protected abstract void onFastClick();
}
