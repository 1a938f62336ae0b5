package com.lanbevex.android.framework.view.library.internal;

import android.view.View;

/**
 * Advanced class for use with PullToRefreshBase. It allows you to access to the
 * setEmptyView(View) function.
 * 
 */
public interface EmptyViewMethodAccessor {
	/**
	 * Both take the view to show when the list has no items.
	 */
	public void setEmptyView(View newEmptyView);

	public void setEmptyViewInternal(View newEmptyView);
}
