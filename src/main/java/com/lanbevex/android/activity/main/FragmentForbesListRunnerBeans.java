/*
 * Shows a paged runner beans ranking in a pull-to-refresh list backed by
 * ForbesListRunnerbeansAdapter. initData fetches page 1. Pull-down refetches page 1, and pull-up
 * asks for curPage + 1 unless the last page is reached or a load is pending. Both go through
 * loadRunnerBeansList, which posts request 7034. notifyDataChanged sends the reply's data object
 * as UI message 7034. handleUIMessage stores the paging counters and passes the RunnerBeansList
 * array to the parser. Message 5011 finishes each attempt by stopping the refresh and clearing
 * isLoadingData.
 */
package com.lanbevex.android.activity.main;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.ForbesListRunnerbeansAdapter;
import com.lanbevex.android.base.BaseTFragment;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;
import com.lanbevex.android.model.ForbesListRunnerBeansBean;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentForbesListRunnerBeans extends BaseTFragment {
    private static final String TAG = "ChuangYiPaoBu-" + FragmentForbesListRunnerBeans.class.getSimpleName();
    protected PullToRefreshListView listView;

    /**
     * Prevents overlapping next-page requests. It is set in syncGetScrollData and cleared by
     * replies, errors, a missing network and message 5011.
     */
    private boolean isLoadingData = false;
    /**
     * The requested page; 1 tells the parser to drop the current rows before adding the reply.
     */
    private int startPage = 1;
    /**
     * Copied from Count, CurPage and TotalPage of each reply; optInt turns absent keys into 0.
     */
    private int totalItems = 0;
    private int curPage = 0;
    private int totalPage = 0;

    private ForbesListRunnerbeansAdapter runnerBeansAdapter = null;

    public FragmentForbesListRunnerBeans() {
        layoutId = R.layout.forbes_list_runner_beans_lay;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (runnerBeansAdapter != null) {
            // A null adapter makes parseJsonForForbesListRunnerBeans skip replies that land after
            // destruction.
            runnerBeansAdapter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        listView = (PullToRefreshListView) rootView.findViewById(R.id.base_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);//设置支持下拉刷新和上拉更多
        listView.setShowIndicator(false);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 1 makes the following reply clear and refill the list.
                startPage = 1;
                showDefaultProgress();
                loadRunnerBeansList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                syncGetScrollData();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Acts only once the last page is loaded, for example curPage 5 of totalPage 5.
                // Earlier pages are fetched by pull-up instead.
                if (curPage >= totalPage) {
                    isLoadingData = false;
                    ToastyUtils.toastNormalBOTTOM("没有了～");
                }
            }
        });

        runnerBeansAdapter = new ForbesListRunnerbeansAdapter(activity);
        listView.setAdapter(runnerBeansAdapter);
    }

    private void onLoadCompleted() {
        // Posting completion as a UI message gives every load path the same ending in
        // handleUIMessage.
        sendUIMessage(5011);
    }

    @Override
    protected void initData() {
        super.initData();

        loadRunnerBeansList();
    }

    void loadRunnerBeansList() {
        // Sends startPage with a fixed page size of 20 under request code 7034, which
        // notifyDataChanged matches. When offline it completes immediately so the header stops
        // spinning.
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("startPage", startPage);
            params.put("pageNum", "20");
            String myURL = UrlUtils.formatUrl("common", "getRunnerBeansList");
            RequestParams myParams = UrlUtils.encodeRP(params);
            httpClient.postRequest(7034, myURL, myParams, this);
        } else {
            hideProgress();
            onLoadCompleted();
            isLoadingData = false;
            showWarnToast("没有网络");
        }
    }

    private void syncGetScrollData() {
        // Until the first reply both counters are 0, so this also refuses pull-up before any data.
        if (curPage >= totalPage) {
            ToastyUtils.toastNormalBOTTOM("没有了～");
            onLoadCompleted();
            return;
        }

        if (!isLoadingData) {
            // The flag is rechecked inside the lock so that only one caller starts the request.
            // For example, curPage 3 leads to a request for page 4.
            synchronized (this) {
                if (!isLoadingData) {
                    isLoadingData = true;
                    startPage = curPage + 1;
                    loadRunnerBeansList();
                }
            }
        } else {
            onLoadCompleted();
        }
    }

    private void parseJsonForForbesListRunnerBeans(JSONArray jsonArray) {
        if (runnerBeansAdapter == null) {
            return;
        }
        if (jsonArray != null && jsonArray.length() != 0) {
            // On page 1 the old rows are cleared and the adapter is notified before the new rows
            // are added. Unlike a later page, nothing is appended to the old rows.
            if (startPage == 1) {
                if (runnerBeansAdapter.getCount() > 0) {
                    runnerBeansAdapter.clear();
                    runnerBeansAdapter.notifyDataSetChanged();
                }
                isLoadingData = false;
            }

            // The TypeToken preserves the List<ForbesListRunnerBeansBean> type so Gson can build
            // typed elements.
            Type listType = new TypeToken<List<ForbesListRunnerBeansBean>>() {
            }.getType();
            List<ForbesListRunnerBeansBean> forbesListRunnerBeansList = gson.fromJson(jsonArray.toString(), listType);

            if (forbesListRunnerBeansList != null && forbesListRunnerBeansList.size() > 0) {
                runnerBeansAdapter.addAll(forbesListRunnerBeansList);
                runnerBeansAdapter.notifyDataSetChanged();
            }

            onLoadCompleted();
            hideProgress();

        } else {
            // An empty array wipes the list only when the reply reports zero items and zero pages.
            // An empty later page leaves the rows in place.
            if (totalItems == 0 && totalPage == 0) {
                runnerBeansAdapter.clear();
                runnerBeansAdapter.notifyDataSetChanged();

                onLoadCompleted();
            }
            hideProgress();
        }
    }

    @Override
    public int handleErrorMessage(int statusCode, Object responseBody) {
        // Failure goes through the same reset as success, then the base class handles the error.
        hideProgress();
        isLoadingData = false;
        onLoadCompleted();
        return super.handleErrorMessage(statusCode, responseBody);
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case 5011:
                // Message 5011 stops the pull animation, stamps the last-updated label and allows
                // the next load.
                listView.onRefreshComplete();
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
                isLoadingData = false;
                if (runnerBeansAdapter != null) {
                    runnerBeansAdapter.notifyDataSetChanged();
                }
                break;
            case 7034:
                // Message 7034 holds the data object from notifyDataChanged. The counters are set
                // before parsing because the parser checks totalItems and totalPage.
                JSONObject loadRunnerBeansListResult = (JSONObject) msg.obj;
                totalItems = loadRunnerBeansListResult.optInt("Count");
                curPage = loadRunnerBeansListResult.optInt("CurPage");
                totalPage = loadRunnerBeansListResult.optInt("TotalPage");
                JSONArray loadRunnerBeansListJsonArray = loadRunnerBeansListResult.optJSONArray("RunnerBeansList");
                parseJsonForForbesListRunnerBeans(loadRunnerBeansListJsonArray);
                break;
        }

        //此方法放在最后调用
        super.handleUIMessage(msg);
    }

    @Override
    public void notifyDataChanged(int requestCode, JSONObject response) {
        // The payload is read from result.data. Request 7034 is re-sent as UI message 7034, so
        // network replies and list updates share one code here.
        JSONObject result = response.optJSONObject("result");

        switch (requestCode) {
            case 7034: {
                isLoadingData = false;
                //发送消息
                JSONObject data = result.optJSONObject("data");
                Message msg = Message.obtain();
                msg.obj = data;
                msg.what = 7034;
                sendUIMessage(msg);
                break;
            }
            default:
                break;
        }

        //此方法放在最后调用
        super.notifyDataChanged(requestCode, response);
    }

    private String getTime() {
        // Month-day with 24-hour hour:minute, shown as the last-updated time in the pull header.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
}
