// Stand-in for MPAndroidChart (v2 API), which no registry serves (JitPack only): a small chart
// library that draws what it is given. A y axis: its range and evenly spaced labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    private int labelCount = 6;
    private boolean startAtZero = true;
    private boolean drawZeroLine;
    private Float axisMin;
    private Float axisMax;
    private YAxisValueFormatter valueFormatter;

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /** Labels are always drawn outside, left of the chart. */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** The labels are spread evenly over the axis range, first and last at its ends. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** Without a set minimum, the axis starts at zero for data that is not negative. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setAxisMinValue(float min) {
        axisMin = min;
    }

    public void setAxisMaxValue(float max) {
        axisMax = max;
    }

    /** The set minimum, or null. */
    public Float getAxisMinValue() {
        return axisMin;
    }

    /** The set maximum, or null. */
    public Float getAxisMaxValue() {
        return axisMax;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
