/*
 * Both touch hooks return false, so the pager never claims a drag from its pages and never
 * consumes one that reaches it; all other ViewPager behavior, setCurrentItem included, is
 * inherited unchanged.
 */
package com.lanbevex.android.framework.viewPager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 功能描述：不能左右滑动的ViewPager
 *
 * Swiping between pages is off; the pages change only through setCurrentItem, which the screens
 * call from their tab buttons.
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never takes a drag from the page, so the page's own views keep every touch.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the pages leave unconsumed fall through to the pager's parent instead of moving
        // pages, and returning false on the down event keeps the rest of that gesture from coming
        // here.
        return false;
    }
}
