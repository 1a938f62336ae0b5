package com.lanbevex.android.activity.map;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.lanbevex.android.common.LocalSystemTraceFile;
import com.lanbevex.android.common.RunningInfo;
import com.lanbevex.android.dialog.AlertContext;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.sensor.StepSensorBase;
import com.lanbevex.android.service.PartnerService;
import com.lanbevex.android.service.PlayingMusicServices;
import com.lanbevex.android.service.RunnerPlaygroundService;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统场地跑页：显示服务器发布的场地跑图形（红线）和图片，在场地上跑出这个图形（蓝线）。
 * The run is recorded by RunnerPlaygroundService (run type IsPlayground, collectionID). The screen
 * sends commands on "runner_playground_service_action" and listens on
 * "com.lanbevex.android.activity.map.PlaygroundRunActivity". Layers: mask 99, planned shape 100,
 * user trace 101, start marker -1.
 */
public class PlaygroundRunActivity extends BaseRunnerActivity implements SpeechSynthesizerListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "ChuangYiPaoBu-" + PlaygroundRunActivity.class.getSimpleName();

    private LinearLayout ll_playground_mapview, linear_playground_status, linear_run_playground_pause;
    private TextView tv_run_playground_distance, tv_run_playground_timer, tv_run_playground_gps, tv_top_right_move, btn_top_right_favorite;
    private Button btn_run_playground_start, btn_run_playground_pause;
    private ImageButton imgB_playground_jing, imgB_playground_trace_revert;
    private ImageView imgV_playground_image;
    private MapView mapView;
    private AMap aMap;
    private MyLocationStyle locationStyle;
    private boolean needLocationCenter = false;
    private int totalTimeSecond = 0;

    private String collection_id;
    private String collection_image;
    private String locationAccuracyName = "无";
    private boolean locationFailed = false;
    /**
     * Run distance in metres, as reported by the service.
     */
    private double overallLength = 0.0;
    //记录本次状态   1未开始  3跑步中  4暂停  5完成
    private int runStatus = 1;

    private float traceLineWidth = 10f;
    private int traceColor = Color.BLUE;
    /**
     * Saved unfinished-run data, used when it has 5 entries: [0] seconds, [1] metres, [2] steps,
     * [4] collectionID.
     */
    private String[] res = null;
    private Date enterInTime = null;
    /**
     * The minimum distance from the anchor before a fix is drawn; it toggles between 3 and 1.
     */
    private int jingValue = 3;// 靖值
    boolean autoRestartPending = false;//自动暂停后重新开始
    private SpeechSynthesizer mSpeechSynthesizer;

    private ArrayList<String> customTraces;
    private ArrayList<Polyline> userPolylines = new ArrayList<>();
    private Marker startMarker;
    private Polygon maskPolygon;
    private Intent intent_music;
    private Receiver receiver;
    public static final int PLAT_MUSIC = 1;
    public static final int STOP_MUSIC = 3;

    private boolean isMoveTraceClicked = false;
    private CustomPlaygroundMoveView moveView;
    private ArrayList<ArrayList<Point>> pointArr;
    /**
     * The last accepted fix, the anchor for the next segment. Every state change sets it to null.
     */
    private static MapTraceCustomBean.Point curPoint;
    private int mapAndMaskBGType = 0;
    private String lanbeVexTTSPath = "";

    /**
     * 5 and 6 only request a recentre; 8 lets the voice files be copied.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == 5 || requestCode == 6)
                needLocationCenter = true;
            else if (requestCode == 8)
                saveTTSFiles();
        }
    };

    public PlaygroundRunActivity() {
        layoutId = R.layout.activity_playground_run;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        super.initView();
        this.setTitleText("场地跑");
        tv_top_right_move = findViewById(R.id.tv_top_right_move);
        btn_top_right_favorite = findViewById(R.id.btn_top_right_favorite);
        ll_playground_mapview = findViewById(R.id.ll_playground_mapview);
        linear_playground_status = findViewById(R.id.linear_playground_status);
        linear_run_playground_pause = findViewById(R.id.linear_run_playground_pause);
        btn_run_playground_start = findViewById(R.id.btn_run_playground_start);
        btn_run_playground_pause = findViewById(R.id.btn_run_playground_pause);
        tv_run_playground_distance = findViewById(R.id.tv_run_playground_distance);
        tv_run_playground_timer = findViewById(R.id.tv_run_playground_timer);
        tv_run_playground_gps = findViewById(R.id.tv_run_playground_gps);
        imgB_playground_jing = findViewById(R.id.imgB_playground_jing);
        imgB_playground_trace_revert = findViewById(R.id.imgB_playground_trace_revert);
        imgV_playground_image = findViewById(R.id.imgV_playground_image);

        btn_run_playground_start.setOnClickListener(v -> {
            if (runStatus != 1)
                return;
            if (RunnerApplication.getIsFirstInstalled()) {
                RunnerApplication.setIsFirstInstalled(false);
                Intent intent = new Intent(PlaygroundRunActivity.this, AutoStartSettingsActivity.class);
                startActivityForResult(intent, 10149);
            } else {
                PermissionUtils.requestPermission(PlaygroundRunActivity.this, 5, mPermissionGrant);
                btnStartOnClick();
            }
        });

        // 下拉暂停按钮超过80像素即暂停
        btn_run_playground_pause.setOnTouchListener(new View.OnTouchListener() {
            float touchStartY;
            float buttonStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonStartY = btn_run_playground_pause.getY();
                        touchStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getRawY() > touchStartY)
                            btn_run_playground_pause.setY(buttonStartY + event.getRawY() - touchStartY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btn_run_playground_pause.setY(buttonStartY);
                        if (event.getRawY() > touchStartY + 80) {
                            runStatus = 4;
                            showProgress("正在处理…");
                            sendServiceMethod("service_method_count_timer_pause");
                            btn_run_playground_pause.setVisibility(View.GONE);
                            imgB_playground_trace_revert.setImageResource(R.drawable.trace_revert2);
                        }
                        break;
                }
                return true;
            }
        });

        findViewById(R.id.tv_run_playground_continue).setOnClickListener(v -> {
            runStatus = 3;
            sendServiceMethod("service_method_count_timer_restart");
            curPoint = null;
            speak("欢迎回来");
            btn_run_playground_pause.setVisibility(View.VISIBLE);
            linear_run_playground_pause.setVisibility(View.GONE);
            imgB_playground_trace_revert.setImageResource(R.drawable.trace_revert);
        });
        findViewById(R.id.tv_run_playground_complete).setOnClickListener(v -> {
            if (!RunnerApplication.isNetworkAvailable(PlaygroundRunActivity.this)) {
                ToastyUtils.toastWarnTop("没有网络");
                return;
            }
            showConfirmWithButtons("确定完成吗？", new DialogContext.OnDialogClickListener() {
                @Override
                public void onDialogSureClick() {
                    showBlankProgress();
                    runStatus = 5;
                    speak("跑步结束");
                    new Handler().postDelayed(() -> {
                        sendServiceMethod("service_method_count_timer_stop");
                        curPoint = null;
                    }, 1500);
                }

                @Override
                public void onDialogCancelClick() {
                }
            }, "确定", "点错了～");
        });
        findViewById(R.id.imgB_playground_cur_location).setOnClickListener(v -> PermissionUtils.requestPermission(PlaygroundRunActivity.this, 5, mPermissionGrant));
        imgB_playground_jing.setOnClickListener(v -> setJingValue());
        imgB_playground_trace_revert.setOnClickListener(v -> setTraceRevert());
        findViewById(R.id.imgV_playground_run_logo).setOnClickListener(v -> setMapType());
        tv_top_right_move.setOnClickListener(v -> showMoveTrace());
        btn_top_right_favorite.setOnClickListener(v -> favoriteTraceLine());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userBean == null)
            userBean = RunnerApplication.getUserBean();
        mapView = findViewById(R.id.map_run_playground);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        setupMap();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        traceLineWidth = (int) (Float.parseFloat(userBean.getTraceLineWidth()) * dm.widthPixels / 800.0);
        enterInTime = new Date();
        // 恢复上次未结束的跑步
        res = LocalRunningFile.getRunDataInfo(this.getApplicationContext());
        // Only a saved playground run of this trace is resumed here.
        if (res != null && (res.length != 5 || !"IsPlayground".equals(res[3])
                || (getIntent().hasExtra("collectionID") && !res[4].equals(getIntent().getStringExtra("collectionID")))))
            res = null;
        boolean isResuming = res != null;
        if (isResuming) {
            if (userBean.getScreenBright().equals("1"))
                contentLayout.setKeepScreenOn(true);
            new Thread(() -> initTTS()).start();
            receiver = new Receiver();
            startScreenBroadcastReceiver();
        }
        if (getIntent().hasExtra("collectionID"))
            collection_id = getIntent().getStringExtra("collectionID");
        else if (isResuming)
            collection_id = res[4];
        if (!StringUtils.isEmpty(getIntent().getStringExtra("collection_name")))
            setTitleText(getIntent().getStringExtra("collection_name"));
        // The playground picture; a resumed run gets it back from the run files.
        collection_image = getIntent().getStringExtra("collection_image");
        if (StringUtils.isEmpty(collection_image) && isResuming)
            collection_image = LocalRunningFile.getPlaygroundImgUrl(getApplicationContext());
        if (!StringUtils.isEmpty(collection_image)) {
            imgV_playground_image.setVisibility(View.VISIBLE);
            Glide.with(this).load(collection_image).into(imgV_playground_image);
        }
        if (StringUtils.isEmpty(collection_id)) {
            ToastyUtils.toastErrorTop("没有找到场地跑ID");
            finishActivity();
            return;
        }
        sendSystemPlaygroundLine();
        isFavoriteTraceLine();
    }

    /**
     * The shape comes from the local cache when it has one, else from trace/getMapTraceSystem
     * (10008).
     */
    private void sendSystemPlaygroundLine() {
        String jsonDetail = LocalSystemTraceFile.getSystemTrace(getApplicationContext(), collection_id);
        if (!StringUtils.isEmpty(jsonDetail)) {
            try {
                parseSystemPlaygroundContent(new JSONObject(jsonDetail));
                return;
            } catch (JSONException e) {
                LogUtils.LogE(TAG, e.getLocalizedMessage());
            }
        }
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("需要联网获取场地跑图形！");
            if (res != null)
                parseSystemPlaygroundContent(null);
            else
                finishActivity();
            return;
        }
        showBlankProgress();
        RequestParams requestParams = UrlUtils.putSaveParam(null);
        requestParams.put("collectionID", collection_id);
        httpClient.postRequest(10008, UrlUtils.formatUrl("trace", "getMapTraceSystem"), UrlUtils.encodeRP(requestParams), this);
    }

    /**
     * With saved run data the counters and the persisted trace are restored and the run resumes.
     * Otherwise the screen waits on the start button, with the mask dimming the map.
     */
    private void parseSystemPlaygroundContent(JSONObject data) {
        if (data != null)
            drawPlaygroundTraceLine(data);
        if (res != null) {
            totalTimeSecond = Integer.parseInt(res[0]);
            overallLength = Double.parseDouble(res[1]);
            StepSensorBase.CURRENT_SETP = Integer.parseInt(res[2]);
            sendUIMessage(7001);
            sendUIMessage(5006);
            drawTraceLine();
            sendUIMessage(8005);
        } else if (data != null) {
            sendUIMessage(8006);
            sendUIMessage(7005, String.format("里程: %.2f 公里", data.optDouble("OverallLength") / 1000));
            showMaskToMap(true);
        }
    }

    /**
     * 绘制场地跑图形：segments separated by '#', points by '|', each point "lng,lat".
     */
    private void drawPlaygroundTraceLine(JSONObject data) {
        if (aMap == null)
            return;
        if (StringUtils.isEmpty(getIntent().getStringExtra("collection_name")) && !StringUtils.isEmpty(data.optString("Name")))
            setTitleText(data.optString("Name"));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        this.customTraces = new ArrayList<>(Arrays.asList(data.optString("Traces").split("#")));
        for (String traceLine : this.customTraces) {
            List<LatLng> lstPosition = new ArrayList<>();
            for (String position : traceLine.split("\\|")) {
                String[] arrLocation = position.split(",");
                LatLng oppo = new LatLng(Double.parseDouble(arrLocation[1]), Double.parseDouble(arrLocation[0]));
                lstPosition.add(oppo);
                builder.include(oppo);
            }
            aMap.addPolyline(new PolylineOptions().addAll(lstPosition).width(traceLineWidth + 1).color(Color.parseColor("#ff0000")).zIndex(100f));
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
        aMap.moveCamera(CameraUpdateFactory.scrollBy(0, 50));
    }

    private void setupMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(2);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        if (locationStyle == null) {
            locationStyle = new MyLocationStyle();
            locationStyle.interval(3000);
            locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked));
            locationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        }
        aMap.setMyLocationStyle(locationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (needLocationCenter && location.getLatitude() != 0) {
                    needLocationCenter = false;
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                }
            }
        });
        MapsInitializer.loadWorldGridMap(true);
    }

    /**
     * Order matters: a moved shape is converted back to map coordinates while the overlay still
     * exists, and the receiver is registered before the service starts.
     */
    private void btnStartOnClick() {
        if (isMoveTraceClicked)
            pointToGpsTrace();
        if (userBean.getScreenBright().equals("1"))
            contentLayout.setKeepScreenOn(true);
        new Thread(() -> initTTS()).start();
        receiver = new Receiver();
        startScreenBroadcastReceiver();
        RunnerApplication.setIsStopService(false);
        startPlaygroundService();
        showRunningViews();
    }

    /**
     * The running layout: no top bar, the status bar above the map and the pause button.
     */
    private void showRunningViews() {
        runStatus = 3;
        curPoint = null;
        showMaskToMap(false);
        btn_run_playground_start.setVisibility(View.INVISIBLE);
        btn_run_playground_pause.setVisibility(View.VISIBLE);
        linear_playground_status.setVisibility(View.VISIBLE);
        findViewById(R.id.top_lay).setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_playground_mapview.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, R.id.linear_playground_status);
        ll_playground_mapview.setLayoutParams(lp);
        needLocationCenter = true;
    }

    /**
     * The resume path for a saved run; TTS and the receiver were started in onCreate.
     */
    private void recoveryToRun() {
        startPlaygroundService();
        linear_run_playground_pause.setVisibility(View.GONE);
        showRunningViews();
    }

    private void startPlaygroundService() {
        if (!RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerPlaygroundService")) {
            Intent runnerIntent = new Intent(this, RunnerPlaygroundService.class);
            Intent intent = new Intent(this, PartnerService.class);
            intent.putExtra("ServiceType", "RunnerPlaygroundService");
            runnerIntent.putExtra("collectionID", collection_id);
            intent.putExtra("collectionID", collection_id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(runnerIntent);
                startForegroundService(intent);
            } else {
                startService(runnerIntent);
                startService(intent);
            }
        } else if (getIntent().hasExtra("needRestartService")) {
            // A live service is closed and started again 3 s later; the extra is removed first so
            // the retry cannot loop.
            sendServiceMethod("broadcast_close_system_service");
            getIntent().removeExtra("needRestartService");
            new Handler().postDelayed(() -> startPlaygroundService(), 3000);
        }
    }

    private void sendServiceMethod(String method) {
        Intent intent = new Intent();
        intent.setAction("runner_playground_service_action");
        intent.putExtra("method", method);
        sendBroadcast(intent);
    }

    private void startScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Asks whether this trace is already in the user's favourites (10042); the answer shows or
     * hides the favourite button.
     */
    private void isFavoriteTraceLine() {
        if (!RunnerApplication.isNetworkAvailable(this))
            return;
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("collectionID", collection_id);
        httpClient.postRequest(10042, UrlUtils.formatUrl("user", "isFavoriteTraceLine"), UrlUtils.encodeRP(rp), this);
    }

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
    public void notifyDataChanged(int webMethodType, JSONObject obj) {
        cancelProgress();
        JSONObject result = obj.optJSONObject("result");
        switch (webMethodType) {
            case 10008:
                JSONObject data = result.optJSONObject("data");
                if (data != null)
                    LocalSystemTraceFile.addSystemTrace(getApplicationContext(), collection_id, data.toString());
                Message msg = Message.obtain();
                msg.what = 5025;
                msg.obj = data;
                sendUIMessage(msg);
                break;
            case 10042:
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
        if (webMethodType == 10042)
            return 1;
        // Without the shape only a run in progress can go on.
        if (webMethodType == 10008 && res == null)
            sendUIMessage(9004);
        return super.handleErrorMessage(webMethodType, errMessage);
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case 7005:
                if (msg.obj != null)
                    tv_run_playground_gps.setText((String) msg.obj);
                break;
            // Distance and timer text update only while running, so a paused screen keeps its last
            // values.
            case 7001:
                if (runStatus == 3)
                    tv_run_playground_distance.setText(String.format("%.2f", overallLength / 1000));
                break;
            case 5006:
                if (runStatus == 3)
                    tv_run_playground_timer.setText(RunnerUtils.formatTime(totalTimeSecond));
                break;
            case 8004:
                linear_run_playground_pause.setVisibility(View.VISIBLE);
                cancelProgress();
                break;
            case 8005:
                recoveryToRun();
                break;
            case 8006:
                btn_run_playground_start.setVisibility(View.VISIBLE);
                tv_top_right_move.setVisibility(View.VISIBLE);
                break;
            case 6106:
                ToastyUtils.toastWarnTop("定位失败，请检查网络状态");
                break;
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

    /**
     * The service's first fix starts the run. The picture is kept with the run files so a resumed
     * run shows it again.
     */
    private void startRun() {
        speak("开始跑步了");
        runStatus = 3;
        curPoint = null;
        if (!StringUtils.isEmpty(collection_image))
            LocalRunningFile.addPlaygroundImgUrl(getApplicationContext(), collection_image);
        if (startMarker == null && RunningInfo.aMapLocation != null)
            startMarker = addStartMarker(new LatLng(RunningInfo.aMapLocation.getLatitude(), RunningInfo.aMapLocation.getLongitude()));
    }

    private Marker addStartMarker(LatLng latLng) {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point));
        options.position(latLng);
        options.anchor(0.5f, 0.5f);
        Marker marker = aMap.addMarker(options);
        marker.setZIndex(-1);
        return marker;
    }

    /**
     * Draws the run from the service's last fix. Moves shorter than jingValue wait for the next fix;
     * jumps of 30 or more are not drawn.
     */
    private void locationHandler() {
        if (RunningInfo.aMapLocation == null)
            return;
        if (RunningInfo.aMapLocation.getErrorCode() == 13) {
            sendUIMessage(6106);
            return;
        }
        if (RunningInfo.aMapLocation.getAccuracy() > 40)
            return;
        double latitude = RunningInfo.aMapLocation.getLatitude();
        double longitude = RunningInfo.aMapLocation.getLongitude();
        if (curPoint == null) {
            if (res != null && !"gps".equals(RunningInfo.aMapLocation.getProvider()))
                return;
            curPoint = new MapTraceCustomBean().new Point();
            curPoint.setLng(longitude);
            curPoint.setLat(latitude);
            return;
        }
        float distance = RunnerUtils.calculateLineDistance(curPoint.getLng(), curPoint.getLat(), longitude, latitude);
        if (runStatus != 3 || distance < this.jingValue)
            return;
        if (distance < 30) {
            userPolylines.add(aMap.addPolyline(new PolylineOptions().add(new LatLng(curPoint.getLat(), curPoint.getLng()), new LatLng(latitude, longitude))
                    .width(traceLineWidth).color(traceColor).zIndex(101f)));
            curPoint.setLng(longitude);
            curPoint.setLat(latitude);
        } else if (totalTimeSecond - curPoint.getCurTime() >= 4 && autoRestartPending) {
            // After an auto restart the next good fix becomes a fresh anchor, so no line crosses
            // the gap.
            autoRestartPending = false;
            curPoint = null;
        }
    }

    /**
     * Switching to 1 sends "service_method_jing", switching back to 3 sends "service_method_jing1".
     */
    private void setJingValue() {
        if (jingValue == 3) {
            jingValue = 1;
            imgB_playground_jing.setImageResource(R.drawable.jing1);
            sendServiceMethod("service_method_jing");
        } else {
            jingValue = 3;
            imgB_playground_jing.setImageResource(R.drawable.jing);
            sendServiceMethod("service_method_jing1");
        }
    }

    /**
     * Undo works only while paused: the last points are removed from the run file and the user
     * trace is redrawn from it.
     */
    private void setTraceRevert() {
        if (runStatus == 1) {
            showAlert("未开始跑步，不能撤销");
        } else if (runStatus == 3) {
            showAlert("暂停后才可以执行撤销操作");
        } else if (runStatus == 4) {
            if (!LocalRunningFile.revertCurTracePoints(getApplicationContext())) {
                showAlert("没有轨迹记录，不能撤销");
                imgB_playground_trace_revert.setImageResource(R.drawable.trace_revert);
                return;
            }
            for (Polyline polyline : userPolylines)
                polyline.remove();
            userPolylines.clear();
            drawTraceLine();
        }
    }

    /**
     * Cycles normal map, satellite, white mask, then normal with the dim mask.
     */
    private void setMapType() {
        if (mapAndMaskBGType == 0) {
            mapAndMaskBGType = 1;
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        } else if (mapAndMaskBGType == 1) {
            mapAndMaskBGType = 2;
            if (maskPolygon == null)
                showMaskToMap(true);
            maskPolygon.setFillColor(Color.parseColor("#ffffffff"));
        } else {
            mapAndMaskBGType = 0;
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            if (maskPolygon == null)
                showMaskToMap(true);
            maskPolygon.setFillColor(Color.argb(0x3C, 0x00, 0x00, 0x00));
        }
    }

    /**
     * A near-whole-world rectangle at z 99 dims the map under both trace layers.
     */
    private void showMaskToMap(boolean show) {
        if (!show) {
            if (maskPolygon != null) {
                maskPolygon.remove();
                maskPolygon = null;
            }
        } else if (aMap != null && maskPolygon == null) {
            maskPolygon = aMap.addPolygon(new PolygonOptions()
                    .add(new LatLng(85.999999, -179.999999), new LatLng(85.999999, 179.999999),
                            new LatLng(-85.999999, 179.999999), new LatLng(-85.999999, -179.999999))
                    .fillColor(Color.argb(40, 0, 0, 0))
                    .zIndex(99f));
        }
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String methodName = intent.getStringExtra("method");
                if (methodName.equals("service_method_count_timer")) {
                    totalTimeSecond = intent.getIntExtra("totalTimeSecond", 0);
                    sendUIMessage(5006);
                } else if (methodName.equals("service_method_error_location_permission")) {
                    showLocationFailedMsg("定位失败，请在手机设置里开启定位");
                } else if (methodName.equals("service_method_error_location_timeout")) {
                    showLocationFailedMsg("定位失败，获取地图服务超时");
                } else if (methodName.equals("service_method_error_location_parse_data")) {
                    showLocationFailedMsg("定位失败，解析数据异常");
                } else if (methodName.equals("service_method_error_location_fly_wifi")) {
                    showLocationFailedMsg("请关闭飞行模式或打开wifi开关");
                } else if (methodName.equals("service_method_error_location")) {
                    showLocationFailedMsg(intent.getStringExtra("message"));
                } else if (methodName.equals("service_method_update_location")) {
                    String gps = intent.getStringExtra("gps");
                    if (!locationAccuracyName.equals(gps)) {
                        locationAccuracyName = gps;
                        sendUIMessage(7005, String.format("GPS信号强度: %s", gps));
                    }
                    // With a poor or absent signal fixes are ignored; the warning comes once, after
                    // 180 running seconds.
                    if (gps.contains("差") || gps.equals("无")) {
                        if (runStatus == 3 && !locationFailed && totalTimeSecond > 180) {
                            ToastyUtils.toastWarnTop("gps信号" + gps + "，无法记录轨迹");
                            locationFailed = true;
                        }
                    } else {
                        if (runStatus == 3) {
                            overallLength = intent.getDoubleExtra("overallLength", 0);
                            sendUIMessage(7001);
                        }
                        locationHandler();
                        locationFailed = false;
                    }
                } else if (methodName.equals("service_method_complete_run")) {
                    completeRun(true);
                } else if (methodName.equals("service_method_complete_run_no_record")) {
                    completeRun(false);
                } else if (methodName.equals("service_method_pause_run_no_record")) {
                    sendUIMessage(8004);
                } else if (methodName.equals("service_method_pause_auto_restart")) {
                    autoRestartPending = true;
                } else if (methodName.equals("service_method_start_run")) {
                    startRun();
                } else if (methodName.equals("service_method_close_run_activity")) {
                    finishActivity();
                } else if (methodName.equals("service_method_exception_message")) {
                    LogUtils.LogE(TAG, intent.getStringExtra("message"));
                }
            } catch (Exception exp) {
                LogUtils.LogE(TAG, exp.getLocalizedMessage());
            }
        }
    }

    /**
     * Failure toasts are throttled to one per 60 s, counted from entering or from the last toast.
     */
    private void showLocationFailedMsg(String msg) {
        if (enterInTime != null && DateUtils.getDiffSeconds(enterInTime, new Date()) > 60) {
            enterInTime = new Date();
            ToastyUtils.toastWarnTop(msg);
        }
    }

    private void completeRun(boolean hasTraceRecord) {
        curPoint = null;
        overallLength = 0.0;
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
        // RecordMainActivity closes this screen through service_method_close_run_activity.
        Intent intent = new Intent(this, RecordMainActivity.class);
        intent.putExtra("userID", userBean.getUserID());
        intent.putExtra("userName", userBean.getDisplayName());
        intent.putExtra("photoUrl", userBean.getPhotoUrl());
        intent.putExtra("mapStatus", "IsPlayground");
        intent.putExtra("collectionID", collection_id);
        startActivity(intent);
    }

    /**
     * Redraws the persisted user trace. With no saved data a running service is told to stop and
     * the screen closes.
     */
    private void drawTraceLine() {
        try {
            MapTraceCustomBean tracePoint = LocalRunningFile.getCurMapTraceCustomBean(getApplicationContext());
            if (tracePoint == null) {
                if (RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerPlaygroundService"))
                    sendServiceMethod("service_method_exception_stop");
                finishActivity();
                return;
            }
            if (tracePoint.getCollections() == null)
                return;
            for (int j = 0; j < tracePoint.getCollections().size(); j++) {
                ArrayList<MapTraceCustomBean.Point> list = tracePoint.getCollections().get(j);
                if (list == null || list.size() <= 1)
                    continue;
                List<LatLng> lstPosition = new ArrayList<LatLng>();
                for (int i = 0; i < list.size(); i++) {
                    MapTraceCustomBean.Point point = list.get(i);
                    if (point == null)
                        continue;
                    LatLng oppo = new LatLng(point.getLat(), point.getLng());
                    lstPosition.add(oppo);
                    if (startMarker == null && j == 0 && i == 0)
                        startMarker = addStartMarker(oppo);
                }
                userPolylines.add(aMap.addPolyline(new PolylineOptions().width(traceLineWidth).addAll(lstPosition).zIndex(101).color(traceColor)));
            }
        } catch (Exception exp) {
            ToastyUtils.toastErrorTop("drawTraceLine 异常：" + exp.getMessage());
        }
    }

    /**
     * Before the start the shape can be moved onto the user's own field: it is frozen on the
     * screen and the map is panned under it. pointToGpsTrace puts it back on the map at the start.
     */
    private void showMoveTrace() {
        if (customTraces == null || customTraces.size() == 0)
            return;
        isMoveTraceClicked = true;
        tv_top_right_move.setVisibility(View.INVISIBLE);
        pointArr = new ArrayList<>();
        for (String traceLine : customTraces) {
            ArrayList<Point> iList = new ArrayList<>();
            for (String position : traceLine.split("\\|")) {
                String[] arrLocation = position.split(",");
                iList.add(aMap.getProjection().toScreenLocation(new LatLng(Double.parseDouble(arrLocation[1]), Double.parseDouble(arrLocation[0]))));
            }
            pointArr.add(iList);
        }
        moveView = new CustomPlaygroundMoveView(this, null, pointArr, traceLineWidth + 1);
        ((RelativeLayout) findViewById(R.id.lay_content)).addView(moveView);
        customTraces = null;
        aMap.clear();
    }

    private void pointToGpsTrace() {
        for (ArrayList<Point> iList : pointArr) {
            if (iList.size() < 2)
                continue;
            List<LatLng> lstPosition = new ArrayList<>();
            for (Point point : iList)
                lstPosition.add(aMap.getProjection().fromScreenLocation(point));
            aMap.addPolyline(new PolylineOptions().addAll(lstPosition).width(traceLineWidth + 1).color(Color.parseColor("#ff0000")).zIndex(100f));
        }
        ((ViewGroup) moveView.getParent()).removeView(moveView);
    }

    @Override
    public void onBackPressed() {
        // Leaving is free before a start or after completion. Under 50 m the service is told to
        // end the run without a record. Otherwise a paused run must be completed and a running one
        // paused first.
        if (runStatus == 1 || runStatus == 5) {
            curPoint = null;
            finishActivity();
            return;
        }
        if (overallLength < 50) {
            sendServiceMethod("service_method_back_to_gallery");
            curPoint = null;
            finishActivity();
            return;
        }
        if (runStatus == 4) {
            ToastyUtils.toastWarnTop("请点击完成，以结束本次跑步");
            return;
        }
        ToastyUtils.toastWarnTop("跑步进行中，请下拉暂停按钮");
    }

    private void finishActivity() {
        cancelProgress();
        finish();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        if (runStatus == 3 || runStatus == 4)
            playingMusic(PLAT_MUSIC);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        this.setStatusBarColor2(Color.WHITE);
        if (runStatus == 3 || runStatus == 4) {
            playingMusic(STOP_MUSIC);
            needLocationCenter = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        aMap = null;
        if (mapView != null)
            mapView.onDestroy();
        curPoint = null;
        if (mSpeechSynthesizer != null) {
            try {
                mSpeechSynthesizer.release();
            } catch (Exception ex) {
            }
        }
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception exp) {
        }
        super.onDestroy();
    }

    /**
     * The music service is started only when the change matters: play when it is not running,
     * stop when it is.
     */
    private void playingMusic(int type) {
        if (intent_music == null)
            intent_music = new Intent(this, PlayingMusicServices.class);
        intent_music.putExtra("type", type);
        boolean isWork = RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.PlayingMusicServices");
        if (!isWork && type != STOP_MUSIC)
            startService(intent_music);
        else if (isWork && type == STOP_MUSIC)
            startService(intent_music);
    }

    private void speak(final String text) {
        if (userBean != null && userBean.getOpenVoiceNavigation().equals("0"))
            return;
        if (mSpeechSynthesizer == null)
            return;
        new Thread(() -> {
            int result = mSpeechSynthesizer.speak(text);
            if (result != 0)
                ToastyUtils.toastWarnTop("开始合成器失败 ret：" + result);
        }).start();
    }

    /**
     * 初始化TTS
     */
    private void initTTS() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        mSpeechSynthesizer.setApiKey("YOUR_BAIDU_TTS_API_KEY", "YOUR_BAIDU_TTS_SECRET_KEY");
        mSpeechSynthesizer.setAppId("YOUR_BAIDU_TTS_APP_ID");
        lanbeVexTTSPath = StorageManager.getExternalFilesDir(this.getParentContext(), "lanbevexTTS");
        if (DocumentsUtils.checkWritableRootPath(this, lanbeVexTTSPath))
            showOpenDocumentTree(10064, lanbeVexTTSPath);
        else
            saveTTSFiles();
    }

    private void saveTTSFiles() {
        File path = new File(lanbeVexTTSPath);
        if (!path.exists() && !path.mkdirs())
            return;
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_text.dat", lanbeVexTTSPath + File.separator + "bd_etts_text.dat");
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_speech_female.dat", lanbeVexTTSPath + File.separator + "bd_etts_speech_female.dat");
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_speech_male.dat", lanbeVexTTSPath + File.separator + "bd_etts_speech_male.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, lanbeVexTTSPath + File.separator + "bd_etts_text.dat");
        String speechModel = "bd_etts_speech_female.dat";
        if (userBean != null && userBean.getSoundVoice().equals("1"))
            speechModel = "bd_etts_speech_male.dat";
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, lanbeVexTTSPath + File.separator + speechModel);
        if (mSpeechSynthesizer.auth(TtsMode.MIX).isSuccess()) {
            mSpeechSynthesizer.initTts(TtsMode.MIX);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, "1");
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, "4");
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_LANGUAGE, "ZH");
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        } else {
            // A worker thread needs its own Looper to show a Toast.
            Looper.prepare();
            Toast.makeText(this, RunnerApplication.isNetworkAvailable(this) ? "语音授权失败！" : "语音授权失败，需要联网！", Toast.LENGTH_SHORT).show();
            Looper.loop();
            mSpeechSynthesizer = null;
        }
    }

    // SpeechSynthesizerListener: nothing to do on these events.
    @Override public void onSynthesizeStart(String s) { }
    @Override public void onSynthesizeDataArrived(String s, byte[] bytes, int i) { }
    @Override public void onSynthesizeFinish(String s) { }
    @Override public void onSpeechStart(String s) { }
    @Override public void onSpeechProgressChanged(String s, int i) { }
    @Override public void onSpeechFinish(String s) { }
    @Override public void onError(String s, SpeechError speechError) { }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 8000 returns the document tree for the voice files; its grant is saved, then the
        // storage permission is asked for.
        if (resultCode == 8000 && requestCode == 10064 && intent != null && intent.getData() != null) {
            DocumentsUtils.saveTreeUri(this, lanbeVexTTSPath, intent.getData());
            PermissionUtils.requestPermission(this, 8, mPermissionGrant);
        } else if (resultCode == 10149) {
            btnStartOnClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }
}
