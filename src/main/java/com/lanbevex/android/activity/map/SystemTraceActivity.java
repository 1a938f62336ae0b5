package com.lanbevex.android.activity.map;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.lanbevex.android.model.AdBean;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.service.PartnerService;
import com.lanbevex.android.service.PlayingMusicServices;
import com.lanbevex.android.service.RunnerSystemTraceService;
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
 * 系统轨迹路跑页：显示服务器发布的系统轨迹（红线），沿轨迹跑步（蓝线）。
 * The run itself is recorded by RunnerSystemTraceService (run type IsNavigate, collectionID). The
 * screen sends commands on "runner_trace_service_action" and listens on
 * "com.lanbevex.android.activity.map.SystemTraceActivity".
 */
public class SystemTraceActivity extends BaseRunnerActivity implements SpeechSynthesizerListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "ChuangYiPaoBu-" + SystemTraceActivity.class.getSimpleName();

    private MapView mapView;
    private AMap aMap;
    private boolean needLocationCenter = false;
    private MyLocationStyle locationStyle;
    private Marker startMarker;
    private Polygon maskPolygon;

    /**
     * Last accepted point of the current run segment; null starts a new segment on the next fix.
     */
    private static MapTraceCustomBean.Point curPoint;
    private ArrayList<Polyline> runPolylineList;
    private String collection_id;

    private int totalTimeSecond = 0;
    private boolean isPause = false;
    private boolean locationFailed = false;
    private double overallLength = 0;
    private String locationAccuracyName = "无";
    private boolean isStartRun = false;
    private float traceLineWidth = 10;
    private int traceColor = Color.parseColor("#0000FF");
    boolean startMarkerPending = false;
    /**
     * Saved run data. Five fields means a run to resume: [0] seconds, [1] metres, [4] collectionID.
     */
    private String[] res = null;
    private Date enterInTime = null;
    boolean pauseAutoRestart = false;
    private LatLng latLng1;

    private Button btn_run_trace_start, btn_run_trace_pause;
    private LinearLayout linear_run_trace_pause, linear_system_status, ll_system_mapview;
    private TextView tv_run_trace_distance, tv_run_trace_timer, tv_run_trace_gps, btn_top_right_favorite;

    //-----------------------------广告栏--------------------------------//
    private TextView tv_trace_ad;
    RelativeLayout rl_tv_trace_ad;

    private String lanbeVexTTSPath = "";

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // 5 and 6 recentre the map; 8 lets the voice files be copied.
            if (requestCode == 5 || requestCode == 6)
                needLocationCenter = true;
            else if (requestCode == 8)
                saveTTSFiles();
        }
    };

    /**
     * 0 normal map, 1 satellite, 2 white mask.
     */
    private int mapAndMaskBGType = 0;
    private SpeechSynthesizer mSpeechSynthesizer;
    private Receiver receiver;

    public SystemTraceActivity() {
        super();
        this.layoutId = R.layout.activity_system_trace;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        super.initView();
        this.setTitleText("路跑");

        ll_system_mapview = findViewById(R.id.ll_system_mapview);
        rl_tv_trace_ad = findViewById(R.id.rl_tv_trace_ad);
        tv_trace_ad = findViewById(R.id.tv_trace_ad);
        btn_run_trace_start = findViewById(R.id.btn_run_trace_start);
        btn_run_trace_pause = findViewById(R.id.btn_run_trace_pause);
        linear_run_trace_pause = findViewById(R.id.linear_run_trace_pause);
        linear_system_status = findViewById(R.id.linear_system_status);
        tv_run_trace_distance = findViewById(R.id.tv_run_trace_distance);
        tv_run_trace_timer = findViewById(R.id.tv_run_trace_timer);
        tv_run_trace_gps = findViewById(R.id.tv_run_trace_gps);
        btn_top_right_favorite = findViewById(R.id.btn_top_right_favorite);

        // The ad bar shows the system-trace ad fetched by the home page, unless the user closed it.
        AdBean ad = RunnerApplication.getAdSystemTrace();
        if (ad != null && !StringUtils.isEmpty(ad.getContent()) && !"1".equals(userBean.getCloseAd())) {
            tv_trace_ad.setText(ad.getContent());
            rl_tv_trace_ad.setVisibility(View.VISIBLE);
        }
        // Closing the ad is for paid members ($30); others are offered the membership ($31).
        findViewById(R.id.imgV_close_ad).setOnClickListener(v -> {
            if (Boolean.TRUE.equals(RunnerApplication.getIsPayedUser()))
                showConfirmWithButtons("申请在此发布广告，或关闭广告", new SystemTraceActivity$30(SystemTraceActivity.this), "申请发布", "关闭广告");
            else
                showConfirmWithTitle("关闭广告", "成为VIP会员即可关闭广告", new SystemTraceActivity$31(SystemTraceActivity.this), "成为会员", "取消");
        });

        btn_run_trace_start.setOnClickListener(v -> {
            if (RunnerApplication.getIsFirstInstalled()) {
                RunnerApplication.setIsFirstInstalled(false);
                Intent intent = new Intent(SystemTraceActivity.this, AutoStartSettingsActivity.class);
                startActivityForResult(intent, 10149);
            } else {
                PermissionUtils.requestPermission(SystemTraceActivity.this, 5, mPermissionGrant);
                btnStartOnClick();
            }
        });

        // 下拉暂停按钮超过80像素即暂停
        btn_run_trace_pause.setOnTouchListener(new View.OnTouchListener() {
            float initialButtonY;
            float touchDownY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialButtonY = btn_run_trace_pause.getY();
                        touchDownY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getRawY() > touchDownY)
                            btn_run_trace_pause.setY(initialButtonY + event.getRawY() - touchDownY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btn_run_trace_pause.setY(initialButtonY);
                        if (event.getRawY() > touchDownY + 80) {
                            isPause = true;
                            pauseRun();
                            btn_run_trace_pause.setVisibility(View.GONE);
                        }
                        break;
                }
                return true;
            }
        });

        findViewById(R.id.imgB_cur_location).setOnClickListener(v -> PermissionUtils.requestPermission(SystemTraceActivity.this, 5, mPermissionGrant));
        findViewById(R.id.tv_run_trace_continue).setOnClickListener(v -> {
            isPause = false;
            restartRun();
            curPoint = null;
            speak("欢迎回来");
            btn_run_trace_pause.setVisibility(View.VISIBLE);
            linear_run_trace_pause.setVisibility(View.GONE);
        });
        findViewById(R.id.tv_run_trace_complete).setOnClickListener(v -> {
            if (!RunnerApplication.isNetworkAvailable(SystemTraceActivity.this)) {
                ToastyUtils.toastWarnTop("没有网络");
                return;
            }
            showConfirmWithButtons("确定完成吗？", new DialogContext.OnDialogClickListener() {
                @Override
                public void onDialogSureClick() {
                    showProgress("正在处理…");
                    speak("跑步结束");
                    //延迟以后保证能成功播放
                    new Handler().postDelayed(() -> {
                        stopRun();
                        curPoint = null;
                    }, 1500);
                }

                @Override
                public void onDialogCancelClick() {
                }
            }, "确定", "点错了～");
        });
        findViewById(R.id.imgV_system_trace_run_logo).setOnClickListener(v -> setMapType());
        btn_top_right_favorite.setOnClickListener(v -> favoriteTraceLine());
    }

    private void finishActivity() {
        this.cancelProgress();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userBean == null) userBean = RunnerApplication.getUserBean();
        mapView = findViewById(R.id.map_run_trace);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        setupMap();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        traceLineWidth = (int) (Float.parseFloat(userBean.getTraceLineWidth()) * dm.widthPixels / 800.0);
        runPolylineList = new ArrayList<Polyline>();
        enterInTime = new Date();

        res = LocalRunningFile.getRunDataInfo(getApplicationContext());
        // Only a saved navigate run of this trace is resumed here.
        if (res != null && (res.length != 5 || !"IsNavigate".equals(res[3])
                || (getIntent().hasExtra("collectionID") && !res[4].equals(getIntent().getStringExtra("collectionID")))))
            res = null;
        if (getIntent().hasExtra("collectionID")) {
            collection_id = getIntent().getStringExtra("collectionID");
        } else if (res != null) {
            collection_id = res[4];
        }
        if (getIntent().hasExtra("collection_name") && !StringUtils.isEmpty(getIntent().getStringExtra("collection_name")))
            setTitleText(getIntent().getStringExtra("collection_name"));
        // A resumed run never goes through btnStartOnClick, so voice and the receiver start here.
        if (res != null || getIntent().hasExtra("needRecoveryToRun")) {
            new Thread(() -> initTTS()).start();
            if (userBean.getScreenBright().equals("1"))
                contentLayout.setKeepScreenOn(true);
            receiver = new Receiver();
            startScreenBroadcastReceiver();
        }
        sendSystemTraceLine();
        isFavoriteTraceLine();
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

    //设置地图类型，卫星地图、纯白背景
    private void setMapType() {
        if (mapAndMaskBGType == 0) {// 普通->卫星
            mapAndMaskBGType = 1;
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        } else if (mapAndMaskBGType == 1) {// 卫星->纯白
            mapAndMaskBGType = 2;
            if (maskPolygon == null)
                showMaskToMap(true);
            maskPolygon.setFillColor(Color.parseColor("#ffffffff"));
        } else {// 纯白->普通
            mapAndMaskBGType = 0;
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            if (maskPolygon == null)
                showMaskToMap(true);
            maskPolygon.setFillColor(Color.argb(60, 0, 0, 0));
        }
    }

    private Marker addStartMarker(LatLng latLng) {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point));
        options.position(latLng);
        options.anchor(0.5F, 0.5F);
        Marker m = aMap.addMarker(options);
        m.setZIndex(-1);
        return m;
    }

    private void locationHandler() {
        try {
            if (RunningInfo.aMapLocation == null)
                return;
            if (RunningInfo.aMapLocation.getErrorCode() == 13) {
                sendUIMessage(6106);
                return;
            }
            if (RunningInfo.aMapLocation.getAccuracy() > 40)
                return;
            double lat = RunningInfo.aMapLocation.getLatitude();
            double lng = RunningInfo.aMapLocation.getLongitude();
            if (curPoint == null) {
                // A resumed run only starts its new segment from a GPS-provider fix.
                if (res != null && !"gps".equals(RunningInfo.aMapLocation.getProvider()))
                    return;
                curPoint = (new MapTraceCustomBean()).new Point();
                curPoint.setLng(lng);
                curPoint.setLat(lat);
                latLng1 = new LatLng(lat, lng);
            } else {
                if (startMarkerPending) {
                    startMarkerPending = false;
                    if (startMarker != null)
                        startMarker.remove();
                    startMarker = addStartMarker(new LatLng(curPoint.getLat(), curPoint.getLng()));
                }
                float distance = RunnerUtils.calculateLineDistance(curPoint.getLng(), curPoint.getLat(), lng, lat);
                if (!isPause) {
                    //一万米以上放宽两点间的最小距离
                    if (distance <= (overallLength > 10000 ? 8 : 4))
                        return;
                    if (distance < 500) {
                        LatLng latLng2 = new LatLng(lat, lng);
                        runPolylineList.add(aMap.addPolyline(new PolylineOptions().add(latLng1, latLng2).width(traceLineWidth).color(traceColor).zIndex(101)));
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

    private void sendServiceMethod(String method) {
        Intent intent = new Intent();
        intent.setAction("runner_trace_service_action");
        intent.putExtra("method", method);
        sendBroadcast(intent);
    }

    private void pauseRun() {
        this.showProgress("正在处理…");
        sendServiceMethod("service_method_count_timer_pause");
    }

    private void restartRun() {
        sendServiceMethod("service_method_count_timer_restart");
    }

    private void stopRun() {
        isStartRun = false;
        sendServiceMethod("service_method_count_timer_stop");
    }

    private void btnStartOnClick() {
        isStartRun = true;
        if (userBean.getScreenBright().equals("1"))
            contentLayout.setKeepScreenOn(true);
        new Thread(() -> {
            initTTS();
            speak("开始跑步了");
        }).start();
        receiver = new Receiver();
        startScreenBroadcastReceiver();

        showMaskToMap(false);
        btn_run_trace_start.setVisibility(View.INVISIBLE);
        btn_run_trace_start.setEnabled(false);
        RunnerApplication.setIsStopService(false);
        if (!RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerSystemTraceService"))
            startSystemService();
        showRunningViews();
    }

    /**
     * The running layout: no top bar or ad, the status bar above the map and the pause button.
     */
    private void showRunningViews() {
        findViewById(R.id.top_lay).setVisibility(View.GONE);
        rl_tv_trace_ad.setVisibility(View.GONE);
        linear_system_status.setVisibility(View.VISIBLE);
        btn_run_trace_pause.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) ll_system_mapview.getLayoutParams();
        rl.addRule(RelativeLayout.BELOW, R.id.linear_system_status);
        ll_system_mapview.setLayoutParams(rl);
        curPoint = null;
        needLocationCenter = true;
    }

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
        // RecordMainActivity closes this screen through service_method_close_run_activity.
        Intent recordMainActivity = new Intent(this, RecordMainActivity.class);
        recordMainActivity.putExtra("userID", userBean.getUserID());
        recordMainActivity.putExtra("userName", userBean.getDisplayName());
        recordMainActivity.putExtra("photoUrl", userBean.getPhotoUrl());
        recordMainActivity.putExtra("mapStatus", "IsNavigate");
        recordMainActivity.putExtra("collectionID", collection_id);
        startActivity(recordMainActivity);
    }

    private void speak(final String message) {
        if (userBean != null && userBean.getOpenVoiceNavigation().equals("0"))
            return;
        if (mSpeechSynthesizer == null)
            return;
        new Thread(() -> {
            int result = mSpeechSynthesizer.speak(message);
            if (result != 0) {
                ToastyUtils.toastWarnTop("开始合成器失败 ret：" + result);
            }
        }).start();
    }

    /**
     * Asks whether this trace is already in the user's favourites (10042); the answer shows or
     * hides the favourite button.
     */
    private void isFavoriteTraceLine() {
        if (StringUtils.isEmpty(collection_id) || !RunnerApplication.isNetworkAvailable(this))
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
    public void notifyDataChanged(int wc, JSONObject obj) {
        this.cancelProgress();
        JSONObject result = obj.optJSONObject("result");
        switch (wc) {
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
        super.notifyDataChanged(wc, obj);
    }

    @Override
    public int handleErrorMessage(int wc, Object msg) {
        this.cancelProgress();
        switch (wc) {
            case 10042:
                return 1;
            case 10008:
                // Without the trace only a run in progress can go on.
                if (res == null && !getIntent().hasExtra("needRecoveryToRun"))
                    sendUIMessage(9004);
                break;
        }
        return super.handleErrorMessage(wc, msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case 5006://计时
                if (!isPause)
                    tv_run_trace_timer.setText(RunnerUtils.formatTime(totalTimeSecond));
                break;
            case 8004:
                cancelProgress();
                isPause = true;
                linear_run_trace_pause.setVisibility(View.VISIBLE);
                break;
            case 8005:
                recoveryToRun();
                break;
            case 8006:
                btn_run_trace_start.setVisibility(View.VISIBLE);
                break;
            case 6106://定位失败
                ToastyUtils.toastWarnTop("定位失败，请检查网络状态");
                break;
            case 7005://定位状态，GPS弱强
                String _gps = (String) msg.obj;
                if (_gps != null)
                    tv_run_trace_gps.setText(_gps);
                break;
            case 7001://里程
                if (isPause) break;
                tv_run_trace_distance.setText(String.format("%.2f", overallLength / 1000));
                break;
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

    private void startScreenBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanbevex.android.activity.map.SystemTraceActivity");
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void showMaskToMap(boolean showMask) {
        if (showMask) {
            if (aMap == null || this.maskPolygon != null)
                return;
            List<LatLng> pts = new ArrayList<LatLng>();
            pts.add(new LatLng(85.999999, -179.999999));
            pts.add(new LatLng(85.999999, 179.999999));
            pts.add(new LatLng(-85.999999, 179.999999));
            pts.add(new LatLng(-85.999999, -179.999999));
            this.maskPolygon = aMap.addPolygon(new PolygonOptions().addAll(pts).fillColor(Color.argb(40, 0, 0, 0)).zIndex(99));
        } else if (this.maskPolygon != null) {
            this.maskPolygon.remove();
            this.maskPolygon = null;
        }
    }

    private void updateGPSEvent(String gps) {
        sendUIMessage(7005, gps);
    }

    private void startSystemService() {
        Intent intent_system_trace_service = new Intent(this, RunnerSystemTraceService.class);
        Intent intent_partner_service = new Intent(this, PartnerService.class);
        intent_partner_service.putExtra("ServiceType", "RunnerSystemTraceService");
        intent_system_trace_service.putExtra("collectionID", collection_id);
        intent_partner_service.putExtra("collectionID", collection_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent_system_trace_service);
            startForegroundService(intent_partner_service);
        } else {
            startService(intent_system_trace_service);
            startService(intent_partner_service);
        }
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String method = intent.getStringExtra("method");
                if (method.equals("service_method_count_timer")) {
                    totalTimeSecond = intent.getIntExtra("totalTimeSecond", 0);
                    sendUIMessage(5006);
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
                } else if (method.equals("service_method_update_location")) {
                    String gps = intent.getStringExtra("gps");
                    if (!locationAccuracyName.equals(gps)) {
                        locationAccuracyName = gps;
                        updateGPSEvent(String.format("GPS信号强度: %s", gps));
                    }
                    // 信号差或无信号时不记录轨迹
                    if (gps.contains("差") || gps.equals("无")) {
                        if (!locationFailed && totalTimeSecond > 180) {
                            ToastyUtils.toastWarnTop("gps信号" + gps + "，无法记录轨迹");
                            locationFailed = true;
                        }
                        return;
                    }
                    overallLength = intent.getDoubleExtra("overallLength", 0);
                    sendUIMessage(7001);
                    locationHandler();
                    locationFailed = false;
                } else if (method.equals("service_method_complete_run")) {
                    completeRun(true);
                } else if (method.equals("service_method_complete_run_no_record")) {
                    completeRun(false);
                } else if (method.equals("service_method_pause_run_no_record")) {
                    sendUIMessage(8004);
                } else if (method.equals("service_method_pause_auto_restart")) {
                    pauseAutoRestart = true;
                } else if (method.equals("service_method_start_run")) {
                    startRun();
                } else if (method.equals("service_method_close_run_activity")) {
                    finishActivity();
                }
            } catch (Exception e) {
                LogUtils.LogE(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * A fresh run (no saved data) clears earlier run lines and asks for a new start marker.
     */
    private void startRun() {
        if (res == null) {
            while (runPolylineList.size() > 0) {
                runPolylineList.remove(0).remove();
            }
            startMarkerPending = true;
        }
        curPoint = null;
    }

    /**
     * Back to the running state after a crash, a kill or a tap on the service notification. A live
     * service is restarted when the intent asks for it (needRestartService).
     */
    private void recoveryToRun() {
        if (!RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerSystemTraceService")) {
            startSystemService();
        } else if (getIntent().hasExtra("needRestartService")) {
            sendServiceMethod("broadcast_close_system_service");
            getIntent().removeExtra("needRestartService");
            new Handler().postDelayed(() -> startSystemService(), 3000);
        }
        btn_run_trace_start.setVisibility(View.INVISIBLE);
        showRunningViews();
        isStartRun = true;
        isPause = false;
        showMaskToMap(false);
    }

    private void showLocationFailedMsg(String msg) {
        if (this.enterInTime != null && DateUtils.getDiffSeconds(this.enterInTime, new Date()) > 60) {
            this.enterInTime = new Date();
            ToastyUtils.toastWarnTop(msg);
        }
    }

    /**
     * Draws the system trace, then either resumes a saved run or waits for the start button.
     */
    private void parseSystemTraceContent(JSONObject data) {
        if (data != null) {
            drawSystemRoadTraceLine(data.optString("Traces"));
            if (!getIntent().hasExtra("collection_name") && !StringUtils.isEmpty(data.optString("Name")))
                setTitleText(data.optString("Name"));
        }
        if (res != null) {
            resumeSavedRun();
        } else if (getIntent().hasExtra("needRecoveryToRun")) {
            sendUIMessage(8005);
        } else if (data != null) {
            // A trace opened from a run record is only shown (isHideOperationButton=1).
            if (!"1".equals(getIntent().getStringExtra("isHideOperationButton")))
                sendUIMessage(8006);
            updateGPSEvent(String.format("里程: %.2f 公里", data.optDouble("OverallLength") / 1000D));
            showMaskToMap(true);
        }
    }

    private void resumeSavedRun() {
        totalTimeSecond = Integer.parseInt(res[0]);
        overallLength = Double.parseDouble(res[1]);
        sendUIMessage(7001);
        sendUIMessage(5006);
        drawTraceLine();
        sendUIMessage(8005);
    }

    /**
     * The trace comes from the local cache when it has one, else from trace/getMapTraceSystem
     * (10008).
     */
    private void sendSystemTraceLine() {
        if (StringUtils.isEmpty(collection_id)) {
            ToastyUtils.toastErrorTop("找不到系统轨迹ID");
            finishActivity();
            return;
        }
        String jsonDetail = LocalSystemTraceFile.getSystemTrace(getApplicationContext(), collection_id);
        if (!StringUtils.isEmpty(jsonDetail)) {
            try {
                parseSystemTraceContent(new JSONObject(jsonDetail));
                return;
            } catch (JSONException e) {
                LogUtils.LogE(TAG, e.getLocalizedMessage());
            }
        }
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("需要联网获取系统轨迹！");
            if (res != null || getIntent().hasExtra("needRecoveryToRun")) {
                parseSystemTraceContent(null);
            } else {
                finishActivity();
            }
            return;
        }
        this.showBlankProgress();
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("collectionID", collection_id);
        httpClient.postRequest(10008, UrlUtils.formatUrl("trace", "getMapTraceSystem"), UrlUtils.encodeRP(rp), this);
    }

    /**
     * 根据本地记录的坐标点集绘制已跑轨迹
     */
    private void drawTraceLine() {
        try {
            MapTraceCustomBean mapTraceCustomBean = LocalRunningFile.getCurMapTraceCustomBean(getApplicationContext());
            if (mapTraceCustomBean == null) {
                if (RunnerUtils.isServiceWork(this, "com.lanbevex.android.service.RunnerSystemTraceService"))
                    sendServiceMethod("service_method_exception_stop");
                finishActivity();
                return;
            }
            if (mapTraceCustomBean.getCollections() == null)
                return;
            for (int i = 0; i < mapTraceCustomBean.getCollections().size(); i++) {
                ArrayList<MapTraceCustomBean.Point> pointTemp = mapTraceCustomBean.getCollections().get(i);
                if (pointTemp == null || pointTemp.size() < 2)
                    continue;
                List<LatLng> options = new ArrayList<LatLng>();
                for (int j = 0; j < pointTemp.size(); j++) {
                    MapTraceCustomBean.Point p = pointTemp.get(j);
                    if (p == null) continue;
                    LatLng point = new LatLng(p.getLat(), p.getLng());
                    options.add(point);
                    if (startMarker == null && i == 0 && j == 0)
                        startMarker = addStartMarker(point);
                }
                runPolylineList.add(aMap.addPolyline(new PolylineOptions().width(traceLineWidth).addAll(options).zIndex(101).color(traceColor)));
            }
        } catch (Exception e) {
            ToastyUtils.toastErrorTop("drawTraceLine 异常：" + e.getMessage());
        }
    }

    /**
     * Trace text: segments separated by '#', points by '|', each point "lng,lat".
     */
    private void drawSystemRoadTraceLine(String value) {
        String[] temps = value.split("#");
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (String temp : temps) {
            List<LatLng> points = new ArrayList<LatLng>();
            for (String trackPoint : temp.split("\\|")) {
                String[] latlng = trackPoint.split(",");
                LatLng point = new LatLng(Double.parseDouble(latlng[1]), Double.parseDouble(latlng[0]));
                if (!points.contains(point)) {
                    points.add(point);
                    builder.include(point);
                }
            }
            aMap.addPolyline(new PolylineOptions().addAll(points).width(traceLineWidth + 1).color(Color.parseColor("#ff0000")).zIndex(100));
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
        aMap.moveCamera(CameraUpdateFactory.scrollBy(0, 50));      //地图往上偏移50
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        setStatusBarColor2(0xFFFFFFFF);
        if (isStartRun) {
            playingMusic(STOP_MUSIC);
            needLocationCenter = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        //应用切换到后台、手机返回主页时背后播放音乐
        if (isStartRun)
            playingMusic(PLAT_MUSIC);
    }

    @Override
    protected void onDestroy() {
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
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!isStartRun) {
            finishActivity();
            return;
        }
        // Under 50 m the service is told to stop; it answers complete_run_no_record.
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
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    // SpeechSynthesizerListener: nothing to do on these events.
    @Override public void onError(String s, SpeechError speechError) { }
    @Override public void onSpeechStart(String s) { }
    @Override public void onSynthesizeStart(String s) { }
    @Override public void onSynthesizeDataArrived(String s, byte[] bytes, int i) { }
    @Override public void onSynthesizeFinish(String s) { }
    @Override public void onSpeechFinish(String s) { }
    @Override public void onSpeechProgressChanged(String s, int i) { }

    private Intent intent_music;
    public static final int PLAT_MUSIC = 1;
    public static final int STOP_MUSIC = 3;

    private void playingMusic(int cmd) {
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
    private void initTTS() {
        try {
            mSpeechSynthesizer = SpeechSynthesizer.getInstance();
            mSpeechSynthesizer.setContext(this);
            mSpeechSynthesizer.setSpeechSynthesizerListener(this);
            mSpeechSynthesizer.setApiKey("YOUR_TTS_API_KEY", "YOUR_TTS_SECRET_KEY");
            mSpeechSynthesizer.setAppId("YOUR_TTS_APP_ID");
            lanbeVexTTSPath = StorageManager.getExternalFilesDir(this.getParentContext(), "lanbevexTTS");
            if (DocumentsUtils.checkWritableRootPath(this, lanbeVexTTSPath)) {
                showOpenDocumentTree(10064, lanbeVexTTSPath);
            } else {
                saveTTSFiles();
            }
        } catch (Exception e) {
            LogUtils.LogE(TAG, "initTTS: " + e.getMessage());
        }
    }

    private void saveTTSFiles() {
        File outputDir = new File(lanbeVexTTSPath);
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            return;
        }
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_text.dat", lanbeVexTTSPath + File.separator + "bd_etts_text.dat");
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_speech_female.dat", lanbeVexTTSPath + File.separator + "bd_etts_speech_female.dat");
        RunnerUtils.copyFromAssetsToSdcard(this, false, "bd_etts_speech_male.dat", lanbeVexTTSPath + File.separator + "bd_etts_speech_male.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, lanbeVexTTSPath + File.separator + "bd_etts_text.dat");
        String voiceFileName = "bd_etts_speech_female.dat";
        if (userBean != null && userBean.getSoundVoice().equals("1"))
            voiceFileName = "bd_etts_speech_male.dat";
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, lanbeVexTTSPath + File.separator + voiceFileName);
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
}
