// Stand-in for the GDT (Tencent ads) SDK's RewardVideoAD, which no registry serves: the ad service
// is not rebuilt. loadAD answers, posted to the main looper, as a service with nothing to show
// (onError, code 5004); no video is ever loaded, so showAD does nothing and no reward is given.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new AdError(AdError.NO_AD, "no ad")));
    }

    public void showAD() {
    }

    /**
     * Fixed at false, because showAD here never shows a video.
     */
    public boolean hasShown() {
        return false;
    }

    /** When a loaded video expires, in SystemClock.elapsedRealtime() time; 0 with none loaded. */
    public long getExpireTimestamp() {
        return 0;
    }

    /** -1: no loaded ad, so no price level. */
    public int getECPMLevel() {
        return -1;
    }
}
