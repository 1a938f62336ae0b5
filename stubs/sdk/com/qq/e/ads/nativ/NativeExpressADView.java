// Stand-in for the GDT (Tencent ads) SDK's NativeExpressADView, which no registry serves: the view
// of a loaded native ad. The stand-in ad service never loads one; the view holds no ad data.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

import java.util.HashMap;
import java.util.Map;

public class NativeExpressADView extends FrameLayout {
    /** Extra values of the ad, e.g. "clickUrl". */
    public final Map<String, Object> ext = new HashMap<>();

    public NativeExpressADView(Context context) {
        super(context);
    }

    public AdData getBoundData() {
        return null;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
    }

    public void preloadVideo() {
    }

    /**
     * Does nothing, so no onRenderSuccess or onRenderFail follows, as it would after the SDK's
     * render.
     */
    public void render() {
    }

    public void destroy() {
    }
}
