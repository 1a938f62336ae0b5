// Stand-in for the GDT (Tencent ads) SDK's GlobalSetting, which no registry serves: the channel
// is kept for an ad service that is not rebuilt.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int channel;

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
    }
}
