/*
 * Supplies PullToRefreshBase with its scrolling child. createRefreshableView builds an inner
 * GridView from the same context and attributes the wrapper got, so XML attributes given to the
 * wrapper also reach the grid. That inner grid sends any setEmptyView call up to the wrapper, and
 * keeps a separate entry point that reaches GridView's own empty-view handling.
 */
package com.lanbevex.android.framework.view.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.lanbevex.android.framework.view.library.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh wrapper around a GridView made in code; getRefreshableView() returns the grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new InternalGridView(context, attrs);
    }

    /**
     * Routes setEmptyView on the inner grid to the wrapper, which places the empty view.
     */
    private class InternalGridView extends GridView implements EmptyViewMethodAccessor {

        InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshGridView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Calls GridView's implementation directly, because going through this.setEmptyView
            // would only forward to the wrapper again.
            super.setEmptyView(emptyView);
        }
    }
}
