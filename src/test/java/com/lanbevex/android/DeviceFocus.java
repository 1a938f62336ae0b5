/*
 * Makes Activity.getCurrentFocus under Robolectric return the view that holds focus in the
 * window's view tree, for tests that set this shadow.
 */
package com.lanbevex.android;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity.getCurrentFocus answers only what a test set; a device answers the
 * window's focused view, which screens read back right after focusing a field. Used with
 * {@code @Config(shadows = DeviceFocus.class)}.
 */
@Implements(Activity.class)
public class DeviceFocus extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected View getCurrentFocus() {
        // When there is no window yet, no view can have focus.
        return activity.getWindow() == null ? null : activity.getWindow().getDecorView().findFocus();
    }
}
