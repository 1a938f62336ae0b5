/*
 * Shows one runner's record history as a paged list and puts a banner ad above it. initData2 posts
 * a page request tagged 10060, and notifyDataChanged parses the reply into listRecords and the
 * count fields. It then posts UI messages 5055, 5056 or 5057, and handleUIMessage uses them to
 * show the empty view, append the page, or show the total. The payment checks post tags
 * 10085/10086 and fall back to the not-payed permission requests 10074/10075, whose results arrive
 * as messages 5069/5070. The target being opened is carried between request and reply in the
 * shared fields collectionID, collectionTraceID and intent.
 */
package com.lanbevex.android.activity.map;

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
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.adapter.RecordSupermanHistoryAdapter;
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

/**
 * Implements the banner listener so the ad SDK reports load, failure and close events directly to
 * this activity.
 */
public class SupermanHistoryActivity extends BaseListActivity<RecordBean> implements UnifiedBannerADListener {
    private static final String TAG = "ChuangYiPaoBu-" + SupermanHistoryActivity.class.getSimpleName();

    /**
     * userID comes from the launching intent and falls back to the logged-in user in onCreate;
     * userName is used only in the title.
     */
    private String userID, userName;
    private LinearLayout ll_bannerContainer;
    /**
     * Holds only the most recently parsed page; showRecordInfo appends it to the adapter rather
     * than replacing the adapter's rows.
     */
    private ArrayList<RecordBean> listRecords;
    /**
     * Total record count from the server's "Count" field; a positive value shows the total label
     * and zero shows the empty view.
     */
    private int size = 0;
    /**
     * Record intent waiting for a payment or permission reply; the trace paths set it to null so a
     * later reply cannot launch a stale record.
     */
    private Intent intent = null;
    private RecordSupermanHistoryAdapter recordAdapter;
    private String collectionTraceID = "";
    private String collectionID = "";
    private TextView tv_superman_history_total_record;

    /**
     * Sets the base list fields before onCreate: paging starts at page 1 with 20 rows per request.
     */
    public SupermanHistoryActivity() {
        layoutId = R.layout.layout_superman_history;
        page = 1;
        pageSize = 20;
    }

    @Override
    protected void initData2() {
        // When offline, only a warning toast is shown; no progress view appears and no request is
        // sent.
        if (RunnerApplication.isNetworkAvailable(this)) {
            // The full-screen progress appears only for the first page, so loading further pages
            // does not blank the list that is already shown.
            if (page == 1) {
                showBlankProgress();
            }
            // The page number is sent as "startPage" and the page size as "pageNum"; tag 10060
            // routes the reply to the matching case in notifyDataChanged.
            RequestParams requestParams = UrlUtils.putSaveParam(null);
            requestParams.put("supermanID", userID);
            requestParams.put("startPage", page);
            requestParams.put("pageNum", pageSize);
            httpClient.postRequest(10060, UrlUtils.formatUrl("trace", "getSupermanHistory"), UrlUtils.encodeRP(requestParams), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    protected BaseListAdapter<RecordBean> createAdapter() {
        // The adapter is kept in a field so the message handlers can clear it and append to it; a
        // row click starts the adapter's intent directly, without the payment check.
        recordAdapter = new RecordSupermanHistoryAdapter(this);
        recordAdapter.setOnClickListener(new RecordSupermanHistoryAdapter.OnClickListener() {
            @Override
            public void onClick(int i, Intent intent) {
                startActivity(intent);
            }
        });
        return recordAdapter;
    }

    @Override
    public int handleErrorMessage(int methodTag, Object paramObject) {
        // Acts only on replies with ret == 1. If an errorMsg is present it is toasted, with an
        // empty message replaced by a generic server-error text. Otherwise the empty view is shown
        // and the refresh is ended. Always returns 1.
        cancelProgress();
        if (paramObject != null) {
            JSONObject jsonObject = (JSONObject) paramObject;
            try {
                int ret = jsonObject.optInt("ret");
                if (ret == 1) {
                    if (jsonObject.has("result") && (jsonObject.getJSONObject("result")).has("errorMsg")) {
                        String msg = jsonObject.optJSONObject("result").getString("errorMsg");
                        if (StringUtils.isEmpty(msg)) {
                            msg = "服务器异常";
                        }
                        ToastyUtils.toastWarnTop(msg);
                    } else {
                        addNoDataView();
                        sendRefreshDone();
                    }
                }
            } catch (JSONException localJSONException) {
            }
        }
        return 1;
    }

    @Override
    public void handleNormalMessage(Message paramMessage) {
        super.handleNormalMessage(paramMessage);
    }

    @Override
    public void handleUIMessage(Message message) {
        // Message codes are posted from notifyDataChanged, so list and view changes run here
        // rather than in the network callback.
        switch (message.what) {
            // Empty result: hides the total label, shows the no-data view, and clears both the
            // list and the adapter when any rows remain.
            case 5055:
                tv_superman_history_total_record.setVisibility(View.INVISIBLE);
                addNoDataView();
                if (listRecords != null && listRecords.size() > 0) {
                    listRecords.clear();
                    recordAdapter.clear();
                    recordAdapter.notifyDataSetChanged();
                }
                sendRefreshDone();
                break;

            case 5056:
                showRecordInfo();
                break;

            case 5057:
                // Makes the label visible only when needed. With size 45 the text reads "共有记录45条".
                if(tv_superman_history_total_record.getVisibility() != View.VISIBLE){
                    tv_superman_history_total_record.setVisibility(View.VISIBLE);
                }
                tv_superman_history_total_record.setText("共有记录" + size + "条");
                break;

            // arg1 carries the integer data from the 10074 reply; 1 opens the trace. Any other
            // value shows a dialog whose confirm button opens NotpayedLimitedActivity.
            case 5069:
                if (message.arg1 == 1) {
                    showSystemTrace(collectionID);
                } else {
                    showConfirmWithTitle("跑豆不足", "非VIP会员看图每次消耗3个跑豆", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(SupermanHistoryActivity.this, NotpayedLimitedActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancelClick() {
                        }
                    }, "获取跑豆", "放弃");
                }
                break;

            // Same as 5069, but for records: on 1 it starts the pending intent, if one is set.
            case 5070:
                if (message.arg1 == 1) {
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    showConfirmWithTitle("跑豆不足", "非VIP会员看记录每次消耗3个跑豆", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(SupermanHistoryActivity.this, NotpayedLimitedActivity.class);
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
        // The base handler runs after this switch for every message code, including the ones
        // handled above.
        super.handleUIMessage(message);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(userName + "-记录");

        ll_bannerContainer = findViewById(R.id.ll_bannerContainer);
        bannerContainer = findViewById(R.id.bannerContainer);
        tv_superman_history_total_record = findViewById(R.id.tv_superman_history_total_record);
    }


    @Override
    public void notifyDataChanged(int methodTag, JSONObject result) {
        switch (methodTag) {
            case 10060:
                cancelProgress();

                // A missing "result" or "data" object shows the empty view and returns before the
                // counts are updated.
                JSONObject responseJson = result.optJSONObject("result");
                if (responseJson == null) {
                    sendUIMessage(5055);
                    return;
                }

                JSONObject jsonObject = responseJson.optJSONObject("data");
                if (jsonObject == null) {
                    sendUIMessage(5055);
                    return;
                }
                // The server's TotalPage and CurPage feed the base paging fields, and Count
                // becomes size.
                totalCount = jsonObject.optInt("TotalPage");
                loadedCount = jsonObject.optInt("CurPage");
                size = jsonObject.optInt("Count");

                // With no "Record" array the list is left untouched, and only the size check below
                // decides what is shown.
                if (jsonObject.optJSONArray("Record") != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("Record");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Type recordType = new TypeToken<List<RecordBean>>() {
                        }.getType();

                        // On page 1 the adapter is cleared first, so a refresh replaces the old
                        // rows, and the loading flag is reset. On later pages the rows are only
                        // parsed, and 5056 appends them.
                        if (page == 1) {
                            if (recordAdapter != null && recordAdapter.getCount() > 0) {
                                recordAdapter.clear();
                            }
                            loading = false;
                            listRecords = gson.fromJson(jsonArray.toString(), recordType);
                        } else if (page > 1) {
                            listRecords = gson.fromJson(jsonArray.toString(), recordType);
                        }
                        sendUIMessage(5056);
                    } else if (page == 1) {
                        sendUIMessage(5055);
                    } else {
                        sendRefreshDone();
                    }
                }

                if (size > 0) {
                    sendUIMessage(5057);
                } else {
                    sendUIMessage(5055);
                }

                break;

            // Status 0 marks the user as paid, stores the grade and starts the pending intent.
            // Statuses 2, 3 and 4 show alerts. Any other status asks for not-payed permission for
            // the same intent.
            case 10086:
                try {
                    JSONObject jobj = result.getJSONObject("result").getJSONObject("data");
                    int status = jobj.optInt("Status");
                    RunnerApplication.setIsPayedUser(status == 0);

                    if (status == 0) {
                        int grade = jobj.optInt("Grade");
                        RunnerApplication.setIsPayedUserGrade(grade);

                        if (intent != null) {
                            startActivity(intent);
                        }
                    } else if (status == 2) {
                        showAlert("会员已被锁定，请至设置中反馈");
                    } else if (status == 3) {
                        showAlert("您的VIP会员已过期，请重新续费");
                    } else if (status == 4) {
                        showAlert("该账号已在另一台设备登录使用");
                    } else {
                        getNotPayedUserPermissionForRecord(intent);
                    }
                } catch (JSONException localJSONException) {
                }
                break;

            // Same flow as 10086 but for traces. There is no status 3 branch here, so status 3
            // goes to the not-payed trace permission request.
            case 10085:
                try {
                    JSONObject jobj = result.getJSONObject("result").getJSONObject("data");
                    int status = jobj.optInt("Status");
                    RunnerApplication.setIsPayedUser(status == 0);

                    if (status == 0) {
                        int grade = jobj.optInt("Grade");
                        RunnerApplication.setIsPayedUserGrade(grade);

                        showSystemTrace(collectionID);
                    } else if (status == 2) {
                        showAlert("会员已被锁定，请至设置中反馈");
                    } else if (status == 4) {
                        showAlert("该账号已在另一台设备登录使用");
                    } else {
                        getNotPayedUserPermissionForTrace(collectionID);
                    }
                } catch (JSONException localJSONException) {
                }
                break;

            // The data value is forwarded as arg1 of 5069, so the dialog or launch happens in the
            // UI handler.
            case 10074:
                int code = result.optJSONObject("result").optInt("data");

                Message message = Message.obtain();
                message.arg1 = code;
                message.what = 5069;
                sendUIMessage(message);
                break;

            case 10075:
                int code2 = result.optJSONObject("result").optInt("data");

                Message message2 = Message.obtain();
                message2.arg1 = code2;
                message2.what = 5070;
                sendUIMessage(message2);
                break;

            case 10165:
                ToastyUtils.toastErrorTop("您可以继续访问3个图");
                break;

            default:
                break;
        }
    }


    /**
     * Passes the collection ID to SystemTraceActivity under the "collectionID" extra.
     */
    private void showSystemTrace(String collID) {
        Intent intent = new Intent(this, SystemTraceActivity.class);
        intent.putExtra("collectionID", collID);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
        super.onActivityResult(requestCode, resultCode, paramIntent);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        // Extras are read and the fallback user is resolved before super.onCreate runs. userBean
        // is fetched from the application only when the field is still null.
        userID = getIntent().getStringExtra("userID");
        userName = getIntent().getStringExtra("userName");
        listRecords = new ArrayList<>();

        setNoDataMsg("空空如也，还没有跑友记录哦～");

        if (userID == null) {
            if (userBean == null) {
                userBean = RunnerApplication.getUserBean();
            }
            userID = userBean.getUserID();
        }

        super.onCreate(paramBundle);

        loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets paging and drops the adapter and list, then releases the banner if one was
        // created.
        page = 1;
        recordAdapter = null;
        listRecords = null;

        if (bannerView != null) {
            bannerView.destroy();
        }

    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // Updates getIntent() for later calls; userID and userName are read only in onCreate, so
        // new extras do not change the loaded runner.
        setIntent(paramIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor2(0xFFFFFFFF);
    }

    /**
     * Appends the page parsed in notifyDataChanged and ends the pull-to-refresh state.
     */
    public void showRecordInfo() {
        recordAdapter.addAll(listRecords);
        recordAdapter.notifyDataSetChanged();
        sendRefreshDone();
    }

    /***************************广点通广告***************************/

    UnifiedBannerView bannerView; //Banner广告展示条
    ViewGroup bannerContainer;

    /**
     * Any existing banner is removed and destroyed first, so repeated calls never stack views. The
     * new banner refreshes on an interval of 30.
     */
    private void loadAd() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        String izoneId = getPosID();
        bannerView = new UnifiedBannerView(this, izoneId, this);
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView, getUnifiedBannerLayoutParams());
        bannerView.loadAD();
    }

    /**
     * Width is the screen width minus 20dp, and height is width / 6.4. At 1080px and density 3
     * this gives a width of 1020 and a height of round(159.375) = 159.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int sw = (int) (outMetrics.widthPixels - outMetrics.density * 20);
        int realWidth = sw;
        int realHeight = Math.round(realWidth / 6.4f);
        return new FrameLayout.LayoutParams(realWidth, realHeight);
    }

    @Override
    public void onADReceive() {
    }

    @Override
    public void onADExposure() {
    }

    /**
     * A failed load hides the whole banner row, and a closed ad does the same.
     */
    @Override
    public void onNoAD(AdError error) {
        String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", error.getErrorCode(),
                error.getErrorMsg());
        ll_bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {
        ll_bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADClicked() {
    }

    /**
     * Returns the fixed placement ID that loadAd passes to UnifiedBannerView.
     */
    private String getPosID() {
        return "YOUR_GDT_BANNER_POS_ID";
    }

    /**
     * Records the trace target and clears the record state, so a later 5070 reply cannot start an
     * old intent. When offline, it sends nothing and shows nothing.
     */
    private void getNotPayedUserPermissionForTrace(String collID) {
        collectionID = collID;
        intent = null;
        collectionTraceID = "";

        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams requestParams = UrlUtils.putSaveParam(null);
            requestParams.put("collectionID", collID);
            httpClient.postRequest(10074, UrlUtils.formatUrl("user", "getNotPayedUserPermissionForTraceNew"), UrlUtils.encodeRP(requestParams), this);
        }
    }

    /**
     * The collectionTraceID is taken from the record intent's "collectionID" extra. The intent is
     * kept as pending only when the request is actually sent.
     */
    private void getNotPayedUserPermissionForRecord(Intent intent2) {
        collectionID = "";
        collectionTraceID = intent2.getStringExtra("collectionID");

        if (RunnerApplication.isNetworkAvailable(this)) {
            intent = intent2;
            RequestParams requestParams = UrlUtils.putSaveParam(null);
            requestParams.put("collectionTraceID", collectionTraceID);
            httpClient.postRequest(10075, UrlUtils.formatUrl("user", "getNotPayedUserPermissionForRecordNew"), UrlUtils.encodeRP(requestParams), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    /**
     * Stores the trace target in fields before posting; the 10085 request carries only the base
     * parameters, and the reply handler reads collectionID.
     */
    private void getUserIsPayedForTrace(String collID) {
        collectionID = collID;
        intent = null;
        collectionTraceID = "";

        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }
        RequestParams requestParams = UrlUtils.putSaveParam(null);
        httpClient.postRequest(10085, UrlUtils.formatUrl("user", "getUserIsPayed"), UrlUtils.encodeRP(requestParams), this);
    }

    /**
     * Keeps the record intent for the 10086 reply and clears the trace target; collectionTraceID
     * is left as it was.
     */
    private void getUserIsPayedForRecord(Intent intent2) {
        intent = intent2;
        collectionID = "";

        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }

        RequestParams requestParams = UrlUtils.putSaveParam(null);

        httpClient.postRequest(10086, UrlUtils.formatUrl("user", "getUserIsPayed"), UrlUtils.encodeRP(requestParams), this);
    }
}
