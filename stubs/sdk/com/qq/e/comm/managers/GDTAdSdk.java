// Stand-in for the GDT (Tencent ads) SDK's GDTAdSdk, which no registry serves: the ad service is
// not rebuilt, so there is nothing to set up.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
    }
}
