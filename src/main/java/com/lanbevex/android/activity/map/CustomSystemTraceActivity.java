/*
 * Shows a user-drawn route on a map and records a run along it. On creation the route is read from
 * a local cache or fetched from the server, drawn in red under a dimming mask, and then either the
 * start button appears or an unfinished run saved in LocalRunningFile is resumed. Once started,
 * RunnerSystemTraceService and PartnerService do the tracking and timing; the activity steers them
 * with broadcasts on "runner_trace_service_action", and they answer with broadcasts whose "method"
 * extra the inner Receiver turns into handler messages, blue run-line segments and label updates.
 * The shared state is the saved run in res, the last accepted point in the static curPoint, and
 * the pause and start flags that gate drawing. Pause, continue and finish, photos, sharing,
 * publish requests, voice prompts and a compass-rotated location marker all hang off this flow.
 */
package com.lanbevex.android.activity.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.AutoStartSettingsActivity;
import com.lanbevex.android.activity.common.RunnerBeansActivity;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalCustomTraceFile;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.common.RunningInfo;
import com.lanbevex.android.dialog.AlertContext;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.model.AdBean;
import com.lanbevex.android.model.CustomTraceLocalBean;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.service.PartnerService;
import com.lanbevex.android.service.PlayingMusicServices;
import com.lanbevex.android.service.RunnerSystemTraceService;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.DocumentsUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.PermissionUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StorageManager;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 自定义路跑记录页
 * 自定义路跑划线
 */
public class CustomSystemTraceActivity extends BaseRunnerActivity implements SpeechSynthesizerListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "ChuangYiPaoBu-" + CustomSystemTraceActivity.class.getSimpleName();
    /**
     * Preference key for the author name last entered in the publish dialog; publishCustomTrace
     * stores it and the 10091 response reads it back to prefill the next request.
     */
    private static String ShareValue_RequestAuthorName = "ShareValue_RequestAuthorName";

    /**
     * Set just before the camera is launched and read in onActivityResult to queue the photo for
     * media scanning; being static, it is shared by every instance of this activity.
     */
    private static String photoPath = "";

    /**
     * Request code for the camera intent; onActivityResult matches it to announce and scan the
     * saved photo.
     */
    public static final int PHOTOHRAPH = 111;// 拍照标识
    public static final int PHOTOZOOM = 211;// 相册标识
    private MapView mapView;// 高德地图
    private AMap aMap;
    /**
     * Bounds of the red route, rebuilt by drawCustomRoadTraceLine and used to fit the camera;
     * drawTraceLine uses its own local builder instead.
     */
    private LatLngBounds.Builder builder;

    /**
     * One-shot flag: the next location fix with a nonzero latitude moves the camera there and
     * clears it. It is set by permission grants 5 and 6, by starting or recovering a run, and by
     * onResume during a run.
     */
    private boolean needLocationCenter = false;

    private MyLocationStyle locationStyle;// 定位蓝点样式

    /**
     * Kept by addMarker for codes 0 and -1, so an earlier start marker can be removed before a new
     * one is placed.
     */
    private Marker startMarker, endMarker;
    /**
     * World-covering overlay at zIndex 99, under the route (100) and the run line (101); null
     * whenever it is not on the map.
     */
    private Polygon maskPolygon;

    private double lat;
    private double lng;
    private String gps;
    private String countyCode;
    /**
     * Last accepted fix of the run. Null means the next usable fix becomes the start of a new
     * segment without drawing anything, which is why start, continue, finish, back and destroy all
     * clear it. Being static, it is shared across instances.
     */
    private static MapTraceCustomBean.Point curPoint;
    /**
     * Blue segments of the current run, from live fixes or from drawTraceLine. The Copy field
     * keeps the previous set so drawTraceLine can remove it only after the new set is on the map.
     */
    private ArrayList<Polyline> customPolylineList;
    private ArrayList<Polyline> customPolylineListCopy;
    private String custom_trace_id;
    private String author = "";
    private String trace_name = "";
    private String authorID = "";

    /**
     * Elapsed seconds, taken from the service's timer broadcast, or from res[0] when a saved run
     * resumes.
     */
    private int totalTimeSecond = 0;
    private boolean isPause = false;// 是否暂停

    private boolean locationFailed = false;
    /**
     * Metres run so far, as sent by the service with each location update; it picks the minimum
     * point spacing in locationHandler and decides what Back does.
     */
    private double overallLength = 0;
    /**
     * Last GPS strength text shown; the receiver updates the label only when the service reports a
     * different value.
     */
    private String locationAccuracyName = "无";
    protected boolean isStartRun = false;
    /**
     * Replaced in onCreate by the user's configured width scaled to the screen; the red route is
     * drawn one unit wider.
     */
    private float traceLineWidth = 10;
    private int traceColor = Color.parseColor("#0000FF");
    /**
     * Stops a second redraw from being queued while one is pending on the UI thread.
     */
    private boolean isDrawingTracline = false;
    /**
     * Set by startRun for a fresh run; on the next accepted fix after the first, the start marker
     * is placed at curPoint.
     */
    boolean startMarkerPending = false;
    /**
     * Fields of a saved, unfinished run from LocalRunningFile. Exactly five fields mark a
     * resumable run: [0] seconds, [1] metres and [4] the route ID. Any non-null value also makes
     * the first fix require the "gps" provider and keeps startRun from clearing the run line.
     */
    protected String[] res = null;
    /**
     * Time of the last location-failure toast (initially onCreate); showLocationFailedMsg shows
     * one only after more than 60 seconds have passed since it.
     */
    private Date enterInTime = null;
    /**
     * Set by the service's "service_method_pause_auto_restart" broadcast; it lets a jump of 500 m
     * or more restart the segment instead of being ignored.
     */
    boolean pauseAutoRestart = false;

    /**
     * Start point of the next live segment; it advances to each accepted fix.
     */
    private LatLng latLng1;
    private LatLng latLng2;

    /**
     * Metres between curPoint and the newest fix, computed even while paused but only used when
     * running.
     */
    private float distance = 0;// 两次定位点之间的距离

    private ImageButton imgB_cur_location;// 回到当前位置
    private Button btn_run_trace_start, btn_run_trace_pause;
    private LinearLayout linear_run_trace_pause, linear_custom_system_status, linear_custom_trace_author;
    private TextView tv_run_trace_distance, tv_run_trace_timer, tv_run_trace_gps, tv_publish_custom_trace;
    private TextView txt_author_name, txt_publish_time;
    private ImageView iv_upload_run_trace_pic, imgV_system_trace_run_logo, btn_top_right_share, btn_top_right_edit;

    /**
     * Which action waits on storage permission request 8: "takePhoto" launches the camera and
     * "tts" copies the voice model files.
     */
    private String externalStorageType = "";
    /**
     * Photo directory, resolved when the photo button is tapped and used again once the permission
     * is granted.
     */
    private String lanbeVexPath = "";
    /**
     * Folder for the speech model files, resolved in initTTS and read by saveTTSFiles.
     */
    private String lanbeVexTTSPath = "";

    /**
     * Callback for PermissionUtils grants, keyed by request code. 4 marks a photo and chains into
     * 8; 5 and 6 ask for recentring on the next fix; 7 and 8 act on externalStorageType. Example:
     * the photo button requests 4, the grant sets "takePhoto" and requests 8, and that grant opens
     * the camera.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            Intent intent_photo = new Intent();
            switch (requestCode) {
                case 4:
                    externalStorageType = "takePhoto";
                    PermissionUtils.requestPermission(CustomSystemTraceActivity.this, 8, mPermissionGrant);
                    break;
                case 5:
                case 6:
                    needLocationCenter = true;
                    break;
                case 7:
                case 8:
                    if (externalStorageType.equals("takePhoto")) {
                        // If the photo directory is missing and cannot be created, an alert is
                        // shown and the camera is not opened.
                        File outputDir = new File(lanbeVexPath);
                        if (!outputDir.exists() && !outputDir.mkdirs()) {
                            showAlert("创建跑地图相册目录失败！");
                            break;
                        }
                        // 拍照是存放图片的路径
                        photoPath = lanbeVexPath + System.currentTimeMillis() + ".jpg";
                        intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // When no Uri comes back, the camera is not started, although photoPath
                        // has already been set.
                        Uri imageUri = StorageManager.fromFile(getParentContext(), photoPath);//指定图片输出地址
                        if (imageUri != null) {
                            intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定图片输出地址
                            startActivityForResult(intent_photo, PHOTOHRAPH);
                        }
                    } else if (externalStorageType.equals("tts")) {
                        saveTTSFiles();
                    }
                    break;
            }
        }
    };

    /**
     * 0 shows the normal map, 1 satellite, 2 a white mask over everything; setMapType steps
     * 0→1→2→0.
     */
    private int mapAndMaskBGType = 0;// 显示路跑地图或纯色
    private SpeechSynthesizer mSpeechSynthesizer;

    //-------------------------------指南针-------------------------------//
    private Sensor accelerometerSensor;
    private Sensor magneticSensor;
    private SensorManager sensorManager;
    private MySensorEventListener sensorListener;

    boolean sensorNotAvailable;

    //-----------------------------广告栏--------------------------------//
    private ImageView imgV_close_ad;
    private LinearLayout ll_custom_system_mapview;
    private TextView tv_trace_ad;
    RelativeLayout rl_tv_trace_ad;
    /**
     * Last rotation applied to the location marker; 1000 lies outside any angle getValue produces,
     * so the first reading is always applied.
     */
    private float preDegree = 1000;


    public CustomSystemTraceActivity() {
        super();
        // The layout is chosen here, before any lifecycle callback runs.
        this.layoutId = R.layout.custom_system_trace;
    }

    /**
     * 初始化控件
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        super.initView();

        this.setTitleText("路跑");
        builder = new LatLngBounds.Builder();

        ll_custom_system_mapview = findViewById(R.id.ll_custom_system_mapview);
        rl_tv_trace_ad = findViewById(R.id.rl_tv_trace_ad);
        tv_trace_ad = findViewById(R.id.tv_trace_ad);
        imgV_close_ad = findViewById(R.id.imgV_close_ad);
        // The ad bar shows the system-trace ad unless closed; closing it is for paid members
        // (TraceAdCloseListener), others are offered the membership (TraceAdMembershipListener).
        AdBean adSystemTrace = RunnerApplication.getAdSystemTrace();
        // The ad row is hidden when there is no ad, when its text is empty, or when the user's
        // close-ad flag is "1".
        rl_tv_trace_ad.setVisibility(adSystemTrace == null || StringUtils.isEmpty(adSystemTrace.getContent()) || "1".equals(userBean.getCloseAd()) ? View.GONE : View.VISIBLE);
        if (adSystemTrace != null) tv_trace_ad.setText(adSystemTrace.getContent());
        imgV_close_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boolean.TRUE.equals keeps a null paid flag from throwing and treats it as
                // unpaid.
                if (Boolean.TRUE.equals(RunnerApplication.getIsPayedUser()))
                    showConfirmWithButtons("申请在此发布广告，或关闭广告", new TraceAdCloseListener(CustomSystemTraceActivity.this), "申请发布", "关闭广告");
                else
                    showConfirmWithTitle("关闭广告", "成为VIP会员即可关闭广告", new TraceAdMembershipListener(CustomSystemTraceActivity.this), "成为会员", "取消");
            }
        });

        btn_run_trace_start = findViewById(R.id.btn_run_trace_start);

        btn_run_trace_pause = findViewById(R.id.btn_run_trace_pause);
        linear_run_trace_pause = findViewById(R.id.linear_run_trace_pause);
        linear_custom_system_status = findViewById(R.id.linear_custom_system_status);

        tv_run_trace_distance = findViewById(R.id.tv_run_trace_distance);
        tv_run_trace_timer = findViewById(R.id.tv_run_trace_timer);
        iv_upload_run_trace_pic = findViewById(R.id.iv_upload_run_trace_pic);
        tv_run_trace_gps = findViewById(R.id.tv_run_trace_gps);
        imgV_system_trace_run_logo = findViewById(R.id.imgV_system_trace_run_logo);
        tv_publish_custom_trace = findViewById(R.id.tv_publish_custom_trace);
        btn_top_right_share = findViewById(R.id.btn_top_right_share);
        btn_top_right_edit = findViewById(R.id.btn_top_right_edit);

        linear_custom_trace_author = findViewById(R.id.linear_custom_trace_author);
        txt_author_name = findViewById(R.id.txt_author_name);
        txt_publish_time = findViewById(R.id.txt_publish_time);
        // The author defaults to the signed-in user; the author decides which URL loads the route
        // and whether the author label is filled.
        if (getIntent().hasExtra("authorID"))
            authorID = getIntent().getStringExtra("authorID");
        else
            authorID = userBean.getUserID();
        // On someone else's route, share, edit and publish are hidden, because those act on the
        // user's own routes.
        if (!StringUtils.isEmpty(authorID) && !authorID.equals(userBean.getUserID())) {
            btn_top_right_share.setVisibility(View.INVISIBLE);
            btn_top_right_edit.setVisibility(View.INVISIBLE);
            tv_publish_custom_trace.setVisibility(View.INVISIBLE);
        }

        //地图
        imgB_cur_location = findViewById(R.id.imgB_cur_location);

        /**
         * 开始
         */
        btn_run_trace_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On the first start after install, the auto-start settings screen is opened once
                // with request 10149, and the run begins from onActivityResult instead.
                if (RunnerApplication.getIsFirstInstalled()) {
                    RunnerApplication.setIsFirstInstalled(false);
                    Intent intent = new Intent(CustomSystemTraceActivity.this, AutoStartSettingsActivity.class);
                    startActivityForResult(intent, 10149);
                } else {
                    // The run starts right away; the location request only sets up recentring once
                    // it is granted.
                    PermissionUtils.requestPermission(CustomSystemTraceActivity.this, 5, mPermissionGrant);
                    btnStartOnClick();
                }
            }
        });

        // Dragging the pause button only moves it down, and releasing (or cancelling) more than 80
        // px below the press point pauses. Example: pressed at y=900, released at y=990, so 990 >
        // 980 and the run pauses.
        btn_run_trace_pause.setOnTouchListener(new View.OnTouchListener() {
            float initialButtonY;
            float touchDownX, touchDownY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取按钮的初始位置
                        initialButtonY = btn_run_trace_pause.getY();
                        // 记录触摸点坐标
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = event.getRawX();
                        float deltaY = event.getRawY();
                        // 只允许向下拖动
                        if (deltaY > touchDownY) {
                            // 移动按钮位置
                            btn_run_trace_pause.setY(initialButtonY + deltaY - touchDownY);
                        }
                        break;
                    // A cancelled gesture past the threshold pauses as a release there does.
                    case MotionEvent.ACTION_CANCEL:
                        deltaX = event.getRawX();
                        deltaY = event.getRawY();
                        // 按钮归位
                        btn_run_trace_pause.setY(initialButtonY);
                        // 下拉超过80像素视为暂停
                        if (deltaY > touchDownY + 80) {
                            // isPause is set before the broadcast so locationHandler stops drawing
                            // at once; the progress shown by pauseRun is cleared by
                            // showContinueComplete when the service sends
                            // "service_method_pause_run_no_record".
                            isPause = true;
                            pauseRun();
                            btn_run_trace_pause.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        deltaX = event.getRawX();
                        deltaY = event.getRawY();
                        // 按钮归位
                        btn_run_trace_pause.setY(initialButtonY);
                        // 下拉超过80像素视为暂停
                        if (deltaY > touchDownY + 80) {
                            isPause = true;
                            pauseRun();
                            btn_run_trace_pause.setVisibility(View.GONE);
                        }
                        break;
                }
                // Consuming every event keeps the button from also producing a click.
                return true;
            }
        });

        btn_top_right_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMe();
            }
        });
        // Publishing starts with a bean-balance query (10091); notifyDataChanged decides between
        // the top-up dialog and the publish dialog.
        tv_publish_custom_trace.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                if (!RunnerApplication.isNetworkAvailable(getApplicationContext())) {
                    showAlert("没有网络");
                    return;
                }
                RequestParams rp = UrlUtils.putSaveParam(null);
                String url = UrlUtils.formatUrl("user", "getUserRunnerBeans");
                httpClient.postRequest(10091, url, UrlUtils.encodeRP(rp), CustomSystemTraceActivity.this);
            }

            @Override
            protected void onFastClick() {

            }
        });
        btn_top_right_edit.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                editTrace();
            }

            @Override
            protected void onFastClick() {

            }
        });
        /**
         * 返回当前位置
         */
        imgB_cur_location.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                PermissionUtils.requestPermission(CustomSystemTraceActivity.this, 5, mPermissionGrant);
            }

            @Override
            protected void onFastClick() {

            }
        });

        findViewById(R.id.tv_run_trace_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing curPoint keeps the distance covered while paused from being drawn as
                // one long segment.
                isPause = false;
                restartRun();
                curPoint = null;
                speak("欢迎回来");
                btn_run_trace_pause.setVisibility(View.VISIBLE);
                linear_run_trace_pause.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tv_run_trace_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!RunnerApplication.isNetworkAvailable(CustomSystemTraceActivity.this)) {
                    ToastyUtils.toastWarnTop("没有网络");
                    return;
                }
                showConfirmWithButtons("确定完成吗？", new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        // The 1500 ms delay lets the "run finished" prompt play before stopRun;
                        // the service's reply then leads to completeRun.
                        showProgress("正在处理…");
                        speak("跑步结束");
                        //延迟以后保证能成功播放
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                stopRun();
                                curPoint = null;
                            }
                        }, 1500);
                    }

                    @Override
                    public void onDialogCancelClick() {
                    }
                }, "确定", "点错了～");


            }
        });
        iv_upload_run_trace_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkWritableRootPath accepts the root, a folder picker (10063) is opened
                // first and its result leads to message 5061 and permission 4; otherwise
                // permission 4 is asked for directly.
                lanbeVexPath = StorageManager.getExternalStorageDirectory(getParentContext(), "lanbevex");
                String uriStr = StorageManager.getExternalStorageDirectory(getParentContext(), null);
                if (DocumentsUtils.checkWritableRootPath(CustomSystemTraceActivity.this, uriStr)) {
                    showOpenDocumentTree(10063, lanbeVexPath);
                } else {
                    PermissionUtils.requestPermission(CustomSystemTraceActivity.this, 4, mPermissionGrant);
                }
            }
        });
        imgV_system_trace_run_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapType();
            }
        });
    }

    /**
     * Any progress dialog is dismissed first so it does not outlive the screen.
     */
    protected void finishActivity() {
        this.cancelProgress();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userBean may still be null after the base onCreate, and several lines below read it.
        if (userBean == null) userBean = RunnerApplication.getUserBean();
        try {
            // The map view and map are set up only once; a failure is logged and toasted, and the
            // screen stays open.
            if (mapView == null) {
                mapView = (MapView) findViewById(R.id.map_custome_run_trace);
                mapView.onCreate(savedInstanceState); // 此方法必须重写
            }
            if (null == aMap) {
                aMap = mapView.getMap();
                setupMap();
            }
            // Removes any overlays left on the map before the route and run line are drawn.
            aMap.clear();
        } catch (Exception e) {
            String msg = "高德地图初始化失败。error_msg:" + e.getMessage();
            LogUtils.LogE(TAG, msg);
            ToastyUtils.toastWarnTop(msg);
        }
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The user's width is scaled to the screen width against 800 px and truncated. Example:
        // "10" on a 1080 px screen gives 10*1080/800 = 13.5, stored as 13.
        traceLineWidth = Float.parseFloat(userBean.getTraceLineWidth());
        traceLineWidth = (int) (traceLineWidth * dm.widthPixels / 800.0);

        // 自定义划线组成的集合
        customPolylineList = new ArrayList<Polyline>();
        enterInTime = new Date();
        // initTraceData may already draw and post messages, so the map and the polyline list have
        // to exist before it runs.
        initTraceData();
        initCompass();
    }

    /** The saved run, the route's ID and the route (SystemTraceActivity: a system trace's). */
    protected void initTraceData() {
        // A resumable run is recognised by its five stored fields, checked here and again in later
        // methods.
        res = LocalRunningFile.getRunDataInfo(getApplicationContext());
        // Exactly five fields, or the recovery extra, means an unfinished run is being resumed.
        // TTS and the broadcast receiver are set up here because btnStartOnClick will not run.
        if ((res != null && res.length == 5) || getIntent().hasExtra("needRecoveryToRun")) {
            // Speech setup runs on a worker thread; speak stays silent until it finishes and sets
            // a synthesizer.
            new Thread(new Runnable() {
                public void run() {
                    initTTS();
                }
            }).start();
            if (userBean.getScreenBright().equals("1"))
                contentLayout.setKeepScreenOn(true);
            // 监听锁屏、开屏广播
            receiver = new Receiver();
            startScreenBroadcastReceiver();
        }
        // The route ID comes from the intent first, then from the saved run; without either,
        // sendCustomDrawTraceLine reports the error and closes the screen.
        if (getIntent().hasExtra("customTraceID")) {
            custom_trace_id = getIntent().getStringExtra("customTraceID");
        } else {
            if (res != null && res.length == 5) {
                custom_trace_id = res[4];
            } else {
                LogUtils.LogE(TAG, "找不到路跑自定义ID");
                ToastyUtils.toastErrorTop("找不到路跑自定义ID");
            }
        }
        if (getIntent().hasExtra("trace_name")) {
            trace_name = getIntent().getStringExtra("trace_name");
        }
        sendCustomDrawTraceLine();
    }

    /**
     * Creates the compass buffers and sensors; the listener is registered in onResume and removed
     * in onPause.
     */
    private void initCompass() {
        //指南针
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorListener = new MySensorEventListener();
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        values = new float[3];
        gravity = new float[3];
        rotationMatrix = new float[9];
        geomagnetic = new float[3];
    }

    //------------------------指南针start---------------------------------//
    private float[] values;
    private float[] gravity;
    private float[] rotationMatrix;
    private float[] geomagnetic;

    /**
     * Stores the latest magnetic reading and recomputes the heading on each accelerometer event,
     * so the marker turns at the accelerometer's rate using the newest field values.
     */
    private class MySensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_MAGNETIC_FIELD == event.sensor.getType()) {
                geomagnetic = event.values;
            }
            if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
                gravity = event.values;
                getValue();
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Turns the two readings into the marker angle. The azimuth becomes 0–360 degrees, is negated
     * and has the camera bearing added; only values above 360 are wrapped. Example: azimuth -30°
     * gives 330, then -330; with bearing 90 the result is -240. A change of 19° or less from the
     * last applied angle is skipped.
     */
    public void getValue() {
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        SensorManager.getOrientation(rotationMatrix, values);

        //调用getOritation 获取 values 对象的数据
        double degree = Math.toDegrees(values[0]);

        double b = (degree < 0) ? degree + 360 : degree;
        b = -b;// 使逆时针方向为正
        Math.toDegrees(values[1]);
        Math.toDegrees(values[2]);
        if (aMap != null) {
            float dd = (float) b + aMap.getCameraPosition().bearing;
            if (dd > 360) {
                dd = dd - 360;
            }
            if (preDegree != 1000 && Math.abs(preDegree - dd) <= 19) {
                return; // 变化太小，忽略掉
            }
            preDegree = dd;
            aMap.setMyLocationRotateAngle(dd);// 设置自定义定位蓝点旋转角度
        }

    }


    //------------------------指南针end---------------------------------//
    private void setupMap() {
        // 地图不显示缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(2);
        //设置是否有指南针
        aMap.getUiSettings().setCompassEnabled(false);
        //设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        //设置地图是否可以倾斜
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        // The location style is built once: 3-second interval, a rotating marker that does not
        // move the camera, and a fully transparent accuracy circle.
        if (locationStyle == null) {
            locationStyle = new MyLocationStyle(); // 自定义定位蓝点图标
            // 设置连续定位模式下的定位间隔，单位为毫秒
            locationStyle.interval(3000);
            locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
            // 设置小蓝点的图标
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked));
            // 设置圆形的边框颜色
            locationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            // 设置圆形的填充颜色
            locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        }
        aMap.setMyLocationStyle(locationStyle);

        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Fixes only move the camera when a recentre is pending; a zero latitude is
                // treated as no fix and the flag stays set.
                if (needLocationCenter) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if(latLng.latitude!=0){
                        needLocationCenter = false;
                        aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    }
                }
            }
        });

        MapsInitializer.loadWorldGridMap(true);
    }

    //设置地图类型，卫星地图、纯白背景
    private void setMapType() {
        // Each tap moves one step through the cycle described on mapAndMaskBGType; going back to
        // normal also resets the mask to its default darkness.
        if (mapAndMaskBGType == 0) {// 普通->卫星
            mapAndMaskBGType = 1;
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        } else if (mapAndMaskBGType == 1) {// 卫星->纯白
            mapAndMaskBGType = 2;
            setMaskBGWhite();
        } else if (mapAndMaskBGType == 2) {// 纯白->普通
            mapAndMaskBGType = 0;
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            recoverMaskBG();
        }
    }


    /**
     * The code selects the icon: 0 start, -1 end, above 120 a single icon, -100 a passing point,
     * -1000 an animated circle returned without being stored, and any other value the drawable
     * named "mile_" plus the number. Example: 5 loads "mile_5". Every marker sits at zIndex -1,
     * and only start and end markers are kept in fields.
     */
    private Marker addMarker(int kilometre, LatLng latLng) {
        int resId;
        MarkerOptions options = new MarkerOptions();
        if (kilometre == 0) {
            resId = R.drawable.start_point;// 标记开始点
        } else if (kilometre == -1) {
            resId = R.drawable.end_point;// 标记结束点
        } else if (kilometre > 120) {
            resId = R.drawable.mile_120p;
        } else if (kilometre == -100) {
            resId = R.drawable.pass_point;// 标记途经点
        } else if (kilometre == -1000) {
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_animation));
            options.position(latLng);
            options.anchor(0.5F, 0.5F);
            Marker m = aMap.addMarker(options);
            m.setZIndex(-1);
            return m;
        } else {
            resId = getResources().getIdentifier("mile_" + kilometre, "drawable", getPackageName());
        }
        options.icon(BitmapDescriptorFactory.fromResource(resId));
        options.position(latLng);
        options.anchor(0.5F, 0.5F);
        Marker m = aMap.addMarker(options);
        m.setZIndex(-1);
        if (kilometre == 0) {
            startMarker = m;
        } else if (kilometre == -1) {
            endMarker = m;
        }
        return m;
    }

    /**
     * Posts message 8008 so the redraw is started from the UI handler.
     */
    private void updateTraceLineEvent() {
        sendUIMessage(8008);
    }

    /**
     * Only one redraw is queued at a time. The current list is remembered as the copy before
     * drawTraceLine swaps in a new list, so the old segments are removed only after the new ones
     * are drawn.
     */
    private void updateTraceLine() {
        if (isDrawingTracline)
            return;
        isDrawingTracline = true;
        // The redraw runs on the UI thread, where the fixes also change the map and the polyline
        // list.
        runOnUiThread(new Runnable() {
            public void run() {
                if (customPolylineList.size() > 0)
                    customPolylineListCopy = customPolylineList;
                drawTraceLine();
                isDrawingTracline = false;
            }
        });
    }

    /**
     * The editor result 10146 is passed on to this screen's caller in onActivityResult.
     */
    private void editTrace() {
        Intent mapTraceActivity = new Intent(this, CustomMapTraceActivity.class);
        mapTraceActivity.putExtra("customTraceID", custom_trace_id);
        startActivityForResult(mapTraceActivity, 10146);
    }

    /**
     * 显示启动
     */
    private void showStartButton() {
        btn_run_trace_start.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the fix the service has stored in RunningInfo. Error code 13 shows a
     * location-failure toast, and any fix less accurate than 40 m is dropped. The first usable fix
     * becomes curPoint; for a run restored from res it must come from the "gps" provider. Later
     * fixes are dropped while paused or when too close, drawn as a segment when under 500 m away,
     * and otherwise ignored unless an auto-restart allows a reset. Errors are logged and toasted
     * instead of thrown.
     */
    private void locationHandler() {
        try {
            if (RunningInfo.aMapLocation == null)
                return;
            if (RunningInfo.aMapLocation.getErrorCode() == 13) {
                updateLocationFailureStatusEvent();
                return;
            }
            if (RunningInfo.aMapLocation.getAccuracy() > 40)
                return;
            lat = RunningInfo.aMapLocation.getLatitude();
            lng = RunningInfo.aMapLocation.getLongitude();
            if (curPoint == null) {
                if (res != null && !"gps".equals(RunningInfo.aMapLocation.getProvider()))
                    return;
                curPoint = (new MapTraceCustomBean()).new Point();
                curPoint.setLng(lng);
                curPoint.setLat(lat);
                latLng1 = new LatLng(lat, lng);
            } else {
                // The start marker waits for the second accepted fix, so it marks the point the
                // line actually starts from.
                if (startMarkerPending) {
                    startMarkerPending = false;
                    if (startMarker != null)
                        startMarker.remove();
                    startMarker = addMarker(0, new LatLng(curPoint.getLat(), curPoint.getLng()));
                }
                //计算上个点和当前点之间的距离
                distance = RunnerUtils.calculateLineDistance(curPoint.getLng(), curPoint.getLat(), lng, lat);
                if (!isPause) {
                    //一万米以上放宽两点间的最小距离
                    if (overallLength > 10000) {
                        if (distance <= 8)
                            return;
                    } else {
                        if (distance <= 4)
                            return;
                    }
                    // Example: 35 m from curPoint draws a segment from latLng1 to the fix, then
                    // both latLng1 and curPoint move to it.
                    if (distance < 500) {
                        latLng2 = new LatLng(lat, lng);
                        customPolylineList.add(aMap.addPolyline(new PolylineOptions().add(latLng1, latLng2).width(traceLineWidth).color(traceColor).zIndex(101)));
                        latLng1 = latLng2;
                        curPoint.setLng(lng);
                        curPoint.setLat(lat);
                    } else if (totalTimeSecond - curPoint.getCurTime() >= 10 && pauseAutoRestart) {// 距离过大且已自动恢复，重新取起点
                        pauseAutoRestart = false;
                        curPoint = null;
                    }
                }
            }
        } catch (Exception exception) {
            LogUtils.LogE(TAG, exception.getLocalizedMessage());
            ToastyUtils.toastErrorTop("locationHandler出错：" + exception.getMessage());
        }
    }

    /**
     * The service pauses its timer; the progress dialog stays until showContinueComplete clears
     * it.
     */
    private void pauseRun() {

        this.showProgress("正在处理…");
        Intent _intent = new Intent();
        _intent.setAction("runner_trace_service_action");
        _intent.putExtra("method", "service_method_count_timer_pause");
        super.sendBroadcast(_intent);
    }

    /**
     * Resumes the service timer; the caller has already cleared isPause.
     */
    private void restartRun() {
        Intent _intent = new Intent();
        _intent.setAction("runner_trace_service_action");
        _intent.putExtra("method", "service_method_count_timer_restart");
        super.sendBroadcast(_intent);
    }

    private void stopRun() {
        // isStartRun is cleared first, so screen and lifecycle events stop switching the
        // background music.
        isStartRun = false;

        Intent _intent = new Intent();
        _intent.setAction("runner_trace_service_action");
        _intent.putExtra("method", "service_method_count_timer_stop");
        sendBroadcast(_intent);
    }

    /**
     * Starts a new run. Speech is set up on a worker thread and greets the user, the screen
     * receiver is registered, and the mask, start button, author row and ads are removed. The
     * tracking services are started only if not already running. The map is then placed below the
     * status bar and recentred on the next fix.
     */
    private void btnStartOnClick() {
        isStartRun = true;
        LogUtils.LogD(TAG, "btnStartOnClick: start run");
        if (userBean.getScreenBright().equals("1"))
            contentLayout.setKeepScreenOn(true);
        new Thread(new Runnable() {
            public void run() {
                initTTS();
                speak("开始跑步了");
            }
        }).start();

        // 监听锁屏、开屏广播
        receiver = new Receiver();
        startScreenBroadcastReceiver();

        showMaskToMap(false);
        btn_run_trace_start.setVisibility(View.INVISIBLE);
        btn_run_trace_start.setEnabled(false);
        linear_custom_trace_author.setVisibility(View.INVISIBLE);

        RunnerApplication.setIsStopService(false);
        // Clearing the stop flag first lets the service keep running once it starts.
        if (!RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerSystemTraceService"))
            startSystemService();

        tv_trace_ad.setVisibility(View.GONE);
        findViewById(R.id.top_lay).setVisibility(View.GONE);
        linear_custom_system_status.setVisibility(View.VISIBLE);
        curPoint = null;
        btn_run_trace_pause.setVisibility(View.VISIBLE);
        rl_tv_trace_ad.setVisibility(View.GONE);
        // Moves the map below the status bar that has just been shown.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) ll_custom_system_mapview.getLayoutParams();
        rl.addRule(RelativeLayout.BELOW, R.id.linear_custom_system_status);
        needLocationCenter=true;
    }

    /**
     * Runs when the service reports the end. A run too short to record shows an alert whose
     * confirmation deletes the local run files and closes the screen. Otherwise the record screen
     * opens with the user's details and the extras from putRecordExtras.
     */
    private void completeRun(boolean isEnough) {
        curPoint = null;
        overallLength = 0;
        if (!isEnough) {
            this.cancelProgress();
            showAlertWithListener("距离太短，不记录轨迹！", new AlertContext.OnAlertClickListener() {
                @Override
                public void onAlertSureClick() {
                    LocalRunningFile.deleteAllFiles(getApplicationContext());
                    finishActivity();
                }
            });
            return;
        }
        Intent recordMainActivity = new Intent(this, RecordMainActivity.class);
        recordMainActivity.putExtra("userID", userBean.getUserID());
        recordMainActivity.putExtra("userName", userBean.getDisplayName());
        recordMainActivity.putExtra("photoUrl", userBean.getPhotoUrl());
        putRecordExtras(recordMainActivity);
        startActivity(recordMainActivity);
    }

    /** What kind of run the record screen gets (SystemTraceActivity: a system trace's). */
    protected void putRecordExtras(Intent recordMainActivity) {
        recordMainActivity.putExtra("mapStatus", "IsRun");
        recordMainActivity.putExtra("isCustom", "IsNavigate");
        // The finish time is this moment, formatted to the second.
        recordMainActivity.putExtra("finishTime", DateUtils.converToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Does nothing when voice navigation is set to "0" or before a synthesizer exists. Synthesis
     * runs on a new thread, and a non-zero return code is shown as a warning.
     */
    private void speak(String message) {
        if (userBean != null && userBean.getOpenVoiceNavigation().equals("0"))
            return;

        if (mSpeechSynthesizer == null)
            return;
        new Thread(new Runnable() {
            public void run() {
                int result = mSpeechSynthesizer.speak(message);
                if (result != 0) {
                    ToastyUtils.toastWarnTop("开始合成器失败 ret：" + result);
                }
            }
        }).start();
    }

    /**
     * Asks the server for audio text (10018); the response is passed to speak, and nothing happens
     * when offline.
     */
    private void speakNetworkSound(String text) {
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("text", text);
            String url = UrlUtils.formatUrl("audio", "getAudioContent");
            httpClient.postRequest(10018, url, UrlUtils.encodeRP(rp), this);
        }
    }

    /**
     * Message 8007 shows the text as an error toast on the UI thread.
     */
    public void sendAlertMessage(String message) {
        sendUIMessage(8007, message);
    }

    /**
     * The positive button's listener is replaced after show, so failed checks keep the dialog
     * open. The friend ID must be numeric, and the name 1 to 15 characters long.
     */
    private void shareMe() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = inflater.inflate(R.layout.dialog_share_custom_trace, null);
        final EditText txt_friend_ID = (EditText) view.findViewById(R.id.txt_friend_ID);
        final EditText txt_custom_trace_name = (EditText) view.findViewById(R.id.txt_custom_trace_name);
        txt_custom_trace_name.setText(trace_name);
        alertDialog.setView(view).setTitle("分享轨迹给好友")
                .setPositiveButton("确定", null).setNegativeButton("取消", null);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userBean.getDisplayName();
                String collectionID = custom_trace_id;
                String toUserID = txt_friend_ID.getText().toString();
                String traceName = txt_custom_trace_name.getText().toString();

                if (StringUtils.isEmpty(toUserID)) {
                    ToastyUtils.toastErrorTop("好友ID不能为空");
                    return;
                }
                if (!StringUtils.isNumeric(toUserID)) {
                    ToastyUtils.toastErrorTop("好友ID必须为数字");
                    return;
                }

                if (StringUtils.isEmpty(traceName)) {
                    ToastyUtils.toastErrorTop("轨迹名称不能为空");
                    return;
                }
                if (traceName.length() > 15) {
                    ToastyUtils.toastErrorTop("轨迹名称最多不超过15个字符");
                    return;
                }
                shareTraceToFriend(userName, collectionID, toUserID, traceName);
                dialog.dismiss();
            }
        });
    }

    //发布自定义路跑前的处理
    private void publishCustomTrace(String authorName) {
        // The dialog is prefilled with the author name and the route name, with the cursor at the
        // name's end; both must be 1 to 20 characters long. The author name is saved for the next
        // request before publishNow sends it.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = inflater.inflate(R.layout.dialog_request_publish, null);
        final TextView txt_source = (TextView) view.findViewById(R.id.txt_source);
        final EditText txt_trace_name = (EditText) view.findViewById(R.id.txt_trace_name);
        txt_source.setText(authorName);
        txt_trace_name.setText(trace_name);
        txt_trace_name.setSelection(trace_name.length());
        alertDialog.setView(view).setTitle("申请发布成为系统轨迹")
                .setPositiveButton("确定", null).setNegativeButton("取消", null);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _authorName = txt_source.getText().toString();
                String _traceName = txt_trace_name.getText().toString();
                if (StringUtils.isEmpty(_traceName)) {
                    ToastyUtils.toastWarnTop("轨迹名称不能为空");
                    return;
                }
                if (_traceName.length() > 20) {
                    ToastyUtils.toastWarnTop("轨迹名称最多不超过20个字符");
                    return;
                }
                if (StringUtils.isEmpty(_authorName)) {
                    ToastyUtils.toastWarnTop("原创者不能为空");
                    return;
                }
                if (_authorName.length() > 20) {
                    ToastyUtils.toastWarnTop("原创者最多不超过20个字符");
                    return;
                }
                if (_authorName != getShareValue(CustomSystemTraceActivity.this, ShareValue_RequestAuthorName)) {
                    setShareValue(CustomSystemTraceActivity.this, ShareValue_RequestAuthorName, _authorName);
                }
                publishNow(_authorName, custom_trace_id, _traceName);
                dialog.dismiss();
            }
        });
    }

    //发布申请
    private void publishNow(String _authorName, String _customTraceID, String _traceName) {
        // The progress shown here is cleared by the 10025 success message (5029) or the error
        // message (5030).
        showProgress("正在发布…");
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("collectionID", _customTraceID);
        rp.put("author", _authorName);
        rp.put("traceName", _traceName);
        rp.put("timeStamp", "0");
        String sharedcustomTrace = UrlUtils.formatUrl("user", "requestPublishCustomTrace");
        httpClient.postRequest(10025, sharedcustomTrace, UrlUtils.encodeRP(rp), this);
    }

    /**
     * The reply is request 10059: a success toast here, or a failure toast in handleErrorMessage.
     */
    private void shareTraceToFriend(String userName, String collectionID, String toUserID, String traceName) {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("userName", userName);
        rp.put("collectionID", collectionID);
        rp.put("toUserID", toUserID);
        rp.put("traceName", traceName);
        String sharedcustomTrace = UrlUtils.formatUrl("trace", "shareCustomTrace");
        httpClient.postRequest(10059, sharedcustomTrace, UrlUtils.encodeRP(rp), this);
    }

    /**
     * Dispatches server replies by request code and always hands them to the base class
     * afterwards. The bean check (10091) branches on a balance of 100: below it the top-up dialog
     * appears, otherwise the saved or fetched author name opens the publish dialog. Route loads
     * (10030 own, 10177 shared) are cached under the route ID and then drawn.
     */
    @Override
    public void notifyDataChanged(int wc, JSONObject obj) {
        this.cancelProgress();
        JSONObject result, data;
        switch (wc) {
            case 10091:
                result = obj.optJSONObject("result");
                data = result.optJSONObject("data");
                // When the reply has no data object, nothing further happens.
                if (data != null) {
                    int beans = data.optInt("Beans");
                    if (beans < 100) {
                        sendUIMessage(5085, "");
                    } else {
                        String _authorName = getShareValue(CustomSystemTraceActivity.this, ShareValue_RequestAuthorName);
                        if (StringUtils.isEmpty(_authorName)) {
                            RequestParams rp = UrlUtils.putSaveParam(null);
                            String url = UrlUtils.formatUrl("user", "getLatestPublishTraceAuthorName");
                            httpClient.postRequest(10054, url, UrlUtils.encodeRP(rp), this);
                        } else
                            sendUIMessage(5059, _authorName);
                    }
                }
                break;
            case 10054:
                result = obj.optJSONObject("result");
                String authorName = result.optString("data");
                // An empty name from the server falls back to the user's display name.
                sendUIMessage(5059, StringUtils.isEmpty(authorName) ? userBean.getDisplayName() : authorName);
                break;
            case 10025:
                sendUIMessage(5029);
                break;
            case 10059:
                ToastyUtils.toastSuccessTop("轨迹分享成功");
                break;
            case 10030:
                data = obj.optJSONObject("result").optJSONObject("data");
                String traces = data.optString("Traces");
                double overallLength = data.optDouble("OverallLength");
                // The creation time is cached with the route, so the next entry can use the cache.
                CustomTraceLocalBean localBean = new CustomTraceLocalBean(overallLength, traces,
                        data.optString("UserName"), data.optString("CreateTime"));
                LocalCustomTraceFile.addCustomTrace(getApplicationContext(), custom_trace_id, gson.toJson(localBean));
                parseCustomTraceContent(localBean);
                break;
            case 10177:
                data = obj.optJSONObject("result").optJSONObject("data");
                int status = data.optInt("Status");
                // Status 0 means the author has withdrawn the share: a toast is shown, and nothing
                // is drawn or cached.
                if (status == 0) {
                    ToastyUtils.toastError("原创者已取消分享");
                } else {
                    traces = data.optString("Traces");
                    overallLength = data.optDouble("OverallLength");
                    String userName = data.optString("UserName");
                    String createTime = data.optString("CreateTime");
                    CustomTraceLocalBean localBean1 = new CustomTraceLocalBean(overallLength, traces, userName, createTime);
                    LocalCustomTraceFile.addCustomTrace(getApplicationContext(), custom_trace_id, gson.toJson(localBean1));
                    parseCustomTraceContent(localBean1);
                }
                break;
            case 10018:
                String text = obj.optJSONObject("result").optString("data");
                speak(text);
                break;
        }
        super.notifyDataChanged(wc, obj);
    }

    /**
     * 请求响应完成以后，错误提示语
     */
    @Override
    public int handleErrorMessage(int wc, Object msg) {
        // Request 10108 returns 1 without reaching the base class; the other codes fall through to
        // it.
        this.cancelProgress();
        switch (wc) {
            case 10025:
                sendUIMessage(5030);
                break;
            case 10108:
                return 1;
            case 10030:
            case 10177:
                // Without the route only a run in progress can go on.
                if ((res != null && res.length == 5) || getIntent().hasExtra("needRecoveryToRun"))
                    resumeOrWaitForStart(null);
                break;
            case 10059:
                ToastyUtils.toastErrorTop("分享失败");
                break;
        }
        return super.handleErrorMessage(wc, msg);
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    /**
     * UI线程的异步请求响应
     */
    @Override
    public void handleUIMessage(Message msg) {
        // The message codes come from the helper methods and network replies in this class; every
        // message is also passed to the base class.
        switch (msg.what) {
            case 5006://计时
                updateTimerTextView();
                break;
            case 8004:
                showContinueComplete();
                break;
            case 8005:
                recoveryToRun();
                break;
            case 8006:
                showStartButton();
                break;
            case 8007:
                ToastyUtils.toastErrorTop(msg.obj.toString());
                break;
            case 6001:// 显示提示消息
                ToastyUtils.toastWarnTop(msg.obj.toString());
                break;
            case 6106://定位失败
                updateLocationFailureStatus();
                break;
            case 5029:
                ToastyUtils.toastSuccessTop("申请成功，等待审核");
                tv_publish_custom_trace.setVisibility(View.INVISIBLE);
                this.cancelProgress();
                break;
            case 5030:
                ToastyUtils.toastErrorTop("申请失败，网络问题");
                this.cancelProgress();
                break;
            case 5059:
                publishCustomTrace(msg.obj.toString());
                break;
            case 5085:
                showConfirmWithTitle("跑豆不足", "发布设计图每次需100个跑豆", new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        Intent runnerBeansActivity = new Intent(CustomSystemTraceActivity.this, RunnerBeansActivity.class);
                        startActivity(runnerBeansActivity);
                    }

                    @Override
                    public void onDialogCancelClick() {

                    }
                }, "获取跑豆", "放弃");
                break;
            case 5061:
                PermissionUtils.requestPermission(this, 4, mPermissionGrant);
                break;
            case 5062:
                externalStorageType = "tts";
                PermissionUtils.requestPermission(this, 8, mPermissionGrant);
                break;
            case 7011:
                // The author label is filled only for another user's route, with a fixed fallback
                // name when the name is empty. The publish date shows the first ten characters of
                // CreateTime.
                CustomTraceLocalBean localBean = (CustomTraceLocalBean) msg.obj;
                if (localBean != null) {
                    if (userBean == null)
                        userBean = RunnerApplication.getUserBean();
                    if (!StringUtils.isEmpty(authorID) && !userBean.getUserID().equals(authorID)) {
                        author = localBean.getUserName();
                        if (StringUtils.isEmpty(author)) author = "来自火星的人";
                        txt_author_name.setText("原创者 @" + author);
                        String createTime = localBean.getCreateTime();
                        if (!StringUtils.isEmpty(createTime))
                            txt_publish_time.setText("发布日期 " + createTime.substring(0, 10));
                    }
                }
                break;
            case 7005://定位状态，定位失败还是GPS弱强
                String _gps = (String) msg.obj;
                if (_gps != null)
                    tv_run_trace_gps.setText(_gps);
                break;
            case 7001://里程
                // While paused, the distance label keeps its last value.
                if (isPause) break;
                // Metres shown as kilometres with two decimals. Example: 1234.5 m is shown as
                // "1.23".
                String distance = String.format("%.2f", overallLength / 1000);
                tv_run_trace_distance.setText(distance);
                break;
            case 7003://返回当前的地图缩放等级为默认
                // Resets the zoom to 16.5 without moving the centre.
                if (aMap != null)
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16.5f));
                break;
            case 8008:
                updateTraceLine();
                break;
            case 9002:
                this.cancelProgress();
                break;
        }
        super.handleUIMessage(msg);
    }

    /**
     * Only the service's status action is added to the filter, and the not-exported flag keeps
     * other apps from sending to this receiver.
     */
    protected void startScreenBroadcastReceiver() {
        //后台接收的方法
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanbevex.android.activity.map.SystemTraceActivity");
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * true adds a translucent black rectangle (alpha 40) spanning latitude ±85.999999 and every
     * longitude, once only; false removes it and clears the field so it can be rebuilt.
     */
    private void showMaskToMap(boolean showMask) {
        if (showMask) {
            if (aMap == null)
                return;
            if (this.maskPolygon == null) {
                LatLng p1 = new LatLng(85.999999, -179.999999); //覆盖全球的矩形第一个顶点坐标
                LatLng p2 = new LatLng(85.999999, 179.999999); //第二个顶点坐标
                LatLng p3 = new LatLng(-85.999999, 179.999999); //第三个顶点坐标
                LatLng p4 = new LatLng(-85.999999, -179.999999); //第四个顶点坐标
                List<LatLng> pts = new ArrayList<LatLng>();
                pts.add(p1);
                pts.add(p2);
                pts.add(p3);
                pts.add(p4);
                this.maskPolygon = aMap.addPolygon(new PolygonOptions().addAll(pts)
                        .fillColor(Color.argb(40, 00, 00, 00))
                        .zIndex(99));
            }
        } else {
            if (this.maskPolygon != null) {
                this.maskPolygon.remove();
                this.maskPolygon = null;
            }
        }
    }

    /**
     * Does the same as showMaskToMap(false).
     */
    private void hideMaskToMap() {
        if (this.maskPolygon != null) {
            this.maskPolygon.remove();
            this.maskPolygon = null;
        }
    }

    /**
     * Restores a darker tint (alpha 60) after the white background, building the mask first if
     * needed.
     */
    private void recoverMaskBG() {
        if (this.maskPolygon == null)
            showMaskToMap(true);
        maskPolygon.setFillColor(Color.argb(60, 00, 00, 00));
    }

    /**
     * An opaque white mask hides the base map, so only the route and run line stay visible.
     */
    private void setMaskBGWhite() {
        if (this.maskPolygon == null)
            showMaskToMap(true);
        maskPolygon.setFillColor(Color.parseColor("#ffffffff"));
    }

    /**
     * Shows continue and finish and sets isPause, so no fixes are drawn until the user continues.
     */
    private void showContinueComplete() {
        cancelProgress();
        isPause = true;
        linear_run_trace_pause.setVisibility(View.VISIBLE);
    }

    private void showContinueCompleteEvent() {
        sendUIMessage(8004);
    }


    private void updateLocationFailureStatus() {
        ToastyUtils.toastWarnTop("定位失败，请检查网络状态");
    }

    private void updateLocationFailureStatusEvent() {
        sendUIMessage(6106);
    }

    /**
     * 显示提示消息
     */
    private void toPrint(String sendStatus) {
        sendUIMessage(6001, sendStatus);
    }

    private void updateOverallLengthEvent() {
        sendUIMessage(7001);
    }

    private void updateTimerEvent() {
        sendUIMessage(5006);
    }

    private void updateGPSEvent(String gps) {
        sendUIMessage(7005, gps);
    }

    /**
     * While paused the label stops changing, even though totalTimeSecond still receives updates.
     */
    private void updateTimerTextView() {
        if (!isPause)
            tv_run_trace_timer.setText(RunnerUtils.formatTime(totalTimeSecond));
    }

    /**
     * Both services get the route ID, and PartnerService also gets the service type. On Android O
     * and later they start as foreground services.
     */
    private void startSystemService() {
        LogUtils.LogD(TAG, "startSystemService");
        Intent intent_system_trace_service = new Intent(this, RunnerSystemTraceService.class);
        Intent intent_partner_service = new Intent(this, PartnerService.class);
        intent_partner_service.putExtra("ServiceType", "RunnerSystemTraceService");
        putTraceExtras(intent_system_trace_service);
        putTraceExtras(intent_partner_service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent_system_trace_service);
            startForegroundService(intent_partner_service);
        } else {
            startService(intent_system_trace_service);
            startService(intent_partner_service);
        }
    }

    /** The route the run services record (SystemTraceActivity: a system trace). */
    protected void putTraceExtras(Intent serviceIntent) {
        // The route ID lets the services record the run against this route.
        serviceIntent.putExtra("customTraceID", custom_trace_id);
    }

    /**
     * Receives both screen events and service broadcasts. Screen-off starts the background music
     * during a run and unlock stops it. The service's "method" extra selects the action: timer
     * ticks, throttled location errors, location updates, completion, pause, auto-restart, start,
     * close and redraw. Any exception is logged and dropped.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    LogUtils.LogD(TAG, "开屏");
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    LogUtils.LogD(TAG, "解锁屏幕");
                    if (isStartRun)
                        playingMusic(STOP_MUSIC);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    LogUtils.LogD(TAG, "锁屏");
                    if (isStartRun)
                        playingMusic(PLAT_MUSIC);
                } else if ("com.lanbevex.android.activity.map.SystemTraceActivity".equals(action)) {
                    String method = intent.getStringExtra("method");
                    if (method.equals("service_method_count_timer")) {
                        // The tick's seconds are stored here and drawn by the UI handler under
                        // message 5006.
                        totalTimeSecond = intent.getIntExtra("totalTimeSecond", 0);
                        sendMessage(5006);
                    } else if (method.equals("service_method_error_location_permission")) {
                        showLocationFailedMsg("定位失败，请在手机设置里开启定位");
                    } else if (method.equals("service_method_error_location_timeout")) {
                        showLocationFailedMsg("定位失败，获取地图服务超时");
                    } else if (method.equals("service_method_error_location_parse_data")) {
                        showLocationFailedMsg("定位失败，解析数据异常");
                    } else if (method.equals("service_method_error_location_fly_wifi")) {
                        showLocationFailedMsg("请关闭飞行模式或打开wifi开关");
                    } else if (method.equals("service_method_error_location")) {
                        showLocationFailedMsg(intent.getStringExtra("message"));
                    } else if (method.equals("service_method_error_report")) {
                        reportError("RunnerCustomService错误" + intent.getStringExtra("message"));
                    } else if (method.equals("service_method_update_location")) {
                        gps = intent.getStringExtra("gps");
                        countyCode = intent.getStringExtra("adCode");
                        // The GPS label is refreshed only when the strength text changes.
                        if (!locationAccuracyName.equals(gps)) {
                            locationAccuracyName = gps;
                            updateGPSEvent(String.format("GPS信号强度: %s", gps));
                        }
                        // 信号差或无信号时不记录轨迹
                        String diff = "差";
                        // Weak or missing signal drops the fix. The warning appears once, and only
                        // after 180 seconds of running; the next usable fix clears locationFailed
                        // so a later loss warns again.
                        if (gps.contains(diff) || gps.equals("无")) {
                            if (!locationFailed && totalTimeSecond > 180) {
                                ToastyUtils.toastWarnTop("gps信号" + gps + "，无法记录轨迹");
                                locationFailed = true;
                            }
                            return;
                        }
                        // The distance is updated before locationHandler, so the 10 km spacing
                        // rule sees the new total.
                        overallLength = intent.getDoubleExtra("overallLength", 0);
                        updateOverallLengthEvent();
                        locationHandler();
                        locationFailed = false;
                    } else if (method.equals("service_method_complete_run")) {
                        completeRun(true);
                    } else if (method.equals("service_method_complete_run_no_record")) {
                        completeRun(false);
                    } else if (method.equals("service_method_pause_run_no_record")) {
                        showContinueCompleteEvent();
                    } else if (method.equals("service_method_Sensor_Not_Available")) {
                        sensorNotAvailable = false;
                    } else if (method.equals("service_method_pause_auto_restart")) {
                        pauseAutoRestart = true;
                    } else if (method.equals("service_method_start_run")) {
                        startRun();
                    } else if (method.equals("service_method_close_run_activity")) {
                        finishActivity();
                    } else if (method.equals("service_method_exception_message")) {
                        String msg = intent.getStringExtra("message");
                        LogUtils.LogE(TAG, msg);
                    } else if (method.equals("broadcast_update_customtrace")) {
                        updateTraceLineEvent();
                    }
                }
            } catch (Exception e) {
                LogUtils.LogE(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Created by btnStartOnClick or initTraceData and unregistered in onDestroy.
     */
    protected Receiver receiver;

    /**
     * For a fresh run (no saved fields), old segments are removed from the map and the list, and
     * the start marker is set to follow. A resumed run keeps the line that drawTraceLine restored.
     * Either way the next fix starts a new segment.
     */
    private void startRun() {
        if (res == null) {
            if (aMap != null) {
                if (customPolylineList != null) {
                    while (customPolylineList.size() > 0) {
                        customPolylineList.remove(0).remove();
                    }
                } else
                    customPolylineList = new ArrayList<Polyline>();
            }
            startMarkerPending = true;
        }
        curPoint = null;
    }

    /**
     * Restores the running layout for a saved or interrupted run. A stopped service is started
     * again; a running one is only restarted when the intent asks for it, with the close broadcast
     * sent first and a new start after 3 seconds. The map is built here if onCreate failed to get
     * it.
     */
    private void recoveryToRun() {
        if (!RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerSystemTraceService")) {
            startSystemService();
        } else {
            if (getIntent().hasExtra("needRestartService")) {
                Intent _intent = new Intent();
                _intent.setAction("runner_trace_service_action");
                _intent.putExtra("method", "broadcast_close_system_service");
                sendBroadcast(_intent);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSystemService();
                    }
                }, 3000);
            }
        }
        findViewById(R.id.top_lay).setVisibility(View.GONE);
        linear_custom_system_status.setVisibility(View.VISIBLE);
        curPoint = null;
        btn_run_trace_pause.setVisibility(View.VISIBLE);
        if (aMap == null) {
            if (mapView == null) {
                this.showAlertWithTitle("app bug", "异常退出重启，mapView为null");
                return;
            }
            aMap = mapView.getMap();
            setupMap();
        }

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) ll_custom_system_mapview.getLayoutParams();
        rl.addRule(RelativeLayout.BELOW, R.id.linear_custom_system_status);
        isStartRun = true;
        isPause = false;
        showMaskToMap(false);
        needLocationCenter = true;
    }

    private void recoveryToRunEvent() {
        sendUIMessage(8005);
    }

    /**
     * Failure toasts are rate-limited: one is shown only when more than 60 seconds have passed
     * since entering the screen or since the last one.
     */
    private void showLocationFailedMsg(String msg) {
        if (this.enterInTime != null && DateUtils.getDiffSeconds(this.enterInTime, new Date()) > 60) {
            this.enterInTime = new Date();
            ToastyUtils.toastWarnTop(msg);
        }
    }


    /**
     * The route is drawn and its author shown first; the points text is then dropped from the
     * bean, which the author message also carries, before the run is resumed or the start screen
     * is shown.
     */
    protected void parseCustomTraceContent(CustomTraceLocalBean localBean) {
        drawCustomRoadTraceLine(localBean.getTraces());
        updateAuthorEvent(localBean);
        localBean.setTraces(null);
        resumeOrWaitForStart(localBean);
    }

    /** localBean may be null only when a run goes on (a saved run or needRecoveryToRun). */
    protected void resumeOrWaitForStart(CustomTraceLocalBean localBean) {
        if (res != null && res.length == 5) {
            totalTimeSecond = Integer.parseInt(res[0]);
            overallLength = Double.parseDouble(res[1]);
            updateOverallLengthEvent();
            updateTimerEvent();
            drawTraceLine();
            recoveryToRunEvent();
        } else {
            if (getIntent().hasExtra("needRecoveryToRun")) {
                recoveryToRunEvent();
            } else {
                showStartButtonEvent();
                updateGPSEvent(String.format("里程: %.2f 公里", localBean.getDistance() / 1000D));
                showMaskToMap(true);
            }
        }
    }

    /**
     * A missing route ID closes the screen. A cached route is used only when it has a creation
     * time; otherwise the whole route cache is wiped and the route is fetched. Offline, a saved or
     * recovered run goes on without the route, and anything else closes the screen. The user's own
     * routes use request 10030, others' 10177 with the author ID.
     */
    protected void sendCustomDrawTraceLine() {
        if (StringUtils.isEmpty(custom_trace_id)) {
            ToastyUtils.toastErrorTop("找不到自定义路跑ID");
            finishActivity();
        } else {
            //自定义路跑数据
            String jsonDetail = LocalCustomTraceFile.getCustomTrace(getApplicationContext(), custom_trace_id);
            if (!StringUtils.isEmpty(jsonDetail)) {
                CustomTraceLocalBean localBean = gson.fromJson(jsonDetail, CustomTraceLocalBean.class);
                if (!StringUtils.isEmpty(localBean.getCreateTime())) {
                    parseCustomTraceContent(localBean);
                    return;
                } else {//缓存缺少创建时间，移除所有本地自定义轨迹文件
                    LocalCustomTraceFile.removeAllFileListOfCustomTrace(getApplicationContext());
                }
            }
            if (!RunnerApplication.isNetworkAvailable(this)) {
                ToastyUtils.toastWarnTop("需要联网获取自定义轨迹！");
                if (res != null && res.length == 5) {
                    totalTimeSecond = Integer.parseInt(res[0]);
                    overallLength = Double.parseDouble(res[1]);
                    updateOverallLengthEvent();
                    updateTimerEvent();
                    drawTraceLine();
                    recoveryToRunEvent();
                } else if (getIntent().hasExtra("needRecoveryToRun")) {
                    recoveryToRunEvent();
                } else {
                    ToastyUtils.toastErrorTop("数据错误，请重新进入");
                    finishActivity();
                }
                return;
            }
            this.showBlankProgress();
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("id", custom_trace_id);
            String url;
            if (authorID.equals(userBean.getUserID())) {
                url = UrlUtils.formatUrl("user", "getCustomDrawTraceLine");
                httpClient.postRequest(10030, url, UrlUtils.encodeRP(rp), this);
            } else {
                rp.put("authorID", authorID);
                url = UrlUtils.formatUrl("trace", "getSharedCustomDrawTraceLine");
                httpClient.postRequest(10177, url, UrlUtils.encodeRP(rp), this);
            }
        }
    }

    /**
     * 根据本地记录的坐标点集绘制已跑轨迹
     */
    private void drawTraceLine() {
        try {
            MapTraceCustomBean mapTraceCustomBean = LocalRunningFile.getCurMapTraceCustomBean(getApplicationContext());
            if (mapTraceCustomBean == null) {
                if (RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerSystemTraceService")) {
                    Intent intent = new Intent();
                    intent.setAction("runner_trace_service_action");
                    intent.putExtra("method", "service_method_exception_stop");
                    this.sendBroadcast(intent);
                }
                finishActivity();
                return;
            }
            if (mapTraceCustomBean.getCollections() != null && mapTraceCustomBean.getCollections().size() == 1) {
                ArrayList<MapTraceCustomBean.Point> pointTemp = mapTraceCustomBean.getCollections().get(0);
                if (pointTemp == null || pointTemp.size() == 0) {
                    return;
                }
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();     //构造地图对象
            LatLng point;
            Polyline polyline;
            int count = mapTraceCustomBean.getCollections().size();
            ArrayList<MapTraceCustomBean.Point> pointTemp;
            List<LatLng> options;
            PolylineOptions polylineOptions;
            customPolylineList = new ArrayList<Polyline>();
            for (int i = 0; i < count; i++) {
                options = new ArrayList<LatLng>();
                pointTemp = mapTraceCustomBean.getCollections().get(i);
                int size = pointTemp.size();
                if (size > 1) {
                    if (size > 1) {
                        for (int j = 0; j < size; j++) {
                            MapTraceCustomBean.Point p = pointTemp.get(j);
                            if (p == null) continue;
                            point = new LatLng(Double.valueOf(p.getLat()), Double.valueOf(p.getLng()));
                            options.add(point);
                            builder.include(point);
                            if (startMarker == null && i == 0 && j == 0) {
                                startMarker = addMarker(0, point);
                            }
                        }
                    }
                    polylineOptions = new PolylineOptions();
                    polylineOptions.width(traceLineWidth);
                    polylineOptions.addAll(options);
                    polylineOptions.zIndex(101);
                    polylineOptions.color(traceColor);
                    polyline = aMap.addPolyline(polylineOptions);
                    customPolylineList.add(polyline);
                }
            }
            while (customPolylineListCopy != null && customPolylineListCopy.size() > 0)
                customPolylineListCopy.remove(0).remove();
        } catch (Exception e) {
            ToastyUtils.toastErrorTop("drawTraceLine 异常：" + e.getMessage());
        }
    }

    /**
     * Route text holds segments separated by "#", points by "|", and each point as "lng,lat".
     * Example: "120.1,30.2|120.2,30.3" is one red line from (30.2,120.1) to (30.3,120.2). Repeated
     * points within a segment are skipped. The camera fits every point with 150 px padding and
     * then scrolls 50 px.
     */
    private void drawCustomRoadTraceLine(String value) {
        String[] temps = value.split("#");
        builder = new LatLngBounds.Builder();
        for (String temp : temps) {
            List<LatLng> points = new ArrayList<LatLng>();
            String[] trackPoints = temp.split("\\|");
            for (String trackPoint : trackPoints) {
                String[] latlng = trackPoint.split(",");
                LatLng point = new LatLng(Double.parseDouble(latlng[1]), Double.parseDouble(latlng[0]));
                if (!points.contains(point)) {
                    points.add(point);
                    builder.include(point);
                }
            }
            aMap.addPolyline(new PolylineOptions().addAll(points).width(traceLineWidth + 1).color(Color.parseColor("#ff0000")).zIndex(100));
        }
        LatLngBounds bounds = builder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        aMap.moveCamera(CameraUpdateFactory.scrollBy(0, 50));      //地图往上偏移50
    }

    /**
     * Message 7011 carries the bean to the UI handler, which fills the author row.
     */
    private void updateAuthorEvent(CustomTraceLocalBean customTraceLocalBean) {
        Message msg = Message.obtain();
        msg.what = 7011;
        msg.obj = customTraceLocalBean;
        sendUIMessage(msg);
    }

    private void showStartButtonEvent() {
        sendUIMessage(8006);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view needs these lifecycle calls forwarded to keep its state.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // During a run the background music is stopped and the map recentres on the next fix; the
        // compass sensors are registered again.
        super.onResume();
        mapView.onResume();
        setStatusBarColor2(0xFFFFFFFF);
        LogUtils.LogD(TAG, "onResume");
        if (isStartRun) {
            playingMusic(STOP_MUSIC);
            needLocationCenter = true;// 重新以当前位置为中心
        }
        sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent means later getIntent calls read the new extras, such as
        // needRestartService.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // Sensors are released and, during a run, music starts, so playback covers the time the
        // screen is in the background.
        sensorManager.unregisterListener(sensorListener);//取消注册 监听器
        mapView.onPause();
        super.onPause();
        LogUtils.LogD(TAG, "onPause");
        if (isStartRun) {
            //应用切换到后台、手机返回主页时背后播放音乐
            playingMusic(PLAT_MUSIC);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        // aMap is cleared before the map view is destroyed, so methods that check aMap skip map
        // work from then on.
        aMap = null;
        mapView.onDestroy();
        curPoint = null;
        if (mSpeechSynthesizer != null) {
            try {
                mSpeechSynthesizer.release();
            } catch (Exception e) {
                ToastyUtils.toastWarnTop("错误：" + e.getLocalizedMessage());
            }
        }

        try {
            // Unregistering can throw when the receiver was created but never registered; the
            // exception is ignored.
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        // Before the start Back leaves the trace. Below 50 m, back asks the service to stop
        // instead of leaving the screen. Otherwise back is blocked with a hint.
        if (!isStartRun) {
            finishActivity();
            return;
        }
        // Under 50 m, Back only asks the service to stop; the screen stays open and the service's
        // reply decides what follows.
        if (overallLength < 50) {
            this.stopRun();
            curPoint = null;
            return;
        }
        if (isPause)
            ToastyUtils.toastWarnTop("请点击完成，以结束本次跑步");
        else
            ToastyUtils.toastWarnTop("跑步进行中，请下拉暂停按钮");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are passed to PermissionUtils, which calls mPermissionGrant for granted
        // requests.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    public void onError(String s, SpeechError speechError) {

    }

    @Override
    public void onSpeechStart(String s) {

    }

    @Override
    public void onSynthesizeStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }

    @Override
    public void onSpeechFinish(String s) {

    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reused intent for PlayingMusicServices; its "type" extra carries one of the three commands
     * below.
     */
    private Intent intent_music;
    public static final int PLAT_MUSIC = 1;
    public static final int PAUSE_MUSIC = 2;
    public static final int STOP_MUSIC = 3;

    /**
     * A command that is not a stop is sent only when the music service is not running, and a stop
     * is sent only when it is. Example: PLAT_MUSIC while the service runs sends nothing.
     */
    private void playingMusic(int cmd) {
        //应用切换到后台、手机返回主页时背后播放音乐
        if (intent_music == null)
            intent_music = new Intent(this, PlayingMusicServices.class);
        intent_music.putExtra("type", cmd);
        boolean isWork = RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.PlayingMusicServices");
        if (!isWork && cmd != STOP_MUSIC)
            this.startService(intent_music);
        else if (isWork && cmd == STOP_MUSIC)
            this.startService(intent_music);
    }

    /**
     * 初始化语音合成器
     */
    protected void initTTS() {
        // Sets up the speech engine with this activity as listener, then prepares the model files.
        // When checkWritableRootPath accepts the folder, a picker (10064) runs first and leads
        // through message 5062 and permission 8 to saveTTSFiles; otherwise the files are saved at
        // once. Exceptions are swallowed.
        try {
            mSpeechSynthesizer = SpeechSynthesizer.getInstance();
            mSpeechSynthesizer.setContext(this);
            mSpeechSynthesizer.setSpeechSynthesizerListener(this);
            mSpeechSynthesizer.setApiKey("YOUR_TTS_API_KEY", "YOUR_TTS_SECRET_KEY");
            mSpeechSynthesizer.setAppId("YOUR_TTS_APP_ID");
            lanbeVexTTSPath = StorageManager.getExternalFilesDir(this.getParentContext(), "lanbevexTTS");
            if(DocumentsUtils.checkWritableRootPath(this, lanbeVexTTSPath)){
                showOpenDocumentTree(10064, lanbeVexTTSPath);
            }else{
                saveTTSFiles();
            }
        } catch (Exception e) {

        }
    }

    private void saveTTSFiles() {
        // When the folder cannot be created, no model files are set and the engine is never
        // initialised.
        File outputDir = new File(lanbeVexTTSPath);
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            return;
        }
        // The three model files are copied from assets; the voice is female unless the user's
        // setting is "1".
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_text.dat", lanbeVexTTSPath + File.separator + "bd_etts_text.dat");
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_speech_female.dat", lanbeVexTTSPath + File.separator + "bd_etts_speech_female.dat");
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_speech_male.dat", lanbeVexTTSPath + File.separator + "bd_etts_speech_male.dat");

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, lanbeVexTTSPath + File.separator + "bd_etts_text.dat");
        String voiceFileName = "bd_etts_speech_female.dat";
        if (userBean != null && userBean.getSoundVoice().equals("1")) {
            voiceFileName = "bd_etts_speech_male.dat";
        }
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, lanbeVexTTSPath + File.separator + voiceFileName);
        // Authorisation decides everything: on success the engine is initialised and tuned, on
        // failure the field is nulled so speak stays silent.
        if (mSpeechSynthesizer.auth(TtsMode.MIX).isSuccess()) {
            // 初始化tts
            mSpeechSynthesizer.initTts(TtsMode.MIX);
            setVoiceParams();
        } else {
            // This runs on a worker thread or on the UI thread, so the Toast is posted to the UI
            // thread.
            final String msg = RunnerApplication.isNetworkAvailable(this) ? "语音授权失败！" : "语音授权失败，需要联网！";
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(CustomSystemTraceActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
            mSpeechSynthesizer = null;
        }
    }

    /**
     * The parameters are passed as strings, as the speech engine's setParam takes them.
     */
    private void setVoiceParams() {
        // 设置合成的音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 设置合成的语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        // 设置合成的语调
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        // 设置音频格式
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, "1");
        // 设置音频比特率
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, "4");
        // 设置语言
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_LANGUAGE, "ZH");
        // 设置在线和离线合成优先级
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Glide's in-memory image cache is dropped when the system runs low on memory.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Once the UI is hidden the whole image cache is cleared; every level is also passed to
        // Glide's own trimming.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void sendMessage(int messageType) {
        // Routes the base class's message type to the UI handler, so a timer tick from the
        // receiver updates the label on the UI thread.
        sendUIMessage(messageType);
    }

    @Override
    protected void onActivityResult(final int resultCode, final int resultID, final Intent intent) {
        // Android passes the request code first and the result code second; the switch uses the
        // second.
        super.onActivityResult(resultCode, resultID, intent);
        switch (resultID) {
            case Activity.RESULT_OK:
                // After the camera returns, the photo file is broadcast to the media scanner so it
                // appears in the gallery.
                if (resultCode == PHOTOHRAPH) {
                    if (!StringUtils.isEmpty(photoPath)) {
                        ToastyUtils.toastSuccessTop("照片已保存在相册里");
                        // 把图片保存到系统相册
                        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        final Uri contentUri = Uri.parse("file://" + photoPath);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                    }
                }
                break;
            case 8000:
                // A granted folder picker has its tree Uri saved for that path and then continues
                // the chain: 10063 goes on to the photo permission, 10064 to the speech file
                // permission.
                if (resultCode == 10063) {
                    if (intent != null && intent.getData() != null) {
                        Uri treeUri = intent.getData();
                        DocumentsUtils.saveTreeUri(this, lanbeVexPath, treeUri);
                        Message msg = Message.obtain();
                        msg.what = 5061;
                        sendUIMessage(msg);
                    }
                } else if (resultCode == 10064) {
                    if (intent != null && intent.getData() != null) {
                        Uri treeUri = intent.getData();
                        DocumentsUtils.saveTreeUri(this, lanbeVexTTSPath, treeUri);
                        Message msg = Message.obtain();
                        msg.what = 5062;
                        sendUIMessage(msg);
                    }
                }
                break;
            case 10146:
                // The edit screen's result is passed on to whoever opened this screen.
                setResult(10146);
                break;
            case 10149:
                // Returning from the auto-start settings screen starts the run that the first tap
                // skipped.
                btnStartOnClick();
                break;
        }

    }
}
