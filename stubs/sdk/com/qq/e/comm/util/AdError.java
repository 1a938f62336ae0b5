// Stand-in for the GDT (Tencent ads) SDK's AdError, which no registry serves: an error code and message.
package com.qq.e.comm.util;

public class AdError {
    /** The code the stand-in ad service answers every load with: it has no ad to show. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
