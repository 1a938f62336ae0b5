/*
 * Shows text cut to 90 characters with a colored "....全文" tail, and swaps between the cut and the
 * full text on each tap. Either setMoreTextView overload stores the content, builds the cut
 * version in builder, sets isShowAll and attaches or removes the shared click listener. The
 * listener reads those same fields to pick the text to show. setMoreColor only affects text built
 * by a later setMoreTextView call, because the tail span is created there.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ShowMoreTextView extends TextView {
    /**
     * Only content strictly longer than this is cut, so exactly 90 characters is shown in full
     * with no tap handling.
     */
    private final int MAX_TEMP_LENGTH = 90;// 替换内容的最大长度

    /**
     * Opaque black unless changed, and read only when spans are built.
     */
    private int moreColor = 0xff000000;
    private String stringContent;
    private boolean isShowAll = false;// 是否显示全文
    private SpannableStringBuilder builder;
    /**
     * When non-null, the click handler shows this in preference to stringContent.
     */
    private Spanned spannedContent;

    public ShowMoreTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowMoreTextView(Context context) {
        super(context);
    }

    public void setMoreColor(int moreColor) {
        this.moreColor = moreColor;
    }

    /**
     * The cut form is built from String.valueOf, so styles in the Spanned are lost while collapsed
     * but come back when expanded.
     */
    public void setMoreTextView(Spanned spannedContent) {
        this.spannedContent = spannedContent;
        if (this.spannedContent.length() > MAX_TEMP_LENGTH) {
            isShowAll = false;
            // Example: a 100-character text becomes its first 90 characters plus the 6-character
            // tail, 96 in total.
            String hintString = String.valueOf(this.spannedContent).substring(0, MAX_TEMP_LENGTH) + "....全文";
            builder = new SpannableStringBuilder(hintString);
            ForegroundColorSpan mForegroundColorSpan1 = new ForegroundColorSpan(moreColor);
            ForegroundColorSpan mForegroundColorSpan2 = new ForegroundColorSpan(getTextColors().getDefaultColor());
            // Characters 0 to 90 keep the current default text color and only the tail gets
            // moreColor.
            builder.setSpan(mForegroundColorSpan2, 0, MAX_TEMP_LENGTH, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(mForegroundColorSpan1, MAX_TEMP_LENGTH, hintString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(builder);
            setOnClickListener(onClickListener);
        } else {
            isShowAll = true;
            setText(this.spannedContent);
            // Clears any listener left from an earlier long text, so taps on short text do
            // nothing.
            setOnClickListener(null);
        }
    }

    public void setMoreTextView(String stringContent) {
        this.stringContent = stringContent;
        // Resetting spannedContent makes the click handler show this string rather than a Spanned
        // from an earlier call.
        this.spannedContent = null;
        if (this.stringContent.length() > MAX_TEMP_LENGTH) {
            isShowAll = false;
            String hintString = this.stringContent.substring(0, MAX_TEMP_LENGTH) + "....全文";
            builder = new SpannableStringBuilder(hintString);
            ForegroundColorSpan mForegroundColorSpan1 = new ForegroundColorSpan(moreColor);
            ForegroundColorSpan mForegroundColorSpan2 = new ForegroundColorSpan(getTextColors().getDefaultColor());
            builder.setSpan(mForegroundColorSpan2, 0, MAX_TEMP_LENGTH, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(mForegroundColorSpan1, MAX_TEMP_LENGTH, hintString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(builder);
            setOnClickListener(onClickListener);
        } else {
            isShowAll = true;
            setText(this.stringContent);
            setOnClickListener(null);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // When collapsed, shows the full content; otherwise restores the cut builder, then the
            // flag flips to match.
            if (!isShowAll) {
                setText(spannedContent != null ? spannedContent : stringContent);
            } else {
                setText(builder);
            }
            isShowAll = !isShowAll;
        }
    };
}
