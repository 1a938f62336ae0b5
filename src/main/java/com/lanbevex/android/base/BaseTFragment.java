/*
 * Subclasses override only the two empty hooks, and each one runs after the base's own step.
 * Because onCreate always precedes initData, requestData can use whatever loadArguments stored.
 * Since the hooks are empty, an override does not need to call super.
 */
package com.lanbevex.android.base;

import android.os.Bundle;

import com.lanbevex.android.framework.context.activity.BaseFragment;

/**
 * Base of the pager pages (detail, record, leaderboard and trading hall tabs): the fragment base
 * plus two hooks. loadArguments runs in onCreate, to read what the page was opened with;
 * requestData runs after the views are bound (initData), to send the page's first request.
 */
public class BaseTFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    protected void initData() {
        super.initData();
        requestData();
    }

    /**
     * Reads the page's arguments or the host activity's extras; nothing by default.
     */
    protected void loadArguments() {
    }

    /**
     * Sends the page's first request; nothing by default.
     */
    protected void requestData() {
    }
}
