/*
 * Keeps the picture selection in static fields shared by every screen that imports them. Alongside
 * it sits a two-pass decoder that reads the bounds first and then samples the pixels.
 */
package com.lanbevex.android.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 已选图片
 */
public class Bimp {
    /**
     * How many of the selected images the picture grids have been refreshed for.
     */
    public static int max = 0;

    /**
     * 选中的图片
     */
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

    /**
     * Both sides of a decoded image stay within this many pixels.
     */
    private static final int MAX_SIZE = 1000;

    /**
     * 按比例压缩读取图片
     * Decodes the file with the smallest power-of-two sample size that brings both sides within
     * 1000 pixels, e.g. 4000x3000 is read at a quarter: 1000x750.
     *
     * @throws IOException when the file cannot be read
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the header, so the stream is opened again below because this
        // one has been consumed.
        InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int i = 0;
        // Each step halves both sides through a right shift. For example, 2500x1800 needs i=2,
        // giving 625x450.
        while ((options.outWidth >> i) > MAX_SIZE || (options.outHeight >> i) > MAX_SIZE) {
            i += 1;
        }
        // Turns the step count into the power-of-two factor, 2^i.
        options.inSampleSize = (int) Math.pow(2.0D, i);
        options.inJustDecodeBounds = false;
        in = new BufferedInputStream(new FileInputStream(new File(path)));
        try {
            // The finally closes the stream whether or not decoding succeeds.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
