/*
 * Tints a drawable with a color state list using the AndroidX compat helpers.
 */
package com.lanbevex.android.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * 描述：有关Drawable的工具类
 */
public class DrawableUtil {
    /**
     * 给指定图片着色
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList) {
        // The wrapper may be a different object, so callers must use the returned drawable.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        return wrappedDrawable;
    }
}
