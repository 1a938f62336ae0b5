// Stand-in for the GDT (Tencent ads) SDK's GDTLogger, which no registry serves: logs to logcat.
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
    public static void e(String msg, Throwable t) {
        Log.e("GDTLogger", msg, t);
    }
}
