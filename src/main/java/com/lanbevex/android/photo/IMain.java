/*
 * One-method callback that hands a finished Bitmap back to whoever implements it.
 */
package com.lanbevex.android.photo;

import android.graphics.Bitmap;

/**
 * 图片处理结果回调
 * A screen that has an imported picture processed receives the result here, possibly on a worker
 * thread.
 */
public interface IMain {
    void setBitmap(Bitmap bitmap);
}
