// Stand-in for MPAndroidChart (v2 API), which no registry serves (JitPack only): a small chart
// library that draws what it is given. The drawing area a value formatter is handed.
package com.github.mikephil.charting.utils;

/**
 * This holds nothing here, whereas the library's ViewPortHandler tracks the chart's content area
 * and its zoom and scroll.
 */
public class ViewPortHandler {
}
