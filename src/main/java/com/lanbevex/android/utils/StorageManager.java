/*
 * Static file helpers for building storage paths, checking existence, deleting trees, making
 * shareable URIs and writing bitmaps as JPEG. The path helpers return strings ending in
 * File.separator so callers can append a file name directly. Both fromFile overloads return a
 * FileProvider content URI on Android N and later and a file URI before that, using the authority
 * "com.lanbevex.android.fileProvider", which must match a provider declared in the manifest.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageManager {

    /**
     * Only builds a File object; nothing is created on disk.
     */
    public static File createSDDir(String dirPath) throws IOException {
        return new File(dirPath);
    }

    public static void delFile(String fileName) {
        File file = new File(fileName);
        if ((file.exists()) && (file.isFile()))
            file.delete();
    }

    /**
     * Deletes depth-first, files and subdirectories before the directory itself, because
     * File.delete fails on a non-empty directory.
     */
    public static void deleteDir(String dirPath) {
        File file = new File(dirPath);
        if ((file.exists()) && (file.isDirectory())) {
            File[] arrayOfFile = file.listFiles();
            for (File file1 : arrayOfFile) {
                if (file1.isFile()) {
                    file1.delete();
                } else if (file1.isDirectory()) {
                    deleteDir(file1.getPath());
                }
            }
            file.delete();
        }
    }

    /**
     * Same walk as deleteDir, but the top directory itself is kept.
     */
    public static void deleteSubDirAndFiles(String dirPath) {
        File file = new File(dirPath);
        if ((file.exists()) && (file.isDirectory())) {
            File[] arrayOfFile = file.listFiles();
            for (File file1 : arrayOfFile) {
                if (file1.isFile()) {
                    file1.delete();
                } else if (file1.isDirectory()) {
                    deleteDir(file1.getPath());
                }
            }
        }
    }

    /**
     * True for directories as well as files; an exception such as a null path yields false.
     */
    public static boolean fileIsExists(String strFile) {
        try {
            File localFile = new File(strFile);
            if (localFile.exists())
                return true;
        } catch (Exception localException) {
        }
        return false;
    }

    public static Uri fromFile(Context context, Intent intent, String filename) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context, "com.lanbevex.android" + ".fileProvider", new File(filename));
            // The app receiving the intent needs this flag to read a content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(new File(filename));
        }
        return imageUri;
    }

    /**
     * Example: with str "img" the result is the cache path followed by "/img/"; null or empty str
     * gives the cache path with one trailing separator.
     */
    public static String getExternalCacheDir(Context context, String str) {
        String strPath = context.getExternalCacheDir() + File.separator;
        if (str != null && str.length() > 0) {
            strPath = strPath + str + File.separator;
        }
        return strPath;
    }

    public static String getExternalFilesDir(Context context, String str) {
        // A null str gives the root files directory; otherwise str names a subdirectory type.
        return context.getExternalFilesDir(str) + File.separator;
    }

    public static String getExternalStorageDirectory(Context context, String str) {
        String strPath = Environment.getExternalStorageDirectory() + File.separator;
        if (str != null && str.length() > 0) {
            strPath = strPath + str + File.separator;
        }
        return strPath;
    }

    /**
     * False for directories as well as missing paths.
     */
    public static boolean isFileExist(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        return file.exists();
    }

    /**
     * Any existing file at fileName is deleted, the bitmap is written as JPEG, and the file's path
     * is returned; exceptions propagate to the caller.
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) throws Exception {
        File file;
        FileOutputStream fos;
        String filePath;
        try {
            if (isFileExist("")) {
                file = new File(fileName);
                if (file.exists())
                    file.delete();
                filePath = file.getPath();
                fos = new FileOutputStream(file);
                // Quality 100 keeps the most detail at the cost of file size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else {
                file = createSDDir("");
                file = new File(fileName);
                if (file.exists())
                    file.delete();
                filePath = file.getPath();
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.flush();
            fos.close();
            if ((bitmap != null) && (!bitmap.isRecycled()))
                bitmap.isRecycled();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
        return filePath;
    }

    /**
     * Unlike the three-argument overload, no read permission flag is added, so callers sharing the
     * URI must grant it themselves.
     */
    public static Uri fromFile(Context context, String filename) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context, "com.lanbevex.android" + ".fileProvider", new File(filename));
        } else {
            imageUri = Uri.fromFile(new File(filename));
        }
        return imageUri;
    }
}
