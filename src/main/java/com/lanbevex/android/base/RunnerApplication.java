/*
 * Holds process-wide app state and starts the push, share, crash-capture and ad SDKs when the app
 * launches. onCreate stores the instance in mApplication, which getInstance, getContext and login
 * then use. Most static getters load a value lazily from DataUtils storage or from the "User"
 * SharedPreferences file, cache it in a static field, and have a matching setter that updates
 * both. getClientIP keeps the public IP for one hour and refreshes it through getNetIp on a
 * background thread. isNetworkAvailable combines the platform's connectivity state with the
 * isWifiConnected flag.
 */
package com.lanbevex.android.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.multidex.MultiDex;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jpush.android.api.JPushInterface;

import com.lanbevex.android.activity.center.LoginActivity;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.framework.context.application.FrameApplication;
import com.lanbevex.android.framework.net.OkHttpHelper;
import com.lanbevex.android.model.AdBean;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.model.SettingsBean;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.CrashHandler;
import com.lanbevex.android.utils.DataUtils;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state is kept in static fields, so every caller in the process shares one copy, whichever
 * instance it reaches.
 */
public class RunnerApplication extends FrameApplication {
    /**
     * Assigned in onCreate; getContext creates a bare instance if it is read before that.
     */
    private static RunnerApplication mApplication;// 全局应用对象
    private static final String TAG = "ChuangYiPaoBu-" + RunnerApplication.class.getSimpleName();
    public String collectionID = "0";//选择收藏记录的id
    public String historyMonthID = "0";//选择的历史记录的月份
    public static boolean isGodMode = false;//模拟大神模式
    public static UserBean userBean = null;//当前登录用户基本信息全局变量
    /**
     * getIsAutoStart caches only a true value; while this is false, every read goes back to
     * storage.
     */
    public static Boolean isAutoStart = false;
    public static Boolean isAgreePrivacy = false;//隐私政策协议状态:false-不同意,true-同意
    public static SettingsBean settingsBean = null;
    /**
     * An empty string counts as unset, so getOldDate reloads it from storage.
     */
    private static String oldDate = null;

    private static String timeStampHomeAdvertise = "0";//主页图片广告刷新时间戳
    private static String homeAdvertiseUrl = "";//主页图片广告链接
    private static AdBean adRecord;
    private static AdBean adSystemTrace;
    /**
     * When the active network is Wi-Fi, isNetworkAvailable returns this flag.
     */
    public static boolean isWifiConnected = true;//判断Wifi是否网络可用
    public static String registration_Id = "";//极光id
    public static String clientIP = "";//客户端IP地址
    /**
     * Written only together with clientIP on the refresh thread, and compared with the current
     * time to decide whether a refresh is needed.
     */
    public static Date clientIPNow;//客户端IP地址更新时间
    public static Boolean clientIPLocalCityUsed = false;
    public static String loginType = "";
    public static boolean isUpdatedLocalHistoryRecord = false;//线上跑步记录同步到本地后更新标志,false-未更新，true-已更新
    public static int curActivityStatusBarColor = -1111111111;//当前Activity页面的状态栏颜色
    public static int curFragmentStatusBarColor = -1111111111;
    public static int curFragmentActivityStatusBarColor = -1111111111;
    public static String provinceAndCityListData = null;//当前页面的省市区的数据
    public static String categoryListData = null;//当前页面的二级类别的数据

    private static MapTraceCustomBean customTrace;
    private static Boolean isPayedUser = false;
    private static int isPayedUserGrade = 0;//大神版本等级

    /**
     * Returns null until onCreate has run.
     */
    public static RunnerApplication getInstance() {
        return mApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before any class in a secondary dex file is loaded.
        MultiDex.install(this);
    }

    /**
     * Returns true only when no user is cached or stored, after launching LoginActivity;
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
     * rather than an Activity.
     */
    public boolean login(int requestCode) {
        boolean isLoginFirst = false;
        if (getUserBean() == null) {
            LogUtils.LogD(TAG, "login-LoginActivity");
            Intent intent = new Intent(mApplication, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            isLoginFirst = true;
        }
        return isLoginFirst;
    }

    /**
     * AppConfig.init() runs on every call, not just the first, and a new instance is created if
     * onCreate has not yet stored one.
     */
    public static RunnerApplication getContext() {
        if (mApplication == null) {
            mApplication = new RunnerApplication();
        }
        AppConfig.init();// 初始化应用公共配置参数
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the SDK init calls below, which receive mApplication.
        mApplication = this;
        LogUtils.LogD(TAG, "main project-onCreate");
        ImageDownloadUtils.initialize(this);

        // 初始化JPush推送服务
        JPushInterface.init(mApplication);
        JPushInterface.setDebugMode(false);// 关闭日志
        // 初始化JShare分享服务
        JShareInterface.init(mApplication);
        JShareInterface.setDebugMode(false);// 关闭日志
        // 捕捉运行时异常
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // On Android P and later this suppresses the platform's hidden-API warning dialog.
        closeAndroidPDialog();//去除安卓系统弹框

        //根据APK渠道标识设置广点通渠道号
        String currentStoreChannel = UrlUtils.getMetaDataValue(FrameApplication.getApplication(), "AndroidStoreChannel");//根据键名获取APK渠道标识
        // Maps the store channel from manifest meta-data to the ad SDK's channel number, for
        // example "xiaomi" gives 10, while "ali" and any unlisted value give 999. Switching on a
        // null String throws NullPointerException.
        int channelID = 999;
        switch (currentStoreChannel) {
            case "huawei":
                channelID = 8;
                break;

            case "oppo":
                channelID = 6;
                break;

            case "xiaomi":
                channelID = 10;
                break;

            case "vivo":
                channelID = 7;
                break;

            case "tencent":
                channelID = 9;
                break;

            case "ali":
            default:
                channelID = 999;
                break;
        }
        // The SDK is initialised before setChannel applies the channel number.
        GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
        GlobalSetting.setChannel(channelID);
    }

    /**
     * 去除安卓系统弹框
     */
    private void closeAndroidPDialog() {
        // Returns early below API 28, where neither reflection step applies.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P) return;
        // Only loads the class and makes its String constructor accessible; any failure is printed
        // and otherwise ignored.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // Passes null as the target because currentActivityThread is static.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marks the warning as already shown on the current ActivityThread, so the dialog is
            // skipped; exceptions in this block are swallowed without a trace.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }

    /**
     * @return 获取客户端IP地址
     */
    public static String getClientIP() {
        // Returns the cached IP while it is at most 3600 s old, for example 3540 s after caching.
        // At 3660 s a refresh thread starts and the old value is returned at once, so the new IP
        // appears only on a later call, and the very first call returns "". Every call made while
        // the cache is expired starts its own thread.
        if (!StringUtils.isEmpty(clientIP)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(clientIPNow);
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(new Date());
            long diff = calendarNow.getTime().getTime() - calendar.getTime().getTime();
            int seconds = (int) (diff / 1000);
            if (seconds <= 60 * 60) {//不超过一小时，不更新，直接返回
                return clientIP;
            }
        }//已过期需要更新
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                clientIP = getNetIp();
                clientIPNow = new Date();
            }
        });
        thread.start();
        return clientIP;
    }

    /**
     * Blocks on network I/O, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException. Returns "" on a non-200 response, on no match, or on an
     * IOException.
     */
    public static String getNetIp() {
        URL infoUrl = null;
        InputStream inStream = null;
        String line = "";
        String ip = "";
        HttpURLConnection httpConnection = null;
        try {
            infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
            URLConnection connection = infoUrl.openConnection();
            httpConnection = (HttpURLConnection) connection;
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder strber = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    strber.append(line + "\n");
                }
                Pattern pattern = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
                Matcher matcher = pattern.matcher(strber.toString());
                if (matcher.find()) {
                    ip = matcher.group();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed before the connection is disconnected, and failures here are
            // only printed.
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ip;
    }

    /**
     *
     * @return true-允许自动启动服务，否则一律停止服务
     */
    public static Boolean getIsAutoStart() {
        // A true value returns without touching storage; when nothing is stored the result is
        // false and nothing is cached.
        if (isAutoStart){
            return isAutoStart;
        }
        Object obj = DataUtils.loadDataFromLocate(FrameApplication.getApplication(), "isAutoStart");
        if (obj == null) {
            return false;
        } else {
            isAutoStart = (Boolean) obj;
            return isAutoStart;
        }
    }

    /**
     * 用户选择是否启动自动开始的布尔值
     * @param isAutoStart  true-允许自动启动服务，否则一律停止服务
     */
    public static void setAutoStart(Boolean isAutoStart) {
        // Writes storage and updates the in-memory value read by getIsAutoStart.
        RunnerApplication.isAutoStart = Boolean.TRUE.equals(isAutoStart);
        // The raw argument, possibly null, is what gets stored, while the field above holds false
        // for null.
        DataUtils.saveDataToLocate(FrameApplication.getApplication(), "isAutoStart", isAutoStart);
    }


    /**
     *
     * @return true：用户同意隐私政策，false：用户不同意隐私政策
     */
    public static Boolean getIsAgreePrivacy(){
        // Uses the same pattern as getIsAutoStart: only true is cached, and false or a missing
        // value leads to another storage read on the next call.
        Object obj = null;
        if (isAgreePrivacy){
            return isAgreePrivacy;
        }
        else {
            obj = DataUtils.loadDataFromLocate(FrameApplication.getApplication(), "isAgreePrivacy");
            if (obj == null) {
                return false;
            } else {
                isAgreePrivacy = (Boolean) obj;
                return isAgreePrivacy;
            }
        }
    }
    /**
     * 保存用户是否同意隐私政策的布尔值
     * @param isAgreePrivacy  true-同意隐私政策
     */
    public static void setIsAgreePrivacy(Boolean isAgreePrivacy) {
        // A null argument becomes false in memory but is stored as given.
        RunnerApplication.isAgreePrivacy = Boolean.TRUE.equals(isAgreePrivacy);
        DataUtils.saveDataToLocate(FrameApplication.getApplication(), "isAgreePrivacy", isAgreePrivacy);
    }

    /**
     * The first read on a device with nothing stored creates defaults with the auto-start page
     * shown and saves them, so later reads load that object.
     */
    public static SettingsBean getSettingsBean() {
        if (settingsBean == null) {
            Object obj = DataUtils.loadDataFromLocate(FrameApplication.getApplication(), SettingsBean.class.getSimpleName());
            if (obj == null) {
                // 初始化参数
                settingsBean = new SettingsBean();
                settingsBean.setIsShowAutoStartPage(true);
                DataUtils.saveDataToLocate(FrameApplication.getApplication(), SettingsBean.class.getSimpleName(), settingsBean);
            } else {
                settingsBean = (SettingsBean) obj;
            }
        }
        return settingsBean;
    }

    /**
     * The parameter shadows the static field, so only storage is written and null is ignored; the
     * object cached by getSettingsBean is not replaced.
     */
    public static void setSettingsBean(SettingsBean settingsBean) {
        if (settingsBean != null) {
            DataUtils.saveDataToLocate(FrameApplication.getApplication(), SettingsBean.class.getSimpleName(), settingsBean);
        }
    }

    public static void setOldDate(String oldDate) {
        RunnerApplication.oldDate = oldDate;
        // Memory is updated first and storage second, so getOldDate returns the new value even
        // before any reload.
        DataUtils.saveDataToLocate(FrameApplication.getApplication(), "oldDate", RunnerApplication.oldDate);

    }

    public static String getOldDate() {
        // Any non-empty cached value wins; otherwise storage is read, and null is returned when
        // nothing is stored.
        if (!StringUtils.isEmpty(oldDate)) {
            return oldDate;
        }
        else {
            Object obj = DataUtils.loadDataFromLocate(FrameApplication.getApplication(), "oldDate");
            if (obj == null) {
                return null;
            } else {
                oldDate = (String) obj;
                return oldDate;
            }
        }
    }

    /**
     * 获取用户登录后的信息
     */
    public static UserBean getUserBean() {
        // A null result means no logged-in user, which login uses to decide whether to open
        // LoginActivity. A missing stored user is not cached, so storage is read again on each
        // call.
        if (userBean == null) {
            Object obj = DataUtils.loadDataFromLocate(FrameApplication.getApplication(), UserBean.class.getSimpleName());
            if (obj == null) {
                return null;
            } else {
                userBean = (UserBean) obj;
                return userBean;
            }
        }
         else {
             return userBean;
         }
    }

    /**
     * 用户登录成功后，保存用户登录后的信息到本地文件
     *
     * @param userBean
     */
    public static void setUserBean(UserBean userBean) {
        // The cached field and the stored user change together; null forgets both.
        RunnerApplication.userBean = userBean;
        if (userBean != null) {
            DataUtils.saveDataToLocate(FrameApplication.getApplication(), UserBean.class.getSimpleName(), userBean);
        } else {
            // Deleting the stored key keeps a later getUserBean from reloading the old user.
            DataUtils.deleteDataToLocate(FrameApplication.getApplication(), UserBean.class.getSimpleName());
        }
    }

    // 判断当前网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable() || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                return false;
            } else {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (isWifiConnected) {
                        return true;
                    } else {
                        // Asks OkHttpHelper to check whether the network is online; this call
                        // still returns false.
                        OkHttpHelper.getInstance().checkOnline();
                        return false;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 判断是否首次安装,false-不首次安装后；true-首次安装
     **/
    public static Boolean getIsFirstInstalled(){
        SharedPreferences sharedPreferences = RunnerApplication.getContext().getSharedPreferences("User", MODE_PRIVATE);
        // Defaults to true when the key was never written, so a fresh install reads true until
        // setIsFirstInstalled(false) is called.
        return sharedPreferences.getBoolean("IsFirstInstalled", true);
    }

    /**
     * 是否首次安装
     */
    public static void setIsFirstInstalled(Boolean isFirstInstalled){
        SharedPreferences sharedPreferences = RunnerApplication.getContext().getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsFirstInstalled", isFirstInstalled);
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }

    /**是否同意用户隐私协议
    * @return true-同意隐私政策协议，否则反之
     */

    public static Boolean getIsAgreed(){
        SharedPreferences sharedPreferences = RunnerApplication.getContext().getSharedPreferences("User", MODE_PRIVATE);
        // Separate from isAgreePrivacy: this flag is read from the "IsFAgreed" key in the "User"
        // preferences and defaults to false.
        return sharedPreferences.getBoolean("IsFAgreed", false);
    }
    /**
     * 是否同意隐私协议
     */
    public static void setIsAgreed(){
        SharedPreferences sharedPreferences = RunnerApplication.getContext().getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only ever writes true; no method here clears this flag.
        editor.putBoolean("IsFAgreed", true);
        editor.commit();
    }
    public static void setIsStopService(Boolean isStopService) {
        SharedPreferences sharedPreferences = RunnerApplication.getContext().getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsStopService", isStopService);
        editor.commit();
    }
    public static Boolean getIsStopService() {
        SharedPreferences sharedPreferences = RunnerApplication.getContext().getSharedPreferences("User", MODE_PRIVATE);
        // Defaults to false when setIsStopService has never been called.
        return sharedPreferences.getBoolean("IsStopService", false);
    }

    public static Boolean getIsPayedUser() {
        // Held in memory only, so it resets to false each time the process starts.
        return isPayedUser;
    }

    public static void setIsPayedUser(Boolean isGodF) {
        isPayedUser = isGodF;
    }

    public static int getIsPayedUserGrade() {
        return isPayedUserGrade;
    }

    public static void setIsPayedUserGrade(int isPayedUserGrade) {
        RunnerApplication.isPayedUserGrade = isPayedUserGrade;
    }

    public static String getTimeStampHomeAdvertise() {
        // Starts as "0" until the setter stores a timestamp string.
        return timeStampHomeAdvertise;
    }

    public static void setTimeStampHomeAdvertise(String timeStampHomeAdvertise) {
        RunnerApplication.timeStampHomeAdvertise = timeStampHomeAdvertise;
    }

    public static String getHomeAdvertiseUrl() {
        return homeAdvertiseUrl;
    }

    public static void setHomeAdvertiseUrl(String homeAdvertiseUrl) {
        RunnerApplication.homeAdvertiseUrl = homeAdvertiseUrl;
    }

    public static AdBean getAdRecord() {
        return adRecord;
    }

    public static void setAdRecord(AdBean ad) {
        RunnerApplication.adRecord = ad;
    }
    public static AdBean getAdSystemTrace() {
        return adSystemTrace;
    }

    public static void setAdSystemTrace(AdBean ad) {
        RunnerApplication.adSystemTrace = ad;
    }

    public static String getRegistration_Id() {
        // Reads preferences on every call; a non-empty stored id replaces the field, otherwise the
        // field is returned unchanged, starting as "".
        String localRegistration_Id = RunnerUtils.getFromSP(RunnerApplication.getContext(), "push_info","push_id");
        if (localRegistration_Id != null && !StringUtils.isEmpty(localRegistration_Id)){
            registration_Id = localRegistration_Id;
        }
        return registration_Id;
    }

    public static void setRegistration_Id(String registration_Id) {
        RunnerApplication.registration_Id = registration_Id;
        // Updates both the field and preferences, so a later getRegistration_Id returns the same
        // id.
        RunnerUtils.saveToSP(RunnerApplication.getContext(), "push_info","push_id",registration_Id);
    }

    public static MapTraceCustomBean getCustomTrace() {
        // Kept in memory only and null until setCustomTrace is called.
        return customTrace;
    }

    public static void setCustomTrace(MapTraceCustomBean customTrace) {
        RunnerApplication.customTrace = customTrace;
    }
}
