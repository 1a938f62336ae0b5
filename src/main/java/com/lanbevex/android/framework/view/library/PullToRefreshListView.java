/*
 * Gives PullToRefreshBase a ListView child, built in createRefreshableView with the same context
 * and attributes as the wrapper. Empty-view calls on that list are redirected to the wrapper, and
 * setEmptyViewInternal is the only route to ListView's own setEmptyView.
 */
package com.lanbevex.android.framework.view.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.lanbevex.android.framework.view.library.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh wrapper around a ListView made in code; getRefreshableView() returns the list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new InternalListView(context, attrs);
    }

    /**
     * Routes setEmptyView on the inner list to the wrapper, which places the empty view.
     */
    private class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Uses super, not this, because the override above would send the call straight back
            // to the wrapper.
            super.setEmptyView(emptyView);
        }
    }
}
