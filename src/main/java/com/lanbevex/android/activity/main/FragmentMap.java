/*
 * Shows the home running screen: the user's total distance, hours and run count from the server,
 * the latest run, and a weather line built from a one-shot device location. onResume starts the
 * AMap location client and requests the history; a fix arrives in onLocationChanged, is posted as
 * UI message 6101 to locationHandler, which stores the area code and, when a network is present,
 * requests the weather. Server replies reach notifyDataChanged by request ID 10023 or 10024 and
 * are re-posted as UI messages 6104 or 6105, so the parsed data is rendered in handleUIMessage.
 * setupMap creates the location client; it is stopped on pause, after a fix with a nonzero
 * altitude, or before a run starts, and destroyed in onDestroy.
 */
package com.lanbevex.android.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.AutoStartSettingsActivity;
import com.lanbevex.android.activity.map.RunActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.framework.context.activity.BaseFragment;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.LocationServiceUtils;
import com.lanbevex.android.utils.PermissionUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.SharedPreferencesUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMap extends BaseFragment implements AMapLocationListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "ChuangYiPaoBu-" + FragmentMap.class.getSimpleName();

    private Button btn_run;
    private TextView tv_total_miles, tv_total_hours, tv_run_count, tv_latest_run_time;
    private TextView tv_temperature_info, tv_air_temperature;

    private String city = "";
    /**
     * Whole metres from the last successful fix; weatherHandler appends it only when positive, and
     * locationHandler stops the client only when it is nonzero.
     */
    private int altitude = 0;
    /**
     * Area code from the last non-GPS fix; getWeatherInfo sends no request while it is empty.
     */
    private String adCode = "";
    private String lngLat = "";
    /**
     * Counts failed fixes after the first 60 seconds; showLocationFailedMsg shows a toast only
     * when it is a multiple of 5.
     */
    private int locationFailedTime = 0;
    /**
     * "-1" until a successful fix is handled in the current resume, then "0"; onResume resets it
     * so the next fix is processed even with altitude 0.
     */
    private String status = "-1";
    private String locationStatus = "正在定位…";

    /**
     * Set in onCreate; showLocationFailedMsg suppresses failure toasts until 60 seconds after this
     * time.
     */
    private Date enterInTime = null;//记录进入页面的时间

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;


    public FragmentMap(){
        // Hands the layout resource to BaseFragment through its layoutId field.
        super.layoutId = R.layout.fragment_map;
    }



    /////////////////////////////////////////////////////////////////////
    //
    // 界面方法
    //
    /////////////////////////////////////////////////////////////////////


    @Override
    protected void initViews() {
        // Only the run button and the counters are bound here; the two weather views are looked up
        // lazily in onResume.
        btn_run = (Button) super.rootView.findViewById(R.id.btn_run);

        btn_run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With location services off, the dialog only leads to the system settings and no
                // run is started.
                boolean isOpened = LocationServiceUtils.isOpenLocService(getContext());
                if(!isOpened) {
                    //弹出提示框，引导开启定位
                    new AlertDialog.Builder(getContext())
                            .setTitle("无定位授权")
                            .setMessage("去开启定位权限？")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LocationServiceUtils.gotoLocServiceSettings(getContext());
                                }
                            }).show();
                } else {
                    // The button is disabled across stopping this screen's pending fix and
                    // launching RunActivity, and re-enabled straight after startActivity returns.
                    btn_run.setEnabled(false);

                    //停止地图定位等待，跳转到RunActivity
                    if(null != locationClient){
                        locationClient.stopLocation();
                    }

                    Intent intent = new Intent(activity, RunActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);

                    btn_run.setEnabled(true);
                }
            }
        });

        //初始化 字型
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINOT-CondBold.otf");

        tv_total_miles = (TextView) super.rootView.findViewById(R.id.tv_total_miles);
        tv_total_miles.setTypeface(typeFace);
        tv_total_hours = (TextView) super.rootView.findViewById(R.id.tv_total_hours);
        tv_total_hours.setTypeface(typeFace);
        tv_run_count = (TextView) super.rootView.findViewById(R.id.tv_run_count);
        tv_run_count.setTypeface(typeFace);

        tv_latest_run_time = (TextView) super.rootView.findViewById(R.id.tv_latest_run_time);

        super.initViews();
    }

    @Override
    public int handleErrorMessage(int reqID, Object obj) {
        // On any request error the progress indicator is hidden and 1 is returned to the base
        // class.
        hideProgress();
        return 1;
    }

    /**
     * 处理通常消息
     * @param msg
     */
    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    /**
     * 处理界面消息
     * @param msg
     */
    @Override
    public void handleUIMessage(Message msg) {
        JSONObject jObj;

        // Routes posted messages: 6101 a location fix, 6104 weather data, 6105 history data, 6106
        // the failure text, 6100 the "locating" placeholder sent from onResume.
        switch (msg.what) {
            case 6101:
                //获取地图厂商位置信息
                locationHandler((AMapLocation)(msg.obj));
                break;
            case 6104:
                jObj = (JSONObject)(msg.obj);
                weatherHandler(jObj);
                break;
            case 6105:
                jObj = (JSONObject)(msg.obj);
                latestHistoryHandler(jObj);
                break;
            case 6106:
                updateLocationFailureStatus();
                break;
            case 6100:
                // Relies on onResume having found both weather views before it sends 6100.
                tv_air_temperature.setText("正在定位...");
                tv_temperature_info.setText("");
                break;
        }
        super.handleUIMessage(msg);
    }


    /**
     * 网络请求返回处理
     *
     * @param reqID
     * @param response
     */
    @Override
    public void notifyDataChanged(int reqID, JSONObject response) {
        switch (reqID) {
            case 10023:
                WeakReference<JSONObject> wr_GetWeatherInfo;
                try {
                    // The reply is re-parsed into a fresh JSONObject before its "ret" code is
                    // read.
                    wr_GetWeatherInfo = new WeakReference<>(new JSONObject(response.toString()));

                    // A non-zero "ret" shows the failure text and returns before
                    // super.notifyDataChanged is reached.
                    if (wr_GetWeatherInfo.get().optInt("ret") != 0) {
                        locationStatus = "获取天气信息失败";
                        tv_air_temperature.setText(locationStatus);
                        reportError("获取天气信息失败" + response.toString());
                        return;
                    }
                    JSONObject jsonResult = wr_GetWeatherInfo.get().optJSONObject("result");
                    // Without a "result" object nothing is posted, but the base handler still
                    // runs.
                    if (jsonResult == null) {
                        break;
                    }
                    JSONObject jsonData = jsonResult.optJSONObject("data");
                    Message msg = Message.obtain();
                    msg.obj = jsonData;
                    msg.what = 6104;
                    sendUIMessage(msg);
                } catch (JSONException ex) {
                    uploadErrorLog("REQ_GetWeatherInfo出错", ex);
                }
                break;
            case 10024:
                WeakReference<JSONObject> wr_GetLatestHistory;
                try {
                    wr_GetLatestHistory = new WeakReference<>(new JSONObject(response.toString()));

                    // History replies are posted as 6105 only when "ret" is 0 and a "result" key
                    // exists.
                    if (wr_GetLatestHistory.get().optInt("ret") != 0) {
                        reportError("获取用户总记录失败" + response.toString());
                        return;
                    }else if((wr_GetLatestHistory.get().has("result"))) {
                        JSONObject jsonData = wr_GetLatestHistory.get().optJSONObject("result").optJSONObject("data");
                        Message msg = Message.obtain();
                        msg.obj = jsonData;
                        msg.what = 6105;
                        sendUIMessage(msg);
                    }
                } catch (JSONException ex) {
                    uploadErrorLog("REQ_GetLatestHistory出错", ex);
                }
                break;
        }
        super.notifyDataChanged(reqID, response);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On this result code the location client is rebuilt; onResume would also build it if it
        // were still null.
        if(resultCode == 10149) {
            //从自启设置中返回了
            setupMap();
        }
    }

    /**
     * 创建界面
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        //记录页面被显示的时间
        enterInTime = new Date();
        // On first install the flag is cleared so the auto-start settings screen opens only once,
        // and the permission request and setupMap are skipped here.
        if(RunnerApplication.getIsFirstInstalled()){
            //如果是首次安装，则先打开自启管理器设置界面
            RunnerApplication.setIsFirstInstalled(false);

            Intent intent = new Intent(getContext(), AutoStartSettingsActivity.class);
            startActivityForResult(intent, 10149);
        }else {
            //非首次安装，则先申请动态权限，再初始化地图
            PermissionUtils.requestPermissionFromFragment(this, activity, 5, mPermissionGrant);
            // setupMap only creates the client; location starts in onResume.
            setupMap();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setStatusBarColor4(Color.parseColor("#339ee2"));//设置状态栏颜色

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 权限申请回调
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode){
                default:
                    Intent intent=new Intent();
                    break;
            }
        }
    };

    /*
    根据动态权限的申请结果回调，处理相应流程。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system's permission result to PermissionUtils with the same callback used for
        // the request.
        PermissionUtils.requestPermissionsResult(activity, requestCode, permissions, grantResults, mPermissionGrant);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both fields are nulled so a later onResume sees no client and rebuilds one.
        if(null != locationClient){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 定位回调
     *
     * @param location
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null fixes are dropped; others are handed to handleUIMessage as message 6101.
        if(null != location){
            Message msg = Message.obtain();
            msg.obj = location;
            msg.what = 6101;
            sendUIMessage(msg);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * 暂停时停止定位，但不销毁
     */
    @Override
    public void onPause() {
        // The client is stopped but kept, so onResume can restart it without rebuilding.
        if(null != locationClient){
            locationClient.stopLocation();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        userBean = RunnerApplication.getUserBean();
        // Location, history and weather are only loaded for a logged-in user; otherwise the login
        // check runs with code 10131.
        if (null != userBean) {
            if(null == locationClient) {
                setupMap();
            }
            //开始定位
            locationClient.startLocation();

            // Reset so locationHandler does not skip the first fix of this resume when its
            // altitude is 0.
            status = "-1";
            getLatestHistory();
            // Local running files are deleted on every resume with a logged-in user, unless a run
            // service is still recording into them.
            if (!RunnerUtils.isServiceWork(activity, "com.lanbevex.android.service.RunnerService")
                    && !RunnerUtils.isServiceWork(activity, "com.lanbevex.android.service.RunnerSystemTraceService")
                    && !RunnerUtils.isServiceWork(activity, "com.lanbevex.android.service.RunnerPlaygroundService"))
                LocalRunningFile.deleteAllFiles(activity.getApplicationContext());
            // The weather views are bound here rather than in initViews, and before message 6100
            // writes to them.
            if(tv_air_temperature == null) {
                tv_air_temperature = (TextView) super.rootView.findViewById(R.id.tv_air_temperature);
            }
            if(tv_temperature_info == null) {
                tv_temperature_info = (TextView) super.rootView.findViewById(R.id.tv_temperature_info);
            }
            sendUIMessage(6100);
        } else {
            checkLoginRequired(10131);
        }
    }



    /////////////////////////////////////////////////////////////////////
    //
    // 自有方法
    //
    /////////////////////////////////////////////////////////////////////

    private void latestHistoryHandler(JSONObject jObj){
        try {
            String totalLength = jObj.optString("TotalLength");
            // Long distance strings with a decimal point are cut to the integer part: "12345.67"
            // (8 chars) becomes "12345", while "12.5" (4 chars) is kept.
            if(totalLength.length() > 5 && totalLength.contains("."))
            {
                totalLength = totalLength.substring(0, totalLength.indexOf("."));
            }

            tv_total_miles.setText(totalLength);

            int totalTimeSecond = jObj.optInt("TotalTimeSecond");
            // A zero or missing total keeps the "0" set by getLatestHistory.
            if(totalTimeSecond > 0){
                String totalHours="";
                // Above 100 hours (360000 s) whole hours are shown, e.g. 400000 s gives "111";
                // below it one decimal, e.g. 5400 s gives "1.5".
                if(totalTimeSecond > 100 * 60 * 60){
                    totalHours = (int)(totalTimeSecond / (60 * 60)) + "";
                }else {
                    totalHours = String.format(Locale.CHINESE, "%.1f", totalTimeSecond / (60.0 * 60));
                }
                tv_total_hours.setText(totalHours);
            }
            // Both run counts are summed, e.g. TotalRunNum 3 and MapRunNum 2 show 5.
            int totalRunNum = jObj.optInt("TotalRunNum") + jObj.optInt("MapRunNum");
            tv_run_count.setText(totalRunNum + "");

            //最近一次
            JSONArray jRuns = jObj.getJSONArray("Details");
            if(jRuns.length() <= 0)
                return;
            // The latest run is taken as the first record of the first entry in "Details".
            JSONObject jRunType = jRuns.getJSONObject(0);
            JSONArray jaRecords = jRunType.getJSONArray("Collections");
            if(jaRecords.length() > 0)
            {
                jObj = jaRecords.getJSONObject(0);
                totalLength = jObj.getString("OverallLength");
                String FinishTime = jObj.getString("FinishTime");
                String TotalTime = jObj.getString("TotalTime");
                // Days between the record's FinishTime and now, shown in the summary text.
                int diffDays = DateUtils.getDiffDays(FinishTime, DateUtils.getNow());
                String orderTime = "";
                if(diffDays > 0) {
                    orderTime = "上一次跑步" + totalLength + "KM  距今:" + diffDays + "天 耗时:" + TotalTime;
                }else {
                    orderTime = "上一次跑步" + totalLength + "KM  距今:" + diffDays + "天 耗时:" + TotalTime;
                }
                tv_latest_run_time.setText(orderTime);
            }
        }catch (JSONException e){
            uploadErrorLog("latestHistoryHandler出错", e);
        }
    }


    /**
     * 获取天气信息
     */
    private void getWeatherInfo() {
        // adCode is only filled from non-GPS fixes, so until one arrives the weather line is
        // cleared and no request is sent.
        if(StringUtils.isEmpty(adCode)) {
            locationStatus = "";
            tv_air_temperature.setText(locationStatus);
            return;
        }

        if (RunnerApplication.isNetworkAvailable(this.getContext())) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("CountyID", adCode);
            rp.put("LngLat", lngLat);
            // Request 10023 returns through notifyDataChanged, which posts the "data" object as
            // message 6104.
            httpClient.postRequest(10023, UrlUtils.formatUrl("common", "getWeatherInfo"), UrlUtils.encodeRP(rp), this);
        } else {
            showWarnToast("没有网络");
        }
    }

    /**
     * 获取最近一次跑步距今天数和距离
     */
    private void getLatestHistory() {
        // Counters are reset to "0" first, so old values don't remain when there is no network or
        // the request fails.
        tv_total_miles.setText("0");
        tv_total_hours.setText("0");
        tv_run_count.setText("0");
        tv_latest_run_time.setText("");

        if (!RunnerApplication.isNetworkAvailable(activity)) {
            showWarnToast("没有网络");
            return;
        }

        RequestParams rp = UrlUtils.putSaveParam(null);
        // Request 10024 returns through notifyDataChanged as message 6105.
        httpClient.postRequest(10024, UrlUtils.formatUrl("user", "getLatestHistory"), UrlUtils.encodeRP(rp), this);
    }

    /**
     * 天气显示
     * @param jObj
     */
    private void weatherHandler(JSONObject jObj){
        // City "A", Temperature "20", Weather "Sunny" gives "A 20° Sunny   "; with altitude 35 the
        // text gains "海拔 35m".
        String info = String.format("%s %s° %s   ",
                jObj.optString("City"),
                jObj.optString("Temperature"),
                jObj.optString("Weather")
        );

        if(altitude > 0) {
            info = info + String.format("海拔 %sm", altitude);
        }

        tv_air_temperature.setText(info);
    }

    /**
     * 定位的返回处理
     * @param location
     */
    private void locationHandler(AMapLocation location){
        if (null == location) {
            return;
        }

        // Error code 13 goes through message 6106 to updateLocationFailureStatus, which sets the
        // fixed failure text without a toast.
        if (location != null && location.getErrorCode() == 13) {
            //定位失败
            updateLocationFailureStatusEvent();
            return;
        }

        if (location != null && location.getErrorCode() == 0) {
            // Altitude is stored before the check below, so even a skipped fix updates it.
            altitude = (int)(location.getAltitude());
            // After one fix has been handled in this resume, later fixes with altitude 0 are
            // ignored.
            if(status.equals("0") && location.getAltitude() == 0) {
                return;
            }
            status = "0";

            String locationType = "" + location.getLocationType();// 定位方式
            String accuracy = "" + location.getAccuracy();// 精度信息
            String provider = location.getProvider();// 位置来源
            // The coordinates of each handled fix are published through RunnerUtils.
            RunnerUtils.setLongitude(location.getLongitude());
            RunnerUtils.setLatitude(location.getLatitude());

            // Address fields, adCode and the home city are updated only when the provider is not
            // "gps".
            if (!location.getProvider().equalsIgnoreCase("gps")) {
                //地址信息
                String district = location.getDistrict();
                String address = location.getAddress();
                adCode = location.getAdCode();
                lngLat = location.getLongitude() + "," + location.getLatitude();
                city = location.getCity();

                RunnerUtils.setAdCode(adCode);
                RunnerUtils.setCountry(location.getCountry());

                //取地区码前4位加"00"作为当地城市码保存
                String homeAreaID = SharedPreferencesUtils.getShareValue(this.getParentContext(), "Home_localCity_cityID");
                // adCode "110105" gives the prefix "1101"; if the saved ID does not start with it,
                // "110100" is stored.
                if(!StringUtils.isEmpty(adCode) && !homeAreaID.startsWith(adCode.substring(0,4)))
                {
                    //更换当地城市信息
                    SharedPreferencesUtils.setShareValue(this.getParentContext(), "Home_localCity_cityID", adCode.substring(0,4) + "00");
                }
            }

            if (RunnerApplication.isNetworkAvailable(activity)) {
                getWeatherInfo();
            } else {
                tv_air_temperature.setText("定位成功，没有联网");
            }

            // The client is left running when the altitude is still 0.
            if(altitude != 0) {
                locationClient.stopLocation();
            }

        } else {
            // 定位失败
            int errorCode = location.getErrorCode();
            String errMsg = "定位失败," + errorCode+ ": " + location.getErrorInfo();
            // Codes 12 and 4 get fixed messages; any other code shows its number and the SDK's
            // error text.
            if(errorCode == 12){
                //没有开启定位权限
                showLocationFailedMsg("定位失败，请在手机设置里开启定位");
            }else if(errorCode == 4){
                //网络不通
                showLocationFailedMsg("定位失败，获取地图服务超时");
            }else {
                showLocationFailedMsg(errMsg);
            }
        }
    }



    ////////////////////////////////////////////////////////////////////
    //
    //地图初始化
    //

    /**
     * 地图初始化
     */
    private void setupMap() {
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置为单次定位
        locationOption.setOnceLocation(true);
        //设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // Each call builds a new option and client and overwrites both fields; this fragment
        // becomes the listener, but location starts only in onResume.
        locationClient = new AMapLocationClient(activity);
        //设置定位回调监听
        locationClient.setLocationListener(this);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //setup时先不启动定位
    }

    /**
     * 定位失败，显示信息
     *
     * @param msg
     */
    private void showLocationFailedMsg(String msg) {
        // Within the first 60 seconds neither a toast is shown nor the counter advanced.
        if (enterInTime != null &&
            DateUtils.getDiffSeconds(enterInTime, new Date()) > 60) {
            // Toasts appear on the 1st, 6th, 11th… counted failure; at 10000 the counter shows a
            // toast, resets to 0 and then becomes 1.
            if (locationFailedTime % 5 == 0) {
                showWarnToast(msg);
                if (locationFailedTime > 9999) {
                    locationFailedTime = 0;
                }
            }
            locationFailedTime = locationFailedTime + 1;
        }
    }

    /**
     * 定位失败，更新UI显示类容
     */
    private void updateLocationFailureStatus() {
        // Stores the text in locationStatus as well as showing it.
        locationStatus = "定位失败，请检查网络状态";
        tv_air_temperature.setText(locationStatus);
    }

    private void updateLocationFailureStatusEvent()
    {
        // Posted as message 6106 so the text is set from handleUIMessage.
        sendUIMessage(6106);
    }

}
