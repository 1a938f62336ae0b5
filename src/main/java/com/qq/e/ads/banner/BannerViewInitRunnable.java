/*
 * Builds a banner ad view through a POFactory, attaches it to parent.bannerView and wires an
 * adapter listener. It then replays settings stored on the banner before the view existed and
 * issues every loadAD call counted in loadCount. Any Throwable is logged through GDTLogger. The
 * finally block marks the banner loaded even when the factory is null or building fails.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class BannerViewInitRunnable implements Runnable {
    private BannerView$1 parent;
    private POFactory factory;

    BannerViewInitRunnable(BannerView$1 parent, POFactory factory) {
        this.parent = parent;
        this.factory = factory;
    }

    @Override
    public void run() {
        try {
            if (factory != null) {
                parent.bannerView.adView = factory.getBannerView(parent.val$a, parent.val$c,
                        parent.val$b, parent.val$d);
                parent.bannerView.adView.setAdListener(parent.bannerView.new ADListenerAdapter((byte) 0));
                parent.bannerView.addView(parent.bannerView.adView.getView());
                BannerView.setLoaded(parent.bannerView, true);
                // Each setting is reapplied only when a value was stored earlier; null ones keep
                // the view's own state.
                if (parent.bannerView.downConfirmPolicy != null) {
                    parent.bannerView.setDownConfirmPilicy(parent.bannerView.downConfirmPolicy);
                }
                if (parent.bannerView.refreshInterval != null) {
                    parent.bannerView.setRefresh(parent.bannerView.refreshInterval);
                }
                if (parent.bannerView.rollAnimation != null) {
                    parent.bannerView.setRollAnimation(parent.bannerView.rollAnimation);
                }
                if (parent.bannerView.showClose != null) {
                    parent.bannerView.setShowClose(parent.bannerView.showClose);
                }
                // The post-decrement runs loadAD once per queued request; with loadCount 2 it
                // calls loadAD twice and leaves loadCount at -1.
                while (parent.bannerView.loadCount-- > 0) {
                    parent.bannerView.loadAD();
                }

            }
        } catch (Throwable e) {
            GDTLogger.e("Exception while init Banner Core", e);
        } finally {
            BannerView.setLoaded(parent.bannerView, true);
        }
    }
}
