/*
 * Runs along a system route fetched by collection ID. initTraceData settles the saved run in res
 * and the ID, and sendCustomDrawTraceLine reads the route from the local cache or posts request
 * 10008. The reply reaches parseSystemTraceContent through UI message 5025, which builds a
 * CustomTraceLocalBean from the length and trace string for parseCustomTraceContent. The
 * needRecoveryToRun extra counts like a saved run wherever the code decides whether to go on
 * without the route. Requests 10042 and 10140 drive the favourite button, and the ad bar's close
 * button opens one of the two nested dialog listeners, chosen by the paid-member flag.
 */
package com.lanbevex.android.activity.map;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.MemberPaymentActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.common.LocalSystemTraceFile;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.model.CustomTraceLocalBean;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统轨迹路跑页：显示服务器发布的系统轨迹（红线），沿轨迹跑步（蓝线）。
 * The custom route's run screen along a system trace: the trace comes by collectionID from
 * trace/getMapTraceSystem, RunnerSystemTraceService records the run as IsNavigate, the record
 * screen gets the collectionID. It adds the favourite button; the ad bar's close offers
 * CloseAdListener or MembershipListener.
 */
public class SystemTraceActivity extends CustomSystemTraceActivity {
    private static final String TAG = "ChuangYiPaoBu-" + SystemTraceActivity.class.getSimpleName();

    /**
     * Set in initTraceData from the intent's collectionID or else the saved run's fifth field; the
     * cache key, every request and the extras for the service and record screen use it.
     */
    private String collection_id;
    private TextView btn_top_right_favorite;

    @Override
    protected void initView() {
        super.initView();
        // A system trace is not the user's to share, edit, apply for or photograph here.
        for (int id : new int[] {R.id.btn_top_right_share, R.id.btn_top_right_edit, R.id.tv_publish_custom_trace, R.id.iv_upload_run_trace_pic})
            findViewById(id).setVisibility(View.GONE);
        // Closing the ad is for paid members (CloseAdListener); others are offered the membership
        // (MembershipListener).
        findViewById(R.id.imgV_close_ad).setOnClickListener(v -> {
            // Boolean.TRUE.equals treats a null paid flag as not paid, so such users get the
            // membership offer.
            if (Boolean.TRUE.equals(RunnerApplication.getIsPayedUser()))
                showConfirmWithButtons("申请在此发布广告，或关闭广告", new CloseAdListener(SystemTraceActivity.this), "申请发布", "关闭广告");
            else
                showConfirmWithTitle("关闭广告", "成为VIP会员即可关闭广告", new MembershipListener(SystemTraceActivity.this), "成为会员", "取消");
        });
        btn_top_right_favorite = findViewById(R.id.btn_top_right_favorite);
        // A tap posts request 10140; only a successful reply hides the button, through UI message
        // 10141.
        btn_top_right_favorite.setOnClickListener(v -> favoriteTraceLine());
    }

    /**
     * The ID must be set before sendCustomDrawTraceLine, which ends the screen when it is empty,
     * and before isFavoriteTraceLine, which then skips its request.
     */
    @Override
    protected void initTraceData() {
        // A saved run of five fields whose fourth is IsNavigate is kept unless the intent names
        // another collection; a run saved as IsPlayground, for example, is dropped here.
        res = LocalRunningFile.getRunDataInfo(getApplicationContext());
        // Only a saved navigate run of this trace is resumed here.
        if (res != null && (res.length != 5 || !"IsNavigate".equals(res[3])
                || (getIntent().hasExtra("collectionID") && !res[4].equals(getIntent().getStringExtra("collectionID")))))
            res = null;
        // The intent's ID wins; without one, a resumed run supplies res[4], and with neither the
        // ID stays empty.
        if (getIntent().hasExtra("collectionID"))
            collection_id = getIntent().getStringExtra("collectionID");
        else if (res != null)
            collection_id = res[4];
        // The intent's name is set first; parseSystemTraceContent may replace it only when this
        // extra is absent.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("collection_name")))
            setTitleText(getIntent().getStringExtra("collection_name"));
        // A resumed run never goes through the start button, so voice and the receiver start here.
        if (res != null || getIntent().hasExtra("needRecoveryToRun")) {
            // Speech set-up runs on its own thread so it does not hold up the screen.
            new Thread(() -> initTTS()).start();
            if (userBean.getScreenBright().equals("1"))
                contentLayout.setKeepScreenOn(true);
            receiver = new Receiver();
            startScreenBroadcastReceiver();
        }
        sendCustomDrawTraceLine();
        isFavoriteTraceLine();
    }

    /**
     * The trace comes from the local cache when it has one, else from trace/getMapTraceSystem
     * (10008).
     */
    @Override
    protected void sendCustomDrawTraceLine() {
        // The empty-ID check sits here, after the title and set-up in initTraceData, so a screen
        // opened with no ID and no saved run ends with an error toast.
        if (StringUtils.isEmpty(collection_id)) {
            ToastyUtils.toastErrorTop("找不到系统轨迹ID");
            finishActivity();
            return;
        }
        // The cache is keyed by collection ID and filled from every 10008 reply with data.
        String jsonDetail = LocalSystemTraceFile.getSystemTrace(getApplicationContext(), collection_id);
        if (!StringUtils.isEmpty(jsonDetail)) {
            try {
                parseSystemTraceContent(new JSONObject(jsonDetail));
                return;
            } catch (JSONException e) {
                LogUtils.LogE(TAG, e.getLocalizedMessage());
            }
        }
        // Offline with no usable cache, a saved run or the needRecoveryToRun extra still goes on
        // without the route; otherwise the screen closes.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("需要联网获取系统轨迹！");
            if (res != null || getIntent().hasExtra("needRecoveryToRun"))
                resumeOrWaitForStart(null);
            else
                finishActivity();
            return;
        }
        // The progress shown here is cancelled in notifyDataChanged or handleErrorMessage.
        this.showBlankProgress();
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("collectionID", collection_id);
        httpClient.postRequest(10008, UrlUtils.formatUrl("trace", "getMapTraceSystem"), UrlUtils.encodeRP(rp), this);
    }

    /**
     * Draws the system trace as a route, then resumes a run or waits for the start button; without
     * the trace only a run in progress goes on.
     */
    private void parseSystemTraceContent(JSONObject data) {
        // Null arrives from a 10008 reply without data, or after a failed request when a run can
        // go on.
        if (data != null) {
            // The server's Name is used only when the intent has no collection_name extra at all,
            // so an extra that is present but empty leaves the title unchanged.
            if (!getIntent().hasExtra("collection_name") && !StringUtils.isEmpty(data.optString("Name")))
                setTitleText(data.optString("Name"));
            // optDouble gives NaN when OverallLength is missing, and the route string goes in as
            // given.
            parseCustomTraceContent(new CustomTraceLocalBean(data.optDouble("OverallLength"), data.optString("Traces")));
        } else if (res != null || getIntent().hasExtra("needRecoveryToRun"))
            resumeOrWaitForStart(null);
    }

    /**
     * Asks whether this trace is already in the user's favourites (10042); the answer shows or
     * hides the favourite button.
     */
    private void isFavoriteTraceLine() {
        // Skipped without a message when there is no ID or no network; the button then keeps its
        // layout visibility.
        if (StringUtils.isEmpty(collection_id) || !RunnerApplication.isNetworkAvailable(this))
            return;
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("collectionID", collection_id);
        httpClient.postRequest(10042, UrlUtils.formatUrl("user", "isFavoriteTraceLine"), UrlUtils.encodeRP(rp), this);
    }

    /**
     * Adds this trace to the favourites with request 10140; the reply shows a success toast and
     * hides the button.
     */
    private void favoriteTraceLine() {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("collectionID", collection_id);
        httpClient.postRequest(10140, UrlUtils.formatUrl("user", "favoriteTraceLine"), UrlUtils.encodeRP(rp), this);
    }

    @Override
    protected void putTraceExtras(Intent serviceIntent) {
        // The run service receives the ID as its collectionID extra.
        serviceIntent.putExtra("collectionID", collection_id);
    }

    /**
     * RecordMainActivity closes this screen through service_method_close_run_activity.
     */
    @Override
    protected void putRecordExtras(Intent recordMainActivity) {
        // The record screen is told the run type IsNavigate along with the ID.
        recordMainActivity.putExtra("mapStatus", "IsNavigate");
        recordMainActivity.putExtra("collectionID", collection_id);
    }

    @Override
    public void notifyDataChanged(int wc, JSONObject obj) {
        // Each reply first cancels the progress, is handled here by its request code, and is then
        // passed on to super.
        this.cancelProgress();
        JSONObject result = obj.optJSONObject("result");
        switch (wc) {
            case 10008:
                // A reply with data is cached under the ID before it is drawn; without data
                // nothing is cached and message 5025 carries null.
                JSONObject data = result.optJSONObject("data");
                if (data != null)
                    LocalSystemTraceFile.addSystemTrace(getApplicationContext(), collection_id, data.toString());
                Message msg = Message.obtain();
                msg.what = 5025;
                msg.obj = data;
                sendUIMessage(msg);
                break;
            case 10042:
                // A data value of "1" means the trace is already a favourite, so the button hides
                // (10141); any other value shows it (10143).
                sendUIMessage("1".equals(result.optString("data")) ? 10141 : 10143);
                break;
            case 10140:
                ToastyUtils.toastSuccessTop("收藏成功");
                sendUIMessage(10141);
                break;
        }
        super.notifyDataChanged(wc, obj);
    }

    @Override
    public int handleErrorMessage(int wc, Object msg) {
        this.cancelProgress();
        switch (wc) {
            // A failed favourite query returns 1 without reaching super's handling, so the button
            // keeps its state.
            case 10042:
                return 1;
            case 10008:
                // Without the trace only a run in progress can go on.
                if (res == null && !getIntent().hasExtra("needRecoveryToRun"))
                    sendUIMessage(9004);
                else
                    sendUIMessage(5025);
                break;
        }
        // Other failures, including 10008 once its message is queued, go on to super's handling.
        return super.handleErrorMessage(wc, msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            // Returning for 8006 keeps that message from super.handleUIMessage; every other case
            // breaks and reaches it.
            case 8006:
                // A trace opened from a run record is only shown (isHideOperationButton=1).
                if ("1".equals(getIntent().getStringExtra("isHideOperationButton")))
                    return;
                break;
            case 8005:
                // A resumed run shows the running layout, which has no ad bar.
                rl_tv_trace_ad.setVisibility(View.GONE);
                break;
            // 5025 parses the route (null only resumes a run that can go on) and 9004 ends the
            // screen.
            case 5025:
                parseSystemTraceContent((JSONObject) msg.obj);
                break;
            case 9004:
                finishActivity();
                break;
            case 10141:
                btn_top_right_favorite.setVisibility(View.GONE);
                break;
            case 10143:
                btn_top_right_favorite.setVisibility(View.VISIBLE);
                break;
        }
        super.handleUIMessage(msg);
    }

    /**
     * Callbacks for the paid-member choice: the first button shows a contact alert, the second
     * hides the ad bar and marks the ad closed on the user bean.
     */
    static class CloseAdListener implements DialogContext.OnDialogClickListener {
        SystemTraceActivity activity;
        CloseAdListener(SystemTraceActivity activity) { this.activity = activity; }
        @Override
        public void onDialogSureClick() {
            activity.showAlertWithTitle("发布申请", "请加微信号：wxid_example");
        }

        @Override
        public void onDialogCancelClick() {
            activity.rl_tv_trace_ad.setVisibility(View.GONE);
            // Marks the ad closed on the user bean and stores it back in RunnerApplication, so the
            // closed state outlasts this activity.
            activity.userBean.setCloseAd("1");
            RunnerApplication.setUserBean(activity.userBean);
        }
    }

    /**
     * Callbacks for the membership offer: the first button opens MemberPaymentActivity once
     * RunnerUtils.isWebchatAvaliable allows it, and the second does nothing.
     */
    static class MembershipListener implements DialogContext.OnDialogClickListener {
        SystemTraceActivity activity;
        MembershipListener(SystemTraceActivity activity) { this.activity = activity; }
        @Override
        public void onDialogSureClick() {
            // Payment opens only when WeChat is installed; otherwise the user gets a warning toast
            // and stays on this screen.
            if(!RunnerUtils.isWebchatAvaliable()) {
                ToastyUtils.toastWarnTop("请先安装微信");
                return;
            }
            Intent intent = new Intent(activity, MemberPaymentActivity.class);
            activity.startActivity(intent);
        }

        @Override
        public void onDialogCancelClick() {

        }
    }
}
