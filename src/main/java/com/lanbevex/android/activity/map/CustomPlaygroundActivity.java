/*
 * Runs one run along a shape that the user drew or was sent. The shape is fetched from the server
 * by ID and drawn on the map, while background services do the tracking and report back by
 * broadcast. A run saved in local storage is resumed at once instead of waiting for the start
 * button. runStatus, the static curPoint and the running totals are shared by the UI code and the
 * broadcast receiver, and UI changes go through numbered messages to handleUIMessage. The server
 * reply must arrive before resumeOrWaitForStart can run, and the receiver object must exist before
 * startScreenBroadcastReceiver registers it.
 */
package com.lanbevex.android.activity.map;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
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
import android.view.ViewGroup;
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
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.common.RunningInfo;
import com.lanbevex.android.dialog.AlertContext;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.sensor.StepSensorBase;
import com.lanbevex.android.service.PartnerService;
import com.lanbevex.android.service.PlayingMusicServices;
import com.lanbevex.android.service.RunnerPlaygroundService;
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
import com.lanbevex.android.views.CustomPlaygroundMoveView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Run screen for a user-drawn playground trace. The trace is fetched by ID, drawn in red, and the
 * run itself is tracked by RunnerPlaygroundService. The activity sends commands on action
 * "runner_playground_service_action" with a "method" extra, and the service answers on action
 * "com.lanbevex.android.activity.map.PlaygroundRunActivity", which Receiver handles. Overlay layers
 * run mask 99, planned trace 100, user trace 101, start marker -1, so the user's line always sits
 * on top of the planned one.
 */
public class CustomPlaygroundActivity extends BaseRunnerActivity implements SpeechSynthesizerListener , ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "ChuangYiPaoBu-" + CustomPlaygroundActivity.class.getSimpleName();

    private LinearLayout ll_custom_playground_mapview,linear_custem_playground_status, linear_run_playground_pause,linear_custom_playground_author;
    private TextView tv_run_playground_distance, tv_run_playground_timer,tv_run_playground_gps
            ,txt_author_name,txt_publish_time,tv_top_right_move;
    private ImageView iv_upload_run_playground_pic, imgV_playground_run_logo,btn_top_right_share;
    private Button top_txt_right_btn_playground;
    private Button btn_run_playground_start, btn_run_playground_pause;
    private ImageButton imgB_playground_cur_location,imgB_playground_jing,imgB_playground_trace_revert;
    private MapView mapView;
    private AMap aMap;
    //定义蓝色小圆点的画笔样式
    private MyLocationStyle locationStyle;
    /**
     * When true, the next my-location callback with a nonzero latitude moves the camera there and
     * clears the flag. Start, resume, recovery and permission grants for request codes 5 and 6 set
     * it.
     */
    private boolean needLocationCenter = false;
    /**
     * Elapsed run seconds: restored from res[0] on resume, then replaced by each timer broadcast
     * from the service. The timer text, the poor-GPS warning and locationHandler all read it.
     */
    private int totalTimeSecond = 0;

    /**
     * Comes from the intent extra customTraceID, or from res[4] of a saved run when that extra is
     * absent. It is sent to the server, to both run services and, on completion, to the
     * application as collectionID.
     */
    private String custom_trace_id;
    private String trace_name ="";
    private String countyCode;
    /**
     * Latest GPS quality label from the service, for example "无" or one containing "差", which the
     * receiver tests to decide whether a fix may extend the line.
     */
    private String gps;
    /**
     * Equal to the user's own ID means the shape is fetched with request 10030. Any other value,
     * empty included, uses request 10177 and sends authorID with it. The share button shows when
     * this is empty or the user's own ID.
     */
    private String authorID ="";
    /**
     * Set once the shape has been turned into a movable overlay; btnStartOnClick then converts the
     * overlay's screen points back to map coordinates before the run begins.
     */
    private boolean isMoveTraceClicked = false;


    private float mAngle = 0;

    /**
     * Limits the "cannot record" warning to one per bad-signal stretch; the next good fix clears
     * it.
     */
    private boolean locationFailed = false;
    /**
     * Metres. It first holds the shape's length from the server, then res[1] on resume, then the
     * service's figure during a run, and completeRun sets it back to zero. onBackPressed compares
     * it with 50.
     */
    private double overallLength = 0.0;
    /**
     * Last GPS label shown, so the label text is rewritten only when the service reports a
     * different one.
     */
    private String locationAccuracyName = "无";
    //记录本次状态   1未开始  3跑步中  4暂停  5完成
    private int runStatus = 1;

    /**
     * Read from the user's settings and scaled to the screen in onCreate, for example a setting of
     * 10 on a 1080-pixel-wide screen gives 10 * 1080 / 800 = 13.5, truncated to 13. The planned
     * shape is drawn one pixel wider than this.
     */
    private float traceLineWidth =10f ;
    private int traceColor =  Color.BLUE;
    /**
     * Saved run read from local storage. Only an array of exactly five entries counts as a run to
     * resume: index 0 is seconds, 1 is metres, 2 is the step count and 4 is the shape ID.
     */
    protected String[] res= null;
    /**
     * Starts the one-minute window that showLocationFailedMsg uses to space out location warnings.
     */
    private Date enterInTime = null;

    /**
     * Smallest move in metres that locationHandler draws as a new segment; setJingValue switches
     * it between 3 and 1.
     */
    private int jingValue = 3;// 靖值
    /**
     * Collects every point of the planned shape so the camera can be fitted around it.
     */
    private LatLngBounds.Builder builder;

    /**
     * Set when the service reports an automatic restart after a pause. locationHandler consumes it
     * once, dropping curPoint so that no segment is drawn across the gap.
     */
    boolean autoRestartPending = false;//自动暂停后重新开始
    private SpeechSynthesizer mSpeechSynthesizer; /** 语音合成控制类对象 */

    /**
     * The planned shape as raw segment strings of "lng,lat" pairs joined by "|". showMoveTrace
     * sets it to null after turning it into pixels, so a second tap on move does nothing.
     */
    private ArrayList<String> customTraces;
    /**
     * Every segment of the user's own line, kept so that a revert can remove them all before
     * redrawing from the saved file.
     */
    private ArrayList<Polyline> userPolylies;
    /**
     * Null until a start point is known. addMarker fills it, and startRun and drawTraceLine add a
     * marker only while it is still null.
     */
    private Marker startMarker;
    /**
     * Shade over the whole world shown before a run starts; null whenever it is not on the map.
     */
    private Polygon maskPolygon;
    /**
     * Created once and reused; each playingMusic call only replaces its "type" extra.
     */
    private Intent intent_music;
    /**
     * Created only when a run starts or a saved run is found, and registered right after.
     * onDestroy unregisters it.
     */
    protected Receiver receiver;

    /**
     * Values sent to PlayingMusicServices in the "type" extra; playingMusic decides whether to
     * send them at all.
     */
    public static final int PLAT_MUSIC = 1;
    public static final int PAUSE_MUSIC = 2;
    public static final int STOP_MUSIC = 3;

    private CustomPlaygroundMoveView moveView;
    /**
     * The shape in screen pixels, one list per segment, shared with the move view and read back by
     * pointToGpsTrace.
     */
    private ArrayList<ArrayList<Point>> pointArr;

    public CustomPlaygroundActivity() {
        // The base class inflates this layout, so it must be set before onCreate runs.
        layoutId = R.layout.activity_custom_playground_run;
    }



    /**
     * Shows at most one warning a minute. More than 60 seconds must have passed since enterInTime,
     * which then restarts the window. For example, warnings at 30 s and 70 s after entry give one
     * toast, at 70 s, and the next can come after 130 s. Nothing is shown while enterInTime is
     * null.
     */
    private void showLocationFailedMsg(String msg) {
        if (enterInTime == null)
            return;
        long seconds = DateUtils.getDiffSeconds(enterInTime, new Date());
        if (seconds > 60) {
            enterInTime = new Date();
            ToastyUtils.toastWarnTop(msg);
        }
    }

    /**
     * 定位失败，提示用户
     */
    private void updateLocationFailureStatus() {
        // Reached through UI message 6106 when locationHandler sees location error code 13.
        ToastyUtils.toastWarnTop("定位失败，请检查网络状态");
    }


    /**
     * Chooses what a granted storage permission (request 7 or 8) does: "takePhoto" opens the
     * camera, "share" posts message 6003 and "tts" installs the voice files.
     */
    private String externalStorageType = "";
    /**
     * Folder for captured photos, set by the upload-picture button before any permission request.
     */
    private String lanbeVexPath = "";
    /**
     * Called by PermissionUtils only when a permission is granted, keyed by request code. Code 4
     * chains into code 8 with "takePhoto", so the camera opens only after the second grant.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            Intent intent = new Intent();
            switch (requestCode) {
                case 5:
                case 6:
                    needLocationCenter = true;
                    break;
                case 7:
                case 8:
                    if (externalStorageType.equals("takePhoto")) {
                        File path = new File(lanbeVexPath);
                        // The photo folder is created on first use, and the camera is not opened
                        // when it cannot be created.
                        if (!path.exists()) {
                            if (!path.mkdirs()) {
                                showAlert("创建跑地图相册目录失败！");
                                return;
                            }
                        }
                        // A millisecond timestamp names each photo, so each capture gets a new
                        // file; onActivityResult reads this path back.
                        photoPath = lanbeVexPath + System.currentTimeMillis() + ".jpg";
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri = StorageManager.fromFile(getParentContext(), photoPath);
                        // With no URI for the file the camera is not launched, since it would have
                        // no place to write.
                        if (uri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, PHOTOHRAPH);
                        }
                    } else if (externalStorageType.equals("share")) {
                        // Message 6003 is not handled in this class's switch, so it reaches the
                        // base handler.
                        sendUIMessage(6003);
                    } else if (externalStorageType.equals("tts")) {
                        saveTTSFiles();
                    }
                    break;
                case 4:
                    externalStorageType="takePhoto";
                    PermissionUtils.requestPermission(CustomPlaygroundActivity.this, 8, mPermissionGrant);
                    break;
            }
        }
    };

    /**
     * Last accepted point of the user's line. It is static, so it outlives this screen, and every
     * start, resume, pause exit, completion and destroy sets it to null. A null value makes the
     * next good fix seed a new point instead of drawing a segment.
     */
    private static MapTraceCustomBean.Point curPoint;

    /**
     * 拍照的照片路径
     */
    private static String photoPath = "";
    public static final int PHOTOHRAPH = 111;
    public static final int PHOTOZOOM = 211;

    /**
     * Cycles 0 (normal map), 1 (satellite), 2 (satellite under a white mask), then back to 0.
     */
    private int mapAndMaskBGType = 0;

    /**
     * Only the start marker (startOrEnd 0) is used here: it gets the start icon, is anchored at
     * its centre, stored in startMarker and placed at z-index -1 so every line covers it.
     */
    private Marker addMarker(int startOrEnd, LatLng latLng) {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(startOrEnd == 0 ? R.drawable.start_point : 0));
        options.position(latLng);
        options.anchor(0.5f, 0.5f);
        Marker marker = aMap.addMarker(options);
        marker.setZIndex(-1);
        if (startOrEnd == 0)
            startMarker = marker;
        return marker;
    }

    /**
     * Order matters: the moved shape is turned back into map lines first, voice set-up goes to a
     * worker thread, the receiver is created before it is registered, the mask is removed, and the
     * service is started only after the UI reflects the running state.
     */
    private void btnStartOnClick(){
        LogUtils.LogD(TAG, "btnStartOnClick: start run");
        if (isMoveTraceClicked) {
            this.pointToGpsTrace();
        }
        // A setting of "1" keeps the screen on for the run.
        if (userBean.getScreenBright().equals("1"))
            contentLayout.setKeepScreenOn(true);
        // initTTS copies asset files and calls the authorisation step, so it runs off the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initTTS();
            }
        }).start();
        receiver = new CustomPlaygroundActivity.Receiver();
        this.startScreenBroadcastReceiver();

        showMaskToMap(false);

        runStatus = 3;
        // Dropping the last point keeps the first fix of this run from joining a point left from
        // earlier.
        curPoint = null;
        btn_run_playground_pause.setVisibility(View.VISIBLE);
        linear_custem_playground_status.setVisibility(View.VISIBLE);
        btn_run_playground_start.setVisibility(View.INVISIBLE);
        findViewById(R.id.top_lay).setVisibility(View.GONE);
        linear_custom_playground_author.setVisibility(View.INVISIBLE);
        // The map is placed below the status bar that becomes visible when running.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_custom_playground_mapview.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, R.id.linear_custem_playground_status);
        needLocationCenter = true;
        startPlaygroundService();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        super.initView();
        LogUtils.LogD(TAG, "initView");

        // Reads the author the same way as initTraceData, and here decides whether the share
        // button shows.
        if (getIntent().hasExtra("authorID")) {
            authorID = getIntent().getStringExtra("authorID");
        } else {
            authorID = userBean.getUserID();
        }

        btn_top_right_share = (ImageView) findViewById(R.id.btn_top_right_share);
        tv_top_right_move = (TextView)findViewById(R.id.tv_top_right_move);
        // The share button shows only when the shape has no author or belongs to the current user.
        if (StringUtils.isEmpty(authorID) || authorID.equals(userBean.getUserID()) )
            btn_top_right_share.setVisibility(View.VISIBLE);
        ll_custom_playground_mapview = (LinearLayout) findViewById(R.id.ll_custom_playground_mapview);
        top_txt_right_btn_playground = (Button) findViewById(R.id.top_txt_right_btn_playground);
        btn_run_playground_start = (Button) findViewById(R.id.btn_run_playground_start);
        btn_run_playground_pause = (Button) findViewById(R.id.btn_run_playground_pause);
        linear_run_playground_pause = (LinearLayout) findViewById(R.id.linear_run_playground_pause);
        linear_custem_playground_status = (LinearLayout) findViewById(R.id.linear_custem_playground_status);
        tv_run_playground_distance = (TextView) findViewById(R.id.tv_run_playground_distance);
        tv_run_playground_timer = (TextView) findViewById(R.id.tv_run_playground_timer);
        iv_upload_run_playground_pic = (ImageView) findViewById(R.id.iv_upload_run_playground_pic);
        imgV_playground_run_logo = (ImageView) findViewById(R.id.imgV_playground_run_logo);
        tv_run_playground_gps = (TextView) findViewById(R.id.tv_run_playground_gps);
        imgB_playground_cur_location = (ImageButton) findViewById(R.id.imgB_playground_cur_location);
        imgB_playground_jing= (ImageButton) findViewById(R.id.imgB_playground_jing);
        imgB_playground_trace_revert= (ImageButton) findViewById(R.id.imgB_playground_trace_revert);

        linear_custom_playground_author = (LinearLayout)findViewById(R.id.linear_custom_playground_author);
        txt_author_name = (TextView)findViewById(R.id.txt_author_name);
        txt_publish_time = (TextView)findViewById(R.id.txt_publish_time);

        btn_run_playground_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LogD(TAG, "btn_run_playground_start Clicked");
                // Taps count only before the run starts. On a first install the auto-start
                // settings screen opens instead, and the run begins when it returns result code
                // 10149. Otherwise request 5 is made and the run starts without waiting for the
                // answer.
                if (runStatus == 1) {
                    if (RunnerApplication.getIsFirstInstalled()) {
                        RunnerApplication.setIsFirstInstalled(false);
                        Intent intent = new Intent(CustomPlaygroundActivity.this, AutoStartSettingsActivity.class);
                        startActivityForResult(intent, 10149);
                    } else {
                        PermissionUtils.requestPermission(CustomPlaygroundActivity.this, 5, mPermissionGrant);
                        btnStartOnClick();
                    }
                }
            }
        });

        // 下拉暂停按钮超过80像素即暂停
        btn_run_playground_pause.setOnTouchListener(new View.OnTouchListener() {
            float currentRawY;
            float touchStartY;
            float buttonStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonStartY = btn_run_playground_pause.getY();
                        touchStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        currentRawY = event.getRawY();
                        btn_run_playground_pause.setY(buttonStartY);
                        if (currentRawY > touchStartY + 80) {
                            LogUtils.LogD(TAG, "btn_run_playground_pause success");
                            runStatus = 4;
                            pauseRun();
                            btn_run_playground_pause.setVisibility(View.GONE);
                            imgB_playground_trace_revert.setImageResource(R.drawable.trace_revert2);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentRawY = event.getRawY();
                        // Upward drags leave the button where it is.
                        if (currentRawY > touchStartY) {
                            btn_run_playground_pause.setY(buttonStartY + currentRawY - touchStartY);
                        }
                        break;
                    // A cancelled gesture is treated like a release, so a long enough drag still
                    // pauses.
                    case MotionEvent.ACTION_CANCEL:
                        LogUtils.LogD(TAG, "btn_run_playground_pause cancel");
                        currentRawY = event.getRawY();
                        btn_run_playground_pause.setY(buttonStartY);
                        if (currentRawY > touchStartY + 80) {
                            runStatus = 4;
                            pauseRun();
                            btn_run_playground_pause.setVisibility(View.GONE);
                            imgB_playground_trace_revert.setImageResource(R.drawable.trace_revert2);
                        }
                        break;
                }
                // Every event is consumed, so the button never sees a plain click.
                return true;
            }
        });

        findViewById(R.id.tv_run_playground_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LogD(TAG, "tv_run_playground_continue clicked");
                // The state becomes running before the restart broadcast. curPoint is cleared so
                // the first fix after the pause does not draw a line across the gap.
                runStatus = 3;
                restartRun();
                curPoint = null;
                speak("欢迎回来");
                btn_run_playground_pause.setVisibility(View.VISIBLE);
                linear_run_playground_pause.setVisibility(View.GONE);
                imgB_playground_trace_revert.setImageResource(R.drawable.trace_revert);
            }
        });
        findViewById(R.id.tv_run_playground_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing needs the network; without it nothing changes and the run stays
                // paused.
                if (!RunnerApplication.isNetworkAvailable(CustomPlaygroundActivity.this)) {
                    ToastyUtils.toastWarnTop("没有网络");
                    return;
                }
                showConfirmWithButtons("确定完成吗？", new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        LogUtils.LogD(TAG, "tv_run_playground_complete sure");
                        showBlankProgress();
                        runStatus = 5;
                        speak("跑步结束");
                        // stopRun waits 1500 ms after the spoken prompt is queued. The service
                        // answers with complete_run or complete_run_no_record, which the receiver
                        // passes to completeRun.
                        new Handler().postDelayed(new Runnable() {
                            @Override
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
        iv_upload_run_playground_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the root path check passes, a folder grant is requested first (10063). Its
                // result posts 5061, which requests permission 4, which chains to 8, which opens
                // the camera. Otherwise the chain starts at permission 4 directly.
                lanbeVexPath = StorageManager.getExternalStorageDirectory(getParentContext(), "lanbevex");
                String path = StorageManager.getExternalStorageDirectory(getParentContext(), null);
                if (DocumentsUtils.checkWritableRootPath(CustomPlaygroundActivity.this, path))
                    showOpenDocumentTree(10063, lanbeVexPath);
                else
                    PermissionUtils.requestPermission(CustomPlaygroundActivity.this, 4, mPermissionGrant);
            }
        });
        imgB_playground_cur_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.requestPermission(CustomPlaygroundActivity.this, 5, mPermissionGrant);
            }
        });
        imgB_playground_jing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setJingValue();
            }
        });
        // The revert and share buttons use CustomClickListener, and their onFastClick bodies are
        // empty, so only onSingleClick taps act.
        imgB_playground_trace_revert.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick() {
                setTraceRevert();
            }
        });
        imgV_playground_run_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMapType();
            }
        });
        btn_top_right_share.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick() {
                showShareTraceDialog();
            }
        });
        tv_top_right_move.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick() {
                showMoveTrace();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The map view must get onCreate before getMap is used, so it comes first.
        super.onCreate(savedInstanceState);
        LogUtils.LogD(TAG, "onCreate");
        // The user settings are read right below, so they are loaded here when the base class has
        // not already done so.
        if (userBean == null)
        userBean = RunnerApplication.getUserBean();
        this.setTitleText("场地跑");
        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.map_custom_run_playground);
        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        setupMap();
        // Created before initTraceData, whose server reply may draw saved segments into it.
        userPolylies = new ArrayList<>();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The settings value is a string, so a value that is not a number makes parseFloat throw.
        traceLineWidth =Float.parseFloat(userBean.getTraceLineWidth())  ;
        traceLineWidth = (int) (traceLineWidth * dm.widthPixels / 800.0);
        enterInTime = new Date();
        // Runs last because it may finish the screen or start the network request whose reply
        // draws everything.
        initTraceData();
    }

    /** The saved run, the shape's ID and the shape (PlaygroundRunActivity: a system trace's). */
    protected void initTraceData() {
        // 恢复上次未结束的跑步
        res = LocalRunningFile.getRunDataInfo(this.getApplicationContext());
        // A saved run gets voice and the receiver set up at once, so service broadcasts reach it
        // while the shape is still loading.
        if ((res != null) && (res.length == 5)) {
            if (userBean.getScreenBright().equals("1"))
            contentLayout.setKeepScreenOn(true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    initTTS();
                }
            }).start();

            this.receiver = new CustomPlaygroundActivity.Receiver();
            this.startScreenBroadcastReceiver();
        }

        // An ID in the intent wins over the one saved with an unfinished run.
        if (this.getIntent().hasExtra("customTraceID")) {
            custom_trace_id = this.getIntent().getStringExtra("customTraceID");
        } else {
            if ((res != null) && (res.length == 5))
                custom_trace_id = res[4];
        }

        if (this.getIntent().hasExtra("authorID")) {
            authorID = this.getIntent().getStringExtra("authorID");
        } else {
            authorID = userBean.getUserID();
        }

        if (this.getIntent().hasExtra("trace_name")) {
            trace_name = this.getIntent().getStringExtra("trace_name");
        }

        // Without an ID no request is made and the screen closes.
        if (StringUtils.isEmpty(custom_trace_id)) {
            ToastyUtils.toastErrorTop("没有找到自定义场地跑ID");
            finishActivity();
            return;
        }
        // The answer arrives in notifyDataChanged (10030 or 10177) or in handleErrorMessage.
        this.sendCustomDrawTraceLine(custom_trace_id);
    }

    @Override
    public void notifyDataChanged(int webMethodType, JSONObject data) {
        // Dispatches replies by request code: 10018 speaks the server's text, 10030 and 10177 draw
        // the shape, and 10059 confirms a share. The base class sees every reply afterwards.
        JSONObject result = data.optJSONObject("result");
        switch (webMethodType) {
            case 10018:
                String content = result.optString("data");
                this.speak(content);
                break;
            case 10030:
                parseCustomTraceContent(result.optJSONObject("data"));
                break;
            case 10177:
                JSONObject jsoData = result.optJSONObject("data");
                // A shared shape with Status 0 is not drawn, and no start button appears.
                if (jsoData.optInt("Status") == 0)
                    ToastyUtils.toastError("原创者已取消分享");
                else
                    parseCustomTraceContent(jsoData);
                break;
            case 10059:
                ToastyUtils.toastSuccessTop("轨迹分享成功");
                break;
        }
        super.notifyDataChanged(webMethodType, data);
    }

    /**
     * Drawing comes first: it sets overallLength to the shape's length, which a resumed run then
     * overwrites with res[1].
     */
    protected void parseCustomTraceContent(JSONObject jsoData) {
        drawCustomPlaygroundTraceLine(jsoData);
        resumeOrWaitForStart(jsoData);
    }

    /** jsoData may be null only when there is a saved run to resume. */
    protected void resumeOrWaitForStart(JSONObject jsoData) {
        // Resuming: seconds from res[0], metres from res[1] and the step counter from res[2] are
        // restored, the saved line is redrawn, and message 8005 switches the UI to running.
        if (res != null && res.length == 5) {
            totalTimeSecond = Integer.parseInt(res[0]);
            overallLength = Double.parseDouble(res[1]);
            updateOverallLengthEvent();
            updateTimerEvent();
            StepSensorBase.CURRENT_SETP = Integer.parseInt(res[2]);
            drawTraceLine();
            this.recoveryToRunEvent();
        } else {
            // With no saved run the start button appears and the label shows the shape's length,
            // for example OverallLength 2350 gives "里程: 2.35 公里", under the shade mask.
            this.showStartButtonEvent();
            updateGPSEvent(String.format("里程: %.2f 公里", jsoData.optDouble("OverallLength") / 1000));
            showMaskToMap(true);
        }
    }

    private void recoveryToRunEvent() {
        // Posted as a message so that the UI change runs in handleUIMessage, whatever thread calls
        // this.
        sendUIMessage(8005);
    }

    private void showStartButtonEvent() {
        sendUIMessage(8006);
    }

    private void updateOverallLengthEvent() {
        sendUIMessage(7001);
    }

    /**
     * 绘制自定义场地跑轨迹(主页面）
     */
    private void drawCustomPlaygroundTraceLine(JSONObject jsoData) {
        if (aMap == null)
            return;
        // A fresh builder each time, so bounds from an earlier shape are not kept.
        builder = new LatLngBounds.Builder();
        // Segments are split on "#", points on "|", and each point is "lng,lat" with longitude
        // first. "120.1,30.2|120.2,30.3" becomes LatLng(30.2, 120.1) then LatLng(30.2 -> 30.3,
        // 120.2).
        String traces = jsoData.optString("Traces");
        String[] arrTrace = traces.split("#");

        if (arrTrace == null || arrTrace.length == 0)
            return;
        this.customTraces = new ArrayList<>(Arrays.asList(arrTrace));
        this.overallLength = jsoData.optDouble("OverallLength");
        // The label shows metres as kilometres to two decimals; 1500 becomes "1.50公里".
        updateGPSEvent(String.format("里程: %.2f公里", overallLength / 1000));
        // Author details go through message 7011, so the text is set in handleUIMessage.
        updateAuthorEvent(jsoData);
        for (String traceLine : this.customTraces) {
            List<LatLng> lstPosition = new ArrayList<>();
            String[] arrPosition = traceLine.split("\\|");
            for (String position : arrPosition) {
                String[] arrLocation = position.split(",");
                LatLng oppo = new LatLng(Double.parseDouble(arrLocation[1]), Double.parseDouble(arrLocation[0]));
                lstPosition.add(oppo);
                builder.include(oppo);
            }
            // Each segment is its own red line, so separate pieces of the shape are not joined.
            aMap.addPolyline(new PolylineOptions().
                    addAll(lstPosition)
                    .width(traceLineWidth + 1)
                    .color(Color.parseColor("#ff0000"))
                    .zIndex(100f));
        }
        LatLngBounds bounds = builder.build();
        // The camera is fitted around the whole shape with 150 pixels of padding, then moved 50
        // pixels vertically.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        aMap.moveCamera(CameraUpdateFactory.scrollBy(0,50));
    }

    /**
     * 请求自定义场地跑轨迹数据
     */
    private void sendCustomDrawTraceLine(String customPlaygroundId) {
        // Without network only a warning is shown; the request is still sent, and its failure goes
        // through handleErrorMessage.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络，不能获取记录");
        }
        RequestParams requestParams = UrlUtils.putSaveParam(null);
        requestParams.put("id", customPlaygroundId);
        // The user's own shape and a shared shape come from different endpoints, and the shared
        // one also needs the author's ID.
        if (authorID.equals(userBean.getUserID()))
            httpClient.postRequest(10030, UrlUtils.formatUrl("user", "getCustomDrawTraceLine"), UrlUtils.encodeRP(requestParams), this);
        else {
            requestParams.put("authorID", authorID);
            httpClient.postRequest(10177, UrlUtils.formatUrl("trace", "getSharedCustomDrawTraceLine"), UrlUtils.encodeRP(requestParams), this);
        }
    }

    private void setupMap() {
        // Used only when onCreate has not already obtained the map.
        if (aMap == null) {
            mapView = (MapView) findViewById(R.id.map_run_playground);
            aMap = mapView.getMap();
        }

        //缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(2);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        // The location icon updates every 3000 ms, and its accuracy circle is fully transparent in
        // both outline and fill.
        if (locationStyle == null) {
            locationStyle = new MyLocationStyle();
            locationStyle.interval(3000);
            locationStyle.myLocationType(5);
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked));
            locationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        }
        aMap.setMyLocationStyle(locationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Recentring happens once per request: the flag is cleared on the first fix with a
                // nonzero latitude, and a zero latitude is treated as no fix.
                if (needLocationCenter) {
                    LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                    if (position.latitude != 0) {
                        needLocationCenter = false;
                        aMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                    }
                }
            }
        });

        MapsInitializer.loadWorldGridMap(true);
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity's own pause work.
        mapView.onPause();
        super.onPause();
        LogUtils.LogD(TAG, "onPause");
        // A screen that finishes (the run ended) starts no music.
        if ((runStatus == 2 || runStatus == 3 || runStatus == 4) && !isFinishing())
            playingMusic(PLAT_MUSIC);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        this.setStatusBarColor2(Color.WHITE);

        LogUtils.LogD(TAG, "进入前台");
        // Back on screen, background music stops and the map recentres on the runner.
        if (runStatus == 2 || runStatus == 3 || runStatus == 4) {
            playingMusic(STOP_MUSIC);
            needLocationCenter = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
        LogUtils.LogD(TAG, "onSaveInstanceState");
    }

    @Override
    public void onBackPressed() {
        LogUtils.LogD(TAG, "onBackPressed");
        // States 1, 5 and 0 leave at once. A running or paused run under 50 m is stopped and
        // abandoned, for example 30 m gives stop and leave. A longer paused run must use the
        // complete button, and a longer running one must be paused first.
        if (runStatus == 1 || runStatus == 5 || runStatus == 0) {
            LogUtils.LogD(TAG, "goBackToCustomTraceList");
            curPoint = null;
            goBackToCustomTraceList();
            return;
        }
        if (overallLength < 50) {
            LogUtils.LogD(TAG, "overallLength < 50");
            stopRun();
            curPoint = null;
            goBackToCustomTraceList();
            return;
        }
        if (runStatus == 4) {
            ToastyUtils.toastWarnTop("请点击完成，以结束本次跑步");
            return;
        }
        ToastyUtils.toastWarnTop("跑步进行中，请下拉暂停按钮");
    }

    private void goBackToCustomTraceList() {
        // The service is told to go back to the gallery before this screen closes.
        Intent intent = new Intent();
        intent.setAction("runner_playground_service_action");
        intent.putExtra("method", "service_method_back_to_gallery");
        this.sendBroadcast(intent);
        finishActivity();
    }

    protected void finishActivity() {
        LogUtils.LogD(TAG, "finishActivity");
        // Any progress dialog is closed before the screen finishes.
        this.cancelProgress();
        this.finish();
    }


    /**
     * 在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
     */
    @Override
    protected void onDestroy() {
        // aMap is cleared first, so the drawing paths that check it for null do nothing after
        // destroy.
        aMap = null;
        mapView.onDestroy();
        // curPoint is static, so it is cleared here or the next screen would start from this run's
        // point.
        curPoint = null;
        if (mSpeechSynthesizer != null) {
            try {
                mSpeechSynthesizer.release();
            } catch (Exception ex) {
            }
        }
        // The receiver exists and is registered only after a start or a found saved run; other
        // cases throw, and the throw is ignored.
        try {
            unregisterReceiver(receiver);
        } catch (Exception exp) {
        }
        super.onDestroy();
        LogUtils.LogD(TAG, "onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.LogD(TAG, "onLowMemory");
        // Glide's memory cache is emptied when the system is low on memory.
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, such as the needRestartService check, then read the newest
        // intent.
        setIntent(intent);
        LogUtils.LogD(TAG, "onNewIntent");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.LogD(TAG, "onStop");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.LogD(TAG, "onTrimMemory");
        // When the UI is hidden the whole image cache is dropped; every level also gets Glide's
        // own trimming.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }

    @Override
    public int handleErrorMessage(int webMethodType, Object errMessage) {
        // A failed share (10059) shows a toast. 10108 returns 1 without reaching the base handler.
        // A failed shape fetch still lets a saved run resume, with no shape drawn.
        cancelProgress();
        if (webMethodType == 10059)
            ToastyUtils.toastErrorTop("分享失败");
        else if (webMethodType == 10108) {
            return 1;
        }
        // Without the shape only a run in progress can go on.
        if ((webMethodType == 10030 || webMethodType == 10177) && res != null && res.length == 5)
            resumeOrWaitForStart(null);
        return super.handleErrorMessage(webMethodType, errMessage);
    }

    @Override
    public void sendMessage(int msgType) {
        this.sendUIMessage(msgType);
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // Every code runs on the UI handler, and the base class also receives every message after
        // this switch.
        switch (msg.what) {
            case 7005:
                String gpsName = (String) msg.obj;
                if (gpsName != null) {
                    // The GPS label starts hidden and appears with its first text.
                    if (tv_run_playground_gps.getVisibility() == View.INVISIBLE)
                        tv_run_playground_gps.setVisibility(View.VISIBLE);
                    tv_run_playground_gps.setText(gpsName);
                }
                break;
            case 7001:
                // The distance shows only while running; 1234.5 m displays as "1.23".
                if (runStatus == 2 || runStatus == 3) {
                    String o_length = String.format("%.2f", overallLength / 1000);
                    tv_run_playground_distance.setText(o_length);
                }
                break;
            case 5006:
                updateTimerTextView();
                break;
            case 8004:
                showContinueComplete();
                break;
            case 8005:
                recoveryToRun();
                break;
            case 8006:
                btn_run_playground_start.setVisibility(View.VISIBLE);
                break;
            case 6001:
                ToastyUtils.toastWarnTop(msg.obj.toString());
                break;
            case 9002:
                cancelProgress();
                break;
            case 7011:
                // Author details appear only for someone else's shape. A blank name is replaced by
                // a fixed label, and the creation time shows only its first ten characters.
                JSONObject jsoData = (JSONObject) msg.obj;
                String author = jsoData.optString("UserName");
                String publishTime = jsoData.optString("CreateTime");
                if (userBean == null)
                    userBean = RunnerApplication.getUserBean();
                if (!StringUtils.isEmpty(authorID) && !userBean.getUserID().equals(authorID)) {
                    if (StringUtils.isEmpty(author))
                        author = "来自火星的人";
                    txt_author_name.setText("原创者 @" + author);
                    if (!StringUtils.isEmpty(publishTime))
                        txt_publish_time.setText("发布日期 " + publishTime.substring(0, 10));
                }
                break;
            case 6106:
                updateLocationFailureStatus();
                break;
            case 5061:
                // Posted after the photo folder grant (10063) and restarts the permission chain at
                // 4.
                PermissionUtils.requestPermission(this, 4, mPermissionGrant);
                break;
            case 5062:
                // Posted after the voice folder grant (10064); permission 8 with "tts" then
                // installs the voice files.
                externalStorageType = "tts";
                PermissionUtils.requestPermission(this, 8, mPermissionGrant);
                break;
            case 7003:
                if (aMap != null)
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16.5f));
                break;
            default:
                break;
        }
        super.handleUIMessage(msg);
    }

    /**
     * 开始跑步
     */
    protected void startRun() {
        // Called when the service broadcasts start_run. A start marker is added from the current
        // location only if none exists, since a resumed run may already have one from
        // drawTraceLine.
        speak("开始跑步了");
        runStatus = 3;
        curPoint = null;
        linear_custem_playground_status.setVisibility(View.VISIBLE);
        if (this.startMarker == null && RunningInfo.aMapLocation != null) {
            this.startMarker = addMarker(0, new LatLng(RunningInfo.aMapLocation.getLatitude(), RunningInfo.aMapLocation.getLongitude()));
        }
    }

    /**
     * 场地跑进入暂停状态
     */
    private void pauseRun() {
        LogUtils.LogD(TAG, "pauseRun");
        // The progress dialog stays until the service replies with pause_run_no_record, which
        // leads to showContinueComplete.
        this.showProgress("正在处理…");
        Intent intent = new Intent();
        intent.setAction("runner_playground_service_action");
        intent.putExtra("method", "service_method_count_timer_pause");
        super.sendBroadcast(intent);
    }

    private void restartRun() {
        // The service resumes its timer; the UI state was changed by the caller before this.
        Intent intent = new Intent();
        intent.setAction("runner_playground_service_action");
        intent.putExtra("method", "service_method_count_timer_restart");
        super.sendBroadcast(intent);
    }

    private void stopRun() {
        // The service replies with one of the complete-run methods, which the receiver handles.
        Intent intent = new Intent();
        intent.setAction("runner_playground_service_action");
        intent.putExtra("method", "service_method_count_timer_stop");
        this.sendBroadcast(intent);
    }

    /*
循环定位数据变化，进行相应操作
 */
    private void locationHandler() {
        // Runs on each good-signal location broadcast. Error code 13 shows a failure, and fixes
        // with accuracy over 40 m are ignored.
        if (RunningInfo.aMapLocation == null)
            return;
        if (RunningInfo.aMapLocation.getErrorCode() == 13) {
            this.updateLocationFailureStatusEvent();
            return;
        }
        if (RunningInfo.aMapLocation.getAccuracy() > 40)
            return;
        double latitude = RunningInfo.aMapLocation.getLatitude();
        double longitude = RunningInfo.aMapLocation.getLongitude();
        // The first usable fix only seeds curPoint. When a saved-run array was read, only fixes
        // from the "gps" provider may seed it.
        if (curPoint == null) {
            if (res != null && !"gps".equals(RunningInfo.aMapLocation.getProvider()))
                return;
            curPoint = new MapTraceCustomBean().new Point();
            curPoint.setLng(longitude);
            curPoint.setLat(latitude);
            return;
        }
        // 没有开始跑步，不执行以下功能
        float distance = RunnerUtils.calculateLineDistance(curPoint.getLng(), curPoint.getLat(), longitude, latitude);
        // Before a run or while paused, fixes are ignored and curPoint is not moved.
        if (runStatus != 3) {
            return;
        }
        // Moves shorter than jingValue are dropped as jitter. With 3, a 2.5 m move is ignored and
        // curPoint stays put, so small moves are measured from the same point until one reaches 3
        // m.
        if (distance < this.jingValue) {
            return;
        }
        LatLng oldLocation = new LatLng(curPoint.getLat(), curPoint.getLng());
        LatLng currentLocation = new LatLng(latitude, longitude);
        // Moves under 30 m draw a user-coloured segment and advance curPoint; for example a 12 m
        // step is drawn. A 45 m jump draws nothing and leaves curPoint where it was.
        if (distance < 30) {
            PolylineOptions polylineOption = new PolylineOptions();
            polylineOption.add(oldLocation, currentLocation)
                    .width(traceLineWidth)
                    .color(traceColor)
                    .zIndex(101f);
            Polyline polyline = aMap.addPolyline(polylineOption);
            userPolylies.add(polyline);
            curPoint.setLng(longitude);
            curPoint.setLat(latitude);
            return;
        }
        // A large jump after an automatic restart drops curPoint, so the next fix starts a fresh
        // line.
        if (totalTimeSecond - curPoint.getCurTime() >= 4) {
            if (autoRestartPending) {
                autoRestartPending = false;
                curPoint = null;
                return;
            }
        }

    }

    private void setJingValue() {
        Intent intent = new Intent();
        intent.setAction("runner_playground_service_action");
        // Switching to 1 m sends "service_method_jing", and switching back to 3 m sends
        // "service_method_jing1", so the service uses the same threshold as locationHandler.
        if (jingValue == 3) {
            jingValue = 1;
            imgB_playground_jing.setImageResource(R.drawable.jing1);
            intent.putExtra("method", "service_method_jing");
        } else {
            jingValue = 3;
            imgB_playground_jing.setImageResource(R.drawable.jing);
            intent.putExtra("method", "service_method_jing1");
        }
        super.sendBroadcast(intent);
    }

    private void setTraceRevert() {
        // Reverting works only while paused; before a run or while running it just explains why.
        // After completion nothing happens.
        switch (this.runStatus) {
            case 1:
                showAlert("未开始跑步，不能撤销");
                return;
            case 2:
            case 3:
                showAlert("暂停后才可以执行撤销操作");
                return;
            case 4:
                // The stored points are rolled back in the file first. When there is nothing left
                // to revert, the icon goes back to the inactive image.
                if (!LocalRunningFile.revertCurTracePoints(this.getApplicationContext())) {
                    showAlert("没有轨迹记录，不能撤销");
                    imgB_playground_trace_revert.setImageResource(R.drawable.trace_revert);
                    return;
                }
                // Every user segment is removed and the line is redrawn from the reverted file, so
                // the map matches storage.
                for (Polyline polyline : userPolylies) {
                    polyline.remove();
                }
                userPolylies.clear();
                drawTraceLine();
                break;
        }
    }

    private void setMapType() {
        // Each tap moves one step: normal to satellite, satellite to a white mask, then back to
        // normal with the grey shade.
        if (mapAndMaskBGType == 0) {
            mapAndMaskBGType = 1;
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        } else if (mapAndMaskBGType == 1) {
            mapAndMaskBGType = 2;
            setMaskBGWhite();
        } else if (mapAndMaskBGType == 2) {
            mapAndMaskBGType = 0;
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            recoverMaskBG();
        }
    }

    private void setMaskBGWhite() {
        if (maskPolygon == null)
            showMaskToMap(true);
        // An opaque white mask hides the base map, so only the lines above it show.
        maskPolygon.setFillColor(Color.parseColor("#ffffffff"));
    }

    private void recoverMaskBG() {
        if (maskPolygon == null)
            showMaskToMap(true);
        // Translucent black, alpha 0x3C out of 255.
        maskPolygon.setFillColor(Color.argb(0x3C, 0x00, 0x00, 0x00));
    }

    /**
     * Handles screen events and the run service's replies, keyed by the "method" extra.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {//开屏
                    LogUtils.LogD(TAG, "开屏");
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    LogUtils.LogD(TAG, "解锁屏幕");
                    // Unlocking stops background music, and locking starts it, but only during a
                    // run or pause.
                    if (runStatus == 2 || runStatus == 3 || runStatus == 4)
                        playingMusic(STOP_MUSIC);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    LogUtils.LogD(TAG, "锁屏");
                    if (runStatus == 2 || runStatus == 3 || runStatus == 4)
                        playingMusic(PLAT_MUSIC);
                } else if ("com.lanbevex.android.activity.map.PlaygroundRunActivity".equals(action)) {
                    String methodName = intent.getStringExtra("method");
                    if (methodName.equals("service_method_count_timer")) {
                        // The service is the clock: each tick replaces the elapsed time and
                        // redraws the timer.
                        totalTimeSecond = intent.getIntExtra("totalTimeSecond", 0);
                        CustomPlaygroundActivity.this.sendMessage(5006);
                    } else if (methodName.equals("service_method_error_location_permission")) {
                        // Each location failure message goes through the one-per-minute limit.
                        CustomPlaygroundActivity.this.showLocationFailedMsg("定位失败，请在手机设置里开启定位");
                    } else if (methodName.equals("service_method_error_location_timeout")) {
                        CustomPlaygroundActivity.this.showLocationFailedMsg("定位失败，获取地图服务超时");
                    } else if (methodName.equals("service_method_error_location_parse_data")) {
                        CustomPlaygroundActivity.this.showLocationFailedMsg("定位失败，解析数据异常");
                    } else if (methodName.equals("service_method_error_location_fly_wifi")) {
                        CustomPlaygroundActivity.this.showLocationFailedMsg("请关闭飞行模式或打开wifi开关");
                    } else if (methodName.equals("service_method_error_location")) {
                        CustomPlaygroundActivity.this.showLocationFailedMsg(intent.getStringExtra("message"));
                    } else if (methodName.equals("service_method_error_report")) {
                        CustomPlaygroundActivity.this.reportError("RunnerCustomService错误" + intent.getStringExtra("message"));
                    } else if (methodName.equals("service_method_update_location")) {
                        gps = intent.getStringExtra("gps");
                        countyCode = intent.getStringExtra("adCode");
                        // The label is rewritten only when the quality changes.
                        if (!locationAccuracyName.equals(gps)) {
                            locationAccuracyName = gps;
                            CustomPlaygroundActivity.this.updateGPSEvent(String.format("GPS信号强度: %s", gps));
                        }
                        // With poor or no signal the fix is not passed to locationHandler. After
                        // 180 seconds of running one warning is shown, for example "差" at 200 s
                        // warns once, and no further warning appears until a good fix resets
                        // locationFailed.
                        if (gps.contains("差") || gps.equals("无")) {
                            if (runStatus != 3)
                                return;
                            if (!locationFailed && totalTimeSecond > 180) {
                                ToastyUtils.toastWarnTop("gps信号" + gps + "，无法记录轨迹");
                                locationFailed = true;
                            }
                        } else {
                            if (runStatus == 3) {
                                // The service's distance is used only while running, with 0 when
                                // the extra is missing; the fix then goes to locationHandler.
                                overallLength = intent.getDoubleExtra("overallLength", 0);
                                CustomPlaygroundActivity.this.updateOverallLengthEvent();
                            }
                            CustomPlaygroundActivity.this.locationHandler();
                            locationFailed = false;
                        }
                    } else if (methodName.equals("service_method_complete_run")) {
                        LogUtils.LogD(TAG, "SERVICE_METHOD_COMPLETE_RUN");
                        completeRun(true);
                    } else if (methodName.equals("service_method_complete_run_no_record")) {
                        completeRun(false);
                    } else if (methodName.equals("service_method_pause_run_no_record")) {
                        LogUtils.LogD(TAG, "SERVICE_METHOD_PAUSE_RUN_NO_RECORD");
                        CustomPlaygroundActivity.this.showContinueCompleteEvent();
                    } else if (methodName.equals("service_method_pause_auto_restart")) {
                        LogUtils.LogD(TAG, "SERVICE_METHOD_PAUSE_Auto_Restart");
                        // locationHandler consumes this flag on the next large jump.
                        autoRestartPending = true;
                    } else if (methodName.equals("service_method_start_run")) {
                        LogUtils.LogD(TAG, "SERVICE_METHOD_START_RUN");
                        startRun();
                    } else if (methodName.equals("service_method_close_run_activity")) {
                        CustomPlaygroundActivity.this.finishActivity();
                    } else if (methodName.equals("service_method_exception_message")) {
                        String message = intent.getStringExtra("message");
                        LogUtils.LogE(TAG, message);
                    }
                }
            } catch (Exception exp) {
                LogUtils.LogE(TAG, exp.getLocalizedMessage());
            }
        }
    }

    private void completeRun(boolean hasTraceRecord) {
        // Both totals are reset before branching, so a later back press sees zero distance.
        curPoint = null;
        overallLength = 0.0;
        // A run too short to keep shows an alert; confirming it deletes every local run file and
        // closes the screen.
        if (!hasTraceRecord) {
            cancelProgress();
            showAlertWithListener("距离太短，不记录轨迹！", new AlertContext.OnAlertClickListener() {
                @Override
                public void onAlertSureClick() {
                    LocalRunningFile.deleteAllFiles(getApplicationContext());
                    finishActivity();
                }
            });
            return;
        }
        // The shape's ID is stored on the application before the record screen is opened with the
        // user's details and the run type.
        RunnerApplication.getContext().collectionID = custom_trace_id;
        Intent intent = new Intent(this, RecordMainActivity.class);
        intent.putExtra("userID", userBean.getUserID());
        intent.putExtra("userName", userBean.getDisplayName());
        intent.putExtra("photoUrl", userBean.getPhotoUrl());
        putRecordExtras(intent);
        startActivity(intent);
    }

    /** What kind of run the record screen gets (PlaygroundRunActivity: a system trace's). */
    protected void putRecordExtras(Intent intent) {
        intent.putExtra("mapStatus", "IsRun");
        intent.putExtra("isCustom", "IsPlayground");
        // The finish time is the moment the record screen is opened.
        intent.putExtra("finishTime", DateUtils.converToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
    }

    private void drawTraceLine() {
        try {
            // Redraws the user's own line from the locally saved trace. With no saved trace a
            // running service is told to stop and the screen finishes.
            MapTraceCustomBean tracePoint = LocalRunningFile.getCurMapTraceCustomBean(this.getApplicationContext());
            if (tracePoint == null) {
                if (RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerPlaygroundService")) {
                    Intent intent = new Intent();
                    intent.setAction("runner_playground_service_action");
                    intent.putExtra("method", "service_method_exception_stop");
                    CustomPlaygroundActivity.this.sendBroadcast(intent);
                }
                finishActivity();
                return;
            }
            // No collections, or a single empty one, means nothing to draw.
            if (tracePoint.getCollections() == null)
                return;
            if (tracePoint.getCollections().size() == 0)
                return;
            if (tracePoint.getCollections().size() == 1) {
                ArrayList<MapTraceCustomBean.Point> list = tracePoint.getCollections().get(0);
                if (list == null)
                    return;
                if (list.size() == 0)
                    return;
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int collectionCount = tracePoint.getCollections().size();
            for (int j = 0; j < collectionCount; j++) {
                List<LatLng> lstPosition = new ArrayList<LatLng>();
                ArrayList<MapTraceCustomBean.Point> list = tracePoint.getCollections().get(j);
                int pointCount = list.size();
                // Collections with fewer than two points are skipped, and each other collection
                // becomes its own line.
                if (pointCount <= 1)
                    continue;
                MapTraceCustomBean.Point point;
                if (pointCount > 1) {
                    for (int i = 0; i < pointCount; i++) {
                        point = list.get(i);
                        if (point == null)
                            continue;
                        LatLng oppo = new LatLng(Double.valueOf(point.getLat()), Double.valueOf(point.getLng()));
                        lstPosition.add(oppo);
                        builder.include(oppo);
                        // The start marker goes on the first point of the first collection, and
                        // only when none is placed yet.
                        if (startMarker == null && j == 0 && i == 0)
                            this.startMarker = addMarker(0, oppo);
                    }
                }
                PolylineOptions polylineOption = new PolylineOptions();
                polylineOption.width(traceLineWidth);
                polylineOption.addAll(lstPosition);
                polylineOption.zIndex(101);
                polylineOption.color(traceColor);
                Polyline polyline = aMap.addPolyline(polylineOption);
                userPolylies.add(polyline);
            }
        } catch (Exception exp) {
            // Any failure while reading or drawing shows its message instead of crashing.
            ToastyUtils.toastErrorTop("drawTraceLine 异常：" + exp.getMessage());
        }
    }

    private void recoveryToRun() {
        // The service is started first. When it is already running, startPlaygroundService only
        // acts on needRestartService. The UI then switches to running as after a start, with the
        // pause panel hidden.
        startPlaygroundService();
        runStatus = 3;
        curPoint = null;
        btn_run_playground_pause.setVisibility(View.VISIBLE);
        linear_custem_playground_status.setVisibility(View.VISIBLE);
        btn_run_playground_start.setVisibility(View.INVISIBLE);
        findViewById(R.id.top_lay).setVisibility(View.GONE);
        linear_run_playground_pause.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_custom_playground_mapview.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, R.id.linear_custem_playground_status);
        showMaskToMap(false);
        needLocationCenter = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The outer switch is on the result code: RESULT_OK handles the camera, 8000 handles the
        // two folder pickers, and 10149 starts the run after the auto-start settings screen.
        switch (resultCode) {
            case RESULT_OK://如果返回码为 RESULT_OK

                if (requestCode == PHOTOHRAPH) {
                    if (!StringUtils.isEmpty(photoPath)) {
                        ToastyUtils.toastSuccessTop("照片已保存在相册里");
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath)));
                    }
                }
                break;
            case 8000:
                // A granted folder is saved for its path, then the matching permission chain
                // continues (5061 for photos, 5062 for voice files).
                if (requestCode == 10063) {
                    if (intent != null) {
                        if (intent.getData() != null) {
                            Uri treeUri = intent.getData();
                            DocumentsUtils.saveTreeUri(this, lanbeVexPath, treeUri);
                            Message msg = Message.obtain();
                            msg.what = 5061;
                            sendUIMessage(msg);
                        }
                    }
                } else if (requestCode == 10064) {
                    if (intent != null) {
                        if (intent.getData() != null) {
                            Uri treeUri = intent.getData();
                            DocumentsUtils.saveTreeUri(this, lanbeVexTTSPath, treeUri);
                            Message msg = Message.obtain();
                            msg.what = 5062;
                            sendUIMessage(msg);
                        }
                    }
                }
                break;
            case 10149:
                btnStartOnClick();
                break;
            default:
                break;
        }
    }

    private void speak(final String text){
        // Prompts are silent when voice navigation is set to "0" or when set-up left no
        // synthesizer.
        if (userBean != null && userBean.getOpenVoiceNavigation().equals("0"))
            return;
        if (mSpeechSynthesizer == null)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Speaking runs on a new thread; a nonzero result reports the code in a toast.
                int result = mSpeechSynthesizer.speak(text);
                if (result != 0)
                    ToastyUtils.toastWarnTop("开始合成器失败 ret：" + result);
            }
        }).start();
    }

    /**
     * 初始化TTS
     */
    protected void initTTS() {
        // 获取语音合成对象实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        // 传入Android Context
        mSpeechSynthesizer.setContext(this);
        // This activity is the listener, and its callbacks are all empty.
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        mSpeechSynthesizer.setApiKey("YOUR_BAIDU_TTS_API_KEY", "YOUR_BAIDU_TTS_SECRET_KEY");
        mSpeechSynthesizer.setAppId("YOUR_BAIDU_TTS_APP_ID");
        //设置加载的资源，这里的路径是固定的
        lanbeVexTTSPath = StorageManager.getExternalFilesDir(this.getParentContext(), "lanbevexTTS");

        // When the root path check passes, the voice folder must be granted first (10064), and
        // files are copied after that grant; otherwise they are copied now.
        if (DocumentsUtils.checkWritableRootPath(this, lanbeVexTTSPath))
            showOpenDocumentTree(10064, lanbeVexTTSPath);
        else {
            saveTTSFiles();
        }
    }

    private String lanbeVexTTSPath = "";

    private void saveTTSFiles() {
        File path = new File(lanbeVexTTSPath);
        // Without a usable folder nothing is installed, and speak stays silent.
        if (!path.exists()) {
            if (!path.mkdirs())
                return;
        }
        // The text model and both voices are copied from the app's assets into the folder.
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_text.dat", lanbeVexTTSPath + File.separator + "bd_etts_text.dat");
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_speech_female.dat", lanbeVexTTSPath + File.separator + "bd_etts_speech_female.dat");
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_speech_male.dat", lanbeVexTTSPath + File.separator + "bd_etts_speech_male.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, lanbeVexTTSPath + File.separator + "bd_etts_text.dat");
        String speechFeMale = "bd_etts_speech_female.dat";
        // A sound setting of "1" picks the male voice file; any other value keeps the female one.
        if (userBean != null && userBean.getSoundVoice().equals("1"))
            speechFeMale = "bd_etts_speech_male.dat";
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, lanbeVexTTSPath + File.separator + speechFeMale);

        // Only a successful authorisation starts the engine; a failure clears the synthesizer so
        // speak does nothing.
        if (mSpeechSynthesizer.auth(TtsMode.MIX).isSuccess()) {
            //初始化
            mSpeechSynthesizer.initTts(TtsMode.MIX);
            setVoiceParams();
        } else {
            // This runs on a background thread or on the UI thread, so the Toast is posted to the
            // UI thread.
            String msg = "语音授权失败";
            if (!RunnerApplication.isNetworkAvailable(this)) {
                msg += "，需要联网！";
            } else {
                msg += "！";
            }
            final String toast = msg;
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(CustomPlaygroundActivity.this, toast, Toast.LENGTH_SHORT).show();
                }
            });
            mSpeechSynthesizer = null;
        }
    }

    private void setVoiceParams() {
        // 设置合成音频的音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        // 设置合成的音频编码格式
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, "1");
        // 设置合成的音频比特率。
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, "4");
        // 设置语言类型
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_LANGUAGE, "ZH");
        // 设置合成策略在线混合模式
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
    }

    /**
     * None of the synthesis or playback callbacks act, including onError, so failures after speak
     * returns are not shown.
     */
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
    public void onSpeechStart(String s) {

    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onSpeechFinish(String s) {

    }

    @Override
    public void onError(String s, SpeechError speechError) {

    }



    private void startPlaygroundService() {
        // When the run service is not running, it and PartnerService are both started with the
        // shape's ID, as foreground services from Android O on.
        if (!RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerPlaygroundService")) {
            Intent runnerIntent = new Intent(this, RunnerPlaygroundService.class);
            Intent intent = new Intent(this, PartnerService.class);
            intent.putExtra("ServiceType", "RunnerPlaygroundService");

            putTraceExtras(runnerIntent);
            putTraceExtras(intent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(runnerIntent);
                startForegroundService(intent);
            } else {
                startService(runnerIntent);
                startService(intent);
            }
        } else {
            // When the run service is already up and the intent asks for a restart, the service is
            // told to close, the extra is removed so this happens once, and the start is retried
            // after 3 s. If the service is still up then, nothing more happens.
            if (this.getIntent().hasExtra("needRestartService")) {
                Intent brodcast = new Intent();
                brodcast.setAction("runner_playground_service_action");
                brodcast.putExtra("method", "broadcast_close_system_service");
                this.sendBroadcast(brodcast);
                this.getIntent().removeExtra("needRestartService");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlaygroundService();
                    }
                }, 3000);
            }
        }
    }


    /** The shape the run services record (PlaygroundRunActivity: a system trace). */
    protected void putTraceExtras(Intent intent) {
        // Both services get the same ID, so they record the same shape.
        intent.putExtra("customTraceID", custom_trace_id);
    }

    protected void startScreenBroadcastReceiver() {
        // Only the service's reply action is registered, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void playingMusic(int type) {
        if (intent_music == null)
            intent_music = new Intent(this, PlayingMusicServices.class);
        intent_music.putExtra("type", type);
        // An intent is sent only to start playback or pause when the service is not running, or to
        // stop it when it is. Playing while it already runs, or stopping when it is not, sends
        // nothing.
        boolean isWork = RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.PlayingMusicServices");
        if (!isWork && type != STOP_MUSIC) {
            startService(intent_music);
        } else if (isWork && type == STOP_MUSIC) {
            startService(intent_music);
        }
    }

    private void showContinueComplete() {
        // Shows continue and complete, and closes the dialog opened by pauseRun.
        linear_run_playground_pause.setVisibility(View.VISIBLE);
        this.cancelProgress();
    }

    private void showContinueCompleteEvent() {
        sendUIMessage(8004);
    }

    private void hideMaskToMap() {
        // Same effect as showMaskToMap(false).
        if (maskPolygon != null) {
            maskPolygon.remove();
            maskPolygon = null;
        }
    }

    private void showMaskToMap(boolean show) {
        // Hiding works even after the map reference is gone; showing needs the map and adds the
        // mask only once.
        if (!show) {
            if (maskPolygon != null) {
                maskPolygon.remove();
                maskPolygon = null;
            }
            return;
        }
        if (aMap == null)
            return;
        if (this.maskPolygon == null) {
            // Corners just inside ±86° latitude and ±180° longitude make one polygon that covers
            // the whole map.
            LatLng p0 = new LatLng(85.999999, -179.999999);//A
            LatLng p1 = new LatLng(85.999999, 179.999999);//B
            LatLng p2 = new LatLng(-85.999999, 179.999999);//C
            LatLng p3 = new LatLng(-85.999999, -179.999999);//D
            maskPolygon = aMap.addPolygon(new PolygonOptions().
                    add(p0, p1, p2, p3)
                    .fillColor(Color.argb(40, 0, 0, 0))
                    .zIndex(99f));
        }
    }

    private void toPrint(String msg) {
        // Shows msg as a toast through UI message 6001.
        sendUIMessage(6001, msg);
    }

    private void updateLocationFailureStatusEvent() {
        sendUIMessage(6106);
    }

    private void updateTimerEvent() {
        sendUIMessage(5006);
    }

    private void updateGPSEvent(String msg) {
        sendUIMessage(7005, msg);
    }

    private void updateAuthorEvent(JSONObject jso) {
        // The JSON goes as the message object, and handleUIMessage reads the author and time from
        // it.
        Message message = Message.obtain();
        message.what = 7011;
        message.obj = jso;
        sendUIMessage(message);
    }

    private void updateTimerTextView() {
        // The timer text changes only while running, so a paused run keeps its last shown time.
        if (runStatus == 2 || runStatus == 3) {
            tv_run_playground_timer.setText(RunnerUtils.formatTime(totalTimeSecond));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils calls mPermissionGrant for each request code that was granted.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * Each shape point becomes a screen pixel under the current camera, and a drag view is laid
     * over the content with those pixels. aMap.clear then removes every overlay, red lines and
     * mask included.
     */
    protected void showMoveTrace() {
        if (this.customTraces == null || this.customTraces.size() == 0)
            return;
        this.isMoveTraceClicked = true;
        tv_top_right_move.setVisibility(View.INVISIBLE);
        this.pointArr = new ArrayList<>();
        for (String traceLine : this.customTraces) {
            String[] arrPosition = traceLine.split("\\|");
            ArrayList<Point> iList = new ArrayList<>();
            for (String position : arrPosition) {
                String[] arrLocation = position.split(",");
                LatLng oppo = new LatLng(Double.parseDouble(arrLocation[1]), Double.parseDouble(arrLocation[0]));
                iList.add(aMap.getProjection().toScreenLocation(oppo));
            }
            pointArr.add(iList);
        }

        this.moveView = new CustomPlaygroundMoveView(this, null, this.pointArr, traceLineWidth
                + 1);
        RelativeLayout lay = (RelativeLayout) findViewById(R.id.lay_content);
        lay.addView(this.moveView);
        // With the raw segments gone, a second tap returns early and cannot add another overlay.
        this.customTraces = null;
        aMap.clear();
    }

    /**
     * The point lists handed to the move view are converted back to map positions under the
     * current camera and drawn as red lines at z-index 100, and then the drag view is removed.
     * Segments with fewer than two points are skipped.
     */
    private void pointToGpsTrace() {
        if (aMap == null)
            return;
        int traceCount = pointArr.size();
        for (int i = 0; i < traceCount; i++) {
            ArrayList<Point> iList = pointArr.get(i);
            int pointCount = iList.size();
            if (pointCount < 2)
                continue;

            List<LatLng> lstPosition = new ArrayList<>();
            for (int j = 0; j < pointCount; j++) {
                Point point = iList.get(j);
                lstPosition.add(aMap.getProjection().fromScreenLocation(point));
            }
            aMap.addPolyline(new PolylineOptions().
                    addAll(lstPosition)
                    .width(traceLineWidth + 1)
                    .color(Color.parseColor("#ff0000"))
                    .zIndex(100f));
        }
        ViewGroup parent = (ViewGroup) this.moveView.getParent();
        parent.removeView(this.moveView);
    }

    protected void showShareTraceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = inflater.inflate(R.layout.dialog_share_custom_trace, null);
        final EditText friendIdEdit = (EditText) view.findViewById(R.id.txt_friend_ID);
        final EditText traceNameEdit = (EditText) view.findViewById(R.id.txt_custom_trace_name);
        traceNameEdit.setText(this.trace_name);
        builder.setView(view)
                .setTitle("分享轨迹给好友")
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null);
        // The positive button's listener is set after show, so a failed check keeps the dialog
        // open.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userBean.getDisplayName();
                String customTraceID = custom_trace_id;
                String friendID = friendIdEdit.getText().toString();
                String traceName = traceNameEdit.getText().toString();
                // Friend ID must be non-empty and numeric, and the name 1 to 15 characters; a
                // 16-character name is rejected.
                if (StringUtils.isEmpty(friendID)) {
                    ToastyUtils.toastErrorTop("好友ID不能为空");
                    return;
                } else if (!StringUtils.isNumeric(friendID)) {
                    ToastyUtils.toastErrorTop("好友ID必须为数字");
                    return;
                } else if (StringUtils.isEmpty(traceName)) {
                    ToastyUtils.toastErrorTop("轨迹名称不能为空");
                    return;
                } else if (traceName.length() > 15) {
                    ToastyUtils.toastErrorTop("轨迹名称最多不超过15个字符");
                    return;
                }
                shareTraceToFriend(userName, customTraceID, friendID, traceName);
                dialog.dismiss();
            }
        });
    }
    private void shareTraceToFriend(String userName, String customTraceID, String friendID, String traceName){
        // Without a network nothing is sent. Otherwise request 10059 goes out, and its toast comes
        // from notifyDataChanged on success or handleErrorMessage on failure.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        RequestParams requestParams = UrlUtils.putSaveParam(null);
        requestParams.put("userName", userName);
        requestParams.put("collectionID", customTraceID);
        requestParams.put("toUserID", friendID);
        requestParams.put("traceName", traceName);
        httpClient.postRequest(10059, UrlUtils.formatUrl("trace", "shareCustomTrace"), UrlUtils.encodeRP(requestParams), this);
    }
}
