/*
 * Runs a shape on a playground along a trace fetched by collection ID. initTraceData decides
 * whether the saved run in res is resumed and which ID to use. sendSystemPlaygroundLine then reads
 * the shape from the local cache or posts request 10008, whose reply travels through
 * notifyDataChanged as UI message 5025 to parseSystemPlaygroundContent and on to
 * parseCustomTraceContent. Requests 10042 and 10140 drive the favourite button through UI messages
 * 10141 (hide) and 10143 (show), and res steers every fallback when the shape cannot be had.
 */
package com.lanbevex.android.activity.map;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.common.LocalSystemTraceFile;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统场地跑页：显示服务器发布的场地跑图形（红线）和图片，在场地上跑出这个图形（蓝线）。
 * The custom shape's run screen along a system playground trace: the shape comes by collectionID
 * from trace/getMapTraceSystem, RunnerPlaygroundService records the run as IsPlayground, the record
 * screen gets the collectionID. It adds the playground's picture and the favourite button.
 */
public class PlaygroundRunActivity extends CustomPlaygroundActivity {
    private static final String TAG = "ChuangYiPaoBu-" + PlaygroundRunActivity.class.getSimpleName();

    /**
     * Set once in initTraceData, the intent's collectionID first and the saved run's fifth field
     * second; every request, the cache key and the extras for the service and the record screen
     * use it.
     */
    private String collection_id;
    /**
     * Picture URL from the intent, or from the run files when resuming; while empty, the picture
     * view keeps its layout visibility and startRun stores nothing.
     */
    private String collection_image;
    private TextView btn_top_right_favorite;
    private ImageView imgV_playground_image;

    @Override
    protected void initView() {
        super.initView();
        // A system trace is not the user's to share or photograph here.
        findViewById(R.id.btn_top_right_share).setVisibility(View.GONE);
        findViewById(R.id.iv_upload_run_playground_pic).setVisibility(View.GONE);
        imgV_playground_image = findViewById(R.id.imgV_playground_image);
        btn_top_right_favorite = findViewById(R.id.btn_top_right_favorite);
        // A tap posts request 10140; only a successful reply hides the button, through UI message
        // 10141.
        btn_top_right_favorite.setOnClickListener(v -> favoriteTraceLine());
    }

    /**
     * The steps run in a fixed order: resume check, ID, title, picture, then the two requests; the
     * ID must be settled first because both requests post it and an empty one ends the screen.
     */
    @Override
    protected void initTraceData() {
        // 恢复上次未结束的跑步
        res = LocalRunningFile.getRunDataInfo(this.getApplicationContext());
        // Only a saved playground run of this trace is resumed here.
        if (res != null && (res.length != 5 || !"IsPlayground".equals(res[3])
                || (getIntent().hasExtra("collectionID") && !res[4].equals(getIntent().getStringExtra("collectionID")))))
            res = null;
        // For example, a saved run whose fourth field is IsPlayground and fifth is 42 is kept when
        // the intent names collection 42 or none, but dropped when it names 7; a kept run starts
        // speech on a background thread, keeps the screen on when the user's setting is "1", and
        // registers the screen receiver.
        if (res != null) {
            if (userBean.getScreenBright().equals("1"))
                contentLayout.setKeepScreenOn(true);
            new Thread(() -> initTTS()).start();
            receiver = new Receiver();
            startScreenBroadcastReceiver();
        }
        // The intent's ID wins; a screen opened without one falls back to res[4], and with neither
        // the screen ends below.
        if (getIntent().hasExtra("collectionID"))
            collection_id = getIntent().getStringExtra("collectionID");
        else if (res != null)
            collection_id = res[4];
        // The intent's name comes first; parseSystemPlaygroundContent uses the server's Name only
        // while this extra is empty.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("collection_name")))
            setTitleText(getIntent().getStringExtra("collection_name"));
        // The playground picture; a resumed run gets it back from the run files.
        collection_image = getIntent().getStringExtra("collection_image");
        if (StringUtils.isEmpty(collection_image) && res != null)
            collection_image = LocalRunningFile.getPlaygroundImgUrl(getApplicationContext());
        if (!StringUtils.isEmpty(collection_image)) {
            imgV_playground_image.setVisibility(View.VISIBLE);
            Glide.with(this).load(collection_image).into(imgV_playground_image);
        }
        // With no ID nothing can be fetched, so the screen ends with an error toast before either
        // request is posted.
        if (StringUtils.isEmpty(collection_id)) {
            ToastyUtils.toastErrorTop("没有找到场地跑ID");
            finishActivity();
            return;
        }
        // Both replies come back through notifyDataChanged and are told apart there by their
        // request code.
        sendSystemPlaygroundLine();
        isFavoriteTraceLine();
    }

    /**
     * The shape comes from the local cache when it has one, else from trace/getMapTraceSystem
     * (10008).
     */
    private void sendSystemPlaygroundLine() {
        // The cache is keyed by collection ID and filled from each 10008 reply with data, so a
        // shape fetched once opens offline.
        String jsonDetail = LocalSystemTraceFile.getSystemTrace(getApplicationContext(), collection_id);
        if (!StringUtils.isEmpty(jsonDetail)) {
            try {
                parseSystemPlaygroundContent(new JSONObject(jsonDetail));
                return;
            } catch (JSONException e) {
                LogUtils.LogE(TAG, e.getLocalizedMessage());
            }
        }
        // Offline with no usable cache, a saved run still goes on without the shape, while a fresh
        // run cannot start and the screen closes.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("需要联网获取场地跑图形！");
            if (res != null)
                resumeOrWaitForStart(null);
            else
                finishActivity();
            return;
        }
        // The progress shown here is cancelled in notifyDataChanged or handleErrorMessage.
        showBlankProgress();
        RequestParams requestParams = UrlUtils.putSaveParam(null);
        requestParams.put("collectionID", collection_id);
        httpClient.postRequest(10008, UrlUtils.formatUrl("trace", "getMapTraceSystem"), UrlUtils.encodeRP(requestParams), this);
    }

    /**
     * Draws the shape as a custom one, then resumes a run or waits for the start button; without
     * the shape only a saved run goes on.
     */
    private void parseSystemPlaygroundContent(JSONObject data) {
        // Null arrives from a 10008 reply without data, or from a failed request while a saved run
        // exists; with no saved run a null does nothing here.
        if (data != null) {
            if (StringUtils.isEmpty(getIntent().getStringExtra("collection_name")) && !StringUtils.isEmpty(data.optString("Name")))
                setTitleText(data.optString("Name"));
            parseCustomTraceContent(data);
        } else if (res != null)
            resumeOrWaitForStart(null);
    }

    /**
     * The picture is kept with the run files so a resumed run shows it again.
     */
    @Override
    protected void startRun() {
        // The URL is added after super.startRun; initTraceData reads it back with
        // getPlaygroundImgUrl when this run is resumed.
        super.startRun();
        if (!StringUtils.isEmpty(collection_image))
            LocalRunningFile.addPlaygroundImgUrl(getApplicationContext(), collection_image);
    }

    /**
     * Asks whether this trace is already in the user's favourites (10042); the answer shows or
     * hides the favourite button.
     */
    private void isFavoriteTraceLine() {
        // Offline the query is skipped without a message, and the button keeps its layout
        // visibility.
        if (!RunnerApplication.isNetworkAvailable(this))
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
    protected void putTraceExtras(Intent intent) {
        // The run service receives the ID as its collectionID extra.
        intent.putExtra("collectionID", collection_id);
    }

    /**
     * RecordMainActivity closes this screen through service_method_close_run_activity.
     */
    @Override
    protected void putRecordExtras(Intent intent) {
        intent.putExtra("mapStatus", "IsPlayground");
        intent.putExtra("collectionID", collection_id);
    }

    /**
     * Each reply first cancels the progress, is handled here by its request code, and is then
     * passed on to super.
     */
    @Override
    public void notifyDataChanged(int webMethodType, JSONObject obj) {
        cancelProgress();
        JSONObject result = obj.optJSONObject("result");
        switch (webMethodType) {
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
        super.notifyDataChanged(webMethodType, obj);
    }

    @Override
    public int handleErrorMessage(int webMethodType, Object errMessage) {
        cancelProgress();
        // A failed favourite query returns 1 without reaching super's handling, so the button
        // keeps its state.
        if (webMethodType == 10042)
            return 1;
        // Without the shape only a run in progress can go on.
        if (webMethodType == 10008 && res == null)
            sendUIMessage(9004);
        else if (webMethodType == 10008)
            sendUIMessage(5025);
        // Other failures, including 10008 once its message is queued, go on to super's handling.
        return super.handleErrorMessage(webMethodType, errMessage);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // 5025 parses the shape (null only resumes a saved run) and 9004 ends the screen; every
        // message then also reaches super.
        switch (msg.what) {
            case 5025:
                parseSystemPlaygroundContent((JSONObject) msg.obj);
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
}
