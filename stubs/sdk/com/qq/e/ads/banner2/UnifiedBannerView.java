// Stand-in for the GDT (Tencent ads) SDK's UnifiedBannerView, which no registry serves: the ad
// service is not rebuilt. An empty view; loadAD answers, posted to the main looper, as a service
// with nothing to show (onNoAD, code 5004).
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * posId is not kept, though in the GDT SDK it names the ad placement that loadAD fetches from.
     */
    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /** Refresh interval in seconds; with no ad there is nothing to refresh. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        handler.post(() -> listener.onNoAD(new AdError(AdError.NO_AD, "no ad")));
    }

    /** Drops a load answer that is still pending. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
