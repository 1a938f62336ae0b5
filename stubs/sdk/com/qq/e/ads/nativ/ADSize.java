// Stand-in for the GDT (Tencent ads) SDK's ADSize, which no registry serves: the wanted ad size
// in pixels or ViewGroup.LayoutParams MATCH_PARENT / WRAP_CONTENT.
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
