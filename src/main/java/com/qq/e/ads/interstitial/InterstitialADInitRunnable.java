/*
 * Builds an interstitial ad view through a POFactory, sets an adapter listener and runs each
 * loadAD call counted in loadCount. Throwables are logged, and finally always marks the ad loaded,
 * even when the factory is null.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class InterstitialADInitRunnable implements Runnable {
    private InterstitialAD$1 parent;
    private POFactory factory;

    InterstitialADInitRunnable(InterstitialAD$1 parent, POFactory factory) {
        this.parent = parent;
        this.factory = factory;
    }

    @Override
    public void run() {
        try {
            if (factory != null) {
                parent.interstitialAD.adView =
                        factory.getIADView(parent.val$a, parent.val$b,
                                parent.val$c);
                parent.interstitialAD.adView.setAdListener(
                        parent.interstitialAD.new ADListenerAdapter((byte) 0));
                InterstitialAD.setLoaded(parent.interstitialAD, true);
                // With getAndDecrement, a count of 1 gives one loadAD call and ends at -1; a count
                // of 0 gives none.
                while (parent.interstitialAD.loadCount
                        .getAndDecrement() > 0) {
                    parent.interstitialAD
                            .loadAD();
                }
            }
        } catch (Throwable e) {
            GDTLogger.e("Exception while init IAD Core", e);
        } finally {
            InterstitialAD
                    .setLoaded(parent.interstitialAD, true);
        }
    }
}
