/*
 * Shows one running trace on four tabbed pages (trace map, record, speed, chart) and lets the user
 * upload, delete, share, photograph, replay or request publishing of it. After a run ends, the
 * trace bean is rebuilt from LocalRunningFile; for a saved trace it is fetched from the server.
 * Both paths then ask for the member grade, and only that reply builds the pages. Server replies
 * arrive in notifyDataChanged keyed by request code and are relayed as UI message codes to
 * handleUIMessage. Dialog buttons reach doPositiveClick or doNegativieClick, which branch on the
 * shared dialogTag.
 */
package com.lanbevex.android.activity.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalHistoryCustomRunFile;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseFragmentActivity;
import com.lanbevex.android.framework.viewPager.NoScrollViewPager;
import com.lanbevex.android.jshare.ShareBoard;
import com.lanbevex.android.jshare.ShareBoardlistener;
import com.lanbevex.android.jshare.SnsPlatform;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.model.MapTraceHistoryBean;
import com.lanbevex.android.model.MapTraceSystemBean;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.photo.BitmapTools;
import com.lanbevex.android.photo.Crop;
import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.PermissionUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRequestPermissionsResultCallback so that permission results are handed to
 * PermissionUtils, which calls back into mPermissionGrant with the request code.
 * View.OnClickListener serves only the four tab headers; every other button gets its own listener
 * in initView.
 */
public class RecordMainActivity extends BaseFragmentActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback{
    private static final String TAG = "ChuangYiPaoBu-" + RecordMainActivity.class.getSimpleName();

    /**
     * Set from the isDetailRecord extra. When true, initView hides delete and publish, shows the
     * system-trace button and posts a browse count, and initFragment keeps the passed userName and
     * photoUrl instead of replacing them with the signed-in user's.
     */
    private boolean isDetailRecord = false;
    /**
     * Replaced by the userID extra in onCreate. It must hold a decimal integer by the time message
     * 5041 is handled, because Integer.parseInt reads it there; the history fetch also compares it
     * with the signed-in user's ID.
     */
    private String userID = "";
    private String userName = "";
    private String photoUrl = "";

    private Receiver receiver;
    // broadcast
    private static final String BROADCAST_RECORD_MAIN_SCREENSHOT_ACTIVITY = "broadcast_record_main_screenshot_activity";
    private static final String EXTRA_MESSAGE_RECORD_MAIN_SNAPSHOT_FILE = "fileUrl";
    /**
     * Image path used by shareImageWithPlatform. While it is empty, choosing a platform on the
     * share board sends nothing.
     */
    private String shareFilePath;

    private TextView id_trace_tv, id_record_tv, id_speed_tv, id_chart_tv;
    private LinearLayout id_tab_trace_ll, id_tab_record_ll, id_tab_speed_ll, id_tab_chart_ll;
    /**
     * btn_top_right_upload switches between an upload icon and a share icon depending on whether
     * the trace is already on the server. Delete, line and system-trace buttons change visibility
     * for another user's trace.
     */
    private ImageView id_tab_record_iv,btn_top_right_animation,btn_top_right_upload,btn_top_right_delete,btn_top_right_systemtrace,btn_top_right_photo, iv_top_right_line;
    private NoScrollViewPager record_pager;

    /**
     * The four pages are created only in initFragment and stay null until the grade reply arrives,
     * so any code that touches fragment_trace needs initFragment to have run first.
     */
    private RecordRecordFragment fragment_record;
    private RecordSpeedFragment fragment_speed;
    private RecordChartFragment fragment_chart;
    private RecordTraceFragment fragment_trace;
    private TextView tv_publish_record_trace;
    private LinearLayout linear_run_trace_share;
    // show
    private List<Fragment> list;
    private RecordMainAdapter adapter;

    private FragmentManager manager;
    private CustomDialog dialog;
    /**
     * Kept as a field so doPositiveClick and doNegativieClick can read the author and trace-name
     * fields back from the dialog currently shown.
     */
    private RequestPublishDialog requestPublishDialog;

    /**
     * Request code for the camera capture. onActivityResult compresses the file at photoPath, then
     * sends it to the crop step.
     */
    public static final int PHOTOHRAPH = 111;// 拍照
    /**
     * Request code for the gallery pick; onActivityResult passes the picked image URI on to the
     * crop step.
     */
    public static final int PHOTOZOOM = 211;// 缩放
    public static final String IMAGE_UNSPECIFIED = "image/*";

    // variable
    private int bottomLineWidth;
    /**
     * Index of the page the indicator currently sits under. onPageSelected animates from this
     * index to the new one and then stores the new one.
     */
    private int currIndex = 0;
    private int offset = 0;
    /**
     * Selects what the granted-permission callback does for request codes 7 and 8: open the
     * gallery (album), launch the camera (takePhoto) or take the map screenshot (share). It must
     * be set before the permission request, because the callback reads it.
     */
    private String externalStorageType = "takePhoto";//album,takePhoto,share
    /**
     * Key of the stored value holding the last author name typed in the publish dialog; when
     * present, it skips the server lookup of the author.
     */
    private static String ShareValue_RequestAuthorName = "ShareValue_RequestAuthorName";

    //
    private String mapStatus;//IsHistory、IsRun、IsNavigate、IsPlayground
    /**
     * customTraceJson is filled for a just-finished run and historyTraceJson for a saved trace.
     * initFragment hands the one that matches mapStatus to every page.
     */
    private MapTraceCustomBean customTraceJson;
    private MapTraceHistoryBean historyTraceJson;
    private MapTraceSystemBean systemTraceJson;
    private static String msgString = "";

    /**
     * Built on first use by initTakePhoto and reused for every later photo request.
     */
    private PopupWindow pop = null;
    /**
     * Camera output path. Being static, it is shared by every instance and keeps its value across
     * a recreated activity in the same process; onActivityResult reads it for PHOTOHRAPH.
     */
    private static String photoPath = "";
    /**
     * Month key for the local history cache, passed to LocalHistoryCustomRunFile when a trace is
     * deleted.
     */
    public String month = "";
    /**
     * Both IDs start as "-1", are replaced by intent extras in initData, and are replaced again by
     * the server's IDs when an upload succeeds. Delete, publish and browse-count requests send
     * whatever they hold at that moment.
     */
    public String historyMonthID = "-1";
    public String collectionID = "-1";
    /**
     * Blocks a second upload while one is in flight. It is set by the upload button and by
     * exitRecord, and cleared by upload success (5010), by handleErrorMessage, by a failed 10019
     * reply and by request code 0.
     */
    private boolean isUploading = false;
    /**
     * Set once getSystemTraceID4Record has replied. An empty system-trace URL after that ends with
     * a warning instead of another ID lookup. showSystemTraceUrl clears it on each press.
     */
    private boolean systemTraceIDResolved = false;
    /**
     * Distance string handed to TakePhotoActivity after a crop. It comes from the running file for
     * a finished run, or from the fetched bean for a saved trace.
     */
    private String overallLength = "";

    /**
     * Stays false until initFragment finishes, so tab taps before the pages exist only show a wait
     * message.
     */
    private boolean isClickable = false;

    /**
     * layoutId is a base-class field; assigning it in the constructor sets it before any lifecycle
     * method runs.
     */
    public RecordMainActivity() {
        layoutId = R.layout.recordmain_lay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //接收屏幕截取通知广播
        receiver = new Receiver();
        // Registered before anything else, so a screenshot broadcast can be received for the
        // activity's whole life. onDestroy unregisters it.
        startScreenBroadcastReceiver();
        // These extras are read before super.onCreate because initView reads isDetailRecord and
        // the history fetch reads userID, userName and photoUrl, so they must already be set when
        // either runs.
        isDetailRecord = getIntent().getBooleanExtra("isDetailRecord", false);
        userID = getIntent().getStringExtra("userID");
        userName = getIntent().getStringExtra("userName");
        photoUrl = getIntent().getStringExtra("photoUrl");
        super.onCreate(savedInstanceState);

        // mapStatus is assigned only in initData, so initData must have run by this point. For a
        // run that has just ended, a broadcast asks the activity that recorded it to close; its
        // action is chosen from mapStatus and, for IsRun, from the isCustom extra.
        if(!mapStatus.equalsIgnoreCase("IsHistory")){
            // close map Activity
            Intent intent2 = new Intent();
            if (mapStatus.equals("IsRun")) {
                // With an isCustom extra of IsNavigate or IsPlayground, that screen is targeted.
                // Without the extra, RunActivity is targeted.
                if(getIntent().hasExtra("isCustom")){
                    String sourceActionIntent = getIntent().getStringExtra("isCustom");//IsNavigate、IsPlayground
                    if(sourceActionIntent.equals("IsNavigate")){
                        intent2.setAction("com.lanbevex.android.activity.map.SystemTraceActivity");
                    }else if(sourceActionIntent.equals("IsPlayground")) {
                        intent2.setAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
                    }
                }else{
                    intent2.setAction("com.lanbevex.android.activity.map.RunActivity");
                }
            }else if (mapStatus.equals("IsNavigate")) {
                intent2.setAction("com.lanbevex.android.activity.map.SystemTraceActivity");
            }else if (mapStatus.equals("IsPlayground")) {
                intent2.setAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
            }
            // The method extra tells the receiving activity which request this broadcast carries.
            intent2.putExtra("method","service_method_close_run_activity");
            sendBroadcast(intent2);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // If the mapStatus extra is missing, the equalsIgnoreCase call below throws inside the try
        // and ends in the error toast and the error report.
        mapStatus = getIntent().getStringExtra("mapStatus");//IsHistory、IsRun、IsNavigate、IsPlayground
        // isQuit is static, so a value left over from an earlier instance is cleared here before
        // any upload reply can read it.
        isQuit = false;
        // Overwrites the "-1" defaults with the extras. A missing extra leaves null, which later
        // length and equals checks on collectionID depend on not happening.
        collectionID = getIntent().getStringExtra("collectionID");
        historyMonthID = getIntent().getStringExtra("historyMonthID");
        if(getIntent().hasExtra("month")){
            month = getIntent().getStringExtra("month");
        }

        try{
            if(!mapStatus.equalsIgnoreCase("IsHistory")){//Run、Playground、Navigate
                // The running file must return exactly five fields: [0] goes to totalTimeSecond,
                // [1] to overallLength, [2] is parsed and doubled into step, [3] chooses the
                // category and [4] goes to collectionID. Any other length skips the rebuild and
                // leaves customTraceJson null, but message 5041 is still sent.
                String[] oldRunInfo = LocalRunningFile.getRunDataInfo(getApplicationContext());
                if(oldRunInfo != null && oldRunInfo.length == 5){
                    try{
                        // A time value of zero or less returns from initData with a toast and
                        // without sending 5041, so the pages are never built. A non-numeric value
                        // instead throws into the inner catch.
                        if(Integer.parseInt(oldRunInfo[0])<=0 ){
                            showErrorToast("记录读取失败");
                            return;
                        }
                        customTraceJson = LocalRunningFile.getCurMapTraceCustomBean(getApplicationContext());
                        // A missing bean or start time means the stored run cannot be read. The
                        // files are wiped and the activity finishes without building pages.
                        if(customTraceJson == null || LocalRunningFile.getStartTime(getApplicationContext()) == null){//读取上一条记录异常
                            LocalRunningFile.deleteAllFiles(getApplicationContext());
                            finish();
                            return;
                        }
                        String startTime = LocalRunningFile.getStartTime(getApplicationContext());
                        if(startTime == null){
                            reportErrorMessage("StartTime 为null 3：" + customTraceJson.toString());
                        }
                        customTraceJson.setStartTime(startTime);
                        customTraceJson.setFinishTime(LocalRunningFile.getFinishedTime(getApplicationContext()));
                        customTraceJson.setTotalTimeSecond(oldRunInfo[0]);
                        customTraceJson.setOverallLength(oldRunInfo[1]);
                        // Country, area, city and province IDs are set to "0". Only the county ID
                        // comes from the stored adcode, and saveCustomMapTrace sends these values
                        // as they are.
                        customTraceJson.setCountryID("0");
                        customTraceJson.setAreaID("0");
                        customTraceJson.setCityID("0");
                        customTraceJson.setCountyID(LocalRunningFile.getAdcode(getApplicationContext()));
                        customTraceJson.setProvinceID("0");
                        customTraceJson.setIsUploaded(false);
                        customTraceJson.setSteps(LocalRunningFile.getCustomSteps(getApplicationContext()));
                        customTraceJson.setStep(Integer.parseInt(oldRunInfo[2])*2);
                        // Only a stored mode equal to IsRun gives category run; every other value,
                        // such as IsNavigate or IsPlayground, is saved as navigate.
                        String category = "navigate";
                        if(oldRunInfo[3].equals("IsRun")){
                            category = "run";
                        }
                        customTraceJson.setCategory(category);
                        customTraceJson.setCollectionID(oldRunInfo[4]);//collectionID
                        customTraceJson.setIsFinished("1");//结束
                        overallLength = customTraceJson.getOverallLength();//客户端计算的公里数，用于截图后传给TakePhotoActivity
                    }catch(Exception e){
                        //读取上一条记录异常
                        showErrorToast("记录读取失败:" + e.getMessage());
                        // Any failure while rebuilding clears the stored run files but still falls
                        // through to sendUIMessage(5041). The pages are then built with whatever
                        // customTraceJson held when the exception was thrown.
                        LocalRunningFile.deleteAllFiles(getApplicationContext());
                    }
                }

                // 5041 starts the member-grade request, whose reply (10082, relayed as 5078)
                // builds the four pages.
                sendUIMessage(5041);
            }else{//IsHistory
                // This branch uses btn_top_right_upload and tv_publish_record_trace, which
                // initView binds, so initView must have run before initData. For the user's own
                // trace, a collectionID of exactly 37 characters shows the upload icon; any other
                // length shows the share icon.
                if(!isDetailRecord){//显示当前用户历史轨迹
                    if(collectionID.length() == 37){
                        btn_top_right_upload.setImageResource(R.drawable.record_upload_1);
                    }else{
                        btn_top_right_upload.setImageResource(R.drawable.record_share_1);
                    }

                    // The publish link appears only when a network is available at this moment; it
                    // is not shown later if the connection returns.
                    if(RunnerApplication.isNetworkAvailable(this)){
                        tv_publish_record_trace.setVisibility(View.VISIBLE);
                    }
                }else{//显示其他用户历史轨迹
                    btn_top_right_upload.setImageResource(R.drawable.record_share_1);
                }

                // The fetched bean arrives in notifyDataChanged as 10016 or 10174, which then
                // sends 5041.
                getHistoryRunTrace();
            }
        }catch (Exception e){
            showErrorToast("显示轨迹记录出错：" + e.getMessage());
            reportError("显示轨迹记录出错", e);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // userBean is a base-class field; it falls back to the application's user so later reads
        // of the display name have a source.
        if(userBean == null){
            userBean = RunnerApplication.getUserBean();
        }

        id_trace_tv = (TextView) findViewById(R.id.id_trace_tv);
        id_record_tv = (TextView) findViewById(R.id.id_record_tv);
        id_speed_tv = (TextView) findViewById(R.id.id_speed_tv);
        id_chart_tv = (TextView) findViewById(R.id.id_chart_tv);
        id_tab_trace_ll = (LinearLayout) findViewById(R.id.id_tab_trace_ll);
        id_tab_record_ll = (LinearLayout) findViewById(R.id.id_tab_record_ll);
        id_tab_speed_ll = (LinearLayout) findViewById(R.id.id_tab_speed_ll);
        id_tab_chart_ll = (LinearLayout) findViewById(R.id.id_tab_chart_ll);
        id_tab_trace_ll.setOnClickListener(this);
        id_tab_record_ll.setOnClickListener(this);
        id_tab_speed_ll.setOnClickListener(this);
        id_tab_chart_ll.setOnClickListener(this);
        id_tab_record_iv = (ImageView) findViewById(R.id.id_tab_record_iv);

        btn_top_right_animation = (ImageView) findViewById(R.id.btn_top_right_animation);
        btn_top_right_upload = (ImageView) findViewById(R.id.btn_top_right_upload);
        btn_top_right_delete = (ImageView) findViewById(R.id.btn_top_right_delete);
        btn_top_right_systemtrace = (ImageView) findViewById(R.id.btn_top_right_systemtrace);
        btn_top_right_photo = (ImageView) findViewById(R.id.btn_top_right_photo);
        iv_top_right_line = (ImageView) findViewById(R.id.iv_top_right_line);
        tv_publish_record_trace = (TextView) findViewById(R.id.tv_publish_record_trace);
        linear_run_trace_share = (LinearLayout) findViewById(R.id.linear_run_trace_share);

        // Another user's trace cannot be deleted or published, but its system trace can be opened.
        // Each time this screen is built, a view count is posted for it.
        if(isDetailRecord){
            btn_top_right_delete.setVisibility(View.INVISIBLE);
            iv_top_right_line.setVisibility(View.INVISIBLE);
            tv_publish_record_trace.setVisibility(View.INVISIBLE);
            btn_top_right_systemtrace.setVisibility(View.VISIBLE);

            // collectionID still holds its "-1" default if initData has not assigned it yet, so it
            // is read from the intent here before being used for the browse count.
            if(collectionID.equals("-1")){
                collectionID = getIntent().getStringExtra("collectionID");
            }
            addBrowseCountByTraceID(collectionID);
        }

        // onFastClick is empty, so only onSingleClick acts on the publish link.
        tv_publish_record_trace.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {
            }

            @Override
            protected void onSingleClick() {
                // The link stays disabled until Cancel is pressed, a length check fails, or the
                // publish request fails (5030). A successful request (5029) hides it instead.
                tv_publish_record_trace.setEnabled(false);

                // With a stored author name, the dialog opens at once. Without one, it asks the
                // server for the latest author when online (reply 10054 opens the dialog) or uses
                // the display name when offline.
                String author = getShareValue(ShareValue_RequestAuthorName);
                if(StringUtils.isEmpty(author)){
                    if(RunnerApplication.isNetworkAvailable(activity)){
                        RequestParams params = UrlUtils.putSaveParam(null);
                        httpClient.postRequest(10054, UrlUtils.formatUrl(
                                "user", "getLatestPublishTraceAuthorName"), UrlUtils
                                .encodeRP(params), RecordMainActivity.this);
                    }else{
                        author = userBean.getDisplayName();
                        requestPublishDialog = RequestPublishDialog.newInstance(author);
                        if (manager == null) {
                            manager = getSupportFragmentManager();
                        }
                        requestPublishDialog.show(manager, "Publish_Record_Trace");
                        // dialogTag must be set whenever a dialog is shown, because the shared
                        // button handlers use it alone to tell which dialog answered.
                        dialogTag = "Publish_Record_Trace";
                    }
                }else{
                    requestPublishDialog = RequestPublishDialog.newInstance(author);
                    if (manager == null) {
                        manager = getSupportFragmentManager();
                    }
                    requestPublishDialog.show(manager, "Publish_Record_Trace");
                    dialogTag = "Publish_Record_Trace";
                }
            }
        });

        ImageButton btn_top_left = (ImageButton) findViewById(R.id.image_btn_back);
        btn_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRecord();
            }
        });

        // Works only online. A saved trace is already on the server, so it is shared; a finished
        // run is uploaded first unless it has already been uploaded.
        btn_top_right_upload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!RunnerApplication.isNetworkAvailable(RecordMainActivity.this)){
                    showWarnToast("没有联网，不能上传记录");
                    return;
                }

                // The flag is claimed before any branch runs, so a second tap during an upload
                // returns at once.
                if(isUploading){
                    return;
                }else{
                    isUploading = true;
                }

                // For a saved trace, the flag is released at once because sharing sends no upload;
                // shareTrace only asks for permission and then takes the screenshot.
                if(mapStatus != null && mapStatus.equalsIgnoreCase("IsHistory")){
                    if(customTraceJson == null && historyTraceJson == null){
                        isUploading = false;
                        showWarnToast("没有轨迹数据");
                    }else{
                        isUploading = false;
                        shareTrace();
                    }
                }else {
                    if(customTraceJson == null && historyTraceJson == null){
                        showWarnToast("没有轨迹数据信息");
                    }else{
                        // Once uploaded, a run is only shared. Otherwise saveCustomMapTrace posts
                        // it, and the 10019 reply marks it uploaded and switches the icon through
                        // 5010.
                        if(customTraceJson.getIsUploaded()){//已上传的
                            isUploading = false;//直接分享
                            shareTrace();
                        }else{
                            saveCustomMapTrace();
                        }
                    }
                }
            }
        });

        // The answer reaches doPositiveClick under the Dialog_RecordDelete tag. The negative
        // button clears the tag and does nothing else.
        btn_top_right_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog = CustomDialog.newInstance("确认删除本条记录？", "删除", "取消");
                dialog.setCancelable(false);
                if (manager == null) {
                    manager = getSupportFragmentManager();
                }
                dialog.show(manager, "Dialog_RecordDelete");
                dialogTag = "Dialog_RecordDelete";
            }
        });

        // The photo sheet opens only when some trace bean is loaded; any exception while opening
        // it becomes an error toast.
        btn_top_right_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(customTraceJson == null && historyTraceJson==null){
                    showWarnToast("没有轨迹ID");
                }else{
                    try{
                        popTakePhotoView();
                    }catch(Exception e){
                        showErrorToast("拍照异常：" + e.getMessage());
                    }
                }
            }
        });

        // showSystemTraceUrl checks the network and historyTraceJson before any lookup.
        btn_top_right_systemtrace.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSystemTraceUrl();
            }
        });

        // Both dialog buttons open RecordMotionActivity with the same extras and differ only in
        // motionType: cancel sends 2 and sure sends 1. Both beans are passed, and one of them may
        // be null.
        btn_top_right_animation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(customTraceJson == null && historyTraceJson==null){
                    showWarnToast("没有轨迹ID");
                }else{
                    //选择动态
                    showConfirm("请选择动态模型", new DialogContext.OnDialogClickListener(){
                        @Override
                        public void onDialogCancelClick() {
                            Intent intent = new Intent();
                            intent.setClass(RecordMainActivity.this, RecordMotionActivity.class);
                            intent.putExtra("collectionID", collectionID);
                            intent.putExtra("isHistoryTrace", mapStatus.equalsIgnoreCase("IsHistory"));
                            // The current map rotation is passed on so that the motion screen
                            // opens with the same bearing; without a trace page (never built
                            // offline) it opens facing north.
                            intent.putExtra("bearing", fragment_trace == null ? 0f : fragment_trace.aMap.getCameraPosition().bearing);
                            intent.putExtra("userDisplayName", userName);
                            intent.putExtra("userPhotoUrl", photoUrl);
                            intent.putExtra("motionType", 2);
                            intent.putExtra("customTraceJson", customTraceJson);
                            intent.putExtra("historyTraceJson", historyTraceJson);
                            startActivity(intent);
                        }
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent();
                            intent.setClass(RecordMainActivity.this, RecordMotionActivity.class);
                            intent.putExtra("collectionID", collectionID);
                            intent.putExtra("isHistoryTrace", mapStatus.equalsIgnoreCase("IsHistory"));
                            intent.putExtra("bearing", fragment_trace == null ? 0f : fragment_trace.aMap.getCameraPosition().bearing);
                            intent.putExtra("userDisplayName", userName);
                            intent.putExtra("userPhotoUrl", photoUrl);
                            intent.putExtra("motionType", 1);
                            intent.putExtra("customTraceJson", customTraceJson);
                            intent.putExtra("historyTraceJson", historyTraceJson);
                            startActivity(intent);
                        }
                    }, "平面动态", "3D动态");
                }
            }
        });
    }

    /**
     * Static flag set when leaving is meant to follow an upload. The 5010 upload-success message
     * then finishes through 9004 instead of switching the button to share mode.
     */
    public static boolean isQuit = false;
    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            // 5041 is sent once the trace bean is ready, after a run rebuild or a history fetch.
            case 5041:
                // userID is parsed here, so a null or non-numeric value throws
                // NumberFormatException. Offline, getMembershipGrade sends nothing and the pages
                // are never built.
                getMembershipGrade(Integer.parseInt(userID));
                break;
            case 5045:
                showShareView();
                break;
            case 5078:
                // The grade string from the 10082 reply is parsed back to an int and given to the
                // trace page as its grade, for example "3" becomes 3.
                initFragment(Integer.parseInt(msg.obj.toString()));
                break;
            case 9004:
                // Each page's onDestroy is called directly before finish, the same way as in the
                // other exit paths.
                List<Fragment> fragments = list;
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if(fragment != null){
                            fragment.onDestroy();
                        }
                    }
                }
                finish();
                break;
            case 5016:
                showSuccessToast("历史记录删除成功");
                break;
            case 5029:
                showSuccessToast("申请成功，等待审核");
                tv_publish_record_trace.setVisibility(View.INVISIBLE);
                cancelProgress();
                break;
            // A failed publish request. The link is re-enabled, and a reply with ret equal to 1
            // shows the server's msg; anything else shows the generic network message.
            case 5030:
                tv_publish_record_trace.setEnabled(true);
                cancelProgress();
                JSONObject res2 = (JSONObject)msg.obj;
                try {
                    // If ret is 1 but msg is missing, getString throws and only the stack trace is
                    // printed, with no toast.
                    if(res2 != null && res2.getInt("ret") == 1){
                        String errorMsg = res2.getString("msg");
                        if(errorMsg != null){
                            showErrorToast(errorMsg);
                            return;
                        }
                    }
                    showErrorToast("申请失败，网络问题");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Upload succeeded. If leaving was requested, 9004 finishes the activity; otherwise
            // the button turns into share and the publish link appears.
            case 5010:
                showSuccessToast("上传成功");
                if(isQuit){
                    isQuit = false;
                    sendUIMessage(9004);
                }else{
                    btn_top_right_upload.setImageResource(R.drawable.record_share_1);
                    isUploading=false;
                    tv_publish_record_trace.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Every message, matched here or not, is also passed to the base handler after this
        // switch.
        super.handleUIMessage(msg);
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    /**
     * Only hides the progress indicator and returns 1; the replies this class acts on are read in
     * notifyDataChanged.
     */
    @Override
    public int handleSuccessMessage(int what, Object json) {
        cancelProgress();
        return 1;
    }

    /**
     * Any error ends an upload in progress. A failed publish request (10025) is relayed as 5030 so
     * that the UI code can re-enable the publish link. A non-empty msg in the error body is also
     * shown as a normal toast.
     */
    @Override
    public int handleErrorMessage(int what, Object json) {
        cancelProgress();
        isUploading = false;

        if(what == 10025){
            Message message = Message.obtain();
            message.what = 5030;
            message.obj = json;
            sendUIMessage(message);
        }

        if(json != null){
            String tips = ((JSONObject) json).optString("msg");
            if (!TextUtils.isEmpty(tips)) {
                showNormalToast(tips);
            }
        }
        return 1;
    }

    /**
     * publish record trace request
     */
    private void requestPublishTrace(String author, String traceName) {
        // Posts request 10025 for the current historyMonthID and collectionID with the typed
        // author and trace name. Success is relayed as 5029 and failure as 5030.
        if (RunnerApplication.isNetworkAvailable(this)) {
            showProgress("处理中…");
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("historyMonthID", historyMonthID);
            params.put("collectionID", collectionID);
            params.put("author", author);
            params.put("traceName", traceName);
            params.put("timeStamp", "0");
            httpClient.postRequest(10025, UrlUtils.formatUrl(
                    "user", "requestPublishTrace"), UrlUtils.encodeRP(params), this);
        } else {
            showWarnToast("没有网络");
        }
    }

    //屏幕截图分享相关
    public static SnsPlatform createSnsPlatform(String platform) {
        // Maps a share platform name to the resource keys the ShareBoard uses for its label and
        // icons. An unlisted name is used as both its label and its API name, with empty icon
        // keys.
        String platformName = "";
        String platformApi = "";
        String snsIconSelected = "";
        String snsIconTarget = "";

        // For example, a name equal to WechatMoments.Name gets the
        // jiguang_socialize_text_weixin_circle_key label and the jiguang_socialize_wxcircle icon
        // for both icon states.
        if (platform.equals(Wechat.Name)) {
            platformName = "jiguang_socialize_text_weixin_key";
            platformApi = Wechat.Name;
            snsIconSelected = "jiguang_socialize_wechat";
            snsIconTarget = snsIconSelected;
        } else if (platform.equals(WechatMoments.Name)) {
            platformName = "jiguang_socialize_text_weixin_circle_key";
            platformApi = WechatMoments.Name;
            snsIconSelected = "jiguang_socialize_wxcircle";
            snsIconTarget = snsIconSelected;
        } else if (platform.equals(WechatFavorite.Name)) {
            platformName = "jiguang_socialize_text_weixin_favorite_key";
            platformApi = WechatFavorite.Name;
            snsIconSelected = "jiguang_socialize_wxfavorite";
            snsIconTarget = snsIconSelected;
        } else if (platform.equals(SinaWeibo.Name)) {
            // The two weibo entries differ only in their label key; both use the same icon.
            platformName = "jiguang_socialize_text_sina_key";
            platformApi = SinaWeibo.Name;
            snsIconSelected = "jiguang_socialize_sina";
            snsIconTarget = "jiguang_socialize_sina";
        } else if (platform.equals(SinaWeiboMessage.Name)) {
            platformName = "jiguang_socialize_text_sina_msg_key";
            platformApi = SinaWeiboMessage.Name;
            snsIconSelected = "jiguang_socialize_sina";
            snsIconTarget = "jiguang_socialize_sina";
        } else if (platform.equals(QQ.Name)) {
            platformName = "jiguang_socialize_text_qq_key";
            platformApi = QQ.Name;
            snsIconSelected = "jiguang_socialize_qq";
            snsIconTarget = snsIconSelected;
        } else if (platform.equals(QZone.Name)) {
            platformName = "jiguang_socialize_text_qq_zone_key";
            platformApi = QZone.Name;
            snsIconSelected = "jiguang_socialize_qzone";
            snsIconTarget = snsIconSelected;
        } else {
            platformName = platform;
            platformApi = platform;
        }
        SnsPlatform mSnsPlatform = ShareBoard.createSnsPlatform(platformName, platformApi,
                snsIconSelected, snsIconTarget, 0);

        return mSnsPlatform;
    }

    /**
     * Built on the first share and reused after that, so the platform list is read only once per
     * activity.
     */
    private ShareBoard mShareBoard;

    private void showShareView() {
        //分享窗口
        if (mShareBoard == null) {
            //构造ShareBoard
            mShareBoard = new ShareBoard(this);
            // A null platform list leaves the board with no entries, but it is still shown.
            List<String> platformList = JShareInterface.getPlatformList();
            if (null != platformList) {
                for (String platform : platformList) {
                    SnsPlatform mSnsPlatform = createSnsPlatform(platform);
                    //添加您的平台
                    mShareBoard.addPlatform(mSnsPlatform);
                }
            }

            //设置分享面板item的点击监听事件
            mShareBoard.setShareboardclickCallback(mShareBoardlistener);
        }

        //显示该分享面板
        mShareBoard.show();
    }

    /**
     * 分享面板监听回调。
     */
    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {

        // The chosen platform's name arrives as share_media and is shared with the current
        // screenshot path.
        @Override
        public void onclick(SnsPlatform platform, String share_media) {
            shareImageWithPlatform(share_media);
        }
    };

    private void shareImageWithPlatform(String platName) { //微信：(pn, Wechat.Name);朋友圈：(pn, WechatMoments.Name);QQ:(pn, QQ.Name);QQ空间:(pn, QZone.Name)
        ShareParams params = new ShareParams();
        // The share carries only the image path, under share type 2. Nothing is sent while
        // shareFilePath is empty, and no message tells the user.
        params.setShareType(2);
        if (!StringUtils.isEmpty(shareFilePath)) {
            params.setImagePath(shareFilePath);
            JShareInterface.share(platName, params, mShareListener);
        }
    }

    /**
     * Reports the share outcome as toasts; onError also logs the error code.
     */
    private PlatActionListener mShareListener = new PlatActionListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            showSuccessToast("分享成功");
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            LogUtils.LogE(TAG, "创意跑步分享 - error:" + errorCode + ",msg:" + error);
            showErrorToast("分享失败:" + error.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            showWarnToast("分享取消");
        }
    };

    /**
     * A yes/no dialog whose texts are stored in its arguments. Both buttons cast the host activity
     * to RecordMainActivity, so it may only be shown from this activity; the host branches on
     * dialogTag.
     */
    public static class CustomDialog extends DialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            super.onCreateDialog(savedInstanceState);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The argument keys read here must match the ones newInstance writes.
            builder.setMessage(getArguments().getString("title")).setPositiveButton(getArguments().getString("positiveBtnText"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RecordMainActivity activity = (RecordMainActivity) getActivity();
                    activity.doPositiveClick();
                }
            }).setNegativeButton(getArguments().getString("negativeBtnText"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RecordMainActivity activity = (RecordMainActivity) getActivity();
                    activity.doNegativieClick();
                }
            }).setCancelable(false);

            // Create the AlertDialog object and return it
            return builder.create();
        }

        /**
         * Builds the dialog with its three texts stored as arguments.
         */
        public static CustomDialog newInstance(String title, String positiveBtnText, String negativeBtnText) {
            CustomDialog frag = new CustomDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("positiveBtnText", positiveBtnText);
            args.putString("negativeBtnText", negativeBtnText);
            frag.setArguments(args);
            return frag;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            // Returns the base view unchanged; the dialog's content comes from onCreateDialog.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    /**
     * Form for a publish request. The author is pre-filled and both fields are public so that
     * doPositiveClick can read what was typed.
     */
    public static class RequestPublishDialog extends DialogFragment {
        private String requestAuthorName;
        public TextView txt_source, txt_trace_name;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated without a parent because the AlertDialog builder attaches it.
            View view = inflater.inflate(R.layout.dialog_request_publish, null);

            txt_source = (TextView) view.findViewById(R.id.txt_source);
            txt_trace_name = (TextView) view.findViewById(R.id.txt_trace_name);
            // requestAuthorName is a plain field set only in newInstance, so the pre-filled author
            // comes from that call.
            txt_source.setText(requestAuthorName);

            // The title and the note about the 100-point cost are fixed texts.
            String title = "申请发布成为系统轨迹";
            String tips = "*需要扣除100个跑豆";

            // Pass null as the parent view because its going in the dialog layout
            builder.setView(view)
                    .setTitle(title)
                    .setMessage(tips)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            RecordMainActivity recordMainActivity = (RecordMainActivity) getActivity();
                            recordMainActivity.doPositiveClick();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            RecordMainActivity recordMainActivity = (RecordMainActivity) getActivity();
                            recordMainActivity.doNegativieClick();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }

        public static RequestPublishDialog newInstance(String author) {
            RequestPublishDialog frag = new RequestPublishDialog();
            frag.requestAuthorName = author;
            // Not cancelable, so the dialog can close only through its two buttons.
            frag.setCancelable(false);
            return frag;
        }
    }

    /**
     * Static tag naming the dialog now shown. Both button handlers return at once while it is
     * empty. The publish branch of doPositiveClick never clears it, so a second OK press on the
     * same dialog reaches that branch again.
     */
    private static String dialogTag = "";

    public void doPositiveClick() {
        if(StringUtils.isEmpty(dialogTag)){
            return;
        }
        // Positive on the leave dialog leaves without uploading: it stops the pages, deletes the
        // stored run files and finishes.
        if (dialogTag.equals("Dialog_RecordBack") ) {
            List<Fragment> fragments = list;
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if(fragment!=null){
                        fragment.onDestroy();
                    }
                }
            }
            LocalRunningFile.deleteAllFiles(getApplicationContext());
            dialogTag = "";
            finish();
            return;
        }else if (dialogTag.equals("Dialog_RecordDelete")) {
            if (mapStatus.equalsIgnoreCase("IsHistory")){
                // A collectionID of exactly 37 characters is removed only from the local history
                // cache; no server request is made.
                if(collectionID.length() == 37){
                    LocalHistoryCustomRunFile.deleteCustomRunTrace(getApplicationContext(), month, collectionID);
                    showSuccessToast("记录已删除");
                    dialogTag = "";
                    return;
                }else{
                    // Offline, the ID is queued with addWillDeleteFile and then removed from the
                    // local cache.
                    if(!RunnerApplication.isNetworkAvailable(this)){
                        LocalHistoryCustomRunFile.addWillDeleteFile(getApplicationContext(), collectionID,historyMonthID);
                        LocalHistoryCustomRunFile.deleteCustomRunTrace(getApplicationContext(), month, collectionID);
                        showSuccessToast("记录已删除");
                        dialogTag = "";
                        return;
                    }else {
                        // 删除历史记录
                        deleteHistoryRunTrace(historyMonthID, collectionID);
                        // 删除缓存记录
                        LocalHistoryCustomRunFile.deleteCustomRunTrace(getApplicationContext(), month, collectionID);

                        // Online, the server delete (10020) has been posted and the cached copy
                        // removed just above. Nothing is done with the 10020 reply.
                        showAlert("记录已删除");
                        dialogTag = "";
                        return;
                    }
                }
            } else if (!customTraceJson.getIsUploaded()) {
                // A run not yet uploaded is deleted by wiping its stored files, and the activity
                // stays open. An uploaded run falls through with no action.
                LocalRunningFile.deleteAllFiles(getApplicationContext());
                showSuccessToast("记录已删除");
                dialogTag = "";
                return;
            }
        } else if (dialogTag.equals("Publish_Record_Trace")) {
            String author;
            String traceName;
            Field field = null;
            // Both fields are read before any check, so the lengths below refer to what was typed.
            author = requestPublishDialog.txt_source.getText().toString();
            traceName = requestPublishDialog.txt_trace_name.getText().toString();

            // Uses reflection to reach the mShowing field declared on the dialog's superclass and
            // forces it true at first. If the lookup fails, field stays null and is reported here.
            try {
                field = requestPublishDialog.getDialog().getClass()
                        .getSuperclass().getDeclaredField(
                                "mShowing");
                field.setAccessible(true);
                if (!field.getBoolean(requestPublishDialog.getDialog())) {
                    field.set(requestPublishDialog.getDialog(), true);
                }
            } catch (Exception e) {
                reportError("RecordMainActivity-doPositiveClick-Publish_Record_Trace1 出错", e);
            }

            // A name over 20 characters sets mShowing to false, so the dismissal that follows the
            // button press skips and the dialog stays open for correction. If field is null, the
            // set throws and is reported, and finally still re-enables the link.
            if (author.length() > 20) {
                showWarnToast("原创者最多不超过20个字符");
                try {
                    field.set(requestPublishDialog.getDialog(), false);
                } catch (Exception e) {
                    reportError("RecordMainActivity-doPositiveClick-Publish_Record_Trace2 出错", e);
                }finally {tv_publish_record_trace.setEnabled(true);}
                return;
            }

            // The trace name follows the same 20-character rule and the same stay-open handling as
            // the author.
            if (traceName.length() > 20) {
                showWarnToast("轨迹名称最多不超过20个字符");
                try {
                    field.set(requestPublishDialog.getDialog(), false);
                } catch (Exception e) {
                    reportError("RecordMainActivity-doPositiveClick-Publish_Record_Trace3 出错", e);
                }finally {tv_publish_record_trace.setEnabled(true);}
                return;
            }

            // Both fields' windows are cleared of the soft keyboard before the request, since the
            // dialog closes after this press.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(requestPublishDialog.txt_source.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(requestPublishDialog.txt_trace_name.getWindowToken(), 0);
            if(author!= getShareValue(ShareValue_RequestAuthorName)){
                setShareValue(ShareValue_RequestAuthorName, author);
            }
            // The request result comes back as 5029 on success or through handleErrorMessage and
            // 5030 on failure.
            requestPublishTrace(author, traceName);
        }
    }

    public void doNegativieClick() {
        if(StringUtils.isEmpty(dialogTag)){
            return;
        }
        // On the leave dialog, the negative button is the upload choice. isQuit makes the 5010
        // success message finish the activity once the upload is done.
        if (dialogTag.equals("Dialog_RecordBack")) {
            isQuit = true;
            showProgress("正在上传…");
            saveCustomMapTrace();
        } else if (dialogTag.equals("Dialog_RecordDelete")) {

        } else if (dialogTag.equals("Publish_Record_Trace")) {
            // Setting mShowing back to true lets Cancel close the dialog even after a failed
            // length check set it to false.
            try {
                Field field = requestPublishDialog.getDialog().getClass().getSuperclass().getDeclaredField(
                        "mShowing");
                field.setAccessible(true);
                field.set(requestPublishDialog.getDialog(), true);
            } catch (Exception e) {
                reportError("RecordMainActivity-doPositiveClick-doNegativieClick 出错", e);
            }finally {tv_publish_record_trace.setEnabled(true);}
        }
        // Cleared on every path, so a stray later callback finds an empty tag and returns.
        dialogTag = "";
    }

    /**
     * Builds the bottom sheet once; popTakePhotoView shows it from then on.
     */
    private void initTakePhoto() {
        // 获取布局
        View view = inflater.inflate(R.layout.item_popupwindows, null);
        // 获取布局里的控件
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop = new PopupWindow(this);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background with focusable and outside-touch set lets a tap outside the
        // sheet close it.
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        // 外层布局
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        // "拍照"、"从手机相册获取"、"取消"
        Button item_popupwindows_takephoto = (Button) view.findViewById(R.id.item_popupwindows_takephoto);

        Button item_popupwindows_album = (Button) view.findViewById(R.id.item_popupwindows_album);
        Button item_popupwindows_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        // Tapping the sheet's outer layout or Cancel only closes it.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        item_popupwindows_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path asks for permission 4 first. When it is granted, the callback
                // asks for 8 with takePhoto, so the camera starts only after both are granted.
                PermissionUtils.requestPermission(RecordMainActivity.this, 4, mPermissionGrant);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        item_popupwindows_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set before asking for permission 7, because the granted callback
                // reads it.
                externalStorageType = "album";
                PermissionUtils.requestPermission(RecordMainActivity.this,
                        7, mPermissionGrant);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        item_popupwindows_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * The sheet is shown at the bottom of contentLayout, a view held by the base class.
     */
    public void popTakePhotoView() {
        if (pop == null) {
            initTakePhoto();
        }
        pop.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
    }

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                // Code 4 only chains to code 8; 7 and 8 share one branch whose action depends on
                // externalStorageType.
                case 4:
                    externalStorageType = "takePhoto";
                    PermissionUtils.requestPermission(RecordMainActivity.this,
                            8, mPermissionGrant);
                    break;
                case 7:
                case 8:
                    Intent intent = new Intent();
                    if (externalStorageType.equals("album")) {
                        intent.setAction("android.intent.action.PICK");
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        startActivityForResult(intent, PHOTOZOOM);
                    }else if (externalStorageType.equals("takePhoto")) {
                        File f = new File(FileUtils.SDPATH);
                        if (f.exists()) {
                        } else {
                            // If the photo folder cannot be created, an alert is shown and the
                            // camera does not start.
                            if (!f.mkdirs()) {//如果不存在  就创建文件夹
                                showAlert("创建跑地图相册目录失败！");
                                return;
                            }
                        }
                        // Each capture gets a new file named by the current millisecond count, so
                        // photos taken earlier are never overwritten.
                        photoPath = FileUtils.SDPATH + System.currentTimeMillis() + ".jpg";
                        intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri imageUri = FileUtils.fromFile(RecordMainActivity.this, photoPath);
                        // If FileUtils returns no URI, the camera does not start and no message is
                        // shown.
                        if(imageUri != null){
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, PHOTOHRAPH);
                        }
                    }else if (externalStorageType.equals("share")) {
                        // Share mode takes the map screenshot. The Receiver's broadcast with the
                        // file path then opens the share board through 5045.
                        fragment_trace.getMapAndViewScreenShot();// Generates Screenshot
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The crop writes to a file named cropped in the cache directory, replacing any earlier crop.
     * onActivityResult expects its result under Crop.REQUEST_CROP.
     */
    private void startPhotoZoom(Uri uri) {
        Uri output = Uri.fromFile(new File(RecordMainActivity.this.getCacheDir(), "cropped"));
        Crop.of(uri, output).asSquare().start(RecordMainActivity.this);
    }

    private void getHistoryRunTrace() {
            getHistoryRunTraceFromServer();
    }

    /**
     * Without a network, only a warning is shown; the pages are never built because 5041 is never
     * sent.
     */
    private void getHistoryRunTraceFromServer() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            showDefaultProgress();
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("historyMonthID", historyMonthID);
            params.put("collectionID", collectionID);
            params.put("timeStamp", "0");

            // For the user's own trace, a missing name or photo is filled from the signed-in user,
            // and request 10016 is used.
            if(userID.equals(userBean.getUserID())){//own trace
                if(StringUtils.isEmpty(userName) || StringUtils.isEmpty(photoUrl)){
                    UserBean userBean=RunnerApplication.getUserBean();
                    userName = userBean.getDisplayName();
                    photoUrl = userBean.getPhotoUrl();
                }
                httpClient.postRequest(10016, UrlUtils.formatUrl(
                        "trace", "getHistoryRunTrace"), UrlUtils.encodeRP(params), RecordMainActivity.this);
            }else{// other user Trace
                // Another user's trace uses 10016 only if both name and photo were passed in;
                // otherwise 10174 sends recorderID so that the reply also carries them.
                if(!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(photoUrl)){
                    httpClient.postRequest(10016, UrlUtils.formatUrl(
                            "trace", "getHistoryRunTrace"), UrlUtils.encodeRP(params), RecordMainActivity.this);
                }else{
                    params.put("recorderID", userID);
                    httpClient.postRequest(10174, UrlUtils.formatUrl(
                            "trace", "getHistoryRunTraceWithDisplayNameAndPhotoUrl"), UrlUtils.encodeRP(params), RecordMainActivity.this);
                }
            }
        } else {
            showWarnToast("没有网络");
        }
    }

    public void showSystemTraceUrl(){
        if(!RunnerApplication.isNetworkAvailable(this)){
            showWarnToast("没有联网");
            return;
        }

        // The system trace is looked up only for a fetched saved trace; a just-finished run has no
        // historyTraceJson.
        if(historyTraceJson == null){
            showWarnToast("没有轨迹ID");
            return;
        }

        String collectionID = historyTraceJson.getCollectionID();
        // Cleared on each press, so an earlier lookup cannot stop this press from looking up the
        // ID again.
        systemTraceIDResolved = false;
        // A missing or "0" collectionID, or one equal to this fixed value, means the system trace
        // ID must first be looked up from the trace points ID (10069). Otherwise the URL is
        // fetched directly (10068) unless the trace page already holds it.
        if(StringUtils.isEmpty(collectionID) || collectionID.equals("0") || collectionID.equals("A3NH233804562473")){
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("collectionTraceID", historyTraceJson.getTracesPointsID());
            httpClient.postRequest(10069, UrlUtils.formatUrl(
                    "trace", "getSystemTraceID4Record"), UrlUtils.encodeRP(params), this);
        } else {
            if(StringUtils.isEmpty(fragment_trace.systemTraceUrl)){
                RequestParams params = UrlUtils.putSaveParam(null);
                params.put("collectionID", historyTraceJson.getCollectionID());
                httpClient.postRequest(10068, UrlUtils.formatUrl(
                        "trace", "getSystemTraceUrl"), UrlUtils.encodeRP(params), this);
            }else{
                fragment_trace.showSystemTracePicture();
            }
        }
    }

    private void initFragment(int showInnerRecord) {
        fragment_trace = new RecordTraceFragment();
        fragment_trace.setMapStatus(mapStatus);
        fragment_trace.setIsDetailRecord(isDetailRecord);
        // For the user's own trace, the name and photo always come from the signed-in user,
        // replacing whatever was passed in or fetched.
        if(!isDetailRecord){// 当前用户
            if(userBean == null){
                userBean = RunnerApplication.getUserBean();
            }
            userName = userBean.getDisplayName();
            photoUrl = userBean.getPhotoUrl();
        }
        fragment_trace.setUserID(userID);
        fragment_trace.setUserName(userName);
        fragment_trace.setPhotoUrl(photoUrl);
        // showInnerRecord is the member grade parsed from the 10082 reply.
        fragment_trace.setGrade(showInnerRecord);


        fragment_record = new RecordRecordFragment();

        fragment_speed = new RecordSpeedFragment();

        fragment_chart = new RecordChartFragment();

        //fragment列表
        list = new ArrayList<>();
        list.add(fragment_trace);
        list.add(fragment_record);
        list.add(fragment_speed);
        list.add(fragment_chart);

        // Every page gets the same bean instance, chosen by mapStatus; the other bean field on
        // each page is left unset.
        if(!mapStatus.equalsIgnoreCase("IsHistory")){//系统地图跑步时、随性跑步时
            fragment_trace.customTraceJson = customTraceJson;
            fragment_record.customTraceJson = customTraceJson;
            fragment_speed.customTraceJson = customTraceJson;
            fragment_chart.customTraceJson = customTraceJson;
        }else{
            fragment_trace.historyTraceJson = historyTraceJson;
            fragment_record.historyTraceJson = historyTraceJson;
            fragment_speed.historyTraceJson = historyTraceJson;
            fragment_chart.historyTraceJson = historyTraceJson;
        }
        //控件
        record_pager = (NoScrollViewPager) findViewById(R.id.record_pager);
        //预加载
        record_pager.setOffscreenPageLimit(4);
        //adapter
        manager = getSupportFragmentManager();
        //加载适配器
        adapter = new RecordMainAdapter(manager);
        //使适配器生效
        record_pager.setAdapter(adapter);
        // The offscreen limit of 4 covers all four pages, so switching tabs does not rebuild them.
        // The adapter returns POSITION_NONE, so this refresh treats every page as new.
        adapter.notifyDataSetChanged();

        //滑动指示线
        initWidth();//指示线长度和偏移距离

        record_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                resetTextView();
                //直线移动
                int one = offset * 2 + bottomLineWidth;
                // Each tab step is offset*2 + bottomLineWidth pixels. On a 1080-pixel screen this
                // is 0*2 + 270 = 270, so going from tab 0 to tab 2 moves the line from 0 to 540.
                // The animation starts from the old index, so currIndex is updated only after it
                // is built.
                Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
                currIndex = position;
                animation.setFillAfter(true);
                animation.setDuration(100);
                id_tab_record_iv.startAnimation(animation);

                //文字变色
                switch (position) {
                    case 0://轨迹图
                        id_trace_tv.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;
                    case 1://记录页面
                        id_record_tv.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;
                    case 2://速度曲线
                        id_speed_tv.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;
                    case 3://数据统计
                        id_chart_tv.setTextColor(getResources().getColor(R.color.theme_blue));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Tab clicks are accepted only from here on, once record_pager and its adapter exist.
        isClickable = true;
    }

    @Override
    public void onClick(View v) {
        // Taps before initFragment, for example while the grade reply is still pending, only show
        // a retry message.
        if (!isClickable) {
            showAlert("请稍后尝试");
            return;
        }
        if(record_pager==null){
            showAlert("系统异常，不能点击");
            return;
        }
        // Each tab header selects the page at the same index in list; the page listener then moves
        // the indicator and colours the label.
        switch (v.getId()) {
            case R.id.id_tab_trace_ll:
                record_pager.setCurrentItem(0);
                break;
            case R.id.id_tab_record_ll:
                record_pager.setCurrentItem(1);
                break;
            case R.id.id_tab_speed_ll:
                record_pager.setCurrentItem(2);
                break;
            case R.id.id_tab_chart_ll:
                record_pager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * 重置颜色
     */
    private void resetTextView() {
        // Every label is set back to the same grey before onPageSelected colours the chosen one
        // blue.
        id_trace_tv.setTextColor(Color.parseColor("#444444"));
        id_record_tv.setTextColor(Color.parseColor("#444444"));
        id_speed_tv.setTextColor(Color.parseColor("#444444"));
        id_chart_tv.setTextColor(Color.parseColor("#444444"));
    }

    /**
     * 设置滑动条的宽度为屏幕的1/4(根据Tab的个数而定)
     */
    private void initWidth() {
        //动态设置ImageView的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A quarter of the screen width per tab; for example, 1080 pixels gives 270.
        bottomLineWidth = dm.widthPixels / 4;// 获取分辨率宽度
        ViewGroup.LayoutParams lp = id_tab_record_iv.getLayoutParams();
        lp.width = bottomLineWidth;// ImageView宽度
        id_tab_record_iv.setLayoutParams(lp);
        // Because bottomLineWidth is exactly a quarter of the width, this computes (270 - 270) / 2
        // = 0, so the line starts flush with the first tab.
        offset = (dm.widthPixels / 4 - bottomLineWidth) / 2;
        //位移动画
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        id_tab_record_iv.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 适配器
     */
    public class RecordMainAdapter extends FragmentPagerAdapter {
        public RecordMainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from list, so list must be filled before the adapter is
            // attached.
            return list.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged treat each page as removed and
            // add it again.
            return POSITION_NONE;
        }
    }

    // -----other function
    public void deleteHistoryRunTrace(String historyMonthID, String collectionID) {
        // Posts request 10020. notifyDataChanged ignores its reply, and the caller reports the
        // deletion without waiting for it.
        RequestParams params = UrlUtils.putSaveParam(null);
        params.put("historyMonthID", historyMonthID);
        params.put("collectionID", collectionID);
        params.put("timeStamp", "0");
        httpClient.postRequest(10020, UrlUtils.formatUrl(
                "user", "deleteHistoryRunTrace"), UrlUtils.encodeRP(params), RecordMainActivity.this);
    }

    /**
     * Counts a view of another user's trace. Offline it is skipped silently, and the 10032 reply
     * is ignored.
     */
    private void addBrowseCountByTraceID(String traceID) {
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("collectionTraceID", traceID);
            httpClient.postRequest(10032, UrlUtils.formatUrl(
                    "trace", "addBrowseCountByTraceID"), UrlUtils.encodeRP(params), this);
        }
    }

    /**
     * Offline nothing is posted, so no 5078 follows and the pages stay unbuilt.
     */
    private void getMembershipGrade(int userID) {
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("memberUserID", userID);
            httpClient.postRequest(10082, UrlUtils.formatUrl(
                    "common", "getMembershipGrade"), UrlUtils.encodeRP(params), this);
        }
    }

    /**
     * Sets share mode, then asks for permission 8. The granted callback takes the map screenshot,
     * and the Receiver later opens the share board.
     */
    private void shareTrace() {
        externalStorageType = "share";
        PermissionUtils.requestPermission(activity, 8, mPermissionGrant);
    }

    /**
     * Posts the whole run with a long timeout as request 10019; customTraceJson must not be null.
     * The success reply marks the bean uploaded, and errors clear isUploading through
     * handleErrorMessage.
     */
    public int saveCustomMapTrace() {
        showProgress("正在上传…");
        RequestParams params = UrlUtils.putSaveParam(null);
        // A missing start time is only reported; the request is still sent with a null startTime.
        if(customTraceJson.getStartTime() == null){
            reportErrorMessage("StartTime 为null 1：" + customTraceJson.toString());
        }
        params.put("startTime", customTraceJson.getStartTime());
        params.put("finishTime", customTraceJson.getFinishTime());
        params.put("totalTimeSecond", customTraceJson.getTotalTimeSecond());
        params.put("overallLength", customTraceJson.getOverallLength());
        // Country, area and province are always sent as "0". City and county come from the bean,
        // where initData set city to "0" and county to the stored adcode.
        params.put("countryID", "0");
        params.put("areaID", "0");
        params.put("cityID", customTraceJson.getCityID());
        params.put("countyID", customTraceJson.getCountyID());
        params.put("provinceID", "0");//省
        params.put("category", customTraceJson.getCategory());
        params.put("collectionID", customTraceJson.getCollectionID());
        params.put("IsFinished", customTraceJson.getIsFinished());
        // The bean serialises its own point and step lists for the collections and steps fields.
        params.put("collections", customTraceJson.convertTraces());
        params.put("step", customTraceJson.getStep());
        params.put("steps", customTraceJson.convertSteps());
        return httpClient.postRequestLongTimeout(10019, UrlUtils.formatUrl(
                "user", "saveCustomMapTrace"), UrlUtils.encodeRP(params), this);
    }

    @Override
    public void notifyDataChanged(int what, JSONObject json) {
        // Every case reads its payload from the result object of the reply.
        JSONObject res = json.optJSONObject("result");
        switch (what) {
            // Own-trace fetch. The bean becomes historyTraceJson, its distance is kept for the
            // photo step, and 5041 starts the page build. An empty data field only shows a
            // warning, and no pages are built.
            case 10016:
                cancelProgress();
                JSONObject data = res.optJSONObject("data");
                if(data != null){
                    historyTraceJson = gson.fromJson(data.toString(), MapTraceHistoryBean.class);
                    if(historyTraceJson != null){
                        overallLength = historyTraceJson.getOverallLength();
                        sendUIMessage(5041);
                    }else{
                        ToastyUtils.toastWarn("获取历史记录解析错误");
                    }
                }else{
                    ToastyUtils.toastWarn("获取记录为空");
                }
                break;
            // Same as 10016, but the reply also supplies the owner's display name and photo, which
            // replace the empty ones passed in.
            case 10174:
                cancelProgress();
                data = res.optJSONObject("data");
                if(data != null){
                    historyTraceJson = gson.fromJson(data.toString(), MapTraceHistoryBean.class);
                    if(historyTraceJson != null){
                        overallLength = historyTraceJson.getOverallLength();
                        userName = historyTraceJson.getDisplayName();
                        photoUrl = historyTraceJson.getPhotoUrl();
                        sendUIMessage(5041);
                    }else{
                        ToastyUtils.toastWarn("获取历史记录解析错误");
                    }
                }else{
                    ToastyUtils.toastWarn("获取记录为空");
                }
                break;
            // The grade is turned into a string for the message and parsed back in 5078. A missing
            // Grade becomes "0" through optInt.
            case 10082:
                cancelProgress();
                data = res.optJSONObject("data");
                String grade = data.optInt("Grade")+"";
                sendUIMessage(5078, grade);
                break;
            // The delete and browse-count replies need no action.
            case 10020:
                break;
            // A successful publish request; 5029 hides the link and the progress indicator.
            case 10025:
                sendUIMessage(5029);
                break;
            case 10032:
                break;
            case 10068: {
                // An empty URL for an ID not yet resolved falls back to resolving the system trace
                // ID by the trace points ID, which posts 10068 again with that ID.
                String systemTraceUrl = res.optString("data");
                if(!StringUtils.isEmpty(systemTraceUrl)){
                    fragment_trace.systemTraceUrl = systemTraceUrl;
                    fragment_trace.showSystemTracePicture();
                }else if(systemTraceIDResolved){
                    showWarnToast("没有系统轨迹图片");
                }else{
                    RequestParams traceParams = UrlUtils.putSaveParam(null);
                    traceParams.put("collectionTraceID", historyTraceJson.getTracesPointsID());
                    httpClient.postRequest(10069, UrlUtils.formatUrl(
                            "trace", "getSystemTraceID4Record"), UrlUtils.encodeRP(traceParams), this);
                }
                break;
            }
            // An empty reply falls back to the signed-in user's display name. A non-empty one is
            // stored, so later presses skip this lookup.
            case 10054:
                String author = res.optString("data");
                if(StringUtils.isEmpty(author)){
                    author = userBean.getDisplayName();
                }else{
                    setShareValue(ShareValue_RequestAuthorName, author);
                }
                requestPublishDialog = RequestPublishDialog.newInstance(author);
                if (manager == null) {
                    manager = getSupportFragmentManager();
                }
                requestPublishDialog.show(manager, "Publish_Record_Trace");
                dialogTag = "Publish_Record_Trace";
                break;
            // On success the server's historyMonthID and collectionID replace the fields, so later
            // delete, publish and system-trace calls use them. A missing key throws from getString
            // after the earlier keys were already assigned, and the upload flag is cleared.
            case 10019:
                cancelProgress();
                data = res.optJSONObject("data");
                try{
                    if(data != null){
                        historyMonthID = data.getString("historyMonthID");
                        collectionID = data.getString("collectionID");
                        String cityID = data.getString("cityID");
                        String cityName = data.getString("cityName");
                        String provinceName = data.getString("provinceName");
                        markTraceUploaded(collectionID,historyMonthID,cityID,cityName, provinceName);
                        sendUIMessage(5010);
                    }else{
                        reportErrorMessage("RecordMain-SaveCustomMapTrace 出错");
                        showErrorToast("RecordMain-SaveCustomMapTrace 出错");
                        isUploading = false;
                    }
                }catch(JSONException je){
                    isUploading = false;
                    ToastyUtils.toastWarn(je.getLocalizedMessage());
                    je.printStackTrace();
                }
                break;
            // The flag is set before the URL request, so an empty 10068 reply for this ID ends
            // with a warning instead of another lookup. The resolved ID is also stored on the
            // trace page.
            case 10069:// 获取系统轨迹ID
                String systemTraceID = res.optString("data");
                RequestParams params = UrlUtils.putSaveParam(null);
                params.put("collectionID", systemTraceID);
                fragment_trace.collectionID = systemTraceID;
                systemTraceIDResolved = true;
                httpClient.postRequest(10068, UrlUtils.formatUrl(
                        "trace", "getSystemTraceUrl"), UrlUtils.encodeRP(params), this);
                break;
            // 10142 is not matched in handleUIMessage here, so it reaches only
            // super.handleUIMessage.
            case 10119:
                data = res.optJSONObject("data");
                if(data != null){
                    Message message = Message.obtain();
                    message.what = 10142;
                    message.obj = data;
                    sendUIMessage(message);
                }
                break;
            case 10008:
                systemTraceJson = gson.fromJson(res.optString("data").toString(), MapTraceSystemBean.class);
                break;
            // Request code 0 is treated as a general network failure and releases the upload flag.
            case 0:
                showWarnToast("网络请求出错");
                isUploading = false;
                break;
        }
    }

    @Override
    public void cancelDialog() {
    }

    /**
     * The system back key does nothing. Leaving goes only through the top-left back button, whose
     * exitRecord decides whether an upload comes first.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        // Every bean, adapter, tab view and page reference is dropped before the base onDestroy
        // runs.
        if (customTraceJson != null) {
            customTraceJson = null;
        }
        if (historyTraceJson != null) {
            historyTraceJson = null;
        }
        if (systemTraceJson != null) {
            systemTraceJson = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        id_tab_trace_ll = null;
        id_tab_record_ll = null;
        id_tab_speed_ll = null;
        id_tab_chart_ll = null;
        if (fragment_trace != null) {
            fragment_trace = null;
        }
        if (fragment_record != null) {
            fragment_record = null;
        }
        if (fragment_speed != null) {
            fragment_speed = null;
        }
        if (fragment_chart != null) {
            fragment_chart = null;
        }

        // An exception from unregisterReceiver, such as a receiver that is not registered, is
        // swallowed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    protected void exitRecord(){
        // A saved trace needs no upload, so the pages are stopped and the activity finishes at
        // once.
        if (mapStatus.equalsIgnoreCase("IsHistory")) {
            List<Fragment> fragments = this.list;
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if(fragment != null){
                        fragment.onDestroy();
                    }

                }
            }
            finish();
            return;
        }

        // An uploaded run, or one with no loaded bean, leaves at once. An unsaved run can only
        // leave online: offline the user gets a warning and stays.
        if(customTraceJson == null || customTraceJson.getIsUploaded()){
            List<Fragment> fragments = this.list;
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if(fragment != null){
                        fragment.onDestroy();
                    }
                }
            }
            finish();
            return;
        }

        // An unsaved run can leave only online; offline the user stays on the screen with a
        // warning.
        if(!RunnerApplication.isNetworkAvailable(this)){
            showWarnToast("没有联网，不能上传记录");
            return;
        }else{
            // The upload flag is claimed here, before either choice below, so the upload button is
            // blocked while the leave dialog is open.
            if(isUploading){
                return;
            }else{
                isUploading = true;
            }

            if(customTraceJson.getStartTime() == null){
                reportErrorMessage("StartTime 为null2：" + customTraceJson.toString());
            }
            // The signed-in user's latest run time and run count are updated locally before the
            // upload choice, so they change even if the user then leaves without uploading. For
            // example, a count of "12" becomes "13"; the count must parse as an int.
            userBean.setLatestRunTime(customTraceJson.getStartTime());
            int currentTotalRunNum = Integer.parseInt(userBean.getTotalRunNum());
            userBean.setTotalRunNum(String.valueOf(currentTotalRunNum + 1));
            RunnerApplication.setUserBean(userBean);

            // An autoUploadTrace value of "1" uploads without asking, and the 5010 success message
            // finishes the activity because isQuit is set.
            if(userBean.getAutoUploadTrace().equals("1")){//autoUploadTrace
                isQuit = true;
                showProgress("正在上传…");
                saveCustomMapTrace();
            }else{
                // Positive (leave) is handled by doPositiveClick and negative (upload and leave)
                // by doNegativieClick, under the Dialog_RecordBack tag.
                dialog = CustomDialog.newInstance("当前记录没有上传，是否直接退出？", "退出", "上传并退出");
                dialog.setCancelable(false);
                if (manager == null) {
                    manager = getSupportFragmentManager();
                }
                dialog.show(manager, "Dialog_RecordBack");
                dialogTag = "Dialog_RecordBack";
            }
        }
    }

    /**
     * Every permission result goes through PermissionUtils, which calls mPermissionGrant with the
     * request code when the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        //调用PermissionUtils类的requestPermissionsResult方法
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions,
                grantResults, mPermissionGrant);
    }

    @Override //回调
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Activity是否有Result返回
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK results are handled; a cancelled camera, gallery or crop does
            // nothing.
            if(requestCode == PHOTOHRAPH){//拍照
                if (!StringUtils.isEmpty(photoPath)) {
                    // 加载到内存中
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        // The folder is created again if it is missing, because the compressed
                        // photo is written back to the same path.
                        File f = new File(FileUtils.SDPATH);
                        if (!f.exists()) {//如果不存在  就创建文件夹
                            f.mkdirs();
                        }
                        try {
                            // The photo is compressed by converForUpload and saved over the
                            // original file, then sent to the crop step, and a media scan is
                            // requested so the gallery lists it.
                            BitmapTools.saveBitmap(BitmapTools.converForUpload(this, photoPath), photoPath);
                            startPhotoZoom(Uri.fromFile(new File(photoPath)));
                            // 通知系统更新媒体数据库
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.parse("file://" + photoPath);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        }catch (Exception e){
                            // A permission-denied message gets an alert explaining how to grant
                            // storage access; any other error shows its message as a toast.
                            if(e.getMessage() != null && e.getMessage().contains("Permission denied")){
                                showAlert("没有存储卡读写权限","在手机系统设置里开启创意跑步app的存储权限，并重启创意跑步即可");
                            }
                            else {
                                showErrorToast(e.getLocalizedMessage());
                            }
                        }

                    } else {
                        showWarnToast("没有读写相册权限");
                    }
                } else {
                    showErrorToast("照片生成失败");
                }
            }else if(requestCode == PHOTOZOOM){//裁剪
                // A gallery pick without data or without a URI is ignored.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri != null) {
                    startPhotoZoom(uri);
                }
            }else if(requestCode == Crop.REQUEST_CROP){
                if (data != null) {
                    // The trace's screen points come from the trace page, so the pages must be
                    // built. The cropped file, the distance and the owner's name and photo go to
                    // TakePhotoActivity under request code 10139.
                    ArrayList<String> screenPoints = fragment_trace.getScreenPointsOfTraces();
                    Intent mainIntent = new Intent(RecordMainActivity.this, TakePhotoActivity.class);
                    mainIntent.putExtra("overallLength", overallLength);
                    mainIntent.putExtra("photoPath", Crop.getOutput(data).getPath());
                    mainIntent.putExtra("userName", userName);
                    mainIntent.putExtra("photoUrl", photoUrl);
                    mainIntent.putStringArrayListExtra("screenPointArr", screenPoints);
                    startActivityForResult(mainIntent, 10139);
                }
            }
        }
    }

    /**
     * An inner class, so it can set shareFilePath and send 5045 on the activity. Any exception
     * while reading the broadcast is swallowed.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                String action = arg1.getAction();
                if (BROADCAST_RECORD_MAIN_SCREENSHOT_ACTIVITY.equals(action)) {
                    shareFilePath = arg1.getStringExtra(EXTRA_MESSAGE_RECORD_MAIN_SNAPSHOT_FILE);
                    sendUIMessage(5045);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 注册广播
     */
    private void startScreenBroadcastReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BROADCAST_RECORD_MAIN_SCREENSHOT_ACTIVITY);
        // Registered as not exported, so other apps cannot deliver this action to it.
        ContextCompat.registerReceiver(this, receiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * remark: just for remembering this trace is uploaded.
     *
     * @param collectionID
     * @param historyMonthID
     * @param cityID
     * @param cityName
     * @param provinceName
     */
    protected void markTraceUploaded(String collectionID, String historyMonthID, String cityID, String cityName, String provinceName){
        // Marks the bean uploaded and deletes the stored run files. After this, exitRecord leaves
        // at once and the upload button shares instead of uploading.
        customTraceJson.setIsUploaded(true);
        LocalRunningFile.deleteAllFiles(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is set to white on every resume, including returns from the camera, crop
        // and motion screens.
        setStatusBarColor3(Color.WHITE);
    }
}
