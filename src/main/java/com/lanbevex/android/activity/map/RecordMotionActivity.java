/*
 * Replays a recorded run on an AMap map view from a trace passed in the launching Intent: either
 * pipe-separated point strings (historyTraceJson) or point lists (customTraceJson). Each draw
 * method makes two passes that fill the shared countArr, colorArr and traceColorsArr, then draws
 * one polyline per trace coloured by segment pace, and three seconds later calls startTimer. The
 * timer task posts message 5072, and MyHandler turns each message into one motion() step on the
 * main thread until stopGIF ends the replay. The download button redraws the trace and binds
 * TalScreenRecordService so the screen is recorded while the replay runs.
 */
package com.lanbevex.android.activity.map;

import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.MyTimeTask;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.model.MapTraceHistoryBean;
import com.lanbevex.android.service.TalScreenRecordService;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.TalAllow;
import com.lanbevex.android.utils.TalScreenParams;
import com.lanbevex.android.utils.TalScreenUtils;
import com.lanbevex.android.utils.ToastyUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Screen state lives in fields shared by the draw methods, the timer-driven motion() and the
 * recording callbacks; isMotionRunning and isVideoRunning together decide whether the screen may
 * be closed.
 */
public class RecordMotionActivity extends BaseRunnerActivity {
    private final static String TAG = "ChuangYiPaoBu-" + RecordMotionActivity.class.getSimpleName();

    private MapView mapView;
    private AMap aMap;
    public RoundImageView iv_head_user;
    private TextView tv_user_name;
    private TextView tv_record_motion_distance;
    private TextView tv_startTime;

    private ImageView imagV_record_motion_download;

    private Polygon maskPolygon;

    private ImageView imgV_close;
    private ImageView imgV_record_motion_logo;
    private ImageView imgbtn_hide_map_bg;

    private Handler mHandler;

    /**
     * Timer whose task posts message 5072; startTimer creates it and stopTimer stops it, but the
     * field keeps the stopped task.
     */
    private MyTimeTask task;
    /**
     * Set only by addMarker for type 0; while it is non-null the draw passes add no new start
     * marker, and the motionType 2 camera moves read its position.
     */
    private Marker startMarker;
    private Marker endMarker;
    /**
     * Replay marker that follows nextCoordinate; the first motion() step creates it and later
     * steps only move it.
     */
    private Marker circleAnimation;

    /**
     * Collects every drawn point so the camera can fit the whole trace; each draw call starts a
     * new builder, and stopGIF builds its bounds again at the end of the replay.
     */
    private LatLngBounds.Builder builder;
    /**
     * Holds the static per-trace polylines after drawing, and during replay the finished animated
     * line of each trace; startTimer and saveMotion remove its entries from the map.
     */
    private ArrayList<Polyline> polylineArr;
    /**
     * Points of the trace being replayed when the source is customTraceJson; arrPointHistory plays
     * the same role for historyTraceJson.
     */
    private ArrayList<MapTraceCustomBean.Point> arrPointRun;
    /**
     * Total run distance in metres, as the km label divides it by 1000; colour segment boundaries
     * are fractions of it.
     */
    private double overallLength = 0;
    private long pointCount;// 当前轨迹总点数
    private long traceCount;// 轨迹总条数
    private int pointIndex;// 当前轨迹点index
    private int traceIndex;// 当前轨迹index
    private String startTime = "";
    private float traceLineWidth = 9;// 绘制轨迹线宽
    private String userName = "";
    private String photoUrl = "";
    private float bearing = 0;

    private boolean isHistoryTrace = true;// true:历史轨迹 fale:练跑模式状态下实时轨迹
    private int motionType = 0;// 动态轨迹：0：静帧；1：缩略图+动态轨迹；2：动态轨迹
    private String collection_id;
    public MapTraceHistoryBean historyTraceJson;// 历史轨迹json数据对象
    public MapTraceCustomBean customTraceJson;// 练跑模式下实时轨迹json数据对象
    private String[] arrPointHistory;
    /**
     * Three-state cycle 0, 1, 2 driven by the hide-map button.
     */
    private int isShowMapBg = 0;// 显示、隐藏地图背景
    /**
     * motion() also reads the point jumpNumber ahead, so a trace needs more than jumpNumber points
     * to be animated.
     */
    private int jumpNumber = 3;// 步长：数值越大，动态轨迹速度越快
    private boolean isMotionRunning;// 动态轨迹的播放状态
    private boolean isVideoRunning;// 是否录屏中

    /**
     * Recomputed from overallLength by each draw method before it is used.
     */
    private int number = 13;// 轨迹分为【number】段，影响轨迹的颜色分布
    /**
     * Reused for both the static draw of each trace and the growing replay line; cleared at the
     * start of each replay and each new trace.
     */
    private List<LatLng> pointsLatLngs = null;// 单条轨迹的点集
    /**
     * Look-ahead point of the current replay step; stopGIF also places the end marker here.
     */
    private LatLng nextCoordinate = null;// 动态轨迹每段的起始坐标点
    private Polyline polyline = null;
    /**
     * The growing replay line drawn on the last step; each step removes it and draws a longer one,
     * and at the end of a trace it moves into polylineArr so it stays on the map.
     */
    private Polyline polylinePre = null;
    private List<Integer> countArr = new ArrayList<Integer>();// polyline每段的颜色区间长度
    private List<Integer> colorArr = new ArrayList<Integer>();// polyline每段的终点颜色值
    /**
     * One list per drawn trace holding one colour per point, built by the second pass of the draw
     * methods; motion() reads entry [traceIndex][pointIndex].
     */
    private ArrayList<List> traceColorsArr = null;
    /**
     * Colours for the points of the growing replay line, one added per step and cleared when a new
     * trace begins.
     */
    private ArrayList traceColorsForMotion = null;
    /**
     * Last bearing applied in motionType 2; a new bearing is applied only when it differs from
     * this by more than 10 and less than 50 degrees.
     */
    private int preAngle;
    /**
     * Counts replay steps; the bearing is rechecked on every 30th step.
     */
    private int angleFlag;

    /**
     * Set by startService and checked in onDestroy so only a bound connection is unbound.
     */
    private boolean isServicesBinded = false;
    /**
     * One request code shared by the permission request and the screen-capture request;
     * onActivityResult matches on it.
     */
    private final int REQUEST_ALLOW = 100;
    /**
     * Selects one of six speed-threshold tables in getPointColorTime; the draw methods set it from
     * the run's average pace.
     */
    private int traceColorsMode = 3;
    /**
     * Three-state cycle 0, 1, 2 driven by setMapType.
     */
    private int mapAndMaskBGType = 0;// 地图与遮罩层背景

    public RecordMotionActivity() {
        // layoutId is a base-class field set here so it already holds the layout when onCreate
        // runs.
        layoutId = R.layout.record_motion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // userBean is read below for the trace line width, so it must be non-null by then.
        if (userBean == null) {
            userBean = RunnerApplication.getUserBean();
        }
        jumpNumber = 3;
        traceIndex = 0;
        pointIndex = 0;
        traceIndex = 0;
        angleFlag = 0;
        isMotionRunning = true;
        isVideoRunning = false;

        // Launch parameters; wherever both are checked, historyTraceJson takes precedence over
        // customTraceJson, and motionType 0, 1 or 2 picks the replay style.
        collection_id = getIntent().getStringExtra("collectionID");
        isHistoryTrace = getIntent().getBooleanExtra("isHistoryTrace", true);
        bearing = getIntent().getFloatExtra("bearing", 0);
        userName = getIntent().getStringExtra("userDisplayName");
        photoUrl = getIntent().getStringExtra("userPhotoUrl");
        motionType = getIntent().getIntExtra("motionType", 0);
        historyTraceJson = (MapTraceHistoryBean) getIntent().getSerializableExtra("historyTraceJson");
        customTraceJson = (MapTraceCustomBean) getIntent().getSerializableExtra("customTraceJson");
        try {
            // The map view is created only once, and its onCreate must receive savedInstanceState
            // for the map's own lifecycle.
            if (mapView == null) {
                mapView = (MapView) findViewById(R.id.map_record_motion);
                mapView.onCreate(savedInstanceState);// 此方法必须重写，启用地图的生命周期
            }

            if (aMap == null) {
                aMap = mapView.getMap();
                setupMap();
            }
            // Starts drawing on a map with no overlays.
            aMap.clear();
        } catch (Exception e) {
            String errorMsg = "高德地图初始化失败。error_msg:" + e.getMessage();
            LogUtils.LogE(TAG, errorMsg);
            ToastyUtils.toastWarnTop(errorMsg);
        }

        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Line width is the user's setting plus 4, e.g. a setting of "5" gives 9; a non-numeric
        // setting makes parseFloat throw here.
        traceLineWidth = Float.parseFloat(userBean.getTraceLineWidth()) + 4f;
        polylineArr = new ArrayList<Polyline>();

        pointsLatLngs = new ArrayList<LatLng>();
        traceColorsArr = new ArrayList<List>();
        traceColorsForMotion = new ArrayList();

        // Lets the window lay out over the full screen and beyond its normal bounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Distance and start time come from whichever source is present; with neither,
        // overallLength stays 0 and nothing is drawn below.
        if (historyTraceJson != null) {
            overallLength = Double.parseDouble(historyTraceJson.getOverallLength());
            startTime = historyTraceJson.getStartTime();
        } else if (customTraceJson != null) {
            overallLength = Double.parseDouble(customTraceJson.getOverallLength());
            startTime = customTraceJson.getStartTime();
        }

        // Precision drops as distance grows: 12.3456 km shows "12.35 km", 42.36 km shows "42.4
        // km", and 75.9 km shows "75 km" because the int cast truncates. tv_record_motion_distance
        // must already be bound by initView.
        double distanceTxt = overallLength / 1000;
        if (distanceTxt < 30) {
            tv_record_motion_distance.setText(String.format("%.2f km", distanceTxt));
        } else if (distanceTxt < 60) {
            tv_record_motion_distance.setText(String.format("%.1f km", distanceTxt));
        } else {
            tv_record_motion_distance.setText(String.format("%d km", (int) distanceTxt));
        }

        // In motionType 1 the step grows with distance so longer runs take fewer steps: 20 km
        // gives 5 and 100 km gives 16; motionType 2 advances one point per step, and motionType 0
        // keeps 3.
        if (motionType == 1) {
            if (distanceTxt < 5) {
                jumpNumber = 1;
            } else if (distanceTxt < 12) {
                jumpNumber = 2;
            } else if (distanceTxt < 18) {
                jumpNumber = 4;
            } else if (distanceTxt < 25) {
                jumpNumber = 5;
            } else if (distanceTxt < 30) {
                jumpNumber = 6;
            } else if (distanceTxt < 45) {
                jumpNumber = 8;
            } else if (distanceTxt < 60) {
                jumpNumber = 10;
            } else if (distanceTxt < 80) {
                jumpNumber = 12;
            } else if (distanceTxt < 95) {
                jumpNumber = 14;
            } else {
                jumpNumber = 16;
            }
        } else if (motionType == 2) {// 动态轨迹
            jumpNumber = 1;
        }

        try {
            // Reformats the start time as yyyy-MM-dd HH:mm; if conversion throws, the exception is
            // swallowed and the label keeps its previous text.
            startTime = DateUtils.converStringToString(startTime, "yyyy-MM-dd HH:mm");
            tv_startTime.setText(startTime);
        } catch (Exception ex) {

        }

        // Each draw method also schedules the replay to start 3 s later.
        if (historyTraceJson != null) {
            drawHistoryTraceLine();
        } else if (customTraceJson != null) {
            drawRunTraceLine();
        }
    }

    @Override
    protected void initView() {
        // Binds the views and click handlers; onCreate later sets text on
        // tv_record_motion_distance and tv_startTime, so both must be bound here.
        super.initView();

        imgV_close = (ImageView) findViewById(R.id.imgV_close);
        imgV_record_motion_logo = (ImageView) findViewById(R.id.imgV_record_motion_logo);
        imgbtn_hide_map_bg = (ImageView) findViewById(R.id.imgbtn_hide_map_bg);

        iv_head_user = (RoundImageView) findViewById(R.id.iv_head_user);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);

        // createFromAsset throws if the font file is missing from the assets.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/DINOT-CondBold.otf");
        tv_record_motion_distance = (TextView) findViewById(R.id.tv_record_motion_distance);
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);

        tv_record_motion_distance.setTypeface(typeFace);
        tv_startTime.setTypeface(typeFace);

        imagV_record_motion_download = (ImageView) findViewById(R.id.imagV_record_motion_download);

        imgV_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is refused during a replay or a recording, so finishActivity never tears
                // down overlays the timer is still drawing.
                if (isMotionRunning || isVideoRunning) {
                    ToastyUtils.toastWarn("正在展示动态轨迹，请稍后重试");
                } else {
                    finishActivity();
                }
            }
        });

        imagV_record_motion_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a recording is ignored, so only one recording is started at a time.
                if (isVideoRunning) {
                    return;
                }
                //检查权限
                TalAllow.requestPermissions(RecordMotionActivity.this, REQUEST_ALLOW);
                //初始化参数
                TalScreenParams.init(RecordMotionActivity.this);
                //点击录屏
                saveMotion();
            }
        });

        imgV_record_motion_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapType();
            }
        });

        imgbtn_hide_map_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0 → 1 (white mask), 1 → 2 (black mask), 2 → 0 (transparent mask and map
                // type 3), with the icon following the state; maskPolygon must exist, and the draw
                // methods create it through showMaskToMap.
                if (isShowMapBg == 0) {
                    isShowMapBg = 1;
                    maskPolygon.setFillColor(Color.argb(255, 0, 0, 0));
                    imgbtn_hide_map_bg.setImageResource(R.drawable.hide_map_bg);
                    maskPolygon.setFillColor(Color.WHITE);
                } else if (isShowMapBg == 1) {
                    isShowMapBg = 2;
                    imgbtn_hide_map_bg.setImageResource(R.drawable.show_map_bg);
                    maskPolygon.setFillColor(Color.BLACK);
                } else {
                    isShowMapBg = 0;
                    maskPolygon.setFillColor(Color.argb(0, 0, 0, 0));
                    aMap.setMapType(3);
                    imgbtn_hide_map_bg.setImageResource(R.drawable.hide_map_bg);
                }
            }
        });
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // Message 7003 zooms the camera to level 16.5; every message, handled or not, is then
        // passed to the base handler.
        switch (msg.what) {
            case 7003: {
                if (aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16.5f));
                }

                break;
            }
            default:

        }

        super.handleUIMessage(msg);
    }

    /**
     * Stops the timer, releases the colour and point lists and the live replay lines, clears the
     * map and finishes; both callers invoke it only when neither replay nor recording is running.
     */
    private void finishActivity() {

        cancelProgress();

        // 停止定时器
        stopTimer();

        if (countArr != null) {
            countArr.clear();
            countArr = null;
        }
        if (colorArr != null) {
            colorArr.clear();
            colorArr = null;
        }
        if (pointsLatLngs != null) {
            pointsLatLngs.clear();
            pointsLatLngs = null;
        }

        if (polyline != null) {
            polyline.remove();// 清除上一次轨迹，避免重叠绘画
            polyline = null;
        }

        if (polylinePre != null) {
            polylinePre.remove();
            polylinePre = null;
        }

        if (polylineArr != null) {
            polylineArr.clear();
            polylineArr = null;
        }

        if (traceColorsArr != null) {
            traceColorsArr.clear();
            traceColorsArr = null;
        }
        if (traceColorsForMotion != null) {
            traceColorsForMotion.clear();
            traceColorsForMotion = null;
        }

        // Removes the remaining overlays, including the markers, the mask and the static polylines
        // whose list was just cleared.
        aMap.clear();

        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same rule as the close button.
        if (isMotionRunning || isVideoRunning) {
            ToastyUtils.toastWarn("正在展示动态轨迹，请稍后重试");
        } else {
            finishActivity();
        }
    }

    /**
     * 设置amap属性
     */
    private void setupMap() {
        // Hides the zoom, compass and location controls, keeps tilt and rotate gestures, and moves
        // the logo out of view with a negative bottom margin.
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoPosition(0);
        uiSettings.setCompassEnabled(false);// 指南针
        uiSettings.setMyLocationButtonEnabled(false);// 定位自己按钮
        uiSettings.setTiltGesturesEnabled(true);// 是否允许地图倾斜
        uiSettings.setRotateGesturesEnabled(true);// 是否允许地图旋转
        uiSettings.setLogoBottomMargin(-100);// 高德地图Logo隐藏

        // motionType 2 also turns off traffic and buildings before the close, tilted follow camera
        // used during its replay.
        if (motionType == 2) {
            aMap.setTrafficEnabled(false);// 实时路况关闭
            aMap.showBuildings(false);
        }

        // stopGIF and the hide-map button restore this same map type 3; map text labels stay
        // hidden.
        aMap.setMapType(3);
        aMap.showMapText(false);
        MapsInitializer.loadWorldGridMap(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears TalScreenUtils state every time the screen stops.
        TalScreenUtils.clear();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's in-memory image cache when the system is low on memory.
        Glide.get(this).clearMemory();
    }

    /**
     * 绘制历史轨迹线 并且按公里数范围，分段赋上绘制到map上
     */
    private void drawHistoryTraceLine() {
        // The mask is added before the null check, so it exists even when there is no history
        // trace to draw.
        showMaskToMap();

        builder = new LatLngBounds.Builder();

        if (historyTraceJson == null) {
            return;
        }
        // One entry per recorded trace; each entry is a string of points.
        traceCount = historyTraceJson.getTraces().length;

        // Segment count: under 3 km gives 6, under 10 km gives 10, under 25 km one per km plus one
        // (12,500 m gives 13), under 43 km one per 2 km (30,000 m gives 15), otherwise 20; the int
        // cast binds before the division.
        if (overallLength < 3000) {
            number = 6;
        } else if (overallLength < 10000) {
            number = 10;
        } else if (overallLength < 25000) {
            number = (int) overallLength / 1000 + 1;
        } else if (overallLength < 43000) {
            number = (int) overallLength / 2000;
        } else {
            number = 20;
        }

        // Average pace as time per km: 1,800 s over 5,000 m gives 360, which fails < 360 and picks
        // mode 2; faster paces pick lower modes.
        double velocityInterval = Double.parseDouble(historyTraceJson.getTotalTimeSecond()) / (overallLength / 1000);
        if (velocityInterval < 330) {
            traceColorsMode = 0;// 颜色更敏感
        } else if (velocityInterval < 360) {
            traceColorsMode = 1;
        } else if (velocityInterval < 450) {
            traceColorsMode = 2;
        } else if (velocityInterval < 780) {
            traceColorsMode = 3;
        } else if (velocityInterval < 900) {
            traceColorsMode = 4;
        } else {
            traceColorsMode = 5;
        }

        // 左上角头像 用户昵称
        if (!StringUtils.isEmpty(photoUrl)) {
            ImageDownloadUtils.getInstance().downloadHead(iv_head_user, photoUrl, R.drawable.head_default);
        } else {
            iv_head_user.setImageResource(R.drawable.head_default);
        }
        tv_user_name.setText(userName);

        // tmpItemDis counts points since the last boundary, preTimeSum and preDistanceSum hold the
        // totals at that boundary, and preColorInterval is the 1-based number of the next
        // boundary.
        String[] arrCoordinateAndDis;
        LatLng point;
        int tmpItemDis = 0;
        int timeMiss = 0;
        int timeSum = 0;
        int preTimeSum = 0;
        int distanceMiss = 0;
        int preDistanceSum = 0;
        int distanceIntObj;
        int preColorInterval = 1;

        // First pass: finds where each segment ends and gives it one colour from its own time and
        // distance deltas, so countArr and colorArr grow in step.
        try {
            for (int t = 0; t < traceCount; t++) {
                String traceStr = historyTraceJson.getTraces()[t];
                // Points are separated by |, and each has comma fields [0] cumulative time, [1]
                // cumulative distance, [2] longitude, [3] latitude; traces with one point or fewer
                // are skipped.
                String[] arrPoint = traceStr.split("\\|");
                int arrPointLen = arrPoint.length;
                if (arrPointLen <= 1) {
                    continue;
                }
                for (int i = 0; i < arrPointLen; i++) {
                    arrCoordinateAndDis = arrPoint[i].split(",");
                    if (arrCoordinateAndDis == null || arrCoordinateAndDis.length == 0) {
                        continue;
                    }

                    point = new LatLng(Double.valueOf(arrCoordinateAndDis[3]), Double.valueOf(arrCoordinateAndDis[2]));
                    builder.include(point);

                    tmpItemDis += 1;
                    timeSum = Integer.parseInt(arrCoordinateAndDis[0]);
                    distanceIntObj = Integer.parseInt(arrCoordinateAndDis[1]);
                    // A boundary is passed once the distance plus 1 reaches overallLength × k /
                    // number; with 6,000 m and 10 segments the first is reached at 599. A point
                    // passes at most one boundary, so a jump over two yields one colour.
                    if (distanceIntObj + 1 >= overallLength * preColorInterval / number) {
                        countArr.add(tmpItemDis);
                        preColorInterval++;
                        timeMiss = timeSum - preTimeSum;
                        distanceMiss = distanceIntObj - preDistanceSum;
                        int color = getPointColorTime(timeMiss, distanceMiss);
                        colorArr.add(color);
                        preDistanceSum = distanceIntObj;
                        tmpItemDis = 0;
                        preTimeSum = timeSum;
                    }
                    // 最后1个颜色段的起始颜色值（防止出现颜色区间段总数小于number）
                    if (t == traceCount - 1 && i == arrPointLen - 1 && colorArr.size() < number) {
                        countArr.add(1);
                        colorArr.add(colorArr.get(colorArr.size() - 1));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Second pass: builds one colour per point. countNextIndex is the 1-based segment being
        // filled and copyIndex counts points since its start; after a segment boundary the colour
        // blends from the previous segment's colour toward the current one.
        int countNextIndex = 1;
        int copyIndex = 0;
        try {
            for (int t = 0; t < traceCount; t++) {
                List<Integer> traceColors = new ArrayList<Integer>();
                pointsLatLngs = new ArrayList<LatLng>();
                String traceStr = historyTraceJson.getTraces()[t];
                String[] arrPoint = traceStr.split("\\|");
                int arrPointLen = arrPoint.length;
                if (arrPointLen <= 1) {
                    continue;
                }

                if (arrPointLen > 1) {
                    for (int i = 0; i < arrPointLen; i++) {
                        arrCoordinateAndDis = arrPoint[i].split(",");
                        if (arrCoordinateAndDis == null || arrCoordinateAndDis.length == 0) {
                            continue;
                        }
                        point = new LatLng(Double.valueOf(arrCoordinateAndDis[3]), Double.valueOf(arrCoordinateAndDis[2]));
                        pointsLatLngs.add(point);

                        distanceIntObj = Integer.parseInt(arrCoordinateAndDis[1]);

                        // In the first segment points take colorArr[0] unblended; when
                        // countNextIndex exceeds the colours found, the point gets no colour
                        // entry.
                        if (distanceIntObj < (overallLength * countNextIndex / number)) {//  颜色渐变过渡
                            if (countNextIndex == 1) {
                                int color = colorArr.get(countNextIndex - 1);
                                traceColors.add(color);
                            } else if (countNextIndex <= colorArr.size()) {
                                copyIndex++;
                                int startColor = colorArr.get(countNextIndex - 2);
                                int endColor = colorArr.get(countNextIndex - 1);
                                // Blend fraction is copyIndex over the segment's point count, e.g.
                                // point 2 of 4 lands halfway between the two segment colours.
                                int gradientColor = getGradientStartColor(startColor, endColor, copyIndex, countArr.get(countNextIndex - 1));
                                traceColors.add(gradientColor);
                            }
                        } else {
                            // A point at or past the boundary takes the segment colour itself and
                            // moves to the next segment.
                            int color = colorArr.get(countNextIndex - 1);
                            traceColors.add(color);
                            countNextIndex++;
                            copyIndex = 0;
                        }

                        // The start marker goes on the first point of the first drawn trace only,
                        // and the end marker on the last point of the last trace.
                        if (i == 0) {// 起点标识
                            if (startMarker == null) {
                                addMarker(0, point);
                            }
                        } else if (i == arrPointLen - 1) {// 终点标识
                            point = new LatLng(Double.valueOf(arrCoordinateAndDis[3]), Double.valueOf(arrCoordinateAndDis[2]));
                            if (t == traceCount - 1) {
                                if (endMarker == null) {
                                    addMarker(-1, point);

                                }
                            }
                        }
                    }

                    // Added only for traces that passed the length check, so this list can be
                    // shorter than traceCount.
                    traceColorsArr.add(traceColors);
                }

                // 画polyline
                PolylineOptions options = new PolylineOptions();
                options.width(traceLineWidth);
                options.addAll(pointsLatLngs);
                options.zIndex(100);
                options.colorValues(traceColors);// 添加的颜色(适用于显示路况)
                Polyline polyline = aMap.addPolyline(options);

                polylineArr.add(polyline);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //设置所有点可见
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
        aMap.setOnCameraChangeListener(null);
        aMap.moveCamera(CameraUpdateFactory.changeBearing(bearing));// 图片头部的朝向

        // The static trace stays on screen for 3 s before startTimer replaces it with the replay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startTimer();
            }
        }, 3000);// 3s之后执行此部分代码
    }

    /**
     * 绘制练跑模式下的实时轨迹线 并且按公里数范围，分段赋上绘制到map上
     */
    private void drawRunTraceLine() {
        // Same two-pass colouring as drawHistoryTraceLine, but each point is an object: getCurTime
        // is the cumulative time, getDistance is truncated to an int, and null traces or null
        // points are skipped.
        showMaskToMap();

        builder = new LatLngBounds.Builder();

        if (customTraceJson == null) {
            return;
        }
        // One entry per recorded collection of points.
        traceCount = customTraceJson.getCollections().size();

        if (overallLength < 3000) {
            number = 6;
        } else if (overallLength < 10000) {
            number = 10;
        } else if (overallLength < 25000) {
            number = (int) overallLength / 1000 + 1;
        } else if (overallLength < 43000) {
            number = (int) overallLength / 2000;
        } else {
            number = 20;
        }

        // Uses the same pace thresholds and modes as the history trace.
        double velocityInterval = Double.parseDouble(customTraceJson.getTotalTimeSecond()) / (overallLength / 1000);
        if (velocityInterval < 330) {
            traceColorsMode = 0;// 颜色更敏感
        } else if (velocityInterval < 360) {
            traceColorsMode = 1;
        } else if (velocityInterval < 450) {
            traceColorsMode = 2;
        } else if (velocityInterval < 780) {
            traceColorsMode = 3;
        } else if (velocityInterval < 900) {
            traceColorsMode = 4;
        } else {
            traceColorsMode = 5;
        }

        // 左上角头像 用户昵称
        if (!StringUtils.isEmpty(photoUrl)) {
            ImageDownloadUtils.getInstance().downloadHead(iv_head_user, photoUrl, R.drawable.head_default);
        } else {
            iv_head_user.setImageResource(R.drawable.head_default);
        }
        tv_user_name.setText(userName);

        MapTraceCustomBean.Point tracePoint;
        LatLng point;
        int tmpItemDis = 0;
        int timeMiss = 0;
        int timeSum = 0;
        int preTimeSum = 0;
        int distanceMiss = 0;
        int preDistanceSum = 0;
        int distanceIntObj;
        int preColorInterval = 1;

        try {
            for (int t = 0; t < traceCount; t++) {
                ArrayList<MapTraceCustomBean.Point> arrPoint = customTraceJson.getCollections().get(t);
                if (arrPoint == null) {
                    continue;
                }
                int arrPointLen = arrPoint.size();
                if (arrPointLen <= 1) {
                    continue;
                }
                for (int i = 0; i < arrPointLen; i++) {
                    tracePoint = arrPoint.get(i);
                    if (tracePoint == null) {
                        continue;
                    }

                    point = new LatLng(Double.valueOf(tracePoint.getLat()), Double.valueOf(tracePoint.getLng()));
                    builder.include(point);

                    timeSum = tracePoint.getCurTime();
                    distanceIntObj = (int) tracePoint.getDistance();
                    tmpItemDis += 1;
                    // Boundary test as for history traces: with 6,000 m and 10 segments, a point
                    // at 599 passes the first one.
                    if (distanceIntObj + 1 >= overallLength * preColorInterval / number) {
                        countArr.add(tmpItemDis);
                        preColorInterval++;
                        timeMiss = timeSum - preTimeSum;
                        distanceMiss = distanceIntObj - preDistanceSum;
                        int color = getPointColorTime(timeMiss, distanceMiss);
                        colorArr.add(color);
                        preDistanceSum = distanceIntObj;
                        tmpItemDis = 0;
                        preTimeSum = timeSum;
                    }
                    // 最后1个颜色段的起始颜色值（防止出现颜色区间段总数小于number）
                    if (t == traceCount - 1 && i == arrPointLen - 1 && colorArr.size() < number) {
                        countArr.add(1);
                        colorArr.add(colorArr.get(colorArr.size() - 1));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int countNextIndex = 1;
        int copyIndex = 0;
        try {
            for (int t = 0; t < traceCount; t++) {
                List<Integer> traceColors = new ArrayList<Integer>();
                pointsLatLngs = new ArrayList<LatLng>();
                ArrayList<MapTraceCustomBean.Point> arrPoint = customTraceJson.getCollections().get(t);
                if (arrPoint == null) {
                    continue;
                }
                int arrPointLen = arrPoint.size();
                if (arrPointLen <= 1) {
                    continue;
                }

                if (arrPointLen > 1) {
                    for (int i = 0; i < arrPointLen; i++) {
                        tracePoint = arrPoint.get(i);
                        if (tracePoint == null) {
                            continue;
                        }
                        point = new LatLng(Double.valueOf(tracePoint.getLat()), Double.valueOf(tracePoint.getLng()));
                        pointsLatLngs.add(point);

                        distanceIntObj = (int) tracePoint.getDistance();

                        // Per-point colours as in the history trace: unblended in the first
                        // segment, blended between segment colours after that.
                        if (distanceIntObj < (overallLength * countNextIndex / number)) {//  颜色渐变过渡
                            if (countNextIndex == 1) {
                                int color = colorArr.get(countNextIndex - 1);
                                traceColors.add(color);
                            } else if (countNextIndex <= colorArr.size()) {
                                copyIndex++;
                                int startColor = colorArr.get(countNextIndex - 2);
                                int endColor = colorArr.get(countNextIndex - 1);
                                int gradientColor = getGradientStartColor(startColor, endColor, copyIndex, countArr.get(countNextIndex - 1));
                                traceColors.add(gradientColor);
                            }
                        } else {
                            int color = colorArr.get(countNextIndex - 1);
                            traceColors.add(color);
                            countNextIndex++;
                            copyIndex = 0;
                        }

                        if (i == 0) {// 起点标识
                            if (startMarker == null) {
                                addMarker(0, point);
                            }
                        } else if (i == arrPointLen - 1) {// 终点标识
                            point = new LatLng(Double.valueOf(tracePoint.getLat()), Double.valueOf(tracePoint.getLng()));
                            if (t == traceCount - 1) {
                                if (endMarker == null) {
                                    addMarker(-1, point);
                                }
                            }
                        }
                    }

                    // Added only for collections that passed the length check.
                    traceColorsArr.add(traceColors);
                }

                // 画polyline
                PolylineOptions options = new PolylineOptions();
                options.width(traceLineWidth);
                options.addAll(pointsLatLngs);
                options.zIndex(100);
                options.colorValues(traceColors);// 添加的颜色(适用于显示路况)
                Polyline polyline = aMap.addPolyline(options);

                polylineArr.add(polyline);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //设置所有点可见
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
        aMap.setOnCameraChangeListener(null);
        aMap.moveCamera(CameraUpdateFactory.changeBearing(bearing));// 图片头部的朝向

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startTimer();
            }
        }, 3000);// 3s之后执行此部分代码
    }

    /**
     * Blends each RGB channel linearly from a to b by p/total: a = (255,51,0), b = (0,255,0), p =
     * 1, total = 4 gives (191,102,0) after truncation. API 26 and later use Color's 0..1 float
     * channels and build an sRGB Color; older APIs use 0–255 ints. Alpha is not blended, and the
     * result is always opaque.
     */
    private int getGradientStartColor(int a, int b, int p, int total) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            float aSX = Color.valueOf(a).red();
            float aSY = Color.valueOf(a).green();
            float aSZ = Color.valueOf(a).blue();

            float aTX = Color.valueOf(b).red();
            float aTY = Color.valueOf(b).green();
            float aTZ = Color.valueOf(b).blue();

            float s = aSX + (aTX - aSX) * p / total;
            float y = aSY + (aTY - aSY) * p / total;
            float z = aSZ + (aTZ - aSZ) * p / total;

            Color color = Color.valueOf(s, y, z);

            return color.toArgb();
        }

        float aSX = Color.red(a);
        float aSY = Color.green(a);
        float aSZ = Color.blue(a);

        float aTX = Color.red(b);
        float aTY = Color.green(b);
        float aTZ = Color.blue(b);

        float s = aSX + (aTX - aSX) * p / total;
        float y = aSY + (aTY - aSY) * p / total;
        float z = aSZ + (aTZ - aSZ) * p / total;

        return Color.rgb((int) s, (int) y, (int) z);
    }

    /**
     * 分段显示轨迹颜色
     *
     * @param s 时间差
     * @param p 距离差
     * @return
     */
    private Integer getPointColorTime(int s, int p) {
        String color = "#00FF00";
        // Distance delta over time delta; a zero time delta with a non-negative distance delta
        // gives infinity or NaN, both of which fail every test below and stay #00FF00.
        double b = p * 1.0 / s;
        // Each mode has six ascending thresholds for seven colours, from #FF3300 below the lowest
        // to #00FF00 at or above the highest; slower-pace modes use lower thresholds. In mode 3,
        // 600 over 250 gives 2.4, which is at least 2.38 and under 2.56, so #99FF00.
        if (traceColorsMode == 0) {
            if (b < 3.1) {
                color = "#FF3300";
            } else if (b < 3.2) {
                color = "#FFFF00";
            } else if (b < 3.3) {
                color = "#CCFF00";
            } else if (b < 3.4) {
                color = "#99FF00";
            } else if (b < 3.5) {
                color = "#66FF00";
            } else if (b < 3.6) {
                color = "#33FF00";
            } else {
                color = "#00FF00";
            }
        } else if (traceColorsMode == 1) {
            if (b < 2.7) {
                color = "#FF3300";
            } else if (b < 2.8) {
                color = "#FFFF00";
            } else if (b < 2.95) {
                color = "#CCFF00";
            } else if (b < 3.1) {
                color = "#99FF00";
            } else if (b < 3.2) {
                color = "#66FF00";
            } else if (b < 3.3) {
                color = "#33FF00";
            } else {
                color = "#00FF00";
            }
        } else if (traceColorsMode == 2) {
            if (b < 2.56) {
                color = "#FF3300";
            } else if (b < 2.77) {
                color = "#FFFF00";
            } else if (b < 3.03) {
                color = "#CCFF00";
            } else if (b < 3.17) {
                color = "#99FF00";
            } else if (b < 3.33) {
                color = "#66FF00";
            } else if (b < 3.5) {
                color = "#33FF00";
            } else {
                color = "#00FF00";
            }
        } else if (traceColorsMode == 3) {
            if (b < 1.85) {
                color = "#FF3300";
            } else if (b < 2.22) {
                color = "#FFFF00";
            } else if (b < 2.38) {
                color = "#CCFF00";
            } else if (b < 2.56) {
                color = "#99FF00";
            } else if (b < 2.77) {
                color = "#66FF00";
            } else if (b < 3.33) {
                color = "#33FF00";
            } else {
                color = "#00FF00";
            }
        } else if (traceColorsMode == 4) {
            if (b < 0.83) {
                color = "#FF3300";
            } else if (b < 1.0) {
                color = "#FFFF00";
            } else if (b < 1.3) {
                color = "#CCFF00";
            } else if (b < 1.85) {
                color = "#99FF00";
            } else if (b < 2.22) {
                color = "#66FF00";
            } else if (b < 2.38) {
                color = "#33FF00";
            } else {
                color = "#00FF00";
            }
        } else {
            if (b < 0.56) {
                color = "#FF3300";
            } else if (b < 0.6) {
                color = "#FFFF00";
            } else if (b < 0.64) {
                color = "#CCFF00";
            } else if (b < 0.69) {
                color = "#99FF00";
            } else if (b < 0.76) {
                color = "#66FF00";
            } else if (b < 0.83) {
                color = "#33FF00";
            } else {
                color = "#00FF00";
            }
        }

        return Color.parseColor(color);
    }

    /**
     * 添加marker
     *
     * @param type 0：开始点【START】；-1：结束点【STOP】
     */
    private Marker addMarker(int type, LatLng point) {
        Marker marker = null;
        MarkerOptions markerOptions = new MarkerOptions();
        int markerIndex = -1;
        if (type == 0) {// 开始点
            markerIndex = R.drawable.start_point;
        } else if (type == -1) {// 终点
            markerIndex = R.drawable.end_point;
        } else if (type > 120) {
            markerIndex = R.drawable.mile_120p;
        } else if (type == -100) {// 间距标识
            markerIndex = R.drawable.pass_point;
        } else if (type == -1000) {// 圆圈标识
            markerIndex = R.drawable.circle_animation;

            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIndex));
            markerOptions.position(point);
            markerOptions.anchor(0.5f, 0.5f);  //设置锚点
            marker = aMap.addMarker(markerOptions);
            marker.setZIndex(-1);

            return marker;
        } else {// 里程定义标识
            int resourceId1 = getResources().getIdentifier("mile_" + type, "drawable",
                    this.getPackageName());
            markerIndex = resourceId1;
        }

        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIndex));

        markerOptions.position(point);
        markerOptions.anchor(0.5f, 0.5f);  //设置锚点
        marker = aMap.addMarker(markerOptions);
        marker.setZIndex(-1);

        // Only start and end markers are kept in fields; the draw passes read them to avoid
        // duplicates.
        if (type == 0) {
            startMarker = marker;
        } else if (type == -1) {
            endMarker = marker;
        }
        return marker;
    }

    /**
     * 录制动态轨迹，并保存到相册中
     */
    private void saveMotion() {
        if (isMotionRunning) {
            isMotionRunning = false;
            stopTimer();// 停止定时器

            aMap.clear();// 移除所有地图覆盖物
            maskPolygon = null;
            startMarker = null;
            circleAnimation = null;
            isMotionRunning = false;
            if (motionType == 1) {
                double distanceTxt = overallLength / 1000;
                if (distanceTxt < 30) {
                    tv_record_motion_distance.setText(String.format("%.2f km", distanceTxt));
                } else if (distanceTxt < 60) {
                    tv_record_motion_distance.setText(String.format("%.2f km", distanceTxt));
                } else {
                    tv_record_motion_distance.setText(String.format("%d km", (int) distanceTxt));
                }
            } else {
                tv_record_motion_distance.setText(String.format("%.2f km", overallLength / 1000));
            }
        }

        // 线
        if (polylineArr != null && polylineArr.size() > 0) {
            for (Polyline polyline : polylineArr) {
                polyline.remove();
            }
        }

        if (pointsLatLngs == null) {
            pointsLatLngs = new ArrayList<LatLng>();
        } else {
            pointsLatLngs.clear();
        }

        // Captures the current map rotation so the redraw and the end-of-replay camera keep it.
        bearing = aMap.getCameraPosition().bearing;
        if (traceColorsForMotion != null && traceColorsForMotion.size() > 0) {
            traceColorsForMotion.clear();
        }

        if (historyTraceJson != null) {
            drawHistoryTraceLine();
        } else if (customTraceJson != null) {
            drawRunTraceLine();
        }
        // Hidden while recording; an invisible view is not drawn, so it does not appear in the
        // captured screen.
        imagV_record_motion_download.setVisibility(View.INVISIBLE);

        startService();
    }

    /**
     * 获取方向杆与marker纬度所形成的角度
     * --------------------
     * |   earth center   |
     * |      / \         |
     * |     /   \   90   |
     * |start .____. end  |
     * |__________________|
     *
     * @param s 起点的经纬度
     * @param e 终点的经纬度
     * @return 返回方向角度, 角度范围 0~360
     */
    private int calcAngleStartCoordinate(LatLng s, LatLng e) {
        Point startP = aMap.getProjection().toScreenLocation(s);
        Point endP = aMap.getProjection().toScreenLocation(e);
        double dx = endP.x - startP.x;
        double dy = endP.y - startP.y;

        double curAngle = Math.atan2(dy, dx);
        curAngle = curAngle * 360 / (2 * Math.PI);
        int result = (int) curAngle + 90;
        if (result > 360) {
            result = result - 360;
        } else if (result < 0) {
            result = result + 360;
        }
        return result;
    }

    /**
     * 将定时器消息转到主线程，驱动动态轨迹
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding a finished activity; once it is
         * cleared, messages are dropped.
         */
        WeakReference<RecordMotionActivity> weakReference;

        public MyHandler(RecordMotionActivity activity) {
            super();
            weakReference = new WeakReference<RecordMotionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RecordMotionActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Each 5072 from the timer task runs exactly one replay step.
                case 5072: {
                    activity.motion();

                    break;
                }
                default:
            }
        }
    }

    /**
     * 启动定时器
     */
    private void startTimer() {
        // A start still pending when the screen was destroyed plays nothing.
        if (aMap == null) {
            return;
        }
        // Replay starts at the first point of the first trace; motion() loads the later traces.
        pointIndex = 0;
        traceIndex = 0;

        if (historyTraceJson != null) {
            arrPointHistory = historyTraceJson.getTraces()[0].split("\\|");
            pointCount = arrPointHistory.length;
        } else if (customTraceJson != null) {
            arrPointRun = customTraceJson.getCollections().get(0);
            pointCount = arrPointRun.size();
        }

        isMotionRunning = true;

        if (mHandler == null) {
            mHandler = new MyHandler(this);
        }

        // Static polylines and the end marker are removed so the replay draws the line from
        // nothing; stopGIF adds the end marker again.
        if (polylineArr.size() > 0) {
            for (Polyline polyline : polylineArr) {
                polyline.remove();
            }
        }

        // 图标
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }

        if (pointsLatLngs == null) {
            pointsLatLngs = new ArrayList<LatLng>();
        } else {
            pointsLatLngs.clear();
        }

        // motionType 2 follows the runner: satellite layer, zoom 18 on the start marker, and an
        // 80-degree tilt; startMarker exists once at least one trace had two or more points.
        if (motionType == 2) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startMarker.getPosition(), 18f));
            aMap.moveCamera(CameraUpdateFactory.changeTilt(80));// 倾斜角度
        }
        // Any earlier task is stopped first so two timers never drive motion() at once.
        stopTimer();
        // The task only posts 5072; motion() then runs on the looper of mHandler, created with the
        // no-argument Handler constructor on the calling thread.
        task = new MyTimeTask(16L, new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(5072);
            }
        });
        task.start();
    }

    /**
     * @方法功能 地图移动和绘制轨迹线
     */
    private void motion() {
        if (!isMotionRunning) {
            return;
        }

        try {
            // At the end of a trace the finished line is kept in polylineArr; after the last trace
            // stopGIF ends the replay.
            if (pointIndex >= pointCount - jumpNumber) {
                if (polylinePre != null) {
                    polylineArr.add(polylinePre);
                    polylinePre = null;
                }

                if (traceIndex >= traceCount - 1) {
                    stopGIF();
                    return;
                }

                traceIndex++;

                pointIndex = 0;// 开启下一轮动画
                pointsLatLngs.clear();
                if (traceColorsForMotion != null) {
                    traceColorsForMotion.clear();
                }

                if (historyTraceJson != null) {
                    arrPointHistory = historyTraceJson.getTraces()[traceIndex].split("\\|");
                    pointCount = arrPointHistory.length;
                } else if (customTraceJson != null) {
                    arrPointRun = customTraceJson.getCollections().get(traceIndex);
                    pointCount = arrPointRun.size();
                } else {
                    showAlert("类型错误");
                    return;
                }

                // A next trace with jumpNumber points or fewer is skipped: this step returns, and
                // on the next one pointIndex 0 already meets the end test, so motion() moves on
                // again.
                if (pointCount <= jumpNumber) {
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String strTxt = "0";
        double distanceTxt = 0;
        String[] arrCoordinateAndDis;
        try {
            if (historyTraceJson != null) {
                if (arrPointHistory.length <= 1) {
                    return;
                }

                arrCoordinateAndDis = arrPointHistory[pointIndex].split(",");
                if (arrCoordinateAndDis == null || arrCoordinateAndDis.length == 0) {
                    return;
                }

                LatLng point = new LatLng(Double.valueOf(arrCoordinateAndDis[3]), Double.valueOf(arrCoordinateAndDis[2]));// 纬度+经度
                pointsLatLngs.add(point);

                distanceTxt = Double.valueOf(arrCoordinateAndDis[1]) / 1000;

                // pointIndex + jumpNumber stays below pointCount here because the end test above
                // has already handled pointIndex ≥ pointCount − jumpNumber.
                arrCoordinateAndDis = arrPointHistory[pointIndex + jumpNumber].split(",");
                if (arrCoordinateAndDis == null || arrCoordinateAndDis.length == 0) {
                    return;
                }

                nextCoordinate = new LatLng(Double.valueOf(arrCoordinateAndDis[3]), Double.valueOf(arrCoordinateAndDis[2]));
            } else if (customTraceJson != null) {
                if (arrPointRun == null) {
                    return;
                }

                if (arrPointRun.size() <= 1) {
                    return;
                }

                MapTraceCustomBean.Point point = arrPointRun.get(pointIndex);
                LatLng latLng = new LatLng(Double.valueOf(point.getLat()), Double.valueOf(point.getLng()));
                pointsLatLngs.add(latLng);

                distanceTxt = point.getDistance() / 1000.0;

                point = arrPointRun.get(pointIndex + jumpNumber);
                nextCoordinate = new LatLng(Double.valueOf(point.getLat()), Double.valueOf(point.getLng()));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 添加最后一个polyline片段的端值
        try {
            // On the last step of a trace the look-ahead point is appended so the line reaches the
            // trace's end.
            if (pointIndex >= pointCount - jumpNumber - 1) {
                pointsLatLngs.add(nextCoordinate);
            }

            if (traceColorsArr.size() == 0) {
                return;
            }

            // Takes the colour the draw pass built for the same point; an index outside the list
            // is only logged.
            if (traceIndex <= traceColorsArr.size() - 1) {
                int size = traceColorsArr.get(traceIndex).size();
                if (pointIndex <= size - 1) {
                    traceColorsForMotion.add(traceColorsArr.get(traceIndex).get(pointIndex));
                } else {
                    LogUtils.LogD(TAG, "err");
                }
            } else {
                LogUtils.LogD(TAG, "err");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 文字显示 - 历史轨迹、练跑模式
        try {
            // The label shows the distance covered so far, in the same km format as the total.
            if (motionType == 1) {
                double overallDistance = overallLength / 1000;
                if (overallDistance < 30) {
                    strTxt = String.format("%.2f km", distanceTxt);
                } else if (overallDistance < 60) {
                    strTxt = String.format("%.2f km", distanceTxt);
                } else {
                    strTxt = String.format("%d km", (int) distanceTxt);
                }
            } else {
                strTxt = String.format("%.2f km", distanceTxt);
            }
            tv_record_motion_distance.setText(strTxt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 动态轨迹添加polyline覆盖物
        PolylineOptions options = new PolylineOptions();
        options.width(traceLineWidth);
        options.addAll(pointsLatLngs);
        options.zIndex(100);
        options.colorValues(traceColorsForMotion);// 添加的颜色(适用于显示路况)

        try {
            // motionType 2 centres on the look-ahead point every step, and on every 30th step
            // turns the map when the bearing change is between 10 and 50 degrees: 90 to 120 turns,
            // while 90 to 95 or 90 to 150 does not.
            if (motionType == 2) {
                aMap.moveCamera(CameraUpdateFactory.newLatLng(nextCoordinate));// 图片的头部朝向
                if (angleFlag % 30 == 0) {
                    int angle = calcAngleStartCoordinate(nextCoordinate, pointsLatLngs.get(pointsLatLngs.size() - 1));// 指向行进方向的方向杆
                    int diff = Math.abs(preAngle - angle);// 防止漂移，差值 10～50（左或右）
                    if (diff > 10 && diff < 50) {
                        aMap.moveCamera(CameraUpdateFactory.changeBearing(angle));
                        preAngle = angle;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The new, longer line replaces the previous one, so the current trace has one growing
        // polyline on the map.
        Polyline polyline = aMap.addPolyline(options);
        if (polylinePre != null) {
            polylinePre.remove();
        }
        polylinePre = polyline;

        angleFlag++;
        pointIndex += jumpNumber;
        if (circleAnimation == null) {
            circleAnimation = addMarker(-1000, nextCoordinate);
        } else {
            circleAnimation.setPosition(nextCoordinate);
        }
    }

    /**
     * @方法功能 停止并且重置gif
     */
    private void stopGIF() {
        if (motionType == 2) {
            aMap.setMapType(3);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startMarker.getPosition(), 17f));
                }
            }, 500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startMarker.getPosition(), 16f));
                }
            }, 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startMarker.getPosition(), 15f));
                }
            }, 1500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startMarker.getPosition(), 14f));
                }
            }, 2000);

            // Bounds are built now, from the points of the current draw, so the delayed camera
            // move uses them.
            final LatLngBounds bounds = builder.build();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
                    aMap.moveCamera(CameraUpdateFactory.changeBearing(bearing));
                }
            }, 2500);

            if (isVideoRunning) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TalScreenUtils.stopScreenRecord(RecordMotionActivity.this);
                        TalScreenUtils.getScreenRecordFilePath();
                        // Clearing the flag lets the close and back handlers finish the screen
                        // once the video is saved.
                        isVideoRunning = false;
                        showAlert("动态视频已保存在相册中");
                    }
                }, 3000);
            }

        } else {// 复原地图
            if (isVideoRunning) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TalScreenUtils.stopScreenRecord(RecordMotionActivity.this);
                        isVideoRunning = false;

                        showAlert("动态视频已保存在相册中");
                    }
                }, 1000);
            }
        }

        stopTimer();// 停止定时器
        // Clearing isMotionRunning stops any step still queued, since motion() returns when it is
        // false.
        pointIndex = 0;// 开启下一轮动画
        isMotionRunning = false;

        addMarker(-1, nextCoordinate);
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        // Does nothing before the first startTimer.
        if (task != null) {
            task.stop();
        }
    }

    private void updateOverallLengthEvent() {
        // Posts UI message 7001 through the base class's sendUIMessage.
        sendUIMessage(7001);
    }

    /**
     * 设置地图图层显示
     */
    private void setMapType() {
        // Each tap moves 0 → satellite layer, 1 → white mask over the map, 2 → normal layer with a
        // light black mask, then back to 0; the satellite step leaves the mask as it was.
        if (mapAndMaskBGType == 0) {
            mapAndMaskBGType = 1;
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 地图卫星图层
        } else if (mapAndMaskBGType == 1) {
            mapAndMaskBGType = 2;
            setMaskBGWhite();
        } else if (mapAndMaskBGType == 2) {
            mapAndMaskBGType = 0;
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            recoverMaskBG();
        }
    }

    /**
     * @方法功能 设置遮罩Polygon为白色
     */
    private void setMaskBGWhite() {
        // showMaskToMap creates the mask if there is none; with a null aMap it is not created.
        if (maskPolygon == null) {
            showMaskToMap();
        }
        maskPolygon.setFillColor(Color.parseColor("#ffffffff"));
    }

    /**
     * @方法功能 设置遮罩Polygon，并且定义透明度
     */
    private void recoverMaskBG() {
        if (maskPolygon == null) {
            showMaskToMap();
        }
        // Alpha 60 of 255 gives a light black tint over the map.
        maskPolygon.setFillColor(Color.argb(60, 0, 0, 0));
    }

    /**
     * @方法功能 添加全图遮罩Polygon，初始为透明
     */
    private void showMaskToMap() {
        // Without a map no mask is created, and maskPolygon stays null.
        if (aMap == null) {
            return;
        }

        if (maskPolygon == null) {
            // The four corners near the latitude and longitude limits make one rectangle over the
            // whole map; it starts transparent with z-index 99 so trace polylines at 100 draw
            // above it, and only its fill colour changes later.
            LatLng latlngCentre = new LatLng(85.999999, -179.999999);
            LatLng latlngCentre2 = new LatLng(85.999999, 179.999999);
            LatLng latlngCentre3 = new LatLng(-85.999999, 179.999999);
            LatLng latlngCentre4 = new LatLng(-85.999999, -179.999999);
            maskPolygon = aMap.addPolygon(new PolygonOptions()
                    .add(latlngCentre, latlngCentre2, latlngCentre3, latlngCentre4)
                    .fillColor(Color.argb(0, 0, 0, 0))
                    .zIndex(99));
        }
    }

    /**
     * @方法功能 轨迹回放绑定录屏service
     */
    private void startService() {
        //绑定service
        Intent intent = new Intent(this, TalScreenRecordService.class);
        // BIND_AUTO_CREATE creates the service if needed; recording starts in mConnection once
        // bound, and the flag below lets onDestroy unbind.
        bindService(intent, mConnection, BIND_AUTO_CREATE);
        isServicesBinded = true;
    }

    /**
     * Once bound, passes the service to TalScreenUtils and starts recording under REQUEST_ALLOW;
     * isVideoRunning is set first, so from then on close, back and the download button are
     * blocked.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TalScreenRecordService.RecordBinder binder = (TalScreenRecordService.RecordBinder) service;
            TalScreenRecordService recordService = binder.getRecordService();
            TalScreenUtils.setScreenService(recordService);
            //开启录屏
            isVideoRunning = true;
            TalScreenUtils.startScreenRecord(RecordMotionActivity.this, REQUEST_ALLOW);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A REQUEST_ALLOW result with data goes to TalScreenUtils.setUpData and the record file
        // path is checked, a null path only warning; any other request code, or a result without
        // data, takes the else branch.
        if (requestCode == REQUEST_ALLOW && data != null) {
            try {
                //设置数据
                TalScreenUtils.setUpData(resultCode, data);
                //获取录屏文件地址
                String url = TalScreenUtils.getScreenRecordFilePath();
                if (url == null) {
                    ToastyUtils.toastWarn("保存目录不存在");
                }
                LogUtils.LogD(TAG, "文件地址: " + url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            isVideoRunning = false; // nothing records: the end of the replay must not report a saved video
            ToastyUtils.toastWarn("已被禁止录屏");
        }
    }

    /**
     * 必须重写 并管理好mapView的生命周期
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map view must save its own state alongside the activity's.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity and resumed after it, matching the map
        // lifecycle.
        mapView.onPause();
        super.onPause();
        LogUtils.LogD(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        LogUtils.LogD(TAG, "onResume");
    }

    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        // The replay is stopped before the map is released; nulling aMap makes a delayed
        // startTimer return, then the map view is destroyed and the recording service unbound if
        // it was bound.
        stopTimer();
        isMotionRunning = false;
        aMap = null;

        mapView.onDestroy();
        mapView = null;

        super.onDestroy();

        if (isServicesBinded) {
            unbindService(mConnection);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new Intent so later getIntent calls see it; the trace on screen is not
        // reloaded.
        setIntent(intent);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Empties Glide's memory cache when the UI is hidden, and lets Glide trim for every level.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }
}
