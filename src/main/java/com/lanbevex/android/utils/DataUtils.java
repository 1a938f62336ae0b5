/*
 * Thin static layer over local persistence. Saving and loading go through SystemConfigService,
 * deleting uses the context's private-file deletion directly, and getAssetsFile reads a whole
 * asset into memory.
 */
package com.lanbevex.android.utils;

import android.content.Context;

import com.lanbevex.android.framework.service.SystemConfigService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Local data: objects kept as object streams in app-private files (one file per name, written by
 * SystemConfigService), and text read from the assets.
 */
public class DataUtils {

    /**
     * Null when saved, else what went wrong (LocalRunningFile.revertCurTracePoints reads it so).
     */
    public static String saveDataToLocate(Context context, String name, Object obj) {
        String msg = SystemConfigService.saveDataToLocate(context, name, obj);
        // Only the exact text "保存成功" counts as success. Any other message is passed on as the
        // failure reason.
        return "保存成功".equals(msg) ? null : msg;
    }

    /**
     * Null when no file of that name exists or it cannot be read.
     */
    public static Object loadDataFromLocate(Context context, String name) {
        return SystemConfigService.loadDataFromLocate(context, name);
    }

    /**
     * True when the file existed and was deleted.
     */
    public static boolean deleteDataToLocate(Context context, String name) {
        // The file is deleted by the name it was saved under, so this name must match the one
        // given to saveDataToLocate.
        return context.deleteFile(name);
    }

    /**
     * The asset's text (UTF-8), or null when there is no such asset.
     */
    public static String getAssetsFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // The stream is copied into memory in 4 KB chunks and decoded once at the end. This
            // keeps a multi-byte character that is split across two chunks whole.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any read failure returns null, not only a missing asset.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
