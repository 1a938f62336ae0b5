/*
 * Shows the paged run records of one trace collection, picked by the "collectionID" extra, with
 * either a trace header or a banner ad above the list. Each network call goes out through
 * httpClient.postRequest with an operation code, and its reply comes back to notifyDataChanged
 * under that same code. notifyDataChanged parses the JSON and posts a UI message code that
 * handleUIMessage turns into view changes. For two fixed collection IDs the header is hidden and a
 * banner is loaded; for any other ID the header info is fetched and tapping the header opens
 * SystemTraceActivity. The intent field carries a pending record intent across the
 * record-permission request and its reply, and size carries the latest page's Count into the total
 * label.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.activity.common.RewardAuthorActivity;
import com.lanbevex.android.activity.gallery.GalleryDreamsActivity;
import com.lanbevex.android.adapter.RecordAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.RecordBean;
import com.lanbevex.android.utils.CustomClickListener;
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
 * Implements UnifiedBannerADListener so the activity itself can be passed as the listener when
 * loadAd builds the UnifiedBannerView.
 */
public class SystemTraceHistoryActivity extends BaseListActivity<RecordBean> implements UnifiedBannerADListener {

    private final static String TAG = "ChuangYiPaoBu-"
            + SystemTraceHistoryActivity.class.getSimpleName();

    private TextView tv_top_right_action, tv_traceName, tv_author, tv_system_trace_total_record;

    UnifiedBannerView bannerView;
    ViewGroup bannerContainer;

    private RecordAdapter recordAdapter;

    /**
     * collectionID comes from the launching intent; the other three stay null until the base-info
     * reply (message 5081) fills them, and the reward screen receives whatever they hold at tap
     * time.
     */
    private String collectionID, authorID, traceName, authorName;

    /**
     * Holds the Count field of the most recent record page, which the 5057 message prints as the
     * total.
     */
    private int size = 0;

    /**
     * Holds only the rows parsed from the latest page; showRecordInfo appends them to the adapter,
     * so the adapter, not this list, holds the full accumulated list.
     */
    private ArrayList<RecordBean> listRecords;

    private LinearLayout ll_bannerContainer, ll_system_trace_record_trace;

    private ImageView imgV_tracePicture;

    /**
     * Sets the base list screen's layout and paging fields, so the first request asks for page 1
     * with 20 rows.
     */
    public SystemTraceHistoryActivity() {
        layoutId = R.layout.layout_system_record_trace;
        page = 1;
        pageSize = 20;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_top_right_action = (TextView) findViewById(R.id.tv_top_right_action);

        String title;
        // The same two collection IDs are checked here, in the click handler and in onCreate, so a
        // new special collection must be added in all three places to stay consistent.
        if (collectionID.equals("A3NH233804562473")) {
            tv_top_right_action.setText("梦想");
            title = "自由奔跑";
        } else if (collectionID.equals("A4TK232995073320")) {
            tv_top_right_action.setText("榜单");
            title = "为梦想奔跑";
        } else {
            tv_top_right_action.setText("打赏");
            title = "跑友历史";
        }
        setTitleText(title);

        ll_bannerContainer = findViewById(R.id.ll_bannerContainer);
        bannerContainer = findViewById(R.id.bannerContainer);

        ll_system_trace_record_trace = (LinearLayout) findViewById(R.id.ll_system_trace_record_trace);
        imgV_tracePicture = (ImageView) findViewById(R.id.imgV_tracePicture);
        tv_traceName = (TextView) findViewById(R.id.tv_traceName);
        tv_author = (TextView) findViewById(R.id.tv_author);
        tv_system_trace_total_record = (TextView) findViewById(R.id.tv_system_trace_total_record);

        // Both special collections open GalleryDreamsActivity with no extras; every other
        // collection opens RewardAuthorActivity with the author and trace fields from the
        // base-info reply.
        tv_top_right_action.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                Intent intent = new Intent();
                if (collectionID.equals("A3NH233804562473")) {
                    intent.setClass(SystemTraceHistoryActivity.this, GalleryDreamsActivity.class);
                } else if (collectionID.equals("A4TK232995073320")) {
                    intent.setClass(SystemTraceHistoryActivity.this, GalleryDreamsActivity.class);
                } else {
                    intent.setClass(SystemTraceHistoryActivity.this, RewardAuthorActivity.class);
                    intent.putExtra("authorID", authorID);
                    intent.putExtra("collectionID", collectionID);
                    intent.putExtra("authorName", authorName);
                    intent.putExtra("traceName", traceName);
                }
                startActivity(intent);
            }

            // Left empty, so any click the listener routes here has no effect.
            @Override
            protected void onFastClick() {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // collectionID is read before super.onCreate because initView branches on it, and the
        // views that initView finds are used right after the super call.
        Intent intent = getIntent();
        collectionID = intent.getStringExtra("collectionID");

        listRecords = new ArrayList<RecordBean>();

        setNoDataMsg("空空如也，还没有跑友记录哦～");

        super.onCreate(savedInstanceState);

        // Special collections get the banner and never request base info, so their header fields
        // stay unset.
        if (collectionID.equals("A4TK232995073320") ||
                collectionID.equals("A3NH233804562473")) {
            ll_system_trace_record_trace.setVisibility(View.GONE);

            ll_bannerContainer.setVisibility(View.VISIBLE);
            loadAd();
        } else {
            // Shows a progress dialog first; showSystemTrace cancels it when it opens the trace
            // screen.
            ll_system_trace_record_trace.setOnClickListener(v -> {
                showProgress("加载中");
                showSystemTraceClick();
            });

            getMapTraceSystemBaseInfo();
        }
    }

    /**
     * Posts under code 10087, so the reply is handled by the 10087 case of notifyDataChanged and
     * then by message 5081; offline, only a warning toast is shown.
     */
    private void getMapTraceSystemBaseInfo() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("collectionID", collectionID);
            httpClient.postRequest(10087, UrlUtils.formatUrl("trace", "getMapTraceSystemBaseInfo"),
                    UrlUtils.encodeRP(rp), SystemTraceHistoryActivity.this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    protected BaseListAdapter<RecordBean> createAdapter() {
        recordAdapter = new RecordAdapter(this);
        recordAdapter.setOnClickListener(new RecordAdapter.OnClickListener() {

            @Override
            public void onClick(Intent intent) {
                startActivity(intent);
            }
        });
        return recordAdapter;
    }

    @Override
    public void notifyDataChanged(int operate, JSONObject obj) {
        // Each case matches the operation code given to postRequest; the permission cases forward
        // only an int in arg1, while base info forwards the JSON object in obj.
        switch (operate) {
            // payment status before opening the trace
            case 10085:
                try {
                    JSONObject data = obj.getJSONObject("result").getJSONObject("data");
                    int permission = data.optInt("Status");
                    // The paid flag is set to true only for Status 0; every other status clears it
                    // before the matching alert or fallback request.
                    RunnerApplication.setIsPayedUser(permission == 0);
                    if (permission == 0) {
                        int grade = data.optInt("Grade");
                        RunnerApplication.setIsPayedUserGrade(grade);
                        showSystemTrace();
                    } else if (permission == 2) {
                        showAlert("会员已被锁定，请至设置中反馈");
                    } else if (permission == 4) {
                        showAlert("该账号已在另一台设备登录使用");
                    } else {
                        // Any status other than 0, 2 or 4, including 3, falls through to the
                        // per-trace permission query for non-paying users.
                        getNotPayedUserPermissionForTrace();
                    }
                } catch (JSONException e) {
                }
                break;
            // payment status before opening a record
            case 10086:
                try {
                    JSONObject data = obj.getJSONObject("result").getJSONObject("data");
                    int permission = data.optInt("Status");
                    RunnerApplication.setIsPayedUser(permission == 0);
                    if (permission == 0) {
                        int grade = data.optInt("Grade");
                        RunnerApplication.setIsPayedUserGrade(grade);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    } else if (permission == 2) {
                        showAlert("会员已被锁定，请至设置中反馈");
                    } else if (permission == 3) {
                        showAlert("您的VIP会员已过期，请重新续费");
                    } else if (permission == 4) {
                        showAlert("该账号已在另一台设备登录使用");
                    } else {
                        // Passes the stored field intent on, so the record-permission request
                        // keeps the same pending intent for its reply.
                        getNotPayedUserPermissionForRecord(intent);
                    }
                } catch (JSONException e) {
                }
                break;
            // permission of a non-paying user for the trace
            case 10074:
                // The int in data becomes arg1, and handleUIMessage treats only 1 as permission
                // granted.
                int permission = obj.optJSONObject("result").optInt("data");
                Message msgPay = Message.obtain();
                msgPay.arg1 = permission;
                msgPay.what = 5069;
                sendUIMessage(msgPay);
                break;
            // permission of a non-paying user for a record
            case 10075:
                int record = obj.optJSONObject("result").optInt("data");
                Message msgRecord = Message.obtain();
                msgRecord.arg1 = record;
                msgRecord.what = 5070;
                sendUIMessage(msgRecord);
                break;
            // Only shows a toast; no UI message is posted for this code.
            case 10165:
                ToastyUtils.toastErrorTop("您可以继续访问3个图");
                break;
            // base info of the trace
            case 10087:
                cancelProgress();
                JSONObject result = obj.optJSONObject("result").optJSONObject("data");
                Message msgBase = Message.obtain();
                msgBase.obj = result;
                msgBase.what = 5081;
                sendUIMessage(msgBase);
                break;
            // page of run records
            case 10060:
                cancelProgress();
                JSONObject jResult = obj.optJSONObject("result");
                if (null == jResult) {
                    sendUIMessage(5055);
                    return;
                }
                JSONObject data = jResult.optJSONObject("data");
                if (null == data) {
                    sendUIMessage(5055);
                    return;
                }
                // TotalPage, CurPage and Count go into the base list's paging fields and into size
                // before the rows are parsed.
                totalCount = data.optInt("TotalPage");
                loadedCount = data.optInt("CurPage");
                size = data.optInt("Count");
                if (null != data.optJSONArray("Record")) {
                    JSONArray array = data.optJSONArray("Record");
                    if (null != array && array.length() > 0) {
                        Type type = new TypeToken<List<RecordBean>>() {
                        }.getType();
                        // On page 1 the adapter is emptied and loading is reset so a refresh
                        // replaces the list; later pages only replace listRecords, and
                        // showRecordInfo appends them.
                        if (1 == page) {
                            if (null != recordAdapter && recordAdapter.getCount() > 0) {
                                recordAdapter.clear();
                            }
                            loading = false;
                            listRecords = gson.fromJson(array.toString(), type);
                        } else if (1 < page) {
                            listRecords = gson.fromJson(array.toString(), type);
                        }
                        sendUIMessage(5056);
                    } else if (1 == page) {
                        sendUIMessage(5055);
                    } else {
                        sendRefreshDone();
                    }
                }
                // The total label follows Count on its own, so a page with rows sends both 5056
                // and 5057. An empty first page with a positive Count sends 5055 and then 5057.
                if (size > 0) {
                    sendUIMessage(5057);
                } else {
                    sendUIMessage(5055);
                }
                break;
        }
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            // trace permission result
            case 5069:
                // Permission 1 opens the trace; any other value cancels progress and offers the
                // screen for getting more credits.
                if (msg.arg1 == 1) {
                    showSystemTrace();
                } else {
                    cancelProgress();
                    showConfirmWithTitle("跑豆不足", "非VIP会员看图每次消耗3个跑豆", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(SystemTraceHistoryActivity.this, NotpayedLimitedActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "获取跑豆", "放弃");
                }
                break;
            // record permission result
            case 5070:
                // Starts the intent kept by getNotPayedUserPermissionForRecord; unlike 5069,
                // progress is not cancelled here.
                if (msg.arg1 == 1) {
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    showConfirmWithTitle("跑豆不足", "非VIP会员看记录每次消耗3个跑豆", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(SystemTraceHistoryActivity.this, NotpayedLimitedActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "获取跑豆", "放弃");
                }
                break;
            // trace base info
            case 5081:
                JSONObject jsonTrace = (JSONObject) msg.obj;
                try {
                    // getString throws on a missing key, so the catch skips every later assignment
                    // and leaves the image and labels as they were.
                    authorID = jsonTrace.getString("AuthorID");
                    traceName = jsonTrace.getString("Name");
                    authorName = jsonTrace.getString("SourceFrom");

                    String url = jsonTrace.getString("TransparentThumbnailUrl");
                    if (!StringUtils.isEmpty(url)) {
                        // A fixed crop query is appended to a non-empty thumbnail URL before Glide
                        // loads it; an empty URL shows the placeholder drawable directly.
                        String url_crop = url + "?imageMogr2/crop/!180x180a10a10";
                        Glide.with(this).load(url_crop).placeholder(R.drawable.bg_100100).into(imgV_tracePicture);
                    } else {
                        imgV_tracePicture.setImageResource(R.drawable.bg_100100);
                    }
                    tv_traceName.setText(traceName);
                    tv_author.setText("原创: " + authorName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // records loaded
            case 5056:
                showRecordInfo();
                break;
            // total record count
            case 5057:
                // The label is made visible only when needed and then shows size, e.g. a Count of
                // 42 yields a total text ending in 42.
                if (tv_system_trace_total_record.getVisibility() != View.VISIBLE) {
                    tv_system_trace_total_record.setVisibility(View.VISIBLE);
                }
                tv_system_trace_total_record.setText("共有记录" + size + "条");
                break;
            // no data
            case 5055:
                // Uses INVISIBLE, which keeps the label's space, then clears rows held from an
                // earlier page so stale records do not stay under the no-data view.
                tv_system_trace_total_record.setVisibility(View.INVISIBLE);
                addNoDataView();
                if (null != listRecords && listRecords.size() > 0) {
                    listRecords.clear();
                    recordAdapter.clear();
                    recordAdapter.notifyDataSetChanged();
                }
                sendRefreshDone();
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    public int handleErrorMessage(int operate, Object obj) {
        cancelProgress();
        if (null != obj) {
            JSONObject result = (JSONObject) obj;
            try {
                int ret = result.optInt("ret");
                if (ret == 1) {
                    if (result.has("result") && result.getJSONObject("result").has("errorMsg")) {
                        JSONObject data = result.getJSONObject("result");
                        String msg = data.getString("errorMsg");
                        ToastyUtils.toastWarnTop(StringUtils.isEmpty(msg) ? "服务器异常" : msg);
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

    /**
     * Appends the latest page to whatever the adapter already holds, so on page 1 it relies on the
     * clear done in notifyDataChanged.
     */
    public void showRecordInfo() {
        recordAdapter.addAll(listRecords);
        recordAdapter.notifyDataSetChanged();
        sendRefreshDone();
    }

    public void showSystemTraceClick() {
        showSystemTrace();
    }

    /**
     * Posts under code 10085 with only the saved session parameters; offline, it warns and cancels
     * the progress dialog.
     */
    private void getUserIsPayedForTrace() {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            cancelProgress();
            return;
        }
        RequestParams rp = UrlUtils.putSaveParam(null);
        httpClient.postRequest(10085, UrlUtils.formatUrl("user", "getUserIsPayed"), UrlUtils.encodeRP(rp), this);
    }

    /**
     * Offline, this only cancels progress, without a toast.
     */
    private void getNotPayedUserPermissionForTrace() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("collectionID", collectionID);
            httpClient.postRequest(10074, UrlUtils.formatUrl("user", "getNotPayedUserPermissionForTraceNew"),
                    UrlUtils.encodeRP(rp), SystemTraceHistoryActivity.this);
        } else {
            cancelProgress();
        }
    }

    private void getNotPayedUserPermissionForRecord(Intent intent) {
        // The intent is stored before the network check so the 10086 and 5070 replies can start it
        // later.
        this.intent = intent;
        if (RunnerApplication.isNetworkAvailable(this)) {
            // This local variable shadows the field, and its value is sent under the key
            // collectionTraceID rather than collectionID.
            String collectionID = intent.getStringExtra("collectionID");

            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("collectionTraceID", collectionID);
            httpClient.postRequest(10075, UrlUtils.formatUrl("user", "getNotPayedUserPermissionForRecordNew"),
                    UrlUtils.encodeRP(rp), SystemTraceHistoryActivity.this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    /**
     * Shared between the record-permission request and the 10086 and 5070 replies; it stays null
     * until getNotPayedUserPermissionForRecord sets it.
     */
    private Intent intent = null;

    public void showSystemTrace() {
        // Cancels any progress dialog before opening the trace screen for the current collection.
        cancelProgress();
        Intent intent = new Intent(SystemTraceHistoryActivity.this, SystemTraceActivity.class);
        intent.putExtra("collectionID", collectionID);
        startActivity(intent);
    }

    @Override
    protected void initData2() {
        // Sends the current page and pageSize under the keys startPage and pageNum; only page 1
        // shows the blank progress view, and the reply returns as code 10060.
        if (RunnerApplication.isNetworkAvailable(this)) {
            if (1 == page) {
                showBlankProgress();
            }
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("collectionID", collectionID);
            rp.put("startPage", page);
            rp.put("pageNum", pageSize);
            httpClient.postRequest(10060, UrlUtils.formatUrl("trace", "getRecordInfo"), UrlUtils.encodeRP(rp),
                    SystemTraceHistoryActivity.this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    private void loadAd() {
        // Any previous banner is removed and destroyed before a new one is created, so repeated
        // calls keep only one banner in the container.
        if (null != bannerView) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        String posId = getPosID();
        bannerView = new UnifiedBannerView(this, posId, this);
        bannerView.setRefresh(30);

        FrameLayout.LayoutParams adParams = getUnifiedBannerLayoutParams();
        bannerContainer.addView(bannerView, adParams);
        bannerView.loadAD();
    }

    private String getPosID() {
        return "YOUR_BANNER_POS_ID";
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is the screen width minus 20 dp and the height is width divided by 6.4, e.g. a
        // 1080 px screen at density 3 gives 1020 by 159 px.
        int width = (int) (dm.widthPixels - dm.density * 20);
        return new FrameLayout.LayoutParams(width, Math.round(width / 6.4f));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest one, but collectionID is read
        // only in onCreate and keeps its first value.
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the paging field and drops the adapter and list after the base teardown, then
        // destroys any banner.
        page = 1;
        recordAdapter = null;
        listRecords = null;

        if (null != bannerView) bannerView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the status bar to white on each resume, so it is restored after returning from
        // another screen.
        setStatusBarColor2(Color.WHITE);
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADReceive() {
    }

    @Override
    public void onADClosed() {
        // Closing the ad hides the whole outer banner area, not just the banner view.
        ll_bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onNoAD(AdError adError) {
        String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        // When no ad is delivered, the outer banner area is hidden so no empty space stays above
        // the list.
        ll_bannerContainer.setVisibility(View.GONE);
    }

}
