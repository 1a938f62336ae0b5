/*
 * Draws the entries of letters stacked in equal slots and maps the height of a touch to a slot
 * index. dispatchTouchEvent reports each change of slot to the listener and shows the letter in
 * the optional text view. It then redraws, so onDraw highlights the chosen slot.
 */
package com.lanbevex.android.character;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧A-Z字母导航栏
 * Touching or sliding over a letter reports it to the listener and shows it in the text view set
 * with setTextView.
 */
public class SideBar extends View {

    /**
     * This array is public, static and mutable. Every SideBar shares it, and a change here alters
     * both the drawing and the touch mapping.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * 触摸字母改变事件
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the letter under the finger, -1 when not touched.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置显示当前字母的TextView
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // The slot height is an integer: 540 px gives 20 px per letter, and any remainder stays
        // empty at the bottom.
        int singleHeight = height / letters.length;
        paint.setAntiAlias(true);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        for (int i = 0; i < letters.length; i++) {
            if (i == choose) {
                paint.setColor(Color.parseColor("#1E88E5"));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(Color.parseColor("#666666"));
                paint.setTypeface(Typeface.DEFAULT);
            }
            float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
            // Letter i has its baseline at the bottom of its slot, which is 20 * (i + 1) in that
            // example.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        // Uses the same mapping as the slots: y = 100 of 540 px gives index 5, "F". A point just
        // above the top still truncates to 0.
        final int c = (int) (y / getHeight() * letters.length);
        // A release or cancel always clears the highlight and the background and hides the text
        // view.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        // The bar is darkened on every other event, including moves outside it.
        setBackgroundColor(Color.parseColor("#33000000"));
        // Events in the same slot, or outside the range, report nothing; only a change of slot
        // calls the listener, once.
        if (c != choose && c >= 0 && c < letters.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
            invalidate();
        }
        // Returns true for every event, so the bar keeps the whole gesture even when the finger
        // moves outside its bounds.
        return true;
    }
}
