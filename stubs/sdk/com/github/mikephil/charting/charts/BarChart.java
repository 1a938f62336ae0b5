// Stand-in for MPAndroidChart (v2 API), which no registry serves (JitPack only): a small chart
// library that draws what it is given. One bar per entry, from zero (or the axis minimum) to its
// value, in the data set's colours.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float xPos(int xIndex) {
        return content.left + (xIndex + 0.5f) * content.width() / xCount;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float halfBar = content.width() / xCount * 0.85f / 2;
        float base = yPos(Math.max(yMin, Math.min(yMax, 0)));
        paint.setStyle(Paint.Style.FILL);
        // Data sets are drawn over one another at each x index in this stub, unlike MPAndroidChart
        // v2, which places grouped bars side by side.
        for (BarDataSet set : data.getDataSets()) {
            List<BarEntry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float top = yPos(Math.max(yMin, Math.min(yMax, e.getVal())));
                float x = xPos(e.getXIndex());
                paint.setColor(set.getColor(i));
                canvas.drawRect(x - halfBar, Math.min(top, base), x + halfBar, Math.max(top, base), paint);
            }
        }
    }
}
