/*
 * Handles gestures in two places. onInterceptTouchEvent takes a gesture from the children once it
 * is a rightward drag begun at the left edge. onTouchEvent then moves every child with the finger
 * and, at release, decides between finishing the activity and sliding back. Both methods share the
 * down position and the fromEdge and sliding flags.
 */
package com.lanbevex.android.framework.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lanbevex.android.R;

/**
 * 功能描述：滑动返回包装类
 *
 * Wraps a screen's content. A drag to the right that starts at the left edge moves the content
 * with the finger; letting go past a third of the width finishes the activity, otherwise the
 * content springs back.
 */
public class SlidingBackLayout extends FrameLayout {

    private final int touchSlop;
    private final int edgeSize;
    private float downX;
    private float downY;
    private boolean fromEdge;
    private boolean sliding;

    public SlidingBackLayout(Context context) {
        this(context, null);
    }

    public SlidingBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 24 dp in pixels: at a density of 3, a down within 72 px of the left edge can
        // start a slide.
        edgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                fromEdge = downX <= edgeSize;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // The drag must start at the edge, pass the touch slop, and move further right
                // than up or down, so vertical scrolling inside the screen stays with the
                // children.
                if (fromEdge && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    sliding = true;
                }
                break;
        }
        // Once this returns true, the children get ACTION_CANCEL and the rest of the gesture comes
        // to onTouchEvent.
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                fromEdge = downX <= edgeSize;
                // Claiming the down only at the edge lets a touch elsewhere pass on to the parent
                // when no child took it.
                return fromEdge;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && fromEdge && event.getX() - downX > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    // If the finger moves back left of its start, the content stays at 0 instead
                    // of shifting left.
                    slideContent(Math.max(0, event.getX() - downX));
                }
                return sliding;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    boolean finish = event.getActionMasked() == MotionEvent.ACTION_UP
                            && event.getX() - downX > getWidth() / 3f;
                    if (finish && getContext() instanceof Activity) {
                        Activity activity = (Activity) getContext();
                        activity.finish();
                        activity.overridePendingTransition(0, R.anim.base_slide_remain);
                    } else {
                        slideContent(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void slideContent(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(offset);
        }
    }
}
