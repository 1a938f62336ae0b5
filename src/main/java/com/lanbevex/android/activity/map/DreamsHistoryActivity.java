/*
 * Shows one user's paged list of dreams-run records fetched from the server, with a banner ad
 * above or beside it. The user ID comes from the launching intent, or from the logged-in user, and
 * is set before super.onCreate. initData2 posts request 10060. notifyDataChanged parses the reply
 * into listRecords and posts UI codes: 5055 for empty, 5056 to show records and 5057 for the
 * total. handleUIMessage applies those codes to the adapter and the count label. The paid-user
 * checks (10085, 10086) and their non-paid fallbacks (10074, 10075) keep what to open next in the
 * shared fields collectionID and intent until the reply arrives.
 */
package com.lanbevex.android.activity.map;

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
import com.lanbevex.android.adapter.RecordDreamsHistoryAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.RecordBean;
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

public class DreamsHistoryActivity extends BaseListActivity<RecordBean> implements UnifiedBannerADListener  {

    private static final String TAG = "ChuangYiPaoBu-" + DreamsHistoryActivity.class.getSimpleName();

    /**
     * Built in createAdapter, filled page by page in showRecordInfo, and set to null in onDestroy.
     */
    private RecordDreamsHistoryAdapter recordAdapter;    //记录列表适配器

    /**
     * Holds only the most recently parsed page, not every record loaded so far; showRecordInfo
     * appends it to the adapter.
     */
    private ArrayList<RecordBean> listRecords;
    private TextView tv_superman_history_total_record;

    private String userID;
    private String userName;

    /**
     * Total record count taken from the reply's "Count" field; it decides between message 5057
     * (show the total) and 5055 (empty).
     */
    private int size = 0;

    /**
     * Screen waiting to be opened once a paid or non-paid permission check for a record succeeds;
     * the trace-check paths reset it to null.
     */
    private Intent intent = null;
    private String collectionTraceID = "";
    /**
     * Collection waiting to be shown in SystemTraceActivity once a trace permission check
     * succeeds; the record paths reset it to "".
     */
    private String collectionID = "";

    private LinearLayout ll_bannerContainer;
    ViewGroup bannerContainer;
    UnifiedBannerView bannerView;

    public DreamsHistoryActivity() {
        // Layout and paging defaults set here are used by the base list activity; page starts at
        // 1, so the first request is the first page of 20.
        layoutId = R.layout.layout_superman_history;

        page = 1;           // 首次默认为第一页
        pageSize = 20;     // 默认每页20条
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Either extra may be absent; a missing userID falls back to the current user below, but a
        // missing userName does not.
        userID = getIntent().getStringExtra("userID");
        userName = getIntent().getStringExtra("userName");
        listRecords = new ArrayList<>();

        setNoDataMsg("空空如也，还没有跑友记录哦～");

        if( userID == null){
            // userBean comes from the base class and is filled from the application only when it
            // is still null.
            if(userBean == null){
                userBean = RunnerApplication.getUserBean();
            }
            userID = userBean.getUserID();
        }
        super.onCreate(savedInstanceState);

        // loadAd adds the banner to bannerContainer, so it may run only after initView has found
        // that view.
        loadAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent for later getIntent calls; userID and userName are read only
        // in onCreate, so new extras do not change the user already loaded.
        setIntent(intent);
    }

    /**
     * View组件初始化
     */
    @Override
    protected void initView() {
        super.initView();
        setTitleText(userName+"-梦想跑记录");

        ll_bannerContainer = findViewById(R.id.ll_bannerContainer);
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        tv_superman_history_total_record = (TextView) this.findViewById(R.id.tv_superman_history_total_record);
    }

    @Override
    protected void initData2() {
        // Without a network only a warning is shown and no refresh-done signal is sent.
        if(RunnerApplication.isNetworkAvailable(this)) {
            if( page == 1 ){
                // The blank progress view appears only for the first page; later pages load
                // without it.
                showBlankProgress();
            }
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("supermanID", userID);

            //分页
            params.put("startPage", page);
            params.put("pageNum", pageSize);

            // Request code 10060 routes the reply to the matching case in notifyDataChanged.
            httpClient.postRequest(10060, UrlUtils.formatUrl("trace", "getDreamsHistory"), UrlUtils.encodeRP(params), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    protected BaseListAdapter<RecordBean> createAdapter() {
        recordAdapter = new RecordDreamsHistoryAdapter(DreamsHistoryActivity.this);
        recordAdapter.setOnClickListener(new RecordDreamsHistoryAdapter.OnClickListener() {
            @Override
            public void onClick(int objectID, Intent intent) {
                // Starts whatever intent the adapter builds for a clicked row, with no paid-user
                // check in this path.
                startActivity(intent);
            }
        });
        return recordAdapter;
    }

    @Override
    public void handleUIMessage(Message msg) {
        int what = msg.what;

        // Every code is also passed to the base class after this switch, including ones handled
        // here.
        switch (what) {
            case 5056: // 显示记录
                showRecordInfo();
                break;

            case 5055: // 记录为空
                // Hides the total, shows the empty view, and clears the local list and the adapter
                // only when the local list still holds records.
                tv_superman_history_total_record.setVisibility(View.INVISIBLE);

                addNoDataView();

                if (listRecords != null && listRecords.size() > 0) {
                    listRecords.clear();
                    recordAdapter.clear();
                    recordAdapter.notifyDataSetChanged();
                }

                sendRefreshDone();
                break;

            case 5057: // 显示记录总数
                if (tv_superman_history_total_record.getVisibility() != View.VISIBLE) {
                    tv_superman_history_total_record.setVisibility(View.VISIBLE);
                }

                tv_superman_history_total_record.setText("共有记录" + size + "条");
                break;

            case 5069: // 非付费用户看图权限
                // arg1 is the count from the 10074 reply; only 1 opens the trace, and any other
                // value offers a trip to NotpayedLimitedActivity to get more points.
                if (msg.arg1 == 1) {
                    showSystemTrace(collectionID);
                } else {
                    showConfirmWithTitle("跑豆不足", "非VIP会员看图每次消耗3个跑豆", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(DreamsHistoryActivity.this, NotpayedLimitedActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "获取跑豆", "放弃");
                }
                break;

            case 5070: // 非付费用户看记录权限
                // Same rule as 5069 for records: 1 opens the pending intent if one is stored, and
                // any other value shows the get-points dialog, whose cancel does nothing.
                if (msg.arg1 == 1) {
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    showConfirmWithTitle("跑豆不足", "非VIP会员看记录每次消耗3个跑豆", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(DreamsHistoryActivity.this, NotpayedLimitedActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "获取跑豆", "放弃");
                }
                break;
            default:
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public int handleErrorMessage(int what, Object obj) {
        // Only a reply with ret 1 is handled. It toasts the server's errorMsg, or a fallback text
        // when that message is empty, or shows the empty view when there is no errorMsg or no
        // result. A JSON parse failure is ignored, and the method returns 1 in every case.
        cancelProgress();

        if (obj != null) {
            JSONObject json = (JSONObject) obj;

            int ret = json.optInt("ret");
            switch (ret) {
                case 1:
                    try {
                        if (json.has("result")) {
                            JSONObject jsonObjectResult = json.getJSONObject("result");
                            if (jsonObjectResult.has("errorMsg")) {
                                String errorMsg = json.optJSONObject("result").getString("errorMsg");
                                ToastyUtils.toastWarnTop(StringUtils.isEmpty(errorMsg) ? "服务器异常" : errorMsg);

                            } else {
                                addNoDataView();
                                sendRefreshDone();
                            }
                        } else {
                            addNoDataView();
                            sendRefreshDone();
                        }
                    } catch (JSONException e) {
                    }

                    return 1;

                default:
                    break;
            }
        }

        return 1;
    }

    @Override
    public void notifyDataChanged(int reqSeq, JSONObject jsonobject) {
        // Dispatches each reply by the request code it was posted with.
        switch (reqSeq) {
            case 10060: // 梦想跑记录
                cancelProgress();
                JSONObject json = jsonobject.optJSONObject("result");
                // A reply without "result" or without "data" is treated as an empty list.
                if (json == null) {

                    sendUIMessage(5055);
                    return;
                }

                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    sendUIMessage(5055);
                    return;
                }

                // TotalPage and CurPage feed the base class's paging counters totalCount and
                // loadedCount.
                totalCount = data.optInt("TotalPage");
                loadedCount = data.optInt("CurPage");

                size = data.optInt("Count");

                if (data.optJSONArray("Record") != null) {
                    JSONArray record = data.optJSONArray("Record");
                    if (record != null && record.length() > 0) {
                        // Gson needs the TypeToken to keep the List<RecordBean> element type,
                        // which erasure would otherwise lose.
                        Type type = new TypeToken<List<RecordBean>>() {
                        }.getType();

                        // On the first page the adapter is emptied before the new records arrive,
                        // so a reload does not repeat rows. On later pages the adapter is left
                        // alone, and showRecordInfo appends the page.
                        if (page == 1) {

                            if (recordAdapter != null) {
                                if (recordAdapter.getCount() > 0) {

                                    recordAdapter.clear();
                                }
                            }
                            loading = false;

                            listRecords = gson.fromJson(record.toString(), type);
                        } else if (page > 1) {

                            listRecords = gson.fromJson(record.toString(), type);
                        }

                        sendUIMessage(5056);

                    } else if (page == 1) {

                        sendUIMessage(5055);
                    } else {

                        sendRefreshDone();
                    }
                }

                // The label depends on Count, not on the array. A positive Count sends 5057; a
                // Count of 0 or no Count sends 5055, even when records were posted with 5056.
                if (size > 0) {
                    sendUIMessage(5057);

                } else {

                    sendUIMessage(5055);
                }
                break;

            case 10086: // 是否付费用户（看记录）
                try {
                    JSONObject dataPayed = jsonobject.getJSONObject("result").getJSONObject("data");
                    // Status 0 marks a paid user, stores the grade and opens the pending record.
                    // Statuses 2, 3 and 4 show an alert. Any other status falls back to the
                    // non-paid permission request for that record.
                    int status = dataPayed.optInt("Status");
                    RunnerApplication.setIsPayedUser(status == 0);
                    if (status == 0) {
                        int grade = dataPayed.optInt("Grade");
                        RunnerApplication.setIsPayedUserGrade(grade);

                        if (intent != null) {
                            startActivity(intent);
                        }

                    } else if (status == 2){
                        showAlert("会员已被锁定，请至设置中反馈");
                    } else if (status == 3) {
                        showAlert("您的VIP会员已过期，请重新续费");
                    } else if (status == 4) {
                        showAlert("该账号已在另一台设备登录使用");
                    } else {
                        getNotPayedUserPermissionForRecord(intent);
                    }
                } catch (JSONException e) {
                }
                break;

            case 10085: // 是否付费用户（看图）
                try {
                    JSONObject dataPayed = jsonobject.getJSONObject("result").getJSONObject("data");
                    // Like the record check, but status 3 has no alert here, so an expired member
                    // falls through to the non-paid trace permission request.
                    int status = dataPayed.optInt("Status");
                    RunnerApplication.setIsPayedUser(status == 0);
                    if (status == 0) {
                        int grade = dataPayed.optInt("Grade");
                        RunnerApplication.setIsPayedUserGrade(grade);

                        showSystemTrace(collectionID);
                    } else if (status == 2){
                        showAlert("会员已被锁定，请至设置中反馈");
                    } else if (status == 4){
                        showAlert("该账号已在另一台设备登录使用");
                    } else {
                        getNotPayedUserPermissionForTrace(collectionID);
                    }
                } catch (JSONException e) {
                }
                break;

            case 10075: // 非付费用户看记录权限
                // The "data" number under "result" is passed as arg1 to message 5070, where 1
                // means the record may be opened.
                int notPayedCountRecord = jsonobject.optJSONObject("result").optInt("data");
                Message messageRecord = Message.obtain();
                messageRecord.arg1 = notPayedCountRecord;
                messageRecord.what = 5070;
                sendUIMessage(messageRecord);
                break;

            case 10074: // 非付费用户看图权限
                // Same as 10075, but it feeds message 5069 for traces.
                int notPayedCount = jsonobject.optJSONObject("result").optInt("data");
                Message messageTrace = Message.obtain();
                messageTrace.arg1 = notPayedCount;
                messageTrace.what = 5069;
                sendUIMessage(messageTrace);
                break;

           case 10165:
               ToastyUtils.toastErrorTop("您可以继续访问3个图");
                break;

            default:
                break;
        }
    }

    //调用接口实现记录信息展示功能
    public void showRecordInfo() {
        // Because listRecords holds one page at a time, each call adds that page after the rows
        // already shown.
        recordAdapter.addAll(listRecords);
        recordAdapter.notifyDataSetChanged();

        sendRefreshDone();
    }

    /**
     * 显示系统轨迹信息
     *
     */
    private void showSystemTrace(String collectionID) {
        // Opens the trace screen for the given collection ID.
        Intent intent = new Intent(this, SystemTraceActivity.class);
        intent.putExtra("collectionID", collectionID);
        startActivity(intent);
    }

    /**
     * 查询是否付费用户（看图）
     *
     * @param collectionID
     */
    private void getUserIsPayedForTrace(final String collectionID) {
        // Remembers the collection and clears the record state, so the 10085 reply knows to open a
        // trace and not a record.
        this.collectionID = collectionID;
        this.intent = null;
        this.collectionTraceID = "";

        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");

        } else {
            RequestParams params = UrlUtils.putSaveParam(null);

            httpClient.postRequest(10085, UrlUtils.formatUrl("user", "getUserIsPayed"), UrlUtils.encodeRP(params), this);
        }
    }

    private void getUserIsPayedForRecord(Intent intent) {
        // Keeps the intent to open on success and clears collectionID, so the 10086 reply opens
        // this record.
        this.intent = intent;
        this.collectionID = "";

        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams params = UrlUtils.putSaveParam(null);

            httpClient.postRequest(10086, UrlUtils.formatUrl("user", "getUserIsPayed"), UrlUtils.encodeRP(params), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    private void getNotPayedUserPermissionForTrace(final String collectionID) {
        this.collectionID = collectionID;
        this.intent = null;
        this.collectionTraceID = "";

        // Without a network this method does nothing at all, not even a warning.
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("collectionID", collectionID);

            httpClient.postRequest(10074, UrlUtils.formatUrl("user", "getNotPayedUserPermissionForTraceNew"), UrlUtils.encodeRP(params), this);
        }
    }

    private void getNotPayedUserPermissionForRecord(Intent intent) {
        this.collectionID = "";
        // The collectionID extra of the record's intent is sent as collectionTraceID. The pending
        // intent is replaced only when the request is actually sent; otherwise the earlier one
        // stays.
        this.collectionTraceID = intent.getStringExtra("collectionID");

        if (RunnerApplication.isNetworkAvailable(this)) {
            this.intent = intent;
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("collectionTraceID", collectionTraceID);

            httpClient.postRequest(10075, UrlUtils.formatUrl("user", "getNotPayedUserPermissionForRecordNew"), UrlUtils.encodeRP(params), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }
    private void loadAd(){
        // An existing banner is removed from the container and destroyed before a new one is made,
        // so repeated calls never stack banners.
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        String posId = getPosID();

        bannerView = new UnifiedBannerView(this, posId, this);
        // The SDK reloads the banner on its own every 30 seconds.
        bannerView.setRefresh(30);  // 每30秒自刷新一次

        bannerContainer.addView(bannerView, getUnifiedBannerLayoutParams());

        bannerView.loadAD();
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is the screen width less 10 dp on each side, and height keeps a 6.4:1 ratio. For
        // example, 1080 px at density 3 gives 1080 − 60 = 1020 px wide and round(1020 / 6.4) = 159
        // px high.
        int wdt = (int) (dm.widthPixels - (dm.density * 10) * 2);
        int hgt = Math.round(wdt / 6.4f);
        return new FrameLayout.LayoutParams(wdt, hgt);
    }
    private String getPosID() {
        return "YOUR_BANNER_POS_ID";
    }

    @Override
    public void onADReceive() {
    }

    @Override
    public void onADExposure() {//广告曝光

    }

    @Override
    public void onADClosed() {//广告关闭
        // Hides the whole wrapper layout, not just the banner view, so no empty space is left
        // behind.
        ll_bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADClicked() {//广告点击

    }

    @Override
    public void onADLeftApplication() {//广告由于用户点击等原因离开当前应用时调用
    }

    @Override
    public void onNoAD(AdError adError) {
        String log = String.format(Locale.getDefault(),
                "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        // When no ad can be served, the wrapper is hidden in the same way as when the ad is
        // closed.
        ll_bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the status bar to white again each time the screen comes back to the front.
        setStatusBarColor2(Color.WHITE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets paging and drops the adapter and list references, then destroys the banner so the
        // SDK stops refreshing it.
        page = 1;
        recordAdapter = null;
        listRecords = null;
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
