/*
 * Shows a paged list of runner-bean history records under a banner ad. initData2 posts
 * getRunnerBeansHistory with the current page and a page size of 20 under tag 10088.
 * notifyDataChanged parses result.data into the base paging fields and the record count, turns the
 * BeansHistory array into listRunnerBeansHistory with Gson, and sends UI message 5084, which
 * appends that page to the adapter. A positive Count also sends 5083 to show the total, and 5049
 * empties the list and shows the no-data view. The banner is built in onCreate and its outer
 * layout is hidden when it fails or is closed.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.RunnerBeansHistoryAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.RunnerBeansHistoryBean;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述 跑豆历史
 */

public class RunnerBeansHistoryActivity extends BaseListActivity<RunnerBeansHistoryBean> implements UnifiedBannerADListener {

    private static final String TAG = "ChuangYiPaoBu-" + RunnerBeansHistoryActivity.class.getSimpleName();

    /**
     * bannerContainer holds the banner view itself, while ll_bannerContainer is the outer layout
     * hidden by onNoAD and onADClosed.
     */
    ViewGroup bannerContainer;//广告容器
    UnifiedBannerView bannerView;//广告视图
    private LinearLayout ll_bannerContainer;

    private TextView tv_history_total_record;

    private RunnerBeansHistoryAdapter historyAdapter;
    /**
     * Holds only the most recently parsed page; records build up in historyAdapter, not here.
     */
    private ArrayList<RunnerBeansHistoryBean> listRunnerBeansHistory;
    /**
     * Total record count from the last reply's "Count", shown by message 5083.
     */
    private int size = 0;

    public RunnerBeansHistoryActivity() {
        layoutId = R.layout.layout_runner_beans_history;
        page = 1;
        pageSize = 20;
    }

    /**
     * The banner is 20 dp narrower than the screen and has a 6.4:1 aspect ratio. For example, a
     * 1080 px screen at density 3 gives w = 1080 − 60 = 1020 and h = round(1020 / 6.4) = 159.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = (int) (dm.widthPixels - dm.density * 20);
        int h = Math.round(w / 6.4f);
        return new FrameLayout.LayoutParams(w, h);
    }

    /**
     * Any earlier banner is removed and destroyed first, so the container never holds more than
     * one.
     */
    private void loadAd() {
        if (null != bannerView) {
            bannerContainer.removeView(bannerView);//移除之前的广告
            bannerView.destroy();
        }
        String posId = getPosID();
        bannerView = new UnifiedBannerView(this, posId, this);
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView, getUnifiedBannerLayoutParams());
        bannerView.loadAD();
    }

    @Override
    protected void initData2() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            // Only the first page shows the blank-screen progress; later pages load without it.
            if (page == 1) {
                showBlankProgress();
            }
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("startPage", page);
            params.put("pageNum", pageSize);
            httpClient.postRequest(10088, UrlUtils.formatUrl("user", "getRunnerBeansHistory"), UrlUtils.encodeRP(params), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    protected BaseListAdapter<RunnerBeansHistoryBean> createAdapter() {
        // Tapping a row opens an alert with the trade type as its title and the content as its
        // message.
        historyAdapter = new RunnerBeansHistoryAdapter(this);
        historyAdapter.setOnRunnerBeansHistoryClickListener(new RunnerBeansHistoryAdapter.OnRunnerBeansHistoryClickListener() {
            @Override
            public void onClick(String TradeType, String Content) {
                showAlertWithTitle(TradeType, Content);
            }
        });
        return historyAdapter;
    }

    @Override
    public int handleErrorMessage(int tag, Object errorData) {
        cancelProgress();
        if (errorData != null) {
            JSONObject jo = (JSONObject) errorData;
            try {
                int ret = jo.optInt("ret");
                if (ret == 1) {
                    if (jo.has("result") && jo.getJSONObject("result").has("errorMsg")) {
                        ToastyUtils.toastWarnTop("服务器异常");
                    } else {
                        addNoDataView();
                        sendRefreshDone();
                    }
                }
            } catch (JSONException e) {
            }
        }
        return 1;
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // Every message is also passed to super below. 5082, sent when the result or the array is
        // empty, has no case here and is left to the base class.
        switch (msg.what) {
            case 5084:
                showRunnerBeansHistory();
                break;
            case 5083:
                if (tv_history_total_record.getVisibility() != View.VISIBLE) {
                    tv_history_total_record.setVisibility(View.VISIBLE);
                }
                // For example, size 37 displays "共查询到 37 条记录".
                tv_history_total_record.setText("共查询到 " + size + " 条记录");
                break;
            case 5049:
                tv_history_total_record.setVisibility(View.INVISIBLE);
                addNoDataView();
                // Both the page list and the adapter are emptied so that stale rows do not
                // reappear.
                if (null != listRunnerBeansHistory && listRunnerBeansHistory.size() > 0) {
                    listRunnerBeansHistory.clear();
                    historyAdapter.clear();
                    historyAdapter.notifyDataSetChanged();
                }
                sendRefreshDone();
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("跑豆历史");
        ll_bannerContainer = findViewById(R.id.ll_bannerContainer);
        bannerContainer = findViewById(R.id.bannerContainer);
        tv_history_total_record = findViewById(R.id.tv_history_total_record);
        listRunnerBeansHistory = new ArrayList<>();
    }

    @Override
    public void notifyDataChanged(int tag, JSONObject data) {
        cancelProgress();
        switch (tag) {
            // A missing "result" ends handling early with 5082, before size or the paging fields
            // are updated.
            case 10088: {
                JSONObject beans = data.optJSONObject("result");
                if (null == beans) {
                    sendUIMessage(5082);
                    return;
                }
                JSONObject jsonData = beans.optJSONObject("data");
                // These base fields receive page numbers, the total page count and the current
                // page, not item counts.
                totalCount = jsonData.optInt("TotalPage");//总页数
                loadedCount = jsonData.optInt("CurPage");//当前页
                size = jsonData.optInt("Count");
                // If BeansHistory is absent, no list message is sent at all, though 5083 may still
                // follow.
                if (null != jsonData.optJSONArray("BeansHistory")) {
                    JSONArray jaDataAll = jsonData.optJSONArray("BeansHistory");
                    if (null != jaDataAll && jaDataAll.length() > 0) {
                        Type beanListType = new TypeToken<List<RunnerBeansHistoryBean>>() {
                        }.getType();
                        // Page 1 clears the adapter so a refresh replaces the rows, while later
                        // pages keep them and get appended to. Every branch still sends 5084; the
                        // final one, for page < 1, re-sends whatever list is already held.
                        if (page == 1) {
                            if (null != historyAdapter && historyAdapter.getCount() > 0) {
                                historyAdapter.clear();
                            }
                            loading = false;
                            listRunnerBeansHistory = gson.fromJson(jaDataAll.toString(), beanListType);
                            sendUIMessage(5084);
                        } else if (page > 1) {
                            listRunnerBeansHistory = gson.fromJson(jaDataAll.toString(), beanListType);
                            sendUIMessage(5084);
                        } else {
                            sendUIMessage(5084);
                        }
                    } else {
                        sendUIMessage(5082);
                    }
                }
                // Sent whenever Count is positive, even if the array was missing or empty.
                if (size > 0) {
                    sendUIMessage(5083);
                }
            }
            break;
        }
    }

    @Override
    public void onADClosed() {
        ll_bannerContainer.setVisibility(View.GONE);//移除广告布局
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadAd uses bannerContainer, which initView assigns, so it has to run after that.
        loadAd();//加载广告
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paging restarts at page 1, and the adapter, list and banner are released.
        page = 1;
        historyAdapter = null;
        listRunnerBeansHistory = null;
        if (null != bannerView) {
            bannerView.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onNoAD(AdError error) {
        String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg());
        ll_bannerContainer.setVisibility(View.GONE);//如果广告请求失败，则移除广告布局
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on message 5084 and appends the latest page. It relies on notifyDataChanged having
     * already cleared the adapter when page is 1.
     */
    public void showRunnerBeansHistory() {
        historyAdapter.addAll(listRunnerBeansHistory);
        historyAdapter.notifyDataSetChanged();
        sendRefreshDone();
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADReceive() {

    }

    private String getPosID() {
        return "YOUR_BANNER_POS_ID";
    }
}
