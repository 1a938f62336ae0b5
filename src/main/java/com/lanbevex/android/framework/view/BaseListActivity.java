/*
 * Base screen for a paged pull-to-refresh list: subclasses supply the adapter and initData2, which
 * fetches a page, while page, loadedCount and totalCount track paging. Pulling down calls refresh,
 * which goes back to page 1; pulling up, or scrolling near the end when autoLoadEnabled is set,
 * calls syncGetScrollData, which sets loading and raises page before asking for more.
 * sendRefreshDone posts UI message 5011, whose handler closes the refresh header, stamps the
 * update time, clears loading and redraws the adapter. initView builds the list only when the
 * layout holds R.id.base_list.
 */
package com.lanbevex.android.framework.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.framework.model.Node;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;
import com.lanbevex.android.utils.ToastyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带ListView型的Activity
 */
public abstract class BaseListActivity<T extends Node> extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Null when the layout has no R.id.base_list; initView then skips all list setup, and the
     * footer and refresh methods would fail on it.
     */
    protected PullToRefreshListView listView;

    protected BaseListAdapter<T> adapter;

    /**
     * 当前页
     */
    protected int page = 1;

    /**
     * 页面大小
     */
    protected int pageSize = 20;

    protected int offset = 0;

    /**
     * 已加载多少条数据
     */
    protected int loadedCount = 0;

    /**
     * 总共多少条数据
     */
    protected int totalCount = 0;

    /**
     * 当前是否正在加载数据.
     */
    protected boolean loading = false;

    /**
     * When true, onScroll loads the next page once the last visible row is two rows from the end;
     * it is off by default, so only a pull-up loads more.
     */
    protected boolean autoLoadEnabled = false;

    /**
     * Read once, when the footer is first built; set it with setNoDataMsg before initView, since
     * addNoDataView reuses the footer afterwards.
     */
    private String noDataMsg = "暂无数据";

    private View noDataView;

    /**
     * Last visible position recorded when a finger drag starts; the idle case compares against it.
     */
    private int currentIndex = 0;

    @Override
    protected void setTitleText(String text) {
        titleText.setText(text);
    }

    protected void setNoDataMsg(String noDataMsg) {
        this.noDataMsg = noDataMsg;
    }

    /**
     * Loads the next page unless every row is loaded or a load is already running; in both of
     * those cases it still sends refresh-done so the pull-up header closes. Example: with 40 of 40
     * loaded it only toasts; with 20 of 40 and no load running, page goes from 1 to 2 before
     * initData2 runs.
     */
    private void syncGetScrollData() {
        if (loadedCount >= totalCount) {
            ToastyUtils.toastNormalBOTTOM("没有了～");
            sendRefreshDone();
            return;
        }
        if (!loading) {
            synchronized (this) {
                // The second check inside the lock stops two callers that both saw loading false
                // from each raising page.
                if (!loading) {
                    loading = true;
                    page++;
                    initData2();
                }
            }
        } else {
            sendRefreshDone();
        }
    }

    protected View createNoDataView() {
        // Inflated without a parent so it can be added as a list footer.
        View view = inflater.inflate(R.layout.no_data, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_nodata_msg);
        titleView.setText(noDataMsg);
        return view;
    }

    protected String getTime() {
        // Two-digit month and day then hour and minute, shown as the last-updated label.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);

        return dateFormat.format(new Date());
    }

    protected void sendRefreshDone() {
        // 5011: 刷新完成
        sendUIMessage(5011);
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // Clearing loading here is what lets onScroll and syncGetScrollData start another load.
        if (msg.what == 5011) {
            listView.onRefreshComplete();
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
            loading = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        super.handleUIMessage(msg);
    }

    protected void refresh() {
        // Paging restarts at page 1 and totalCount is cleared; the empty-list footer is removed
        // before the new load.
        page = 1;
        totalCount = 0;
        removeNoDataView();
        initData2();
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (PullToRefreshListView) findViewById(R.id.base_list);
        // The footer is added before setAdapter so ListView wraps the adapter and later footer
        // changes work; it is removed right after so an empty list does not show it at start.
        if (listView != null) {
            initBeforeList();
            addNoDataView();
            configureListView();
            adapter = createAdapter();
            listView.setAdapter(adapter);
            removeNoDataView();
        }
    }

    /**
     * Called once from initView; the result is kept in adapter and notified on each refresh-done
     * message.
     */
    protected abstract BaseListAdapter<T> createAdapter();

    protected void removeNoDataView() {
        listView.getRefreshableView().removeFooterView(noDataView);
    }

    protected void configureListView() {
        // BOTH enables pull-down for refresh and pull-up for the next page.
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
                syncGetScrollData();
            }

        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only toasts and clears loading when all rows are loaded; it never starts a load.
                if (loadedCount >= totalCount) {
                    loading = false;
                    ToastyUtils.toastNormalBOTTOM("没有了～");
                }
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (loading) {
            return;
        }

        // Example: with 30 items the trigger fires when first visible plus visible count is 28, so
        // the last visible row is index 27 and two rows are still below it.
        if (totalItemCount > 2
                && firstVisibleItem + visibleItemCount == totalItemCount - 2) {
            if (autoLoadEnabled) {
                syncGetScrollData();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        synchronized (this) {

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    int last = view.getLastVisiblePosition();
                    if (last > currentIndex) {
                        int count = view.getCount();
                        if (count > 1) {
                            last = view.getLastVisiblePosition();
                            if (last == count - 1) {
                                // 滚动至底部并闲置
                            }
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Remembers where a finger drag began, for the comparison in the idle case.
                    currentIndex = view.getLastVisiblePosition();
                    break;
            }

        }
    }
}
