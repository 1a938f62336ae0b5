/*
 * Only onMeasure changes: the height limit passed on is replaced, so the list reports the total
 * height of all its rows.
 */
package com.lanbevex.android.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all of its rows, for a list inside a row of another list (a month's runs in
 * the run history), where a plain ListView is measured one row high.
 */
public class FullHeightListView extends ListView {
    public FullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec keeps its size in the low 30 bits, so MAX_VALUE >> 2 is the largest
        // AT_MOST size it can carry.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
