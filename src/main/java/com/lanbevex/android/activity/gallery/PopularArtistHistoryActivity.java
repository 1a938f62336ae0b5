/*
 * Shows one author's popular run-drawing history as a paged list, with a reward-author button and
 * a banner ad. Requests are sent through httpClient with a numeric request type. Responses come
 * back to notifyDataChanged (or handleErrorMessage), which parses them into fields and posts UI
 * message codes. handleUIMessage then applies those codes to the adapter and the header text. To
 * open a trace under a payment check, getUserIsPayedForTrace leads to
 * getNotPayedUserPermissionForTrace when the user is not paid, and the shared collectionID field
 * carries the trace id across these asynchronous steps.
 */
package com.lanbevex.android.activity.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.activity.common.RewardAuthorActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.adapter.RecordPopularArtistHistoryAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.RecordPopularArtistBean;
import com.lanbevex.android.utils.StringUtils;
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
 * Implements UnifiedBannerADListener so the banner created in loadAd reports its load, close and
 * error events to this activity.
 */
public class PopularArtistHistoryActivity extends BaseListActivity<RecordPopularArtistBean> implements UnifiedBannerADListener {
    private static final String TAG = "ChuangYiPaoBu-" +
            PopularArtistHistoryActivity.class.getSimpleName();

    private String userID;
    private String userName;
    /**
     * Holds the Count value from the latest history response; it sets the header text and decides
     * between the header and the empty state.
     */
    private int size = 0;
    private RecordPopularArtistHistoryAdapter recordAdapter;
    /**
     * Holds only the most recently parsed page, not the whole list; showRecordInfo appends it to
     * the adapter.
     */
    private ArrayList<RecordPopularArtistBean> listRecords;
    private ImageView btn_top_right;
    private TextView tv_popularArtist_history_total_record;
    /**
     * Remembers the trace id between the payment request and its response, so the 10085 and 10074
     * handlers know which trace to open.
     */
    private String collectionID="";
    private LinearLayout ll_bannerContainer;
    UnifiedBannerView bannerView;
    ViewGroup bannerContainer;
    /**
     * Sets the layout and starts paging at page 1 with 20 records per page.
     */
    public PopularArtistHistoryActivity() {
        super();
        this.layoutId = R.layout.layout_popular_artist_history;
        this.page = 1;
        this.pageSize = 20;
    }
    /**
     * Sends request type 10074 only when the network is available and shows no warning otherwise;
     * the response becomes UI message 5069.
     */
    private void getNotPayedUserPermissionForTrace(String theID) {
        if (RunnerApplication.isNetworkAvailable(this)) {
            collectionID = theID;
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("collectionID", theID);
            httpClient.postRequest(10074, UrlUtils
                            .formatUrl("user", "getNotPayedUserPermissionForTraceNew"),
                    UrlUtils.encodeRP(rp), this);
        }
    }

    private void getUserIsPayedForTrace(String theID) {
        // The id is stored before the network check, so it is updated even when the request is not
        // sent.
        collectionID = theID;
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }
        // Sends only the saved common parameters; the response is handled as request type 10085.
        RequestParams rp = UrlUtils.putSaveParam(null);
        httpClient.postRequest(10085, UrlUtils
                        .formatUrl("user", "getUserIsPayed"),
                UrlUtils.encodeRP(rp), this);
    }
    /**
     * 设置顶部title外的右侧按钮的点击事件
     */
    @Override
    protected void onTopRightClick(View view) {
        // Only the author fields carry values; collectionID and traceName are passed as empty
        // strings.
        Intent intent = new Intent(this, RewardAuthorActivity.class);
        intent.putExtra("authorID", userID);
        intent.putExtra("collectionID", "");
        intent.putExtra("authorName", userName);
        intent.putExtra("traceName", "");
        startActivity(intent);
    }
    @Override
    protected void initData2() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            // Only the first page shows the blank progress view; later pages load without it.
            if (page == 1) {
                showBlankProgress();
            }
            RequestParams rp = UrlUtils.putSaveParam(null);
            // Paging comes from the base-class fields; for example page 2 with pageSize 20 asks
            // for records 21 to 40 of this author.
            rp.put("authorID", userID);
            rp.put("startPage", page);
            rp.put("pageNum", pageSize);
            httpClient.postRequest(10060,
                    UrlUtils.formatUrl("trace", "getPopularArtistHistory"),
                    UrlUtils.encodeRP(rp),
                    this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    protected BaseListAdapter<RecordPopularArtistBean> createAdapter() {
        recordAdapter = new RecordPopularArtistHistoryAdapter(this);
        recordAdapter.setOnAdClickListener(new RecordPopularArtistHistoryAdapter.OnAdClickListener() {
            @Override
            public void onClick(String theID) {
                showSystemTrace(theID);
            }
        });
        return recordAdapter;
    }

    @Override
    public int handleErrorMessage(int reqType, Object express) {
        // Progress is cancelled first, so a failed request never leaves the spinner showing.
        cancelProgress();
        if (null != express) {
            JSONObject jsonObj = (JSONObject) express;
            try {
                int succ = jsonObj.optInt("ret");
                // Only ret 1 is handled; a missing ret reads as 0 through optInt, and then nothing
                // else happens. With an errorMsg the message is toasted, with a fallback "server
                // error" text when it is empty; without one the response is treated as an empty
                // result.
                if (succ == 1) {
                    if (jsonObj.has("result") && jsonObj.getJSONObject("result").has("errorMsg")) {
                        String ret_msg = jsonObj.getJSONObject("result").getString("errorMsg");

                        ToastyUtils.toastWarnTop(StringUtils.isEmpty(ret_msg) ?
                                "服务器异常" :
                                ret_msg);
                    } else {
                        addNoDataView();
                        sendRefreshDone();
                    }

                }
            } catch (JSONException e) {
            }
        }
        // Returns 1 on every path.
        return 1;
    }

    @Override
    public void handleNormalMessage(Message message) {
        super.handleNormalMessage(message);
    }

    @Override
    public void handleUIMessage(Message message) {
        // The codes are posted by notifyDataChanged: 5056 appends a page, 5057 shows the total,
        // 5055 shows the empty state and 5069 carries the permission result.
        switch (message.what) {
            case 5056:
                showRecordInfo();
                break;
            case 5057:
                if (tv_popularArtist_history_total_record.getVisibility() != View.VISIBLE) {
                    tv_popularArtist_history_total_record.setVisibility(View.VISIBLE);
                }
                // For example, a size of 7 shows a header saying there are 7 popular drawings.
                tv_popularArtist_history_total_record.setText("共有" + size + "个人气跑图");

                break;
            case 5055:
                tv_popularArtist_history_total_record.setVisibility(View.INVISIBLE);
                addNoDataView();
                // Clears both the held page and the adapter so no stale rows stay visible behind
                // the no-data view.
                if (listRecords != null && listRecords.size() > 0) {
                    listRecords.clear();
                    recordAdapter.clear();
                    recordAdapter.notifyDataSetChanged();
                }
                sendRefreshDone();
                break;
            case 5069:
                // arg1 == 1: the user may open the trace
                if (message.arg1 == 1) {
                    showSystemTrace(collectionID);
                } else {
                    // Confirming opens NotpayedLimitedActivity to get more run beans; cancelling
                    // does nothing.
                    showConfirmWithTitle("跑豆不足", "非VIP会员看图每次消耗3个跑豆", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(PopularArtistHistoryActivity.this, NotpayedLimitedActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "获取跑豆", "放弃");
                }
                break;
        }
        // The base handler runs after the local handling, for every message code.
        super.handleUIMessage(message);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(userName + "-设计");
        btn_top_right = (ImageView) findViewById(R.id.btn_top_right);
        btn_top_right.setImageResource(R.drawable.reward2);
        btn_top_right.setVisibility(View.VISIBLE);
        ll_bannerContainer = findViewById(R.id.ll_bannerContainer);
        bannerContainer = findViewById(R.id.bannerContainer);
        tv_popularArtist_history_total_record = findViewById(R.id.tv_popularArtist_history_total_record);
    }

    @Override
    public void notifyDataChanged(int reqType, JSONObject obj) {
        switch (reqType) {
            // Paged history response: the result and data objects must both exist, otherwise the
            // empty state is shown.
            case 10060:
                cancelProgress();
                JSONObject resultObj = obj.optJSONObject("result");
                if (resultObj == null) {
                    sendUIMessage(5055);
                    return;
                }
                JSONObject objdata = resultObj.optJSONObject("data");
                if (objdata == null) {
                    sendUIMessage(5055);
                    return;
                }
                // TotalPage and CurPage are copied into base-class paging fields unchanged.
                totalCount = objdata.optInt("TotalPage");
                loadedCount = objdata.optInt("CurPage");
                size = objdata.optInt("Count");
                if (objdata.optJSONArray("Record") != null) {
                    JSONArray recordsJson = objdata.optJSONArray("Record");
                    if (recordsJson != null && recordsJson.length() > 0) {
                        Type type = new TypeToken<List<RecordPopularArtistBean>>() {
                        }.getType();
                        // On page 1 the adapter is cleared and loading is reset, so a refresh
                        // replaces the rows. Later pages only replace listRecords, which 5056 then
                        // appends.
                        if (page == 1) {
                            if (recordAdapter != null && recordAdapter.getCount() > 0) {
                                recordAdapter.clear();
                            }
                            loading = false;
                            listRecords = gson.fromJson(recordsJson.toString(), type);
                        } else if (page > 1) {
                            listRecords = gson.fromJson(recordsJson.toString(), type);
                        }
                        sendUIMessage(5056);
                    } else if (page == 1) {
                        sendUIMessage(5055);
                    } else {
                        sendRefreshDone();
                    }
                }
                // Count, not the page length, drives the header; for example Count 35 with 20
                // records on the page shows 35.
                if (size > 0) {
                    sendUIMessage(5057);
                } else {
                    sendUIMessage(5055);
                }
                break;
            case 10074:
                try {
                    // The integer in result.data becomes arg1 of message 5069, where 1 opens the
                    // trace and any other value shows the low-beans dialog.
                    int permission = obj.getJSONObject("result").optInt("data");
                    Message message = Message.obtain();
                    message.arg1 = permission;
                    message.what = 5069;
                    sendUIMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10085:
                try {
                    JSONObject data = obj.getJSONObject("result").getJSONObject("data");
                    int status = data.optInt("Status");
                    // The global paid flag is set on every status. Status 0 also stores Grade and
                    // opens the trace, while 2 and 4 show alerts. Any other status falls back to
                    // the non-paid permission request for the same collectionID.
                    RunnerApplication.setIsPayedUser(status == 0);
                    if (status == 0) {
                        RunnerApplication.setIsPayedUserGrade(data.optInt("Grade"));
                        showSystemTrace(collectionID);
                    } else if (status == 2) {
                        showAlert("会员已被锁定，请至设置中反馈");
                    } else if (status == 4) {
                        showAlert("该账号已在另一台设备登录使用");
                    } else {
                        getNotPayedUserPermissionForTrace(collectionID);
                    }
                } catch (JSONException e) {

                }

                break;
            case 10165:
                ToastyUtils.toastErrorTop("您可以继续访问3个图");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate runs, so userID and userName are already set
        // for the base class's setup.
        userID = this.getIntent().getStringExtra("userID");
        userName = this.getIntent().getStringExtra("userName");
        listRecords = new ArrayList<RecordPopularArtistBean>();
        setNoDataMsg("空空如也，还没有人气原创记录哦～");

        // Without a userID extra, the list shows the logged-in user's history. userBean is fetched
        // from the application only when it is still unset.
        if (userID == null) {
            if (null == userBean) {
                userBean = RunnerApplication.getUserBean();
            }
            userID = userBean.getUserID();
        }
        super.onCreate(savedInstanceState);

        // loadAd uses bannerContainer, which is assigned only in initView, so it has to run after
        // the view setup.
        loadAd();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets paging, drops the adapter and list references, and releases the banner.
        this.page = 1;
        recordAdapter = null;
        listRecords = null;
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see it; userID and userName are read
        // only in onCreate and keep their old values.
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    public void showRecordInfo() {
        // Appends the latest page to the rows already shown, then ends the refresh.
        recordAdapter.addAll(listRecords);
        recordAdapter.notifyDataSetChanged();
        sendRefreshDone();
    }

    private void showSystemTrace(String theID) {
        Intent intent = new Intent(this, SystemTraceActivity.class);
        intent.putExtra("collectionID", theID);
        startActivity(intent);
    }
    @Override
    public void onADReceive() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {
        // Closing the banner hides its whole outer container, not just the banner view.
        ll_bannerContainer.setVisibility(View.GONE);
    }

    private void loadAd() {
        // Any existing banner is removed and destroyed before a new one is created, so at most one
        // banner stays attached.
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        String posID = getPosID();
        bannerView = new UnifiedBannerView(this, posID, this);
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView, getUnifiedBannerLayoutParams());
        bannerView.loadAD();
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The width is the screen width minus 20dp and the height is width / 6.4. For example,
        // 1080px at density 3 gives 1020 by 159 (1020 / 6.4 = 159.375, rounded).
        int widthPixels = (int) (metric.widthPixels - metric.density * 20);
        return new FrameLayout.LayoutParams(widthPixels, Math.round(widthPixels / 6.40f));
    }

    private String getPosID() {
        return "YOUR_BANNER_POS_ID";
    }

    @Override
    public void onNoAD(AdError adError) {
        String log = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        // When no ad is available, the container is hidden, the same as when the banner is closed.
        ll_bannerContainer.setVisibility(View.GONE);
    }
}
