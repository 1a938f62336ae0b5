/*
 * Draws freehand strokes as red, anti-aliased line segments, with the width fixed in the
 * constructor. Each stroke is a list of points. onDraw turns every stroke that has at least two
 * points into a flat coordinate array and passes it to Canvas.drawLines, so strokes with fewer
 * points draw nothing.
 */
package com.lanbevex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class CustomPlaygroundMoveView extends View {
    private Paint paint;
    private float traceLineWidth = 10f;
    /**
     * Each inner list is one stroke. The list is stored by reference, not copied, so changes the
     * caller makes to it appear on the next draw.
     */
    ArrayList<ArrayList<Point>> strokes;

    public CustomPlaygroundMoveView(Context context, AttributeSet attrs,
            ArrayList<ArrayList<Point>> strokes, float traceLineWidth) {
        super(context, attrs);
        this.strokes = strokes;
        this.traceLineWidth = traceLineWidth;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(this.traceLineWidth);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null or empty list returns before anything is drawn, including the super call.
        if (strokes == null || strokes.size() == 0) {
            return;
        }
        int strokesNumber = strokes.size();
        for (int i = 0; i < strokesNumber; i++) {
            ArrayList<Point> pointInStroke = strokes.get(i);
            int pointNumber = pointInStroke.size();
            float[] pointsToDraw;

            // NOTE: a line needs at least 2 points
            if (pointNumber >= 2) {
                pointsToDraw = new float[pointNumber * 4];
                int pointIndex = 0;

                // one segment for each pair of consecutive points
                for (int j = 0; j < pointNumber - 1; j++) {
                    // drawLines reads separate four-value segments, so each interior point is
                    // written twice. For a stroke P0, P1, P2 the array starts with P0.x, P0.y,
                    // P1.x, P1.y, then P1.x, P1.y, P2.x, P2.y.
                    Point a = pointInStroke.get(j);
                    pointsToDraw[pointIndex++] = a.x;
                    pointsToDraw[pointIndex++] = a.y;

                    Point b = pointInStroke.get(j + 1);
                    pointsToDraw[pointIndex++] = b.x;
                    pointsToDraw[pointIndex++] = b.y;
                }
                canvas.drawLines(pointsToDraw, paint);
            }
        }

        super.onDraw(canvas);
    }


}
