/*
 * Shows traces that other users have shared, as a paged list with a banner ad above it. initData2
 * posts request 10029 for the current page. notifyDataChanged reads the JSON reply, stores the
 * paging totals and the parsed page, then posts UI codes (5049 empty, 5035 show page, 5034 total).
 * handleUIMessage applies those codes to the adapter and header. The field intent carries a
 * pending trace intent through a chain of calls: the pay check 10175, then if needed the per-trace
 * permission 10176, which leads to 5091 and either starts the intent or offers a dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.adapter.SharedTracesAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.CustomTraceBean;
import com.lanbevex.android.utils.LogUtils;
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
 * The activity is also the listener for its own banner view, so the ad callbacks at the end can
 * hide the banner row.
 */
public class SharedTracesActivity extends
        BaseListActivity<CustomTraceBean> implements
        UnifiedBannerADListener {

    private static final String TAG = "ChuangYiPaoBu-" + SharedTracesActivity.class.getSimpleName();

    /**
     * Holds only the most recent page parsed from a 10029 reply and is replaced on each one; rows
     * build up in the adapter.
     */
    private ArrayList<CustomTraceBean> listCustomTraces;
    private SharedTracesAdapter sharedTracesAdapter;
    /**
     * Total number of shared traces taken from the reply's "Count"; message 5034 shows it in the
     * header.
     */
    private int size = 0;
    private String type = "";

    private TextView tv_custom_trace_total_record;
    /**
     * Pending intent kept across the asynchronous 10175 and 10176 requests so that their replies
     * can start it once access is confirmed.
     */
    private Intent intent = null;
    /**
     * Outer row that is hidden when no ad loads or the ad is closed; bannerContainer is the inner
     * view the banner is added to.
     */
    private LinearLayout ll_bannerContainer;
    ViewGroup bannerContainer;
    UnifiedBannerView unifiedBannerView;

    /**
     * Set before the base lifecycle runs: paging starts at page 1 and asks for 20 traces per
     * request.
     */
    public SharedTracesActivity() {
        layoutId = R.layout.layout_custom_trace;
        page = 1;
        pageSize = 20;
    }

    @Override
    protected void initData2() {
        // Without a network only a warning toast shows; no request is sent and no refresh-done is
        // signalled.
        if (RunnerApplication.isNetworkAvailable(this)) {
            // The blank progress shows only for the first page, so loading a later page keeps the
            // rows already on screen.
            if (page == 1)
                showBlankProgress();
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("startPage", page);
            rp.put("pageNum", pageSize);
            // The reply comes back to notifyDataChanged as reqID 10029; "startPage" and "pageNum"
            // carry page and pageSize.
            httpClient.postRequest(10029,
                    UrlUtils.formatUrl("trace", "getSharedTrace"),
                    UrlUtils.encodeRP(rp), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    protected BaseListAdapter<CustomTraceBean> createAdapter() {
        // The adapter is kept in a field so that reply handlers can clear and fill it. A row click
        // passes back an intent that is already built, and it is started at once with no pay
        // check.
        this.sharedTracesAdapter = new SharedTracesAdapter(this);
        this.sharedTracesAdapter.setOnClickListener(new SharedTracesAdapter.OnClickListener(){
            @Override
            public void onClick(Intent intent) {
                SharedTracesActivity.this.startActivity(intent);
            }
        });
        return this.sharedTracesAdapter;
    }

    @Override
    public int handleErrorMessage(int reqID, Object data) {
        // Only a body with ret 1 is acted on. If result carries errorMsg, only a server-error
        // toast shows; otherwise the no-data view is shown and refresh is marked done. A JSON
        // error is ignored, and 1 is returned on every path.
        cancelProgress();
        if (data != null) {
            JSONObject jo = (JSONObject) data;
            try {
                if (jo.optInt("ret") == 1) {
                    if (jo.has("result")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (result.has("errorMsg")) {
                            ToastyUtils.toastWarnTop("服务器异常");
                            return 1;
                        }
                    }
                    addNoDataView();
                    sendRefreshDone();
                }
            }
            catch (JSONException e) {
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
        // Codes posted by notifyDataChanged are applied here, and every code is then passed on to
        // the base handler.
        switch (msg.what) {
            // Empty result: the total is hidden and the no-data view shown. The adapter is cleared
            // only when the last parsed page has entries.
            case 5049:
                this.tv_custom_trace_total_record.setVisibility(View.INVISIBLE);
                addNoDataView();
                if (this.listCustomTraces != null
                        && this.listCustomTraces.size() > 0) {
                    this.listCustomTraces.clear();
                    this.sharedTracesAdapter.clear();
                    this.sharedTracesAdapter.notifyDataSetChanged();
                }
                sendRefreshDone();
                break;
            // Appends the last parsed page to the adapter.
            case 5035:
                showCustomTraceInfo();
                break;
            // For example, size 42 gives the header "共有 42 个跑图".
            case 5034:
                if (this.tv_custom_trace_total_record.getVisibility() != View.VISIBLE) {
                    this.tv_custom_trace_total_record
                            .setVisibility(View.VISIBLE);
                }
                this.tv_custom_trace_total_record.setText("共有 "
                        + this.size + " 个跑图");
                break;
            // Posted from the 10176 reply: arg1 of 1 starts the pending intent. Any other value
            // opens a dialog whose confirm button opens NotpayedLimitedActivity and whose cancel
            // button does nothing.
            case 5091:
                int userPermission = (int) msg.arg1;
                if (userPermission == 1) {
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    //跑豆不够了
                    showConfirmWithTitle("跑豆不足", "非VIP会员看图每次消耗3个跑豆",
                            new DialogContext.OnDialogClickListener() {
                                @Override
                                public void onDialogSureClick() {
                                    //去获取跑豆
                                    Intent intent = new Intent(SharedTracesActivity.this, NotpayedLimitedActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onDialogCancelClick() {
                                }
                            }, "获取跑豆", "放弃"
                    );
                }
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    protected void initView() {
        super.initView();
        setNoDataMsg("没有数据～");
        setTitleText("用户分享轨迹");
        ll_bannerContainer = (LinearLayout)findViewById(R.id.ll_bannerContainer);
        this.bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
        this.tv_custom_trace_total_record = (TextView) this
                .findViewById(R.id.tv_custom_trace_total_record);
        // Starts empty so that the UI codes find a list before the first reply arrives.
        this.listCustomTraces = new ArrayList<CustomTraceBean>();
    }

    @Override
    public void notifyDataChanged(int reqID, JSONObject jo) {
        // The progress is cancelled for every reply, whatever its reqID.
        cancelProgress();
        switch (reqID) {
            case 10029:
                JSONObject result = jo.optJSONObject("result");
                // A reply without a result object is handled as an empty list.
                if (result == null) {
                    sendUIMessage(5049);
                    break;
                }
                JSONObject data = result.optJSONObject("data");
                // Paging fields of the base list, filled from "TotalPage" and "CurPage".
                totalCount = data.optInt("TotalPage");
                loadedCount = data.optInt("CurPage");
                JSONArray array;
                this.size = data.optInt("Count");
                // If "Traces" is missing, no list code is posted; only the count code is sent when
                // Count is above 0.
                if (data.optJSONArray("Traces") != null) {
                    array = data.optJSONArray("Traces");
                    if (array != null && array.length() > 0) {
                        Type datas = new TypeToken<List<CustomTraceBean>>() {
                        }.getType();
                        // On the first page the adapter is cleared and loading is reset, so a
                        // refresh replaces the rows. Later pages keep them, and
                        // showCustomTraceInfo appends: page 1 then page 2 with 20 traces each
                        // gives 40 rows.
                        if (page == 1) {
                            if (this.sharedTracesAdapter != null
                                    && this.sharedTracesAdapter.getCount() > 0) {
                                this.sharedTracesAdapter.clear();
                            }
                            loading = false;
                            this.listCustomTraces = (ArrayList<CustomTraceBean>) gson.fromJson(
                                    array.toString(), datas);
                        } else if (page > 1) {
                            this.listCustomTraces = (ArrayList<CustomTraceBean>) gson.fromJson(
                                    array.toString(), datas);
                        }
                        // The adapter is changed through UI code 5035, not from this callback.
                        sendUIMessage(5035);
                    } else {
                        sendUIMessage(5049);
                    }
                }
                if (this.size > 0) {
                    sendUIMessage(5034);
                }
                break;

            // Status 0 means a paid user: the grade is stored and the pending intent started.
            // Status 2, 3 and 4 each show an alert. Any other status falls back to the per-trace
            // permission request with the same intent. A JSON error ends the case silently.
            case 10175:
                try {
                    JSONObject json = jo.getJSONObject("result");
                    json = json.getJSONObject("data");
                    boolean payed = json.optInt("Status") == 0;
                    RunnerApplication.setIsPayedUser(payed);
                    if (payed) {
                        int payedGrade = json.optInt("Grade");
                        RunnerApplication.setIsPayedUserGrade(payedGrade);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    } else {
                        int status = json.optInt("Status");
                        if (status == 2) {
                            showAlert("会员已被锁定，请至设置中反馈");
                        } else if (status == 3) {
                            showAlert("您的VIP会员已过期，请重新续费");
                        } else if (status == 4) {
                            showAlert("该账号已在另一台设备登录使用");
                        } else {
                            getNotPayedUserPermissionForShared(intent);
                        }
                    }
                } catch (JSONException e) {
                }
                break;
            case 10176:
                // The integer "data" is the permission flag. It travels in arg1 of message 5091 to
                // handleUIMessage.
                int isPayedUser = jo.optJSONObject("result").optInt("data");
                Message message = Message.obtain();
                message.arg1 = isPayedUser;
                message.what = 5091;
                sendUIMessage(message);
                break;
        }
    }

    /**
     * Appends rather than replaces, then signals that the refresh is done.
     */
    public void showCustomTraceInfo() {
        this.sharedTracesAdapter.addAll(listCustomTraces);
        this.sharedTracesAdapter.notifyDataSetChanged();
        sendRefreshDone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LogD(TAG,"onCreate");
        // With no stored user the login screen opens and initView, which binds the banner, is skipped.
        if (bannerContainer != null) loadAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it and not the launch intent.
        setIntent(intent);
        LogUtils.LogD(TAG,"onNewIntent");
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
        LogUtils.LogD(TAG,"onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.LogD(TAG,"onDestroy");
        // Resets paging and drops the adapter and list; the banner is destroyed to release the ad
        // view.
        page = 1;
        sharedTracesAdapter = null;
        listCustomTraces = null;
        if (unifiedBannerView != null) {
            unifiedBannerView.destroy();
        }
    }


    /**
     * 判断用户是否已付费
     */
    private void getUserIsPayedForShared(Intent intent) {
        // The intent is stored before the network check, so it stays set even when no request is
        // sent.
        this.intent = intent;
        if (RunnerApplication.isNetworkAvailable(SharedTracesActivity.this)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10175,
                    UrlUtils.formatUrl("user", "getUserIsPayed"),
                    UrlUtils.encodeRP(rp), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    /**
     * 查询未付费用户对分享轨迹的查看权限
     */
    private void getNotPayedUserPermissionForShared(Intent intent) {
        this.intent = intent;
        if (RunnerApplication.isNetworkAvailable(SharedTracesActivity.this)) {
            // The trace id comes from the "customTraceID" extra and is sent as "collectionID".
            String customTraceID = intent.getStringExtra("customTraceID");
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("collectionID", customTraceID);
            httpClient.postRequest(10176,
                    UrlUtils.formatUrl("user", "getNotPayedUserPermissionForShared"),
                    UrlUtils.encodeRP(rp), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    private void loadAd() {
        // An existing banner is removed and destroyed first, so the container holds only one.
        if (this.unifiedBannerView != null) {
            this.bannerContainer.removeView(this.unifiedBannerView);
            this.unifiedBannerView.destroy();
        }
        String posID = getPosID();
        this.unifiedBannerView = new UnifiedBannerView(this, posID, this);
        // Sets an automatic refresh interval of 30 for the banner before it is added and loaded.
        this.unifiedBannerView.setRefresh(30);
        this.bannerContainer.addView(unifiedBannerView, getUnifiedBannerLayoutParams());
        this.unifiedBannerView.loadAD();
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is the screen width less 20 density-scaled pixels, and the height is width /
        // 6.4. At 1080 px and density 3 this gives 1020 by round(159.375) = 159.
        int width = (int)(dm.widthPixels - dm.density * 20);
        return new FrameLayout.LayoutParams(width, Math.round(width / 6.4f));
    }
    private String getPosID() {
        return "YOUR_BANNER_POS_ID";
    }
    @Override
    public void onADReceive() {

    }

    @Override
    public void onNoAD(AdError adError) {
        String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        // With no ad, the whole banner row is hidden so that it takes no space.
        ll_bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADClosed() {
        // Closing the ad hides the row in the same way.
        ll_bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADLeftApplication() {

    }
}
