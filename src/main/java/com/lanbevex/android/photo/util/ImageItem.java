/*
 * Holds one picture chosen in the photo picker. The path is public and can be set directly or
 * through setImagePath. The bitmap is private and is filled either by setBitmap or on demand by
 * getBitmap.
 */
package com.lanbevex.android.photo.util;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * 选中的一张图片
 * A camera shot carries its bitmap and path; an album pick only its path, and its bitmap is
 * decoded from the path the first time it is asked for.
 */
public class ImageItem {

    public String imagePath;
    private Bitmap bitmap;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * @return the bitmap, decoded down-sized from imagePath when none was set; null when there is
     * no readable image
     */
    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null && imagePath.length() > 0) {
            try {
                // The decoded bitmap is kept in the field, so later calls return the same object.
                // A failed decode leaves the field null, and the next call tries again.
                bitmap = Bimp.revitionImageSize(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
