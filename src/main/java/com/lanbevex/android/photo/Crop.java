/*
 * Builds the Intent for CropActivity in steps: the constructor puts the source in the data and the
 * destination in EXTRA_OUTPUT, asSquare adds the ratio extras, and start addresses the Intent and
 * launches it.
 */
package com.lanbevex.android.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片裁剪
 * Crop.of(source, destination).asSquare().start(activity) opens CropActivity for request 6709;
 * with RESULT_OK the cropped JPEG is at the destination, which getOutput reads back from the
 * result.
 */
public class Crop {

    /**
     * The caller matches this code in onActivityResult before reading getOutput.
     */
    public static final int REQUEST_CROP = 6709;

    /**
     * CropActivity reads these back with a default of 0, so without asSquare the frame has no
     * fixed ratio.
     */
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";

    private Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    /**
     * @param source      the image to crop (a file or content Uri)
     * @param destination a file Uri the cropped image is written to
     */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * 裁剪为正方形
     */
    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_ASPECT_X, 1);
        cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
        return this;
    }

    public void start(Activity activity) {
        // setClass makes the Intent explicit, since it carries no action of its own.
        cropIntent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * 裁剪结果的Uri
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
