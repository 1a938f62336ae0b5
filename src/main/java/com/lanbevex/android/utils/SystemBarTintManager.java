/*
 * Colours the status bar from a constructor that adds a top-aligned view, as tall as the status
 * bar, to the decor view. The two setters then show or hide that view and set its background. Both
 * setters act on that one view, so the constructor must run before either.
 */
package com.lanbevex.android.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar of a window whose status bar is translucent
 * (RunnerUtils.setTranslucentStatus): a view of the status bar's height is laid over the top of
 * the window's decor view and given the tint. The tint view starts hidden.
 */
public class SystemBarTintManager {
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        // The view is added last, so it is drawn above the window content.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        // The gravity pins the view to the top, which works because the params are FrameLayout
        // params.
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        // The view stays hidden until setStatusBarTintEnabled(true) is called.
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        // Takes a drawable or colour resource id.
        statusBarTintView.setBackgroundResource(res);
    }

    private static int getStatusBarHeight(Resources resources) {
        // Looks up the platform's status_bar_height dimension by name. If it is missing the height
        // is 0, so the tint view takes no space.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
