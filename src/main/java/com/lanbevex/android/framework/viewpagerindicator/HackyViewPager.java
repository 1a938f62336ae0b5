/*
 * Leaves all touch interception to ViewPager and guards only the one call that can throw;
 * construction and every other behavior come straight from ViewPager.
 */
package com.lanbevex.android.framework.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for pages that zoom with two fingers. ViewPager can throw IllegalArgumentException
 * ("pointerIndex out of range") in onInterceptTouchEvent when a pointer goes up during a pinch;
 * this pager treats that event as not intercepted instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // False hands the event on to the page under the fingers, as if the pager had not
            // claimed the gesture, so the pinch can go on.
            return false;
        }
    }
}
