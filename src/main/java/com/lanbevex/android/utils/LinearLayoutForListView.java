/*
 * Builds its rows once from an adapter instead of recycling them as a ListView does. Every row
 * view therefore exists at the same time, and scrolling is left to the surrounding page.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * LinearLayout that shows every row of an adapter at once, for short lists inside a scrolling
 * page. Vertical unless the layout gives another orientation.
 */
public class LinearLayoutForListView extends LinearLayout {
    private Adapter adapter;

    public LinearLayoutForListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only an explicit android:orientation in the XML is kept. Otherwise the view becomes
        // vertical instead of LinearLayout's horizontal default.
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Adds one child per adapter row, after the children already there; callers remove the old
     * rows first. Later changes of the adapter need another call.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh view for each row. A
            // null adapter throws here.
            addView(adapter.getView(i, null, this));
        }
    }
}
