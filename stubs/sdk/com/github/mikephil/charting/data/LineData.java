// Stand-in for MPAndroidChart (v2 API), which no registry serves (JitPack only): a small chart
// library that draws what it is given. The data of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals, dataSet);
    }
}
