/*
 * Collects static helpers for a running app. They convert units and format distance, pace and time
 * with Chinese labels, read and write SharedPreferences, copy assets, and check the device, ROM,
 * network, GPS and running processes. Static fields hold the current run's record (start and
 * finish time, duration, finished flag), the last coordinates, and enums classifying network,
 * location, country, run and map state. This state is process-wide and written through the setters
 * and by getNetworkType, setCountryType and setLocationType, each of which updates its enum as a
 * side effect. init resets the run record. Several helpers take their context from
 * RunnerApplication.getContext() rather than from an argument.
 */
package com.lanbevex.android.utils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.PermissionChecker;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.NetType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class RunnerUtils {
    private static final String TAG = "ChuangYiPaoBu-" + RunnerUtils.class.getSimpleName();
    public static boolean needAutoStart = false;
    /**
     * Run record shared by all callers: the strings hold formatted times or location codes, and
     * isFinished is an int flag that init resets to 0.
     */
    static String country, adCode, startTime, finishTime;
    static int totalTimeSecond, isFinished;
    /**
     * Cached device id filled lazily by getUDID under a lock on the class; null means it has not
     * been resolved yet.
     */
    protected static String udid;
    /**
     * Cache for getVersionName; the empty string means the version has not been read from the
     * package manager yet.
     */
    static String versionName = "";
    /**
     * Stays at 0 until setLongitude or setLatitude is called, so readers cannot tell "unset" from
     * a real zero coordinate.
     */
    static double longitude = 0;  // 经度
    static double latitude = 0;   // 纬度
    /**
     * Overwritten on every getNetworkType call; reading the field directly gives the result of the
     * last check, not the current state.
     */
    public static Network network = Network.IsNoNetwork;// 网络类型
    public static LocationType locationType = LocationType.IsUnknown;// 位置类型
    /**
     * Decided only once: setCountryType changes it only while it is still IsUnknown.
     */
    public static CountryType countryType = CountryType.IsUnknown;// 国家类型
    public static RunStatus runStatus = RunStatus.IsNormal;// 运动状态
    public static MapStatus mapStatus = MapStatus.IsNormal;// 地图状态

    public enum Network {
        IsWIFI,
        Is4G,
        Is3G,
        Is2G,
        IsOther,
        IsNoNetwork,
    }

    public enum LocationType {
        IsOutsideRoom,
        IsInsideRoom,
        IsUnknown,
    }

    public enum CountryType {
        IsInChina,
        IsOutChina,
        IsUnknown,
    }

    public enum RunStatus {
        IsRunRunning,       // 户外运动开始跑步
        IsRunPausing,       // 户外运动暂停跑步
        IsRunCompleted,     // 户外运动结束跑步
        IsNavigationRunning,// 户外导航开始跑步
        IsNavigationPausing,// 户外导航暂停跑步
        IsNavigationCompleted,// 户外导航结束跑步
        IsRunNormal,        // 户外运动待跑步
        IsNavigationNormal, // 户外导航待跑步
        IsHistoryNormal,    // 查看历史记录
        IsNormal,           // 刚进入户外运动界面并初始化，但未开始跑步
    }

    public enum MapStatus {
        IsRun,              // 地图使用于运动界面
        IsNavigate,         // 户外导航
        IsHistory,          // 查看历史记录
        IsPlayground,       // 独立跑道
        IsNormal,           // 其他界面
    }

    /**
     * The arguments come longitude first, but LatLng takes latitude first, so each pair is swapped
     * when the two points are built for AMapUtils.
     */
    public static float calculateLineDistance(double longitudeFirst, double latitudeFirst, double longitudeSecond, double latitudeSecond) {
        return AMapUtils.calculateLineDistance(new LatLng(latitudeFirst, longitudeFirst), new LatLng(latitudeSecond, longitudeSecond));
    }

    /**
     * Compares dot-separated versions segment by segment. A longer segment counts as larger, so
     * numeric parts order correctly without parsing. Equal-length segments are compared as
     * strings. The sign is the answer; the magnitude is a raw difference, not -1 or 1.
     */
    public static int compareVersion(String version1, String version2) {
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        // Only the shared prefix of segments is walked; trailing extra segments are decided by the
        // length difference on the return line.
        int len = version1Array.length < version2Array.length ? version1Array.length : version2Array.length;

        int diff = 0;
        int i;
        for (i = 0; i < len; ++i) {
            // Example: "10" vs "9" gives a length difference of 1, so "1.10" ranks above "1.9"
            // even though "10" sorts before "9" as a string.
            diff = version1Array[i].length() - version2Array[i].length();
            if (diff != 0) {
                break;
            }
            diff = version1Array[i].compareTo(version2Array[i]);
            if (diff != 0) {
                break;
            }
        }
        // When all shared segments match, the version with more segments wins. For example, "1.2"
        // vs "1.2.1" returns 2 - 3 = -1.
        return diff == 0 ? version1Array.length - version2Array.length : diff;
    }

    public static void copyFromAssetsToSdcard(Context context, boolean override, String source, String dest) {
        File file = new File(dest);
        // Reduces to "not override and the file already exists": an existing destination is kept
        // unless override is true, and a missing one is always written.
        if (!override && (override || file.exists())) return;

        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(source);
            fos = new FileOutputStream(dest);
            // Streams the asset in 1 KB chunks until read returns a negative count at end of
            // stream. Failures are only printed, so a partial file may remain at dest.
            byte[] buffer = new byte[1024];
            int size;
            while (true) {
                size = is.read(buffer, 0, 1024);
                if (size < 0) break;
                fos.write(buffer, 0, size);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteToSP(Context context, String prefFileName) {
        SharedPreferences preferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // Removes every key in the named preference file; commit writes synchronously before
        // returning.
        preferences.edit().clear().commit();
    }

    public static int dip2px(float dpValue) {
        float density = RunnerApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * density + 0.5F);
    }

    /**
     * Below 1000 the metres are truncated to an int. From 1000 on, whole kilometres plus one
     * truncated tenth are shown. For example, 1250 gives ji = 1 and wei = 2, so "1 点 2 公里". 2050
     * gives wei = 0, so "2 公里".
     */
    public static String formatDistance(double distance) {
        if (distance < 1000) {
            return String.format("%d 米", (int) distance);
        } else {
            int ji = (int) (distance / 1000);
            int wei = (int) ((distance % 1000) / 100);
            if (wei == 0) {
                return ji + " 公里";
            } else {
                return String.format("%d 点 %d 公里", ji, wei);
            }
        }
    }

    /**
     * Every result starts with a space. The thresholds are strict, so exactly 1000 falls to the 百米
     * branch as " 10 百米". 1500 gives " 1.5 公里", 150 gives " 1 百米", 55 gives " 5 十米", and 0 or
     * negative gives "".
     */
    public static String formatMeter(long meter) {
        String str = "";
        if (meter > 1000) {
            str = String.format(" %.1f 公里", meter / 1000f);
        } else if (meter > 100) {
            str = String.format(" %d 百米", (int) (meter / 100));
        } else if (meter > 0) {
            str = String.format(" %d 十米", (int) (meter / 10));
        }
        return str;

    }

    /**
     * Computes pace as seconds per kilometre and prints minutes'seconds". For example, 5000 m in
     * 1500 s gives 1500 / 5 = 300, so "05'00\"". A pace of an hour or more per kilometre prints
     * "----", and zero or negative inputs print zeros.
     */
    public static String formatSpeedDistance(double distanceMeter, double timeSecond) {
        if (timeSecond <= 0 || distanceMeter <= 0) {
            return "00'00\"";
        }

        int v_time = (int) (timeSecond / (distanceMeter / 1000));
        if (v_time >= 3600) {
            return "----";
        }

        int minute = v_time / 60;
        int second = v_time % 60;
        return String.format("%02d'%02d\"", minute, second);
    }

    /**
     * Same pace calculation and limits as formatSpeedDistance, but labelled with 分 and 秒, so 300
     * s/km becomes "05 分 00 秒".
     */
    public static String formatSpeedDistance2(double distanceMeter, double timeSecond) {
        if (timeSecond <= 0 || distanceMeter <= 0) {
            return "00'00\"";
        }

        int v_time = (int) (timeSecond / (distanceMeter / 1000));
        if (v_time >= 3600) {
            return "----";
        }

        int minute = v_time / 60;
        int second = v_time % 60;
        return String.format("%02d 分 %02d 秒", minute, second);
    }

    /**
     * Unlike the other pace formatters, the argument is already seconds per kilometre and is only
     * truncated. For example, 330.7 gives "05'30\"".
     */
    public static String formatSpeedDistance3(double speed) {
        if (speed <= 0) {
            return "00'00\"";
        }

        if (speed >= 3600) {
            return "----";
        } else {
            int time = (int) ((speed));
            int second = time % 60;
            int minute = time / 60;
            return String.format("%02d'%02d\"", minute, second);
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds with floor, so fractions are dropped. For
     * example, 3725.9 gives "01:02:05". Values of 100 hours (360000 s) or more are clamped to
     * "99:59:59", and negatives return "0" rather than a clock string.
     */
    public static String formatTime(double timeSecond) {
        if (timeSecond < 0) {
            return "0";
        }

        if (timeSecond >= 360000) {
            return "99:59:59";
        } else {
            double temp;
            temp = Math.floor(timeSecond % 3600 / 60);
            int minute = ((int) temp);
            temp = Math.floor(timeSecond / 3600);
            int hour = ((int) temp);
            temp = Math.floor(timeSecond % 60);
            int second = ((int) temp);

            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
    }

    /**
     * Same split as formatTime, but zero leading units are omitted and each result starts with a
     * space. For example, 65 gives " 1 分钟 5 秒" and 3725 gives " 1 小时 2 分钟 5 秒". A minute value of
     * 0 is still printed once hours are present. 100 hours or more returns "" and negatives return
     * "0".
     */
    public static String formatTime2(double time) {
        if (time < 0) {
            return "0";
        }

        if (time >= 360000) {
            return "";
        } else {
            double temp;
            temp = Math.floor(time % 3600 / 60);
            int minute = ((int) temp);
            temp = Math.floor(time / 3600);
            int hour = ((int) temp);
            temp = Math.floor(time % 60);
            int second = ((int) temp);

            String str = "";
            if (hour > 0) {
                str = String.format(" %d 小时 %d 分钟 %d 秒", hour, minute, second);
            } else if (minute > 0) {
                str = String.format(" %d 分钟 %d 秒", minute, second);
            } else {
                str = String.format(" %d 秒", second);
            }
            return str;
        }
    }

    public static String getAdCode() { return adCode; }

    /**
     * Queries the fixed package name "com.lanbevex.android" rather than context.getPackageName(),
     * and returns null when that package is not found.
     */
    public static List<String> getAllPermissions(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo permissionInfo = packageManager.getPackageInfo("com.lanbevex.android", PackageManager.GET_PERMISSIONS);
            return Arrays.asList(permissionInfo.requestedPermissions);
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    public static String getAndroidSDKVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCountry() { return country;}

    public static String getFinishTime() { return finishTime;}

    public static String getFromSP(Context context, String prefFileName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // The value is returned with "" as the default, so a missing key and a stored empty string
        // both come back as "".
        if (preferences == null) return null;

        String value = preferences.getString(key, "");
        return value.equals("") ? "" : value;
    }

    public static int getIsFinished() { return isFinished;}

    public static double getLatitude() { return latitude; }

    public static double getLongitude() { return longitude; }

    /**
     * Maps the integer from NetType.checkNetworkType onto the Network enum and stores it in the
     * shared field. Codes 0, 4, 7, 8, 11, 12, 15, 16 and 17 are named explicitly; any other code
     * becomes Is4G.
     */
    public static Network getNetworkType(Context context) {
        LogUtils.LogD(TAG, "getNetworkType-当前网络类型状态：" + network.name());
        int netType = NetType.checkNetworkType(context);
        switch (netType) {
            case 0://没有网络
                LogUtils.LogD("NetType", "================no network");
                network = Network.IsNoNetwork;
                break;
            case 4://wifi
                LogUtils.LogD("NetType", "================wifi");
                network = Network.IsWIFI;
                break;
            case 15://联通2G
                LogUtils.LogD("NetType", "================cuwap_2g");
                network = Network.Is2G;
                break;
            case 16://联通2G
                LogUtils.LogD("NetType", "================cunet_2g");
                network = Network.Is2G;
                break;
            case 12://移动2G
                LogUtils.LogD("NetType", "================cmnet_2g");
                network = Network.Is2G;
                break;
            case 11://移动2G
                LogUtils.LogD("NetType", "================cmwap_2g");
                network = Network.Is2G;
                break;
            case 7://电信2G
                LogUtils.LogD("NetType", "================ctwap_2g");
                network = Network.Is2G;
                break;
            case 8://电信2G
                LogUtils.LogD("NetType", "================ctnet_2g");
                network = Network.Is2G;
                break;
            case 17://其他
                LogUtils.LogD("NetType", "================other");
                network = Network.IsOther;
                break;
            default:
                network = Network.Is4G;
                break;
        }
        LogUtils.LogD("getNetworkType", "获取到的新网络类型状态：" + network.name());
        return network;
    }

    /**
     * Returns true only when PermissionChecker reports PERMISSION_GRANTED. A failed package lookup
     * leaves the result false.
     */
    public static boolean getPermissionGranted(Context context, String permissionName) {
        boolean isGranted = false;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int apiLevel = info.applicationInfo.targetSdkVersion;
            int result = PermissionChecker.checkSelfPermission(context, permissionName);
            if (result == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
            }
        } catch (PackageManager.NameNotFoundException ex) {

        }

        return isGranted;
    }

    public static float getSceenDensity(Context context) { return context.getResources().getDisplayMetrics().density; }

    public static int getSceenHeight() {
        Resources resources = RunnerApplication.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getSceenWidth() {
        Resources resources = RunnerApplication.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    public static String getStartTime() { return startTime;}

    /**
     * Runs the getprop shell command for the key and returns the first line of its output. It
     * returns null on an IOException or when no line is read.
     */
    public static String getSystemProperty(String key) {
        String result = null;
        BufferedReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            result = reader.readLine();
            reader.close();
        } catch (IOException e) {
            result = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns the elapsed milliseconds since startTime as a decimal string cut to its first 10
     * characters. For a 13-digit difference such as 1234567890123 this yields "1234567890", the
     * whole seconds.
     */
    public static String getTimestamp(long startTime) {
        long lastTime = new Date().getTime();
        String stamp = lastTime - startTime + "";
        return stamp.substring(0, 10);
    }

    public static int getTotalTimeSecond() { return totalTimeSecond;}

    /**
     * Resolves the id once per process using double-checked locking. The id is taken from
     * preferences if stored; otherwise it is derived from ANDROID_ID, stored, and reused on every
     * later call.
     */
    public static String getUDID() {
        if (RunnerUtils.udid == null) {
            synchronized (RunnerUtils.class) {
                if (RunnerUtils.udid == null) {
                    final SharedPreferences pref = RunnerApplication.getContext().getSharedPreferences("gank_device_id.xml", Context.MODE_PRIVATE);
                    final String id = pref.getString("gank_device_id", null);

                    if (id != null) {
                        RunnerUtils.udid = id;
                    } else {
                        final String androidId = Settings.Secure.getString(RunnerApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // A name-based (type 3) UUID is made from the UTF-8 bytes of
                            // ANDROID_ID, so the same ANDROID_ID always yields the same id. The
                            // one listed ANDROID_ID value is mapped to a fixed constant id
                            // instead.
                            if (!"9774d56d682e549c".equals(androidId)) {
                                RunnerUtils.udid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                            } else {
                                RunnerUtils.udid = "111111111111111111";
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                        // Persisting the id keeps it the same across restarts even if the
                        // derivation inputs change later.
                        pref.edit().putString("gank_device_id", RunnerUtils.udid).commit();
                    }
                }
            }
        }

        return RunnerUtils.udid;
    }

    /**
     * Returns -1 when the package info cannot be read.
     */
    public static int getVersionCode() {
        int versionCode;
        try {
            PackageInfo packageInfo = RunnerApplication.getContext().getPackageManager().getPackageInfo(RunnerApplication.getContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * Caches the name after the first successful lookup. The fallback on failure is returned
     * without being cached, so the next call tries again.
     */
    public static String getVersionName() {
        if (!StringUtils.isEmpty(versionName)) {
            return versionName;
        }

        try {
            PackageInfo packageInfo = RunnerApplication.getContext().getPackageManager()
                    .getPackageInfo(RunnerApplication.getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            return "2.9.8";
        }

        return versionName;
    }

    /**
     * Starts a new run record: the start time is the current moment formatted by
     * DateUtils.converToString as yyyy-MM-dd HH:mm:ss, and the finish time, duration and finished
     * flag are cleared.
     */
    public static void init() {
        startTime = DateUtils.converToString(new Date(), "yyyy-MM-dd HH:mm:ss");
        finishTime = null;
        totalTimeSecond = 0;
        isFinished = 0;
    }

    /**
     * Checks only the top activity of the first running task from getRunningTasks(1) against the
     * full class name. A null context or empty name gives false.
     */
    public static boolean isActivityOnForeground(Context context, String activityClassName) {
        if (context != null && !StringUtils.isEmpty(activityClassName)) {
            ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
            if (runningTaskInfoList != null && runningTaskInfoList.size() > 0 && activityClassName.equals(runningTaskInfoList.get(0).topActivity.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Returns true when the top activity of the first running task belongs to another package. It
     * returns false when no task is listed.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        if (context == null) return false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first process named after the package decides the result. Only IMPORTANCE_BACKGROUND
     * counts as background; any other importance, or no matching process, returns false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    LogUtils.LogD("后台", appProcess.processName);
                    return true;
                } else {
                    LogUtils.LogD("前台", appProcess.processName);
                    return false;
                }

            }
        }
        return false;
    }

    /**
     * Reads the LOCATION_PROVIDERS_ALLOWED setting and looks for the GPS provider name in it. Any
     * exception or a missing value gives false.
     */
    public static final boolean isGPSEnabled(Context context) {
        String providers = null;
        try {
            providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        } catch (Exception e) {
            return false;
        }

        if (providers != null) {
            return providers.contains(LocationManager.GPS_PROVIDER);
        }


        return false;
    }

    /**
     * Returns true if either the GPS or the network location provider is enabled, not only GPS.
     */
    public static final boolean isGPSOpened(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * Compares the ro.miui.ui.version.name property exactly against three strings, so only "V7",
     * "V8" and "V9" return true; any other value, such as "V10", returns false.
     */
    public static boolean isGTMIUI7() {
        String optString = getSystemProperty("ro.miui.ui.version.name");
        if (StringUtils.isEmpty(optString)) {
            return false;
        }

        return optString.equals("V7") || optString.equals("V8") || optString.equals("V9");
    }

    /**
     * An exact, case-sensitive comparison of Build.BRAND against three fixed spellings.
     */
    public static boolean isHuaWei() {
        return Build.BRAND.equals("Huawei") || Build.BRAND.equals("HUAWEI") || Build.BRAND.equals("HONOR");
    }

    public static boolean isLenovo() {
        return Build.MODEL.startsWith("Lenovo");
    }

    public static boolean isMIUI7() {
        String optString = getSystemProperty("ro.miui.ui.version.name");
        // Requires an exact match, so isMIUI7 and isMIUI8 are each true for a single property
        // value.
        return !StringUtils.isEmpty(optString) && optString.equals("V7");
    }

    public static boolean isMIUI8() {
        String optString = getSystemProperty("ro.miui.ui.version.name");
        return !StringUtils.isEmpty(optString) && optString.equals("V8");
    }

    /**
     * True whenever the property read by getSystemProperty is present and non-empty, whatever its
     * value.
     */
    public static boolean isMIUIRom() {
        return !StringUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isMeizu() {
        return Build.BRAND.equals("Meizu");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a network that is still connecting as connected.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * 判断服务是否正在运行
     *
     * @param mContext
     * @param serviceName 服务的完整类名
     * @return 服务正在运行时返回 true
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for all running services and compares each service's full class name exactly with
        // serviceName, stopping at the first match.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * Same question as isActivityOnForeground, but it loops over the returned list, which holds at
     * most one task because of the limit of 1.
     */
    public static boolean isTopActivity(Context context, String activityClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo info : runningTaskInfoList) {
            if (info.topActivity.getClassName().equals(activityClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every installed package for the exact package name com.tencent.mm. Any exception
     * during the scan returns false.
     */
    public static boolean isWebchatAvaliable() {
        try {
            synchronized (RunnerUtils.class) {
                List<PackageInfo> pinfo = RunnerApplication.getContext().getPackageManager().getInstalledPackages(0);
                if (pinfo != null) {
                    for (int i = 0; i < pinfo.size(); i++) {
                        String pn = pinfo.get(i).packageName;
                        if (pn.equals("com.tencent.mm")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static void makeDir(String dirpath) {
        File dir = new File(dirpath);
        // mkdirs also creates any missing parent directories; an existing path is left as is.
        if (!dir.exists()) dir.mkdirs();
    }

    /**
     * Hashes the UTF-8 bytes of the string with MD5 and returns lowercase hex. It returns "" if
     * MD5 is unavailable, and returns the input unchanged if a later step throws.
     */
    public static String md5Encode(String str) {
        String md5 = "";

        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                LogUtils.LogE(TAG, e.toString());
                e.printStackTrace();
                return "";
            }

            //计算后获得字节数组,这就是那128位了
            byte[] bs = md.digest(str.getBytes("UTF-8"));
            //把数组每一字节换成16进制连成md5字符串
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                int val = bs[i] & 0xFF;
                // Pads bytes below 0x10 with a leading zero so each byte gives exactly two hex
                // digits. For example, 0x0a becomes "0a", so a 16-byte digest always gives 32
                // characters.
                if (val < 0x10) {
                    buf.append("0");
                }

                buf.append(Integer.toHexString(val));
            }

            md5 = buf.toString();
        } catch (Exception ex) {
            LogUtils.LogE("RunnerUtils", "生成 md5失败。错误：" + ex.getMessage());
            md5 = str;
        }

        return md5;
    }

    /**
     * Sends a broadcast to the settings app's widget provider with the category and data URI
     * below. Any failure is swallowed, so callers get no sign of whether it worked.
     */
    public static final void openCloseGPS(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            intent.addCategory("android.intent.category.ALTERNATIVE");
            intent.setData(Uri.parse("custom:3"));
            PendingIntent.getBroadcast(context, 0, intent, 0).send();
        } catch (Exception ex) {
        }
    }

    public static int px2dip(int pxValue) {
        float density = RunnerApplication.getContext().getResources().getDisplayMetrics().density;
        // Divides by density and rounds to the nearest dp. For example, 28 px at density 2.75
        // gives 10.18 + 0.5, which truncates to 10.
        return (int) (pxValue / density + 0.5D);
    }

    public static void saveToSP(Context context, String prefFileName, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when the method returns.
        editor.commit();
    }

    public static void setAdCode(String adCode) { RunnerUtils.adCode = adCode;}

    public static void setCountry(String country) { RunnerUtils.country = country; }

    /**
     * Classifies the coordinates only while countryType is still IsUnknown. If AMap's
     * CoordinateConverter reports AMap data for the point, the country becomes IsInChina,
     * otherwise IsOutChina; later calls keep that result.
     */
    public static void setCountryType(Context context, double longitude, double latitude) {
        LogUtils.LogD("setCountryType", "当前国家位置：" + countryType.name());

        if (countryType == CountryType.IsUnknown) {
            CoordinateConverter converter = new CoordinateConverter(context);
            if (converter.isAMapDataAvailable(latitude, longitude)) {
                countryType = CountryType.IsInChina;
            } else {
                countryType = CountryType.IsOutChina;
            }
        }

        LogUtils.LogD("setCountryType", "获取到的新国家位置：" + countryType.name());
    }

    public static void setFinishTime(String finishTime) { RunnerUtils.finishTime = finishTime; }

    public static void setFinished(int isFinished) {
        RunnerUtils.isFinished = isFinished;
    }

    public static void setLatitude(double latitude) {
        RunnerUtils.latitude = latitude;
    }

    /**
     * Despite its name, errorCode is compared with AMap location-type codes. Codes 1 and 8 mark
     * outdoors and 5 marks indoors; any other code leaves locationType unchanged.
     */
    public static void setLocationType(int errorCode) {
        LogUtils.LogD("setLocationType", "当前位置：" + locationType.name());

        switch (errorCode) {
            case 1: { // AMapLocation.LOCATION_TYPE_GPS
                locationType = LocationType.IsOutsideRoom;
            }
            break;
            case 5: { // AMapLocation.LOCATION_TYPE_WIFI
                locationType = LocationType.IsInsideRoom;
            }
            break;
            case 8: { // AMapLocation.LOCATION_TYPE_OFFLINE
                locationType = LocationType.IsOutsideRoom;
            }
            break;
        }

        LogUtils.LogD("setLocationType", "获取到的新位置：" + locationType.name());
    }

    public static void setLongitude(double longitude) {
        RunnerUtils.longitude = longitude;
    }

    public static void setStartTime(String startTime) { RunnerUtils.startTime = startTime; }

    public static void setTotalTimeSecond(int totalTimeSecond) {
        RunnerUtils.totalTimeSecond = totalTimeSecond;
    }

    /**
     * Sets or clears the translucent status bar flag on a copy of the window attributes. The
     * attributes must be passed back with setAttributes for the change to apply.
     */
    public static void setTranslucentStatus(Window window, boolean on) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    /**
     * The unit is TypedValue.COMPLEX_UNIT_SP, so font scale is applied. The result is not rounded.
     */
    public static float sp2px(int spValue) {
        Context context = RunnerApplication.getContext();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) spValue, context.getResources().getDisplayMetrics());
    }

    /**
     * A null pattern falls back to yyyy-MM-dd HH:mm:ss. The epoch milliseconds are formatted with
     * the default locale and time zone, using a new formatter on each call.
     */
    public static String time2Date(long time, String formatterStr) {
        String format = "yyyy-MM-dd HH:mm:ss";
        if (formatterStr != null) format = formatterStr;
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        return fmt.format(time);
    }

    /**
     * Maps location error codes 1 to 12 to display names; any other code returns the generic
     * fallback.
     */
    public static String getLocationErrorCodeName(int errorCode) {
        switch (errorCode) {
            case 1: {
                return "参数错误";
            }
            case 2: {
                return "wifi错误";
            }
            case 3: {
                return "定位参数错误";
            }
            case 4: {
                return "网络连接超时";
            }
            case 5: {
                return "解析错误";
            }
            case 6: {
                return "定位错误";
            }
            case 7: {
                return "高德授权错误";
            }
            case 8: {
                return "未知错误";
            }
            case 9: {
                return "初始化错误";
            }
            case 10: {
                return "服务器错误";
            }
            case 11: {
                return "ERROR_CODE_FAILURE_CELL";
            }
            case 12: {
                return "定位权限没有开启";
            }
        }

        return "未名错误";
    }

    /**
     * Maps location-type codes 1 to 8 to short names, using the same numbering as setLocationType;
     * any other code returns the fallback.
     */
    public static String getLocationTypeCodeName(int errorCode) {
        switch (errorCode) {
            case 1: {
                return "GPS";
            }
            case 2: {
                return "SAME_REQ";
            }
            case 3: {
                return "FAST";
            }
            case 4: {
                return "CACHE";
            }
            case 5: {
                return "WIFI";
            }
            case 6: {
                return "CELL";
            }
            case 7: {
                return "AMAP";
            }
            case 8: {
                return "OFFLINE";
            }
        }

        return "未知类型";
    }
}
