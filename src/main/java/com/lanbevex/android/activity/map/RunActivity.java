/*
 * Runs the live run screen: it starts the background run service, listens for that service's
 * broadcasts and for screen on, off and unlock events, and draws the route on an AMap map while
 * showing elapsed time, distance and GPS strength. Service broadcasts land in the inner Receiver,
 * which updates shared fields and posts numeric UI codes that handleUIMessage turns into view
 * changes, redraws or dialogs. Each accepted fix from RunningInfo adds one short polyline from the
 * last drawn point, and a full redraw rebuilds every segment from the trace saved on the device.
 * User actions such as drag-to-pause, continue, complete and Back are sent to the service as
 * runner_service_action broadcasts. Spoken prompts go through an offline speech engine that is set
 * up on a worker thread.
 */
package com.lanbevex.android.activity.map;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.common.RunningInfo;
import com.lanbevex.android.dialog.AlertContext;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.service.PartnerService;
import com.lanbevex.android.service.PlayingMusicServices;
import com.lanbevex.android.service.RunnerService;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The run screen draws the live trace on the AMap map. State arrives from RunnerService as
 * broadcasts with action "com.lanbevex.android.activity.map.RunActivity" and a "method" extra.
 * Commands go back with action "runner_service_action".
 */
public class RunActivity extends BaseRunnerActivity
        implements SpeechSynthesizerListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Log tag for every log line on this screen and the prefix of its reportError messages.
     */
    private static final String TAG = "ChuangYiPaoBu-" + RunActivity.class.getSimpleName();
    /**
     * Values sent as the "type" extra by playingMusic: PLAT_MUSIC starts playback when the screen
     * turns off or is left mid-run, and STOP_MUSIC stops it on unlock or resume.
     */
    public static final int STOP_MUSIC = 3;
    public static final int PAUSE_MUSIC = 2;
    public static final int PLAT_MUSIC = 1;

    // 图库来源
    public static final int PHOTOHRAPH = 111;// 拍照
    public static final int PHOTOZOOM = 211;// 选择来源

    //-----地图服务-----
    private MapView mapView;
    /**
     * Set once in onCreate and set to null in onDestroy; setMapType, startRun and UI code 7003
     * check it for null before use.
     */
    private AMap aMap;
    /**
     * Built the first time setupMap runs and reused on later calls.
     */
    private MyLocationStyle locationStyle;
    /**
     * Set by onResume, recoveryToRun and location-permission grants. The my-location listener
     * clears it on the next usable fix, so the camera jumps to the runner once per request instead
     * of following every fix.
     */
    private boolean needLocationCenter = false;//是否需要将地图中心点设置在定位位置
    //------------
    private TextView tv_run_distance, tv_run_timer, tv_run_gps, tv_run_complete;
    /**
     * Drag target: pulling it downward pauses the run. It is hidden while paused and shown again
     * on continue or recovery.
     */
    private Button btn_run_pause;
    /**
     * Holds the continue and complete controls that are shown while paused.
     */
    private LinearLayout linear_run_pause;
    private ImageButton imgB_cur_run_location;

    /**
     * Static, so the last trace point is shared by all instances and outlives a recreated
     * activity; that is why it is set to null on resume, start, complete, Back and destroy.
     */
    private static MapTraceCustomBean.Point curPoint;
    /**
     * Latitude and longitude of the latest fix that passed the accuracy filter in locationHandler.
     */
    private double lat, lng;
    /**
     * Elapsed run time in seconds, taken from the saved summary on create and then from the
     * service's timer broadcasts.
     */
    private int totalTimeSecond = 0;//总时长，以秒为单位
    /**
     * While true, the timer and distance labels stop updating and locationHandler draws no new
     * segments.
     */
    private boolean isPause = false;
    /**
     * Set once a failure is reported and cleared by the next usable fix, so a failure warning
     * appears once per run of bad fixes.
     */
    private boolean locationFailed = false;
    /**
     * Distance in metres as reported by the service. It picks the drawing threshold, the zoom used
     * when recentering and whether Back stops the run.
     */
    private double overallLength = 0;// 运动里程
    private String gps;
    /**
     * Last GPS strength string shown. It starts as the no-signal value, so the label only changes
     * when the service reports something else.
     */
    private String locationAccuracyName = "无";
    /**
     * Base line width from the user profile, rescaled in onCreate to the screen width.
     */
    private float traceLineWidth = 10;
    private int traceColor = Color.parseColor("#0000FF");
    private String countyCode;//行政区编码
    private ImageView iv_upload_run_pic, imgV_run_logo;
    private Intent intent_music;
    /**
     * latLng1 is the end of the last drawn segment and the start of the next; latLng2 is the
     * newest accepted fix.
     */
    private LatLng latLng1, latLng2;
    /**
     * Saved run summary read in onCreate. When it is non-null, the run is treated as resumed:
     * startRun keeps the map, and the first point must come from GPS.
     */
    private String[] res = null;
    /**
     * Time reference for showLocationFailedMsg; it is set on create and moved forward at most once
     * per 60 seconds.
     */
    private Date enterInTime = null;
    /**
     * Set by the service's auto-restart broadcast. It lets locationHandler drop curPoint after a
     * long jump, so the trace starts again at the new position.
     */
    boolean pauseAutoRestart = false;
    /**
     * Distance in metres between curPoint and the newest fix, worked out on each fix that reaches
     * that step.
     */
    private float distance = 0;
    /**
     * Polylines this screen has put on the map for the run; drawTraceLine replaces it with a new
     * list on each redraw.
     */
    private ArrayList<Polyline> customPolylineList;
    /**
     * Holds the previous polyline list during a redraw, so those lines are removed only after the
     * new ones are drawn.
     */
    private ArrayList<Polyline> customPolylineListCopy;
    private boolean isDrawingTracline = false;
    /**
     * Start-of-run marker. drawTraceLine adds one only when none exists, and locationHandler
     * replaces it when needRedrawStartMarker is set.
     */
    private Marker startMarker;
    /**
     * sensorAvailable is cleared when the service reports no sensor. needRedrawStartMarker is set
     * by startRun on a fresh run, so the next drawn step moves the start marker to curPoint.
     */
    boolean sensorAvailable, needRedrawStartMarker = false;

    //-----跑步服务广播接收器-----
    private Receiver receiver;
    /**
     * Set right after registration, so onDestroy unregisters only a receiver that was registered.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Static, so the pending photo path outlives a recreated activity while the camera app is
     * open; onActivityResult reads it back.
     */
    private static String photoPath = "";
    /**
     * Decides what a code 7 or 8 permission grant continues: "takePhoto" opens the camera and
     * "tts" copies the speech files.
     */
    private String externalStorageType = "";
    /**
     * Photo folder, read again on each photo click; it is also the key under which the granted
     * folder tree URI is saved.
     */
    private String lanbeVexPath = "";
    /**
     * Folder for the offline speech model files, set in initTTS and read by saveTTSFiles.
     */
    private String lanbeVexTTSPath = "";

    /**
     * 构造方法
     */
    public RunActivity() {
        // Picks activity_run as this screen's layout; setting it in the constructor puts it in
        // place before onCreate runs.
        this.layoutId = R.layout.activity_run;
    }

    /**
     * 初始化控件
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        // The base setup runs first, so the layout views can be looked up below.
        super.initView();

        btn_run_pause = this.findViewById(R.id.btn_run_pause);
        linear_run_pause = this.findViewById(R.id.linear_run_pause);
        // A clickable panel takes the taps made on it, so they do not reach the map underneath.
        linear_run_pause.setClickable(true);
        tv_run_complete = this.findViewById(R.id.tv_run_complete);

        tv_run_distance = this.findViewById(R.id.tv_run_distance);
        tv_run_timer = this.findViewById(R.id.tv_run_timer);

        iv_upload_run_pic = this.findViewById(R.id.iv_upload_run_pic);

        tv_run_gps = this.findViewById(R.id.tv_run_gps);

        imgV_run_logo = this.findViewById(R.id.imgV_run_logo);
        imgB_cur_run_location = this.findViewById(R.id.imgB_cur_run_location);

        // 将按扭拖动到下方为暂停停止跑步
        btn_run_pause.setOnTouchListener(new View.OnTouchListener() {
            // startX and startY hold the button position at touch-down, downX and downY the raw
            // touch point, and moveX and moveY the latest raw point. Raw screen coordinates keep
            // the offset right while the button itself moves.
            float startX, startY, downX, downY, moveX, moveY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();

                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        startX = btn_run_pause.getX();
                        startY = btn_run_pause.getY();

                        // 获取触摸坐标
                        downX = event.getRawX();
                        downY = event.getRawY();
                        moveX = event.getRawX();
                        moveY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getRawX();
                        moveY = event.getRawY();

                        // Only downward drags move the button, by the same distance the finger
                        // travelled; moving upward leaves it in place.
                        if (moveY > downY)
                            btn_run_pause.setY(startY + moveY - downY);
                        break;
                    case MotionEvent.ACTION_UP:
                        moveX = event.getRawX();
                        moveY = event.getRawY();
                        // The button snaps back on release either way. A release more than 80 px
                        // below the touch-down point pauses: touching at y 1000 and releasing at
                        // 1090 pauses, releasing at 1070 does not.
                        btn_run_pause.setY(startY);
                        if (moveY > downY + 80) {
                            isPause = true;
                            pauseRun();
                            // The button stays hidden until continue or recovery. The pause panel
                            // is shown later by showContinueComplete, on the service's
                            // pause_run_no_record broadcast.
                            btn_run_pause.setVisibility(View.GONE);
                        }
                        break;
                    // 控件超出屏幕解除拖动响应，相当于直接触发UP事件
                    case MotionEvent.ACTION_CANCEL:
                        moveX = event.getRawX();
                        moveY = event.getRawY();
                        btn_run_pause.setY(startY);
                        if (moveY > downY + 80) {
                            isPause = true;
                            pauseRun();
                            btn_run_pause.setVisibility(View.GONE);
                        }
                        break;
                }

                // Returning true for every event keeps the drag going and stops the button from
                // also getting a click.
                return true;
            }
        });

        this.findViewById(R.id.tv_run_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume order: clear the paused flag, ask the service to restart its timer, then
                // drop curPoint so the first fix after the pause starts a new segment instead of
                // joining the pause position.
                isPause = false;
                restartRun();
                curPoint = null;
                speak("欢迎回来");
                btn_run_pause.setVisibility(View.VISIBLE);
                linear_run_pause.setVisibility(View.GONE);
            }
        });

        // 完成跑步
        tv_run_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completing needs a network connection; without one only a warning shows and the
                // run goes on.
                if (!RunnerApplication.isNetworkAvailable(RunActivity.this)) {
                    ToastyUtils.toastWarnTop("没有网络");
                } else {
                    showConfirmWithButtons("确定完成吗？", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            // 结束跑步
                            showProgress("正在处理中…");
                            speak("跑步结束");

                            // The stop broadcast is sent 2000 ms after confirming, with the
                            // progress dialog still up. completeRun closes the dialog when the
                            // service answers with a complete broadcast.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    stopRun();

                                    curPoint = null;
                                }
                            }, 2000);
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "确定", "点错了～");
                }
            }
        });

        iv_upload_run_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 照片存放位置
                lanbeVexPath = StorageManager.getExternalStorageDirectory(getParentContext(), "lanbevex");
                String root = StorageManager.getExternalStorageDirectory(getParentContext(), null);

                // When checkWritableRootPath returns true, the user is first asked for the folder
                // tree (request 10063), and onActivityResult continues to the camera through
                // message 5061. Otherwise the flow goes straight to the code 4 permission request.
                if (DocumentsUtils.checkWritableRootPath(RunActivity.this, root))
                    showOpenDocumentTree(10063, lanbeVexPath);
                else {
                    PermissionUtils.requestPermission(RunActivity.this, 4, mPermissionGrant);
                }
            }
        });

        // 设置当前位置居中
        imgB_cur_run_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recentering waits for the location permission: its grant sets
                // needLocationCenter, and the next usable fix moves the camera.
                PermissionUtils.requestPermission(RunActivity.this, 5, mPermissionGrant);
            }
        });

        // 切换地图类型
        imgV_run_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMapType();
            }
        });
    }

    /**
     * 所属onCreate()方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the map comes first, then the user profile, which must exist before the
        // line width, voice and screen settings are read.
        super.onCreate(savedInstanceState);

        try {
            // The null checks keep the view and map from being set up twice. mapView.onCreate is
            // given the saved state so the map view can restore itself.
            if (mapView == null) {
                mapView = this.findViewById(R.id.map_run);
                mapView.onCreate(savedInstanceState);//不要漏下
            }
            if (aMap == null) {
                aMap = mapView.getMap();
                setupMap();
            }

            // 清除历史轨迹
            aMap.clear();
        } catch (Exception ex) {
            // A map failure is logged and shown as a toast, and the rest of onCreate goes on.
            String msg = "高德地图初始化失败。error_msg:" + ex.getMessage();
            LogUtils.LogE(TAG, msg);

            ToastyUtils.toastWarnTop(msg);
        }

        // 为空时重新获取用户信息
        if (userBean == null)
            userBean = RunnerApplication.getUserBean();

        // Without a user there is nothing to run with, so the screen closes. A missing line width
        // is reported and then read as 10, the width a new user is given.
        if (userBean == null) {
            LogUtils.LogE(TAG, "userBean is null");
            this.reportError(TAG + " error: userBean is null");
            finish();
            return;
        }
        if (userBean.getTraceLineWidth() == null) {
            LogUtils.LogE(TAG, "userBean.getTraceLineWidth() is null");
            this.reportError(TAG + " error: userBean.getTraceLineWidth() is null");
            userBean.setTraceLineWidth("10");
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 根据屏幕计算线宽
        traceLineWidth = Float.parseFloat(userBean.getTraceLineWidth());
        // Scaled so an 800 px wide screen keeps the profile width unchanged: width 10 on a 1080 px
        // screen gives 10 × 1080 / 800 = 13.5, cut to 13 by the int cast.
        traceLineWidth = (int) (traceLineWidth * dm.widthPixels / 800.0);

        // Created before any fix or redraw can add polylines to it.
        customPolylineList = new ArrayList<>();
        enterInTime = new Date();

        // Starts the run service, or restarts it if asked, before the receiver starts listening
        // for its broadcasts.
        startRunService();

        //-----注册广播接收器-----
        receiver = new Receiver();
        startScreenBroadcastReceiver();
        isReceiverRegistered = true;
        //-------------

        // 初始化界面总时间与总距离
        res = LocalRunningFile.getRunDataInfo(this.getApplicationContext());
        // A saved summary with five fields means a run is being resumed: field 0 is elapsed
        // seconds, field 1 is distance in metres, and the stored trace is redrawn. A null summary
        // or any other length leaves both counters at zero.
        if (res != null && res.length == 5) {
            totalTimeSecond = Integer.parseInt(res[0]);
            overallLength = Double.parseDouble(res[1]);

            updateOverallLengthEvent();
            updateTimerEvent();

            updateTraceLine();
        }

        // 屏幕保持常亮
        if (userBean.getScreenBright().equals("1"))
            contentLayout.setKeepScreenOn(true);

        // The speech engine is set up off the UI thread; speak does nothing while
        // mSpeechSynthesizer is null, for example after a failed auth.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 初始化语音合成
                initTTS();
            }
        }).start();

        // 请求定位权限
        PermissionUtils.requestPermission(RunActivity.this, 5, mPermissionGrant);
    }

    /**
     * 初始化语音合成引擎
     */
    private void initTTS() {// 初始化语音模块
        // Runs on the worker thread started in onCreate. The engine instance is shared state that
        // speak, saveTTSFiles and onDestroy read.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        // 请替换为语音开发者平台上注册应用得到的 apiKey & secretKey
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        // 请替换为语音开发者平台注册应用得到的 appId
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");

        // If checkWritableRootPath returns true, the folder tree is requested first (10064), and
        // onActivityResult resumes through message 5062 and a code 8 permission before
        // saveTTSFiles runs. Otherwise the files are copied at once.
        lanbeVexTTSPath = StorageManager.getExternalFilesDir(getParentContext(), "lanbevexTTS");
        if (DocumentsUtils.checkWritableRootPath(RunActivity.this, lanbeVexTTSPath))
            showOpenDocumentTree(10064, lanbeVexTTSPath);
        else
            saveTTSFiles();
    }

    @Override
    public void notifyDataChanged(int requestCode, JSONObject result) {
        // Only request 10018, the online speech request from speakNetworkSound, is handled: the
        // text under result.data is spoken. Every result is then passed on to the base class.
        try {
            switch (requestCode) {
                case 10018:
                    JSONObject resultJson = new JSONObject(result.toString()).optJSONObject("result");
                    String data = resultJson.getString("data");
                    speak(data);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.notifyDataChanged(requestCode, result);
    }

    /**
     * 设置高德地图自定义样式
     */
    private void setupMap() {
        // The built-in zoom buttons, compass, location button and tilt are turned off; the screen
        // has its own recenter button.
        aMap.getUiSettings().setZoomControlsEnabled(false);//是否显示缩放按钮
        aMap.getUiSettings().setLogoPosition(2);
        aMap.getUiSettings().setCompassEnabled(false); // 指南针
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        // 自定义系统定位蓝点图标
        if (locationStyle == null) {
            locationStyle = new MyLocationStyle();
            locationStyle.myLocationType(5);
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked));
            locationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        }
        aMap.setMyLocationStyle(locationStyle);

        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
        // Acts only while needLocationCenter is set. A fix at latitude 0 is skipped, and the flag
        // stays set for the next fix.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (needLocationCenter) {
                    LatLng newlatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (newlatLng.latitude == 0) {
                        return;
                    }

                    needLocationCenter = false;

                    // 接收到定位回调后，设置高德地图中心点
                    if (overallLength < 300) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newlatLng, 16));
                    } else
                        aMap.moveCamera(CameraUpdateFactory.newLatLng(newlatLng));
                }
            }
        });

        MapsInitializer.loadWorldGridMap(true);
    }

    // 切换地图类型
    private void setMapType() {
        // Switches between the normal and satellite map; any type other than normal switches back
        // to normal.
        if (aMap != null) {
            int type = aMap.getMapType();
            if (type == AMap.MAP_TYPE_NORMAL)
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            else
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * 权限授予回调
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        // Acts only on granted requests. Codes 4, 7 and 8 continue the photo or speech-file flows,
        // codes 5 and 6 mark the map for recentering, and all other codes are ignored.
        @Override
        public void onPermissionGranted(int requestCode) {
            Intent intent = new Intent();
            switch (requestCode) {
                case 4:
                    // Records the photo flow, then chains the code 8 request, whose grant lands in
                    // the branch below.
                    externalStorageType = "takePhoto";
                    PermissionUtils.requestPermission(RunActivity.this, 8, mPermissionGrant);
                    break;
                case 7:
                case 8:
                    // The externalStorageType set by the flow that started the request decides
                    // what a code 7 or 8 grant does; any other value does nothing.
                    if (externalStorageType.equals("takePhoto")) {
                        // 跑地图照片
                        File folder = new File(lanbeVexPath);
                        if (!folder.exists()) {
                            boolean result = folder.mkdirs();
                            if (!result) {
                                showAlert("创建跑地图相册目录失败！");
                                return;
                            }
                        }
                        // 创建拍照文件，为了保存正确的名称
                        photoPath = lanbeVexPath + System.currentTimeMillis() + ".jpg";
                        // 获得拍照与保存后返回的intent
                        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera opens only when a URI can be built for the file; a null URI
                        // ends the flow without a message.
                        Uri realUri = StorageManager.fromFile(getParentContext(), photoPath);
                        if (realUri != null) {
                            imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, realUri);
                            // 开启系统相机
                            startActivityForResult(imageIntent, PHOTOHRAPH);
                        }
                    } else if (externalStorageType.equals("tts")) {
                        // 保存语音资源
                        saveTTSFiles();
                    }
                    break;
                case 5:
                case 6:
                    // 设置当前地图中心居中到当前位置
                    needLocationCenter = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 关闭跑步
     */
    private void finishActivity() {
        cancelProgress();

        finish();
    }

    /**
     * 完成本次跑步
     * 
     * @param showInList
     *            是否保存列表
     */
    private void completeRun(boolean showInList) {
        // Clears the shared last point and the distance before either outcome, so a later screen
        // starts without them.
        curPoint = null;

        overallLength = 0;

        // true opens the record screen with the user's id, name, photo and the finish time
        // formatted as yyyy-MM-dd HH:mm:ss. false reports the run as too short and, once
        // confirmed, deletes the local run files and closes the screen.
        if (showInList) {
            cancelProgress();

            Intent intent = new Intent(this, RecordMainActivity.class);
            intent.putExtra("userID", userBean.getUserID());
            intent.putExtra("userName", userBean.getDisplayName());
            intent.putExtra("photoUrl", userBean.getPhotoUrl());
            intent.putExtra("mapStatus", "IsRun");
            intent.putExtra("finishTime", DateUtils.converToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
            this.startActivity(intent);
        } else {
            cancelProgress();

            showAlertWithListener("距离太短，不记录轨迹！", new AlertContext.OnAlertClickListener() {
                @Override
                public void onAlertSureClick() {
                    LocalRunningFile.deleteAllFiles(getApplicationContext());

                    finishActivity();
                }
            });
        }
    }

    /**
     * Pause view: closes the progress dialog started by pauseRun, sets the paused flag, hides the
     * drag button and shows the continue and complete panel.
     */
    private void showContinueComplete() {
        cancelProgress();

        isPause = true;
        btn_run_pause.setVisibility(View.INVISIBLE);
        linear_run_pause.setVisibility(View.VISIBLE);
    }

    /**
     * 定位失败提示
     * 
     * @param message
     */
    private void showLocationFailedMsg(String message) {
        // 超过60秒才更新时间，消息暂不提示
        if (enterInTime != null && DateUtils.getDiffSeconds(enterInTime, new Date()) > 60)
            enterInTime = new Date();
    }

    /**
     * 处理跑步过程中的位置
     */
    private void locationHandler() {
        // Reads the shared fix in RunningInfo.aMapLocation. Filters run in this order: no fix,
        // error code 13 (reported as a location failure), accuracy above 40, then the first-point
        // rule. Only a fix that passes all of them can extend the trace.
        try {
            if (RunningInfo.aMapLocation == null)
                return;

            // 错误码为13
            if (RunningInfo.aMapLocation.getErrorCode() == 13) {
                // Goes through UI code 6106, so the failure toast is shown from handleUIMessage.
                updateLocationFailureStatusEvent();
                return;
            }

            // 低精度的位置，不同手机精度有很大差别
            if (RunningInfo.aMapLocation.getAccuracy() > 40)
                return;

            lat = RunningInfo.aMapLocation.getLatitude();// 获取纬度
            lng = RunningInfo.aMapLocation.getLongitude();// 获取经度

            // With no previous point, the fix only becomes the start of the next segment, and
            // nothing is drawn.
            if (curPoint == null) {
                // 启动跑步后，第一个定位不为GPS，不保存
                if (res != null && !"gps".equals(RunningInfo.aMapLocation.getProvider())) {
                    return;
                }

                curPoint = new MapTraceCustomBean().new Point();
                curPoint.setLng(lng);
                curPoint.setLat(lat);

                latLng1 = new LatLng(lat, lng);
                return;
            }

            // 重新绘制起点标记
            if (needRedrawStartMarker) {
                needRedrawStartMarker = false;
                if (startMarker != null)
                    startMarker.remove();

                startMarker = addMarker(0, new LatLng(curPoint.getLat(), curPoint.getLng()));
            }

            // 计算两次定位的距离。
            distance = RunnerUtils.calculateLineDistance(curPoint.getLng(), curPoint.getLat(), lng, lat);
            if (isPause)
                return;

            // 总里程超过10公里时阈值为8米，否则为4米
            int distanceSpan = overallLength > 10000 ? 8 : 4;
            // 超过阈值才绘制-以米为单位
            if (distance <= distanceSpan)
                return;

            // 小于500米则应该为正常跑步，绘制线。
            if (distance < 500) {
                // 绘制线段
                latLng2 = new LatLng(lat, lng);
                // One short polyline per accepted step, from latLng1 to the new fix, drawn at
                // z-index 101. It is kept in customPolylineList so a full redraw can remove it.
                Polyline polyline = aMap.addPolyline(new PolylineOptions().add(latLng1, latLng2).width(traceLineWidth)
                    .color(traceColor).zIndex(101f));

                // 绘制结束保存最后点
                latLng1 = latLng2;
                customPolylineList.add(polyline);

                // 保存到当前最后点
                curPoint.setLng(lng);
                curPoint.setLat(lat);
            } else {
                // 大于500米不绘制
                if ((totalTimeSecond - curPoint.getCurTime()) >= 10 && pauseAutoRestart) {
                    pauseAutoRestart = false;
                    // 重新计算
                    curPoint = null;
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and shown as an error toast, and the fix is dropped.
            LogUtils.LogD(TAG, ex.getLocalizedMessage());
            ToastyUtils.toastErrorTop("locationHandler出错：" + ex.getMessage());
        }
    }

    /**
     * 添加标记
     * 
     * @param decriptorId
     *            为0时使用起点图片
     * @param latLng
     *            位置坐标
     * @return
     */
    private Marker addMarker(final int decriptorId, LatLng latLng) {
        // Anchor 0.5, 0.5 centers the icon on the point, and z-index -1 keeps it under the trace.
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(decriptorId == 0 ? R.drawable.start_point : 0));
        options.position(latLng);
        options.anchor(0.5f, 0.5f);
        Marker addMarker = aMap.addMarker(options);
        addMarker.setZIndex(-1);

        // Id 0 also stores the marker in startMarker.
        if (decriptorId == 0)
            startMarker = addMarker;

        return addMarker;
    }

    /**
     * pauseRun, restartRun and stopRun only send a command to the service under action
     * runner_service_action; the service's answers come back through Receiver.
     */
    private void pauseRun() {
        // 停止定时与定位
        showProgress("正在处理");

        Intent intent = new Intent();
        intent.setAction("runner_service_action");
        intent.putExtra("method", "service_method_count_timer_pause");
        super.sendBroadcast(intent);
    }

    private void restartRun() {
        // 重新开始跑步
        Intent intent = new Intent();
        intent.setAction("runner_service_action");
        intent.putExtra("method", "service_method_count_timer_restart");
        super.sendBroadcast(intent);
    }

    private void stopRun() {
        // 通知服务关闭定时器
        Intent intent = new Intent();
        intent.setAction("runner_service_action");
        intent.putExtra("method", "service_method_count_timer_stop");
        super.sendBroadcast(intent);
    }

    /**
     * Called on the service's start broadcast and by recoveryToRun. A fresh run (no saved summary)
     * clears the old map overlays and asks for a new start marker. In both cases curPoint is
     * dropped, so the next fix starts a segment.
     */
    private void startRun() {
        if (res == null) {
            // 清除历史轨迹
            if (aMap != null)
                aMap.clear();

            needRedrawStartMarker = true;
        }

        curPoint = null;
    }

    @Override
    public int handleErrorMessage(int requestType, Object obj) {
        // The progress dialog is closed for every error. Request 10108 returns 1 without reaching
        // the base class; other requests go on to it.
        cancelProgress();

        switch (requestType) {
            case 10108:
                return 1;
        }
        return super.handleErrorMessage(requestType, obj);
    }

    @Override
    public void handleNormalMessage(Message message) {
        super.handleNormalMessage(message);
    }

    @Override
    public void handleUIMessage(Message message) {
        // UI-thread side of the numeric codes this class sends with sendUIMessage; every message
        // is then passed to the base class.
        switch (message.what) {
            case 8005:
                recoveryToRun();
                break;
            case 7001:
                if (!isPause) {
                    // Metres to kilometres with two decimals, so 1234.5 m shows as 1.23. The
                    // update is skipped while paused, so the label keeps the value it had at the
                    // pause.
                    double mDistance = overallLength / 1000;
                    String distance = String.format("%.2f", mDistance);
                    tv_run_distance.setText(distance);
                }
                break;
            case 7005:
                String gpsString = (String) message.obj;

                if (!StringUtils.isEmpty(gpsString))
                    tv_run_gps.setText(gpsString);
                break;
            case 5006:
                updateTimerTextView();
                break;
            case 8004:
                showContinueComplete();
                break;
            case 8008:
                updateTraceLine();
                break;
            case 7003:
                if (aMap != null)
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16.5f));
                break;
            case 6106:
                updateLocationFailureStatus();
                break;
            case 6001:
                ToastyUtils.toastWarnTop(message.obj.toString());
                break;
            case 7010:
                ToastyUtils.toastNormalTop(message.obj.toString());
                break;
            case 9002:
                cancelProgress();
                break;
            case 5061:
                // 拍照
                PermissionUtils.requestPermission(RunActivity.this, 4, mPermissionGrant);
                break;
            case 5062:
                externalStorageType = "tts";
                PermissionUtils.requestPermission(RunActivity.this, 8, mPermissionGrant);
                break;
            default:
                break;
        }

        super.handleUIMessage(message);
    }

    // 播放音乐
    private void playingMusic(int type) {
        // One intent is reused; only its type extra changes between calls.
        if (intent_music == null)
            intent_music = new Intent(RunActivity.this, PlayingMusicServices.class);

        intent_music.putExtra("type", type);

        // On Android O and later the music service is started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.startForegroundService(intent_music);
        else
            startService(intent_music);
    }

    // 接收屏幕及跑步服务广播
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The whole handler is inside one try, so a broadcast missing an expected extra is
            // logged instead of ending the app.
            try {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    LogUtils.LogD(TAG, "开屏");
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    LogUtils.LogD(TAG, "解锁屏幕");
                    // 停止播放音乐
                    playingMusic(STOP_MUSIC);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    LogUtils.LogD(TAG, "锁屏");
                    // 播放音乐
                    playingMusic(PLAT_MUSIC);
                } else if ("com.lanbevex.android.activity.map.RunActivity".equals(action)) {
                    // Service broadcasts carry a method extra naming the event; each branch below
                    // handles one event.
                    String method = intent.getStringExtra("method");

                    // 更新总计时
                    if (method.equals("service_method_count_timer")) {
                        // The service's timer is the source of elapsed time; the label is updated
                        // through UI code 5006.
                        totalTimeSecond = intent.getIntExtra("totalTimeSecond", 0);

                        sendUIMessage(5006);
                    }
                    // 定位失败 --- 请在手机设置里开启定位
                    else if (method.equals("service_method_error_location_permission")) {
                        RunActivity.this.showLocationFailedMsg("定位失败，请在手机设置里开启定位");
                    }
                    // 定位失败 --- 获取地图服务超时
                    else if (method.equals("service_method_error_location_timeout")) {
                        RunActivity.this.showLocationFailedMsg("定位失败，获取地图服务超时");
                    }
                    // 定位失败 --- 解析数据异常
                    else if (method.equals("service_method_error_location_parse_data")) {
                        RunActivity.this.showLocationFailedMsg("定位失败，解析数据异常");
                    }
                    // 定位失败 --- 请关闭飞行模式或打开wifi开关
                    else if (method.equals("service_method_error_location_fly_wifi")) {
                        RunActivity.this.showLocationFailedMsg("请关闭飞行模式或打开wifi开关");
                    }
                    // 定位失败
                    else if (method.equals("service_method_error_location")) {
                        String message = intent.getStringExtra("message");
                        RunActivity.this.showLocationFailedMsg(message);
                    }
                    // 错误上报
                    else if (method.equals("service_method_error_report")) {
                        String message = intent.getStringExtra("message");
                        LogUtils.LogE(TAG, message);
                    }
                    // 更新定位状态
                    else if (method.equals("service_method_update_location")) {
                        // Each update carries a signal strength string and an area code.
                        gps = intent.getStringExtra("gps");
                        countyCode = intent.getStringExtra("adCode");

                        // GPS信号强度变化时更新显示
                        if (!locationAccuracyName.equals(gps)) {
                            locationAccuracyName = gps;

                            String gpsTip = String.format("GPS信号强度: %s", gps);
                            updateGPSEvent(gpsTip);
                        }

                        // Readings that contain "差" or equal "无" are treated as unusable: no
                        // distance update and no drawing.
                        if (!gps.contains("差") && !gps.equals("无")) {
                            // Distance is taken from the service, not added up here; the screen
                            // uses it only for display and thresholds.
                            overallLength = intent.getDoubleExtra("overallLength", 0);
                            // 更新TextView显示的里程
                            updateOverallLengthEvent();

                            locationHandler();

                            // 定位成功后重置状态
                            locationFailed = false;
                        } else {
                            // The unusable-signal warning shows once per run of bad readings, and
                            // only after 180 s of running: not at 2 minutes, but at 3 min 1 s.
                            if (!locationFailed && totalTimeSecond > 180)
                                ToastyUtils.toastWarnTop("gps信号" + gps + "，无法记录轨迹");

                            // 设置定位失败标志为true
                            locationFailed = true;
                        }
                    }
                    // 完成跑步并记录
                    else if (method.equals("service_method_complete_run")) {
                        completeRun(true);
                    }
                    // 完成跑步不记录
                    else if (method.equals("service_method_complete_run_no_record")) {
                        completeRun(false);
                    }
                    // 显示为停止
                    else if (method.equals("service_method_pause_run_no_record")) {
                        // Pause confirmation: shows the continue and complete panel through UI
                        // code 8004.
                        RunActivity.this.showContinueCompleteEvent();
                    }
                    // 获取不到传感器
                    else if (method.equals("service_method_Sensor_Not_Available")) {
                        RunActivity.this.sensorAvailable = false;
                    }
                    // 恢复自动暂停
                    else if (method.equals("service_method_pause_auto_restart")) {
                        pauseAutoRestart = true;
                    }
                    // 恢复跑步
                    else if (method.equals("service_method_recovery_to_run")) {
                        recoveryToRunEvent();
                    }
                    // 开始跑步
                    else if (method.equals("service_method_start_run")) {
                        RunActivity.this.startRun();
                    }
                    // 关闭跑步界面
                    else if (method.equals("service_method_close_run_activity")) {
                        RunActivity.this.finishActivity();
                    }
                    // 其他异常提示
                    else if (method.equals("service_method_exception_message")) {
                        String message = intent.getStringExtra("message");
                        LogUtils.LogE(TAG, message);
                    }
                    // 更新轨迹线
                    else if (method.equals("broadcast_update_customtrace")) {
                        // Goes through UI code 8008 to redraw the whole trace from the saved file.
                        updateTraceLineEvent();
                    }
                }
            } catch (Exception ex) {
                LogUtils.LogE(TAG, ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Resumes the screen after the service recovers a run: resets the trace start, clears the
     * pause, shows the drag button and recenters on the next fix.
     */
    private void recoveryToRun() {
        LogUtils.LogD(TAG, "recoveryToRun");

        startRun();
        isPause = false;
        btn_run_pause.setVisibility(View.VISIBLE);

        // 设置当前地图中心居中到当前位置
        needLocationCenter = true;
    }

    private void recoveryToRunEvent() {
        sendUIMessage(8005);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 界面不可见时清除图片缓存
        if (level == 20) {
            // Trim level 20 also clears Glide's memory cache; every level is then passed to
            // Glide's own trimming.
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory () {
        super.onLowMemory();
        // 系统内存不足时清除图片缓存
        Glide.get(this).clearMemory();
    }

    // 保存语音资源
    private void saveTTSFiles() {
        // If the folder cannot be created, the method returns before any copy or auth, leaving
        // mSpeechSynthesizer as it is.
        File folder = new File(lanbeVexTTSPath);
        if (!folder.exists()) {
            boolean result = folder.mkdirs();
            if (!result) {
                return;
            }
        }

        // Three assets are copied, the text model and both the female and male speech models, so
        // the voice can be chosen below.
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_text.dat", lanbeVexTTSPath + File.separator + "bd_etts_text.dat");
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_speech_female.dat", lanbeVexTTSPath + File.separator + "bd_etts_speech_female.dat");
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_speech_male.dat", lanbeVexTTSPath + File.separator + "bd_etts_speech_male.dat");

        // 文本模型文件路径 (离线引擎使用)
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, lanbeVexTTSPath + File.separator
                + "bd_etts_text.dat");

        // 声学模型文件路径 (离线引擎使用)
        String model = "bd_etts_speech_female.dat";
        // Voice setting "1" picks the male model; any other value, or no user, keeps the female
        // model.
        if (userBean != null && userBean.getSoundVoice().equals("1"))
            model = "bd_etts_speech_male.dat";

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, lanbeVexTTSPath + File.separator + model);

        // Only a successful mixed-mode auth leads to initTts and the voice parameters.
        if (mSpeechSynthesizer.auth(TtsMode.MIX).isSuccess())
        {
            // 初始化tts
            mSpeechSynthesizer.initTts(TtsMode.MIX);
            setVoiceParams();
        }
        else
        {
            // This runs on a worker thread or on the UI thread, so the Toast is posted to the UI
            // thread and mSpeechSynthesizer is cleared at once.
            final boolean isNetworkAvailable = RunnerApplication.isNetworkAvailable(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RunActivity.this, isNetworkAvailable ? "语音授权失败！" : "语音授权失败，需要联网！", Toast.LENGTH_SHORT).show();
                }
            });

            mSpeechSynthesizer = null;
        }
    }

    /**
     * 设置语音合成参数
     */
    private void setVoiceParams(){
        // 音量大小
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        // 设置合成的音调
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        // 设置音频的编码格式
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, "1");
        // 设置音频采样率
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, "4");
        // 设置要合成的语言种类
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_LANGUAGE, "ZH");
        // 设置混合模式
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
    }

    // 语音播放
    private void speak(final String text) {
        // Voice prompts are off when the profile's voice setting is "0"; with no user loaded they
        // stay on.
        if (this.userBean != null && this.userBean.getOpenVoiceNavigation().equals("0"))
            return;

        if (mSpeechSynthesizer == null) {
            return;
        }

        // Each prompt is synthesized on its own thread, and a nonzero return code is shown as a
        // warning toast.
        new Thread(new Runnable() {
            public void run() {
                int result = mSpeechSynthesizer.speak(text);

                if (result != 0)
                    ToastyUtils.toastWarnTop("开始合成器失败 ret：" + result);
            }
        }).start();
    }

    /**
     * With a network, the text goes to the online audio request 10018, whose answer
     * notifyDataChanged speaks; without one, the text is spoken by the local engine.
     */
    private void speakNetworkSound(String text) {
        if (RunnerApplication.isNetworkAvailable(RunActivity.this)) {
            // 创建 请求参数
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("text", text);
            // 使用在线接口播放
            httpClient.postRequest(10018,
                UrlUtils.formatUrl("audio", "getAudioContent"), UrlUtils.encodeRP(params), this);
        } else {
            // 使用离线接口播放
            speak(text);
        }
    }

    /**
     * Shows the text as a warning toast through UI code 6001.
     */
    private void toPrint(String str) {
        sendUIMessage(6001, str);
    }

    /**
     * Callbacks required by SpeechSynthesizerListener; none of them does anything.
     */
    @Override
    public void onSynthesizeStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
    }

    /**
     * The *Event methods only post a UI code; handleUIMessage does the matching view work.
     */
    private void updateTimerEvent() {
        sendUIMessage(5006);
    }

    private void updateOverallLengthEvent() {
        sendUIMessage(7001);
    }

    private void showContinueCompleteEvent() {
        sendUIMessage(8004);
    }

    private void updateGPSEvent(String strGPS) {
        sendUIMessage(7005, strGPS);
    }

    private void updateTimerTextView() {
        // While paused, the timer label is not updated.
        if (isPause)
            return;

        tv_run_timer.setText(RunnerUtils.formatTime(totalTimeSecond));
    }

    private void updateLocationFailureStatus() {
        // Shows one toast per run of failures; Receiver clears the flag on the next usable fix.
        if (!this.locationFailed) {
            ToastyUtils.toastWarnTop("定位失败，请检查网络状态");

            // 设置定位失败标志为true
            this.locationFailed = true;
        }
    }

    private void updateLocationFailureStatusEvent() {
        sendUIMessage(6106);
    }

    private void updateTraceLineEvent() {
        sendUIMessage(8008);
    }

    // 绘制轨迹线
    private void updateTraceLine() {
        // This flag drops, rather than queues, a redraw request that arrives while a redraw is
        // running. drawTraceLine runs on the UI thread, where the fixes also change the map and
        // the polyline list.
        if (!isDrawingTracline) {
            isDrawingTracline = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 保存旧轨迹，重绘后移除
                    if (customPolylineList.size() > 0) {
                        // The current list is kept as the copy only when it holds lines;
                        // drawTraceLine then builds a new list and removes the copy's lines
                        // afterwards.
                        customPolylineListCopy = customPolylineList;
                    }

                    drawTraceLine();

                    isDrawingTracline = false;
                }
            });
        }
    }

    /**
     * 根据本地保存的轨迹重绘轨迹线
     */
    private void drawTraceLine() {
        try {
            // Redraws from the trace saved on the device, one polyline per collection of points.
            MapTraceCustomBean customMapTrace = LocalRunningFile.getCurMapTraceCustomBean(getApplicationContext());

            // No saved trace: the service is told to stop with an exception, and the screen
            // closes.
            if (customMapTrace == null) {
                Intent intent = new Intent();
                intent.setAction("runner_service_action");
                intent.putExtra("method", "service_method_exception_stop");
                super.sendBroadcast(intent);

                finishActivity();

                return;
            }

            // A single empty collection returns early, leaving the current lines and the pending
            // copy untouched.
            if (customMapTrace.getCollections() != null && customMapTrace.getCollections().size() == 1) {
                ArrayList<MapTraceCustomBean.Point> pointList = customMapTrace.getCollections().get(0);

                if (pointList == null || pointList.size() == 0)
                    return;
            }

            LatLngBounds.Builder b = new LatLngBounds.Builder();
            int count = customMapTrace.getCollections().size();
            customPolylineList = new ArrayList<>();
            // Collections with fewer than two points are skipped, since a line needs two ends.
            for (int j = 0; j < count; j++) {
                List<LatLng> listLatLng = new ArrayList<>();

                ArrayList<MapTraceCustomBean.Point> pointList = customMapTrace.getCollections().get(j);
                int size = pointList.size();

                if (size <= 1)
                    continue;

                if (size > 1) {
                    for (int i = 0; i < size; i++) {
                        MapTraceCustomBean.Point points = pointList.get(i);

                        if (points != null) {
                            LatLng latLng = new LatLng(Double.valueOf(points.getLat()), Double.valueOf(points.getLng()));
                            listLatLng.add(latLng);
                            b.include(latLng);

                            // The first point of the first collection gets the start marker only
                            // if no start marker exists yet.
                            if (startMarker == null && j == 0 && i == 0)
                                startMarker = this.addMarker(0, latLng);
                        }
                    }
                }

                PolylineOptions lineOption = new PolylineOptions();
                lineOption.width(traceLineWidth);
                lineOption.addAll(listLatLng);
                lineOption.zIndex(101);
                lineOption.color(traceColor);
                Polyline polyline = aMap.addPolyline(lineOption);
                customPolylineList.add(polyline);
            }

            // 移除旧轨迹
            while (customPolylineListCopy != null && customPolylineListCopy.size() > 0)
                customPolylineListCopy.remove(0).remove();
        } catch (Exception ex) {
            LogUtils.LogE(TAG, "drawTraceLine - Exception", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView follows the activity lifecycle: onResume, onPause, onSaveInstanceState and
        // onDestroy are each forwarded to it.
        mapView.onResume();
        LogUtils.LogD(TAG, "onResume");
        // Coming back mid-run stops the background music and recenters on the next fix; a paused
        // run keeps its view.
        if (!isPause) {
            playingMusic(STOP_MUSIC);
            needLocationCenter = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        LogUtils.LogD(TAG, "onPause");
        // Leaving the screen during a run starts the music service; a screen that finishes (the
        // run ended) starts none.
        if (!isPause && !isFinishing())// 只有在跑步中不点击完成时才播放
            playingMusic(PLAT_MUSIC);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Grants are handled in mPermissionGrant, which is passed along here.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions,
            grantResults, mPermissionGrant);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK for the camera request sends a media scan for the photo file. A result code of
        // 8000 is handled as the answer to folder requests 10063 (photos) and 10064 (speech
        // files).
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTOHRAPH) {
                if (!StringUtils.isEmpty(photoPath)) {
                    ToastyUtils.toastSuccessTop("照片已保存在相册里");

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath));
                    sendBroadcast(intent);
                }
            }
        } else if (resultCode == 8000) {
            if (requestCode == 10063) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();

                    // The granted tree URI is saved under the folder path, then message 5061
                    // resumes the photo flow.
                    DocumentsUtils.saveTreeUri(RunActivity.this, lanbeVexPath, uri);

                    Message msg = android.os.Message.obtain();
                    msg.what = 5061;
                    sendUIMessage(msg);
                }
            } else if (requestCode == 10064) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();

                    // The same for the speech folder; message 5062 resumes saving the speech
                    // files.
                    DocumentsUtils.saveTreeUri(RunActivity.this, lanbeVexTTSPath, uri);

                    Message msg = android.os.Message.obtain();
                    msg.what = 5062;
                    sendUIMessage(msg);
                }
            }
        }
    }

    /**
     * Back never calls the base method, so it does not close the screen here. Under 50 m it asks
     * the service to stop and drops curPoint; otherwise a toast says how to end or pause the run.
     */
    @Override
    public void onBackPressed() {
        // 距离小于50米丢弃定位，直接完成结束。
        if (overallLength < 50) {
            // 通知服务关闭定时器
            this.stopRun();

            curPoint = null;
        } else {
            if (isPause)
                ToastyUtils.toastWarnTop("请点击完成，以结束本次跑步");
            else
                ToastyUtils.toastWarnTop("跑步进行中，请下拉暂停按钮");
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        // The map reference is dropped before the map view is destroyed, so the methods that check
        // aMap for null skip the map.
        aMap = null;
        mapView.onDestroy();

        // curPoint is static, so it is cleared here to keep it from carrying over into the next
        // instance.
        curPoint = null;

        // Errors from release and unregister are ignored, so a failure there does not stop the
        // rest of onDestroy.
        if (mSpeechSynthesizer != null) {
            try {
                this.mSpeechSynthesizer.release();
            } catch (Exception ex) {

            }
        }

        if (this.isReceiverRegistered) {
            // 注销广播接收器
            try {
                this.unregisterReceiver(receiver);
            } catch (Exception ex) {

            }
        }

        super.onDestroy();
    }

    private void startRunService() {
        LogUtils.LogD(TAG, "startRunService");

        // The services start only when RunnerService is not already running; the partner service
        // is started with ServiceType RunnerService alongside it.
        if (!RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerService")) {
            RunnerApplication.setIsStopService(false);
            Intent intentRunnerService = new Intent(this, RunnerService.class);

            Intent intentPartnerService = new Intent(this, PartnerService.class);
            intentPartnerService.putExtra("ServiceType", "RunnerService");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intentRunnerService);
                startForegroundService(intentPartnerService);
            } else {
                startService(intentRunnerService);
                startService(intentPartnerService);
            }
        } else {
            // 需要重启服务时，先关闭服务，3秒后重新启动
            if (this.getIntent().hasExtra("needRestartService")) {
                Intent intent = new Intent();
                intent.setAction("runner_service_action");
                intent.putExtra("method", "broadcast_close_runer_service");
                this.sendBroadcast(intent);

                this.getIntent().removeExtra("needRestartService");

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startRunService();
                    }
                }, 3000);
            }
        }
    }

    /**
     * 注册广播接收器，接收跑步服务消息
     */
    private void startScreenBroadcastReceiver () {
        // One filter covers both the service's own action and the three screen events.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanbevex.android.activity.map.RunActivity");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app and the
        // system's screen broadcasts.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest intent, which startRunService checks for
        // needRestartService.
        super.onNewIntent(intent);
        // 更新intent
        setIntent(intent);
    }

}
