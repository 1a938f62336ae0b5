// Stand-in for MPAndroidChart (v2 API), which no registry serves (JitPack only): a small chart
// library that draws what it is given. The common part of line and bar charts: the value range
// (the data's, or the left axis's set minimum and maximum), the axes and their labels, the values
// over the entries and the description. The charts take no touches, so drag and zoom settings are
// accepted and have no effect, and animateY draws the data at once.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is never drawn in this stub, unlike MPAndroidChart, which draws it unless it
     * is disabled.
     */
    private final YAxis axisRight = new YAxis();
    /**
     * The legend is never drawn in this stub, unlike MPAndroidChart, which draws one by default.
     */
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final DecimalFormat defaultFormat = new DecimalFormat("0.#");
    private String description = "";
    private boolean drawBorders;
    private float borderWidth = 1f;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the data is drawn, inside the axis labels. */
    protected final RectF content = new RectF();
    protected T data;
    protected float yMin;
    protected float yMax;
    /** How many x positions the chart spreads over: the x values, or more if entries lie beyond. */
    protected int xCount;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** Border width in dp. */
    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setVisibleXRangeMinimum(float minXRange) {
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    /** The x position of an x index inside the content area. */
    protected abstract float xPos(int xIndex);

    protected abstract void drawData(Canvas canvas);

    protected float yPos(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which shows a no-data
        // message.
        if (data == null) {
            return;
        }
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        int maxIndex = 0;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                dataMin = Math.min(dataMin, e.getVal());
                dataMax = Math.max(dataMax, e.getVal());
                maxIndex = Math.max(maxIndex, e.getXIndex());
            }
        }
        if (dataMin > dataMax) {
            dataMin = 0;
            dataMax = 0;
        }
        Float setMin = axisLeft.getAxisMinValue();
        Float setMax = axisLeft.getAxisMaxValue();
        yMin = setMin != null ? setMin : (axisLeft.isStartAtZeroEnabled() && dataMin >= 0 ? 0 : dataMin);
        yMax = setMax != null ? setMax : dataMax;
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        xCount = Math.max(data.getXVals().size(), maxIndex + 1);

        paint.setTextSize(dp(10));
        float pad = dp(4);
        boolean yLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        int count = axisLeft.getLabelCount();
        String[] labels = new String[count];
        float labelWidth = 0;
        for (int i = 0; i < count; i++) {
            float v = yMin + (yMax - yMin) * i / (count - 1);
            labels[i] = axisLeft.getValueFormatter() != null
                    ? axisLeft.getValueFormatter().getFormattedValue(v, axisLeft) : defaultFormat.format(v);
            labelWidth = Math.max(labelWidth, paint.measureText(labels[i]));
        }
        content.set(getPaddingLeft() + pad + (yLabels ? labelWidth + pad : 0), getPaddingTop() + pad,
                getWidth() - getPaddingRight() - pad,
                getHeight() - getPaddingBottom() - pad - (xLabels ? paint.getTextSize() + pad : 0));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        drawData(canvas);
        drawValues(canvas);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp(1));
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (axisLeft.isDrawZeroLineEnabled() && yMin <= 0 && yMax >= 0) {
            canvas.drawLine(content.left, yPos(0), content.right, yPos(0), paint);
        }
        if (drawBorders) {
            paint.setStrokeWidth(dp(borderWidth));
            canvas.drawRect(content, paint);
        }
        paint.setStrokeWidth(dp(axisLeft.getGridLineWidth()));
        for (int i = 0; axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled() && i < count; i++) {
            float y = yPos(yMin + (yMax - yMin) * i / (count - 1));
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        paint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
        for (int i = 0; xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled() && i < xCount; i++) {
            canvas.drawLine(xPos(i), content.top, xPos(i), content.bottom, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        if (yLabels) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < count; i++) {
                float y = yPos(yMin + (yMax - yMin) * i / (count - 1));
                canvas.drawText(labels[i], content.left - pad, y + paint.getTextSize() / 3, paint);
            }
        }
        if (xLabels) {
            List<String> xVals = data.getXVals();
            int step = xAxis.getLabelsToSkip() + 1;
            if (step <= 0) {
                float widest = 0;
                for (String s : xVals) {
                    widest = Math.max(widest, paint.measureText(s));
                }
                float needed = widest + xAxis.getSpaceBetweenLabels() * paint.measureText("h");
                step = Math.max(1, (int) Math.ceil(needed * xCount / content.width()));
            }
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < xVals.size(); i += step) {
                canvas.drawText(xVals.get(i), xPos(i), content.bottom + pad + paint.getTextSize(), paint);
            }
        }
        if (!description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, content.right, content.bottom - pad, paint);
        }
    }

    /** The values over the entries of the data sets that draw values, through the value formatter. */
    private void drawValues(Canvas canvas) {
        ValueFormatter formatter = data.getValueFormatter();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            DataSet<? extends Entry> set = sets.get(s);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            List<? extends Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                String text = formatter != null ? formatter.getFormattedValue(e.getVal(), e, s, viewPortHandler)
                        : defaultFormat.format(e.getVal());
                paint.setColor(set.getColor(i));
                canvas.drawText(text, xPos(e.getXIndex()), yPos(e.getVal()) - dp(4), paint);
            }
        }
    }
}
