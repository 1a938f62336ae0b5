/*
 * Directory names used for local storage: LanbeVex is marked as the main path, and the other
 * constants are further directory names for the various caches.
 */
package com.lanbevex.android.common;

/**
 * Management of public directories
 *
 */
public class StorageConst {

    /**
     * 主路径
     */
    public static final String LanbeVex = "lanbevex";

    public static final String CustomTraceCache = "customTraceCache";

    public static final String ShareRecordCache = "shareRecordCache";

    public static final String PublishTraceScreenshotCache = "publishTraceScreenshotCache";

    public static final String UploadPicCache = "uploadPicCache";

    public static final String LanbevexTTS = "lanbevexTTS";

}
