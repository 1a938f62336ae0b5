/*
 * Base activity that binds a pull-to-refresh list to an adapter and pages it by pageIndex.
 * Pull-down calls refreshData, which goes back to page 1. Pull-up calls loadNextPage, which moves
 * one page forward. Both end in the subclass's loadData. Success or error then ends the pull,
 * picks the allowed pull modes from canLoadMore and toggles a no-data footer. A failed next-page
 * request puts pageIndex back.
 */
package com.lanbevex.android.framework.context.activity;

import android.view.View;
import android.widget.ListView;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.model.Node;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseListActivity<T extends Node> extends BaseActivity {

    protected PullToRefreshListView pullListView;
    protected BaseListAdapter<T> adapter;
    private View noDataView;
    /**
     * Starts false, so pull-up is not offered until a subclass calls setNoMoreData(false).
     */
    private boolean canLoadMore = false;

    protected int pageIndex = 1;

    /**
     * Marks a pending pull-up, so an error can undo its pageIndex increment.
     */
    private boolean loadingNextPage = false;

    @Override
    protected void initView() {
        super.initView();
        pullListView = (PullToRefreshListView)findViewById(R.id.base_list);

        // A layout without base_list skips all setup, and adapter stays null.
        if (pullListView != null) {
            onPreInit();
            // The footer is added before setAdapter and removed right after. On older Android
            // versions the list then wraps the adapter, so later addFooterView calls work.
            showNoDataView();
            setupPullToRefresh();
            adapter = createAdapter();
            pullListView.setAdapter(adapter);
            hideNoDataView();
        }
    }

    protected void setNoMoreData(boolean noMoreData) {
        this.canLoadMore = !noMoreData;
    }

    private void onLoaded(){
        pullListView.onRefreshComplete();
        pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
    }

    private String getTime() {
        // Label shown under the pull header, in month-day hour:minute.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public int handleSuccessMessage(int what, Object msg) {
        // Cleared on success, so a later error does not roll back a page that already loaded.
        loadingNextPage = false;
        if (pullListView != null) {
            finishLoading();
            if(adapter.isEmpty()){
                showNoDataView();
            }else{
                hideNoDataView();
            }
        }
        unLockView();
        return super.handleSuccessMessage(what, msg);
    }

    @Override
    public int handleErrorMessage(int what, Object msg) {
        // Example: if loading page 3 fails, pageIndex returns to 2, and the next pull-up asks for
        // page 3 again.
        if (loadingNextPage) {
            pageIndex--;
            loadingNextPage = false;
        }
        finishLoading();
        unLockView();
        return super.handleErrorMessage(what, msg);
    }

    protected void setupPullToRefresh() {
        pullListView.setMode(isPullRefreshEnabled() ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        pullListView.setShowIndicator(false); // 指示箭头
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
    }

    protected boolean isPullRefreshEnabled() {
        return true;
    }

    protected void onPreInit() {
    }

    protected View createNoDataView() {
        return inflater.inflate(R.layout.no_data, null);
    }

    protected void showNoDataView() {
        if (this.noDataView == null) {
            this.noDataView = createNoDataView();
        }
        // Removing first keeps the same footer from being added twice.
        pullListView.getRefreshableView().removeFooterView(this.noDataView);
        pullListView.getRefreshableView().addFooterView(this.noDataView);
    }

    protected void hideNoDataView() {
        pullListView.getRefreshableView().removeFooterView(this.noDataView);
    }

    protected void loadNextPage() {
        pageIndex++;
        loadingNextPage = true;
        loadData();
    }

    protected void refreshData(){
        pageIndex = 1;
        loadingNextPage = false;
        // Only pull-down is allowed until finishLoading picks the mode again from canLoadMore.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        hideNoDataView();
        loadData();
    }

    protected abstract BaseListAdapter<T> createAdapter();

    /**
     * Requests page pageIndex; the answer ends loading through handleSuccessMessage or handleErrorMessage.
     */
    protected abstract void loadData();

    protected void finishLoading(){
        onLoaded();
        // Pull-up is allowed for the next page; pull-down refresh only if isPullRefreshEnabled.
        if (isPullRefreshEnabled()) {
            // Example: with more data the list offers both directions (BOTH); otherwise only
            // pull-down.
            pullListView.setMode(canLoadMore ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            // With pull-down turned off, pull-up is the only gesture left, and only while more
            // data remains.
            pullListView.setMode(canLoadMore ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
        }
    }

}
