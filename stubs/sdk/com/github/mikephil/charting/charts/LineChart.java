// Stand-in for MPAndroidChart (v2 API), which no registry serves (JitPack only): a small chart
// library that draws what it is given. Each data set as a line through its entries over the x
// indexes, smooth when setDrawCubic is on, filled below when setDrawFilled is on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float xPos(int xIndex) {
        // Entries are sorted by x index before drawing; MPAndroidChart leaves that to the caller
        // and expects each data set to arrive already sorted.
        return xCount > 1 ? content.left + xIndex * content.width() / (xCount - 1) : content.centerX();
    }

    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = new ArrayList<>(set.getYVals());
            if (entries.isEmpty()) {
                continue;
            }
            Collections.sort(entries, Comparator.comparingInt(Entry::getXIndex));
            int n = entries.size();
            float[] x = new float[n];
            float[] y = new float[n];
            for (int i = 0; i < n; i++) {
                x[i] = xPos(entries.get(i).getXIndex());
                y[i] = yPos(entries.get(i).getVal());
            }
            Path line = new Path();
            line.moveTo(x[0], y[0]);
            float k = set.getCubicIntensity();
            for (int i = 1; i < n; i++) {
                if (set.isDrawCubicEnabled()) {
                    int before = Math.max(0, i - 2);
                    int after = Math.min(n - 1, i + 1);
                    line.cubicTo(x[i - 1] + (x[i] - x[before]) * k, y[i - 1] + (y[i] - y[before]) * k,
                            x[i] - (x[after] - x[i - 1]) * k, y[i] - (y[after] - y[i - 1]) * k, x[i], y[i]);
                } else {
                    line.lineTo(x[i], y[i]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(x[n - 1], content.bottom);
                fill.lineTo(x[0], content.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getColor(0));
                    paint.setAlpha(85);
                    canvas.drawPath(fill, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            // The line is always 1 dp wide here, whereas in the library each data set sets its own
            // width with setLineWidth.
            paint.setStrokeWidth(density);
            canvas.drawPath(line, paint);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < n; i++) {
                    canvas.drawCircle(x[i], y[i], 4 * density, paint);
                }
            }
        }
    }
}
