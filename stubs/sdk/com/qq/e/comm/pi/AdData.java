// Stand-in for the GDT (Tencent ads) SDK's AdData, which no registry serves: the data of a loaded
// ad. The stand-in ad service never loads one, so nothing implements it.
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();

    String getDesc();

    int getAdPatternType();

    int getECPMLevel();

    int getVideoDuration();

    <T> T getProperty(Class<T> type);

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
