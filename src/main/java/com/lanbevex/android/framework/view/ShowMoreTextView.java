/*
 * Shows text longer than 100 characters as its first 100 characters followed by a coloured
 * "....全文" suffix, and switches between that short form and the full text on each click.
 * setMoreTextView builds both forms and keeps them in fields that the click listener switches
 * between; shorter text is shown whole with no listener.
 */
package com.lanbevex.android.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 自定义 “{文本显示...}...全文”控件
 */
public class ShowMoreTextView extends TextView {
    //下面分别是精简显示的最大长度、完整文字、精简文字的拼接对象、“全文”的颜色和是否显示全部
    private final int MAX_TEMP_LENGTH = 100;
    private String stringContent;
    private SpannableStringBuilder builder;
    private int moreColor = Color.BLACK;
    private boolean isShowAll = false;

    public void setMoreColor(int color) {
        moreColor = color;
    }

    //在setMoreTextView方法动态设置控件的文本
    public void setMoreTextView(String content) {
        stringContent = content;
        // For example, 150 characters become 100 characters plus the 6-character suffix, 106 in
        // all. The first 100 keep the current default text colour and 100..106 get moreColor,
        // which is read at this point, so setMoreColor must be called first to take effect.
        // content must not be null.
        if (content.length() > MAX_TEMP_LENGTH) {
            isShowAll = false;
            String str = content.substring(0, MAX_TEMP_LENGTH) + "....全文";
            builder = new SpannableStringBuilder(str);
            ForegroundColorSpan span = new ForegroundColorSpan(moreColor);
            ForegroundColorSpan span2 = new ForegroundColorSpan(getTextColors().getDefaultColor());
            builder.setSpan(span2, 0, MAX_TEMP_LENGTH, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(span, MAX_TEMP_LENGTH, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(builder);
            //点击切换精简与全文
            setOnClickListener(onClickListener);
        } else {
            //如果长度较短直接设置文本
            isShowAll = true;
            setText(stringContent);
            setOnClickListener(null);
        }

    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    public ShowMoreTextView(Context context) {
        super(context);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //监听事件
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isShowAll) {
                setText(stringContent);
            } else {
                setText(builder);
            }
            isShowAll = !isShowAll;
        }
    };
}
