/*
 * Gathers file helpers for the photo screens: writing a Bitmap under the app folder or an explicit
 * path, building a camera-writable Uri, and keeping the last camera path in private
 * SharedPreferences. The path setter and getter share one file and one key.
 */
package com.lanbevex.android.photo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.lanbevex.android.common.StorageConst;
import com.lanbevex.android.utils.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件工具
 */
public class FileUtils {

    /**
     * 图片保存目录: the app's folder on external storage, ending with a separator.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + File.separator
            + StorageConst.LanbeVex + File.separator;

    private static final String PREFERENCES_NAME = "photo_file_utils";
    private static final String KEY_TAKEN_PHOTO_PATH = "takenPhotoPath";

    /**
     * 保存图片
     * A plain name such as "1500000000000_tmp" is saved as SDPATH + name + ".jpg"; a name holding
     * a path is used as it is. Names ending in ".png" are written as PNG, all others as JPEG.
     *
     * @return the path written
     * @throws IOException when the file cannot be written, e.g. "Permission denied"
     */
    public static String saveBitmap(Bitmap bm, String picName) throws IOException {
        File file;
        // Any separator marks a full path; otherwise the name is placed in SDPATH with ".jpg"
        // appended.
        if (picName.contains(File.separator)) {
            file = new File(picName);
        } else {
            file = new File(SDPATH, picName + ".jpg");
        }
        // Missing folders are created first so the stream can open.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Because plain names always get ".jpg", only full paths ending in .png produce PNG.
            Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            bm.compress(format, 90, out);
            out.flush();
        } finally {
            // Closed in finally so a failing compress or flush does not leak the stream.
            out.close();
        }
        return file.getPath();
    }

    /**
     * A Uri for the file that the camera app may write to (a FileProvider content Uri from
     * Android 7).
     */
    public static Uri fromFile(Context context, String path) {
        return StorageManager.fromFile(context, path);
    }

    /**
     * 保存拍照图片路径, so it survives the camera app replacing this process.
     */
    public static void setTakenPhone_path(Context context, String path) {
        // apply writes to disk in the background, but the getter sees the new value at once.
        getPreferences(context).edit().putString(KEY_TAKEN_PHOTO_PATH, path).apply();
    }

    public static String getTakenPhone_path(Context context) {
        return getPreferences(context).getString(KEY_TAKEN_PHOTO_PATH, "");
    }

    /**
     * The single private preferences file behind both path methods.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
