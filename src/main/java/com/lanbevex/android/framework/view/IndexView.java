/*
 * Vertical strip that draws the strings of strArray one per row and reports the row under the
 * finger to an IndexListener. onSizeChanged splits the height into 26 equal rows, and onDraw and
 * onTouchEvent both map rows to array indices through that row height, each shifted by MARGER
 * pixels. setArray and setColor only store their values.
 */
package com.lanbevex.android.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndexView extends View {

    /**
     * Defaults to a single empty string.
     */
    private String[] strArray = {""};

    private int width;

    private int height;

    /**
     * Pixel offset added when drawing and subtracted when mapping a touch, keeping both aligned.
     */
    private final int MARGER = 8;

    private int charColor;

    public interface IndexListener {

        public void indexOfStr(String str);

    }

    private IndexListener listener;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < strArray.length; i++) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(charColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(height * 0.75F);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float x = width / 2;
            // Text size is three quarters of a row, and the baseline centres the glyphs in the
            // row. Example: row height 40, ascent -28 and descent 8 give y = 20 + 10 = 30, so row
            // 2 is drawn at 80 + 30 + 8 = 118.
            float y = (height / 2) - ((fm.ascent + fm.descent) / 2);
            canvas.drawText(strArray[i], x, (height * i) + y + MARGER, paint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        // Integer division, so any remainder stays unused at the bottom; a height of 1040 gives
        // rows of 40.
        height = h / 26;
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public IndexView(Context context) {
        super(context);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public IndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public void setArray(String[] strArray) {
        this.strArray = strArray;
    }

    public void setColor(int charColor) {
        this.charColor = charColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view handles touches as a plain View.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: with rows of 40, a touch at y 100 gives (100 - 8) / 40 = 2, so
                // strArray[2] is reported; touches below the last string are ignored, and y
                // between 0 and 8 truncates to index 0.
                if (event.getY() > 0) {
                    if ((int) ((event.getY() - MARGER) / height) < strArray.length)
                        listener.indexOfStr(strArray[(int) ((event.getY() - MARGER) / height)]);
                }
                break;
            default:
                return super.onTouchEvent(event);
        }
        // Returning true for down and move keeps the following move events coming to this view.
        return true;
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

}
