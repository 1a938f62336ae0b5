/*
 * Prepares photos from file paths for two uses: a bitmap at screen width for the watermark view
 * and a size-capped bitmap for upload. Both go through decodeUpright, which reads only the bounds
 * first, picks a power-of-two sample size, decodes the image, then rotates it by the EXIF
 * orientation from readRotation. The callers resize only after that, because rotation can swap
 * width and height. Each intermediate bitmap that gets replaced is recycled, so only the returned
 * one stays valid.
 */
package com.lanbevex.android.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.android.utils.LogUtils;

import java.io.IOException;

/**
 * 图片转换工具
 * Both conversions read the photo down-sampled, turn it upright by its EXIF orientation and scale
 * it to the size its use needs.
 */
public class BitmapTools {
    private static final String TAG = "ChuangYiPaoBu-" + BitmapTools.class.getSimpleName();

    /**
     * Longest side of a photo prepared for upload.
     */
    private static final int UPLOAD_MAX_SIDE = 1280;

    /**
     * 水印照片: the photo scaled to the screen width, so it fills the watermark view.
     *
     * @return null when the file cannot be decoded
     */
    public static Bitmap convertForWatermark(Context context, String path) {
        // The screen width is both the decode floor and the target width. Example: a 4000x3000
        // photo on a 1080-wide screen decodes at sample 2 to 2000x1500 and is then scaled to
        // 1080x810.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = decodeUpright(path, screenWidth);
        // A bitmap narrower than the screen is scaled up, not left as it is.
        if (bitmap == null || bitmap.getWidth() == screenWidth) {
            return bitmap;
        }
        // Math.max keeps the height at least 1 for very wide images, since createScaledBitmap
        // rejects a zero size.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) screenWidth / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
        // createScaledBitmap can return the same object when the size is unchanged, and recycling
        // it would then invalidate the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 上传照片: the photo with its longest side at most 1280 pixels; smaller photos keep their size.
     *
     * @return null when the file cannot be decoded
     */
    public static Bitmap converForUpload(Context context, String path) {
        // Example: 4000x3000 decodes at sample 2 to 2000x1500, and the longest side of 2000 gives
        // scale 0.64 and a 1280x960 result.
        Bitmap bitmap = decodeUpright(path, UPLOAD_MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= UPLOAD_MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) UPLOAD_MAX_SIDE / longest;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 保存图片到指定路径 (PNG for a ".png" path, JPEG otherwise)
     *
     * @throws IOException when the file cannot be written
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        FileUtils.saveBitmap(bitmap, path);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the shorter side at or above
     * minSide, then rotates by the EXIF orientation.
     */
    private static Bitmap decodeUpright(String path, int minSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed bounds read leaves a non-positive size, so files that cannot be read as images
        // stop here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            LogUtils.LogE(TAG, "不能解码图片: " + path);
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved shorter side stays at or above minSide. A photo
        // whose shorter side is already below minSide decodes at full size with sample 1.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= minSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Rotation comes after decoding, so for 90 or 270 degrees the returned width and height
        // are swapped.
        int degrees = readRotation(path);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static int readRotation(String path) {
        try {
            return readRotation(new ExifInterface(path));
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The clockwise turn, in degrees, that the EXIF orientation asks for.
     */
    static int readRotation(ExifInterface exif) {
        // A missing tag defaults to normal. Mirrored and transposed orientations also fall to 0
        // and are not turned.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
