// Stand-in for MPAndroidChart (v2 API), which no registry serves (JitPack only): a small chart
// library that draws what it is given. The legend; the stand-in draws none.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
