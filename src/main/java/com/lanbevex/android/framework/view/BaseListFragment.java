/*
 * Fragment version of the paged pull-to-refresh list: subclasses supply the adapter and initData,
 * while page, loadedCount and totalCount track paging. Pulling down calls refresh, which returns
 * to page 1 and restores the pull-up labels; pulling up, or scrolling until the last visible row
 * is one before the end, calls loadNextPage. When nothing is left, loadNextPage relabels the
 * pull-up footer and calls onLoadCompleted, whose UI message 5011 closes the refresh header,
 * stamps the time and clears loading. Views are set up in initViews from rootView.
 */
package com.lanbevex.android.framework.view;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.context.activity.BaseFragment;
import com.lanbevex.android.framework.model.Node;
import com.lanbevex.android.framework.view.library.ILoadingLayout;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;
import com.lanbevex.android.utils.ToastyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseListFragment<T extends Node> extends BaseFragment implements AbsListView.OnScrollListener {

    protected PullToRefreshListView listView;

    protected BaseListAdapter<T> adapter;

    protected int page = 1;

    protected int pageSize = 20;

    /**
     * Compared with totalCount to decide whether another page exists; refresh and reload reset
     * totalCount but leave this value.
     */
    protected int loadedCount = 0;

    protected int totalCount = 0;

    /**
     * Set by onScroll before a load and cleared only by message 5011, so every load has to end
     * with onLoadCompleted or later scrolls stop triggering loads.
     */
    protected boolean loading = false;

    /**
     * Row whose like request is on its way; -1 when none.
     */
    protected int clickPosition = -1;

    private View noDataView;

    protected View createNoDataView() {
        // Inflated without a parent so it can be used as a list footer, keeping the layout's own
        // text.
        return layoutInflater.inflate(R.layout.no_data, null);
    }

    protected String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return dateFormat.format(new Date());
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // 5011: 刷新完成
        if (msg.what == 5011) {
            listView.onRefreshComplete();
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
            // Clearing loading here lets onScroll trigger the next page again.
            loading = false;
        }
        super.handleUIMessage(msg);
    }

    /**
     * Example: on page 2 with 40 of 60 loaded and the network up, page becomes 3 before initData
     * runs; offline, page stays and initData asks for the same page again.
     */
    protected void loadNextPage() {
        if (loadedCount >= totalCount) {
            ToastyUtils.toastNormalBOTTOM("没有了～");
            // These end-of-list labels stay until refresh restores the normal ones.
            ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false,
                    true);
            endLabels.setPullLabel("已经到底了～");// 刚上拉时，显示的提示
            endLabels.setRefreshingLabel("已经到底了～");// 刷新时显示的文本
            endLabels.setReleaseLabel("已经到底了～");// 松开时显示的提示
            onLoadCompleted();
            return;
        }
        if (RunnerApplication.isNetworkAvailable(getContext())) {
            page++;
        }
        initData();
    }

    protected void refresh() {
        page = 1;
        totalCount = 0;
        // Restores the pull-up labels that loadNextPage replaces at the end of the list, then
        // loads page 1.
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时显示的文本
        endLabels.setReleaseLabel("放开刷新...");// 松开时显示的提示
        removeNoDataView();
        initData();
    }

    /**
     * Goes back to the first page without loading; the caller sends the request right after.
     */
    protected void reload() {
        page = 1;
        totalCount = 0;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (PullToRefreshListView) rootView.findViewById(R.id.base_list);
        if (listView != null) {
            initBeforeList();
            // Adding the footer before setAdapter lets ListView wrap the adapter for later footer
            // changes; it is removed right after so an empty list does not show it at start.
            addNoDataView();
            configureListView();
            adapter = createAdapter();
            listView.setAdapter(adapter);
            removeNoDataView();
        }
    }

    protected abstract BaseListAdapter<T> createAdapter();

    protected void removeNoDataView() {
        listView.getRefreshableView().removeFooterView(noDataView);
    }

    protected void configureListView() {
        // Labels for the pull-down header; the pull-up labels are set in refresh and loadNextPage.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时显示的文本
        startLabels.setReleaseLabel("放开刷新...");// 松开时显示的提示

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowIndicator(false);
        listView.setOnScrollListener(this);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }

        });
    }

    protected void addNoDataView() {
        // Built on first use and reused afterwards.
        if (noDataView == null) {
            noDataView = createNoDataView();
        }
        listView.getRefreshableView().addFooterView(noDataView);
    }

    /**
     * Hook run after listView is found and before the footer or adapter is set; empty by default.
     */
    protected void initBeforeList() {

    }

    /**
     * Sends the 5011 refresh-done message; loadNextPage calls it when no page is left.
     */
    protected void onLoadCompleted() {
        sendUIMessage(5011);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (loading) {
            return;
        }

        synchronized (this) {
            // Example: with 25 items the trigger fires when first visible plus visible count is
            // 24, so the last visible row is index 23; it returns early when loadedCount equals
            // totalCount, otherwise sets loading before loadNextPage.
            if (totalItemCount > 1
                    && firstVisibleItem + visibleItemCount == totalItemCount - 1) {
                if (loadedCount == totalCount) {
                    return;
                }
                loading = true;
                loadNextPage();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        synchronized (this) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    int count = view.getCount();
                    if (count > 1) {
                        int last = view.getLastVisiblePosition();
                        // At rest with the last row visible, it toasts when nothing more is left.
                        if (last == count - 1) {
                            // 滚动至底部并闲置
                            if (loadedCount >= totalCount) {
                                ToastyUtils.toastNormalBOTTOM("没有了～");
                            }
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                    break;
            }
        }
    }
}
