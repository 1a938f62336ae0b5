/*
 * Drives the homepage fragment. It shows several horizontally laid-out grids of trace, series,
 * city and artist entries, one native express ad slot, and runs once-a-day background checks. On
 * each resume getData posts the cached timestamp; the reply (task 10055) writes fresh lists to
 * SharedPreferences, then loadDataFromLocal parses them and posts UI messages whose handler fills
 * each adapter and resizes its grid. Taps on trace items go through a payment-status request and,
 * for unpaid users, a permission request, with collectionID carrying the chosen id across those
 * replies. The ad loads from initViews and again on every seventh resume.
 */
package com.lanbevex.android.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.activity.common.RunnerBeansActivity;
import com.lanbevex.android.activity.common.SaleRunnerBeansActivity;
import com.lanbevex.android.activity.gallery.GalleryAllSeriesActivity;
import com.lanbevex.android.activity.gallery.GalleryArtistActivity;
import com.lanbevex.android.activity.gallery.GalleryHotActivity;
import com.lanbevex.android.activity.gallery.GalleryLocalCityActivity;
import com.lanbevex.android.activity.gallery.GalleryPopularArtistActivity;
import com.lanbevex.android.activity.gallery.GalleryRecordNewActivity;
import com.lanbevex.android.activity.gallery.GallerySupermanActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.adapter.HomepageAdapter;
import com.lanbevex.android.adapter.HomepageArtistAdapter;
import com.lanbevex.android.adapter.HomepageLocalCityAdapter;
import com.lanbevex.android.adapter.HomepagePopularArtistAdapter;
import com.lanbevex.android.adapter.HomepageRecordsAdapter;
import com.lanbevex.android.adapter.HomepageSeriesAdapter;
import com.lanbevex.android.adapter.HomepageSupermanAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseFragment;
import com.lanbevex.android.model.AdBean;
import com.lanbevex.android.model.HomepageArtistBean;
import com.lanbevex.android.model.HomepageCommonBean;
import com.lanbevex.android.model.HomepageLocalCityBean;
import com.lanbevex.android.model.HomepagePopularArtistBean;
import com.lanbevex.android.model.HomepageSupermanBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.SharedPreferencesUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class FragmentHomepage extends BaseFragment implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "ChuangYiPaoBu-" + FragmentHomepage.class.getSimpleName();
    /**
     * Counts resumes since the last ad reload. onResume compares the value before incrementing it,
     * so loadAd runs on the seventh resume, the fourteenth, and so on, and the counter goes back
     * to 0.
     */
    private int nativeExpressADShowTimes = 0;
    private NativeExpressAD nativeExpressAD;
    /**
     * Holds the ad view currently shown (or waiting for its video cache). Each new load destroys
     * the previous one, and onDestroy destroys the last one.
     */
    private NativeExpressADView nativeExpressADView;
    /**
     * Ad slot found in initViews. Every ad callback that adds, clears or hides views uses this
     * layout.
     */
    private ViewGroup container;
    //首页部分
    private GridView gv_homepage_recommended
            , gv_homepage_latest
            , gv_homepage_localCity
            , gv_homepage_recordNew
            , gv_homepage_superman
            , gv_homepage_series
            , gv_homepage_hot
            , gv_homepage_popularArtist
            , gv_homepage_artist;
    private TextView tv_more_artist
            , tv_more_recordNew
            , tv_more_localCity
            , tv_more_superman
            , tv_more_series
            , tv_more_hot
            , tv_more_popularArtist
            , tv_localCity;
    private HomepageAdapter recommendedAdapter
            , latestAdapter;
    private HomepageLocalCityAdapter localCityAdapter;
    private HomepageRecordsAdapter hotAdapter
            , recordNewAdapter;
    private HomepageSeriesAdapter seriesAdapter;
    private HomepageSupermanAdapter supermanAdapter;
    private HomepageArtistAdapter artistAdapter;
    private HomepagePopularArtistAdapter popularArtistAdapter;
    /**
     * These stay null until loadDataFromLocal, or the city step of the 10055 handler, parses them.
     * The display methods and the 10055 handler treat null as "not loaded yet".
     */
    private ArrayList<HomepageCommonBean.HomepageCommonObj> recommendedObjs
            , latestCommonObjs
            , hotCommonObjs
            , recordNewCommonObjs
            , seriesCommonObjs;
    private ArrayList<HomepageSupermanBean.HomepageSupermanObj> supermanObjs;
    private ArrayList<HomepageLocalCityBean.HomepageLocalCityObj> localCityObjs;
    private ArrayList<HomepageArtistBean.HomepageArtistObj> artistObjs;
    private ArrayList<HomepagePopularArtistBean.HomepagePopularArtistObj> popularArtistObjs;
    /**
     * Gson needs these captured generic types to build typed lists. A plain List.class would lose
     * the element type and yield maps instead of the bean objects.
     */
    private Type typeCommon = new TypeToken<List<HomepageCommonBean.HomepageCommonObj>>() {
        }.getType()
            , typeSuperman = new TypeToken<List<HomepageSupermanBean.HomepageSupermanObj>>() {
        }.getType()
            , typeArtist = new TypeToken<List<HomepageArtistBean.HomepageArtistObj>>() {
    }.getType()
            , typeCity = new TypeToken<List<HomepageLocalCityBean.HomepageLocalCityObj>>() {
    }.getType()
            , typePopularArtist = new TypeToken<List<HomepagePopularArtistBean.HomepagePopularArtistObj>>() {
    }.getType();

    /**
     * Remembers the collection id chosen by the last tap, so the asynchronous 10085 and 5069
     * replies know which trace to open. A second tap before a reply arrives overwrites it.
     */
    private String collectionID = "";
    private String channel = "";
    /**
     * When true, a video ad is preloaded and only added to the container in
     * mediaListener.onVideoCached. When false, onADLoaded adds and renders it at once.
     */
    private boolean isPreloadVideo;

    public FragmentHomepage() {
        // Assigns the inherited layoutId field the homepage layout resource before the view is
        // created.
        layoutId = R.layout.fragment_homepage;
    }

    /**
     * 艺术家
     */
    private void changeArtistGridView() {
        // Artist grid sizing: a fixed 80dp column with 1dp spacing. All items go in one row
        // because numColumns equals the list size. Example: 6 artists at density 2 give 160 px per
        // column and 2 px spacing, so (160+2)*6 = 972 px total width.
        int columnWidth = dip2px(activity, 80);// 每个gridview item的宽度
        int horizontalWidth = dip2px(activity, 1);
        int listSize = artistObjs.size();
        int width = (columnWidth + horizontalWidth) * listSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT);
        gv_homepage_artist.setLayoutParams(params);

        gv_homepage_artist.setColumnWidth(columnWidth);// 设置每个gridview item的宽度
        gv_homepage_artist.setHorizontalSpacing(horizontalWidth);
        // NO_STRETCH keeps every column at exactly columnWidth. The explicit total width then fits
        // the row, instead of the grid spreading items across the available space.
        gv_homepage_artist.setStretchMode(GridView.NO_STRETCH);
        // One column per item means the whole list lays out as a single horizontal row. An empty
        // list would give zero width, but callers only run this when the list is non-empty.
        gv_homepage_artist.setNumColumns(listSize);
    }

    private void changeHotGridView() {
        // The trace-style grids (hot, latest, local city, recommended, record new, series) use a
        // 95dp column with 5dp spacing. Example: 5 items at density 2 give (190+10)*5 = 1000 px
        // total width.
        int columnWidth = dip2px(activity, 95);// 每个gridview item的宽度
        int horizontalWidth = dip2px(activity, 5);
        int listSize = hotCommonObjs.size();
        int width = (columnWidth + horizontalWidth) * listSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT);
        gv_homepage_hot.setLayoutParams(params);

        gv_homepage_hot.setColumnWidth(columnWidth);// 设置每个gridview item的宽度
        gv_homepage_hot.setHorizontalSpacing(horizontalWidth);
        gv_homepage_hot.setStretchMode(GridView.NO_STRETCH);
        gv_homepage_hot.setNumColumns(listSize);
    }

    private void changeLatestGridView() {
        int columnWidth = dip2px(activity, 95);// 每个gridview item的宽度
        int horizontalWidth = dip2px(activity, 5);
        int listSize = latestCommonObjs.size();
        int width = (columnWidth + horizontalWidth) * listSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT);
        gv_homepage_latest.setLayoutParams(params);

        gv_homepage_latest.setColumnWidth(columnWidth);// 设置每个gridview item的宽度
        gv_homepage_latest.setHorizontalSpacing(horizontalWidth);
        gv_homepage_latest.setStretchMode(GridView.NO_STRETCH);
        gv_homepage_latest.setNumColumns(listSize);
    }

    private void changeLocalCityGridView() {
        int columnWidth = dip2px(activity, 95);// 每个gridview item的宽度
        int horizontalWidth = dip2px(activity, 5);
        int listSize = localCityObjs.size();
        int width = (columnWidth + horizontalWidth) * listSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT);
        gv_homepage_localCity.setLayoutParams(params);

        gv_homepage_localCity.setColumnWidth(columnWidth);// 设置每个gridview item的宽度
        gv_homepage_localCity.setHorizontalSpacing(horizontalWidth);
        gv_homepage_localCity.setStretchMode(GridView.NO_STRETCH);
        gv_homepage_localCity.setNumColumns(listSize);
    }

    private void changePopularArtistGridView() {
        // Same single-row sizing as the artist grid, with an 80dp column and 1dp spacing.
        int columnWidth = dip2px(activity, 80);// 每个gridview item的宽度
        int horizontalWidth = dip2px(activity, 1);
        int listSize = popularArtistObjs.size();
        int width = (columnWidth + horizontalWidth) * listSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT);
        gv_homepage_popularArtist.setLayoutParams(params);

        gv_homepage_popularArtist.setColumnWidth(columnWidth);// 设置每个gridview item的宽度
        gv_homepage_popularArtist.setHorizontalSpacing(horizontalWidth);
        gv_homepage_popularArtist.setStretchMode(GridView.NO_STRETCH);
        gv_homepage_popularArtist.setNumColumns(listSize);
    }

    private void changeRecommendedGridView() {
        int columnWidth = dip2px(activity, 95);// 每个gridview item的宽度
        int horizontalWidth = dip2px(activity, 5);
        int listSize = recommendedObjs.size();
        int width = (columnWidth + horizontalWidth) * listSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT);
        gv_homepage_recommended.setLayoutParams(params);

        gv_homepage_recommended.setColumnWidth(columnWidth);// 设置每个gridview item的宽度
        gv_homepage_recommended.setHorizontalSpacing(horizontalWidth);
        gv_homepage_recommended.setStretchMode(GridView.NO_STRETCH);
        gv_homepage_recommended.setNumColumns(listSize);
    }

    private void changeRecordNewGridView() {
        int columnWidth = dip2px(activity, 95);// 每个gridview item的宽度
        int horizontalWidth = dip2px(activity, 5);
        int listSize = recordNewCommonObjs.size();
        int width = (columnWidth + horizontalWidth) * listSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT);
        gv_homepage_recordNew.setLayoutParams(params);

        gv_homepage_recordNew.setColumnWidth(columnWidth);// 设置每个gridview item的宽度
        gv_homepage_recordNew.setHorizontalSpacing(horizontalWidth);
        gv_homepage_recordNew.setStretchMode(GridView.NO_STRETCH);
        gv_homepage_recordNew.setNumColumns(listSize);
    }

    private void changeSeriesGridView() {
        int columnWidth = dip2px(activity, 95);// 每个gridview item的宽度
        int horizontalWidth = dip2px(activity, 5);
        int listSize = seriesCommonObjs.size();
        int width = (columnWidth + horizontalWidth) * listSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT);
        gv_homepage_series.setLayoutParams(params);

        gv_homepage_series.setColumnWidth(columnWidth);// 设置每个gridview item的宽度
        gv_homepage_series.setHorizontalSpacing(horizontalWidth);
        gv_homepage_series.setStretchMode(GridView.NO_STRETCH);
        gv_homepage_series.setNumColumns(listSize);
    }

    private void changeSupermanGridView() {
        // Same single-row sizing as the artist grid, with an 80dp column and 1dp spacing.
        int columnWidth = dip2px(activity, 80);// 每个gridview item的宽度
        int horizontalWidth = dip2px(activity, 1);
        int listSize = supermanObjs.size();
        int width = (columnWidth + horizontalWidth) * listSize;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT);
        gv_homepage_superman.setLayoutParams(params);

        gv_homepage_superman.setColumnWidth(columnWidth);// 设置每个gridview item的宽度
        gv_homepage_superman.setHorizontalSpacing(horizontalWidth);
        gv_homepage_superman.setStretchMode(GridView.NO_STRETCH);
        gv_homepage_superman.setNumColumns(listSize);
    }

    private void checkNewVersion() {
        // Without a network the version check is skipped silently. Its reply arrives in
        // notifyDataChanged as task 10033 and can end in the update dialog.
        if (RunnerApplication.isNetworkAvailable(activity)) {
            //获取最新版本信息
            RequestParams params = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10033, UrlUtils.formatUrl("common",
                    "checkNewVersion"), UrlUtils.encodeRP(params), this);
        }
    }

    private void destroyAd() {
        if (nativeExpressADView != null) {
            // Releases the ad view held in nativeExpressADView, if one was ever loaded.
            nativeExpressADView.destroy();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before
        // truncation. Example: 95dp at density 1.5 gives 142.5 + 0.5 = 143 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void doEachDayTask() {
        // Today's date and the stored date are compared as "yyyy-MM-dd" strings, so the daily
        // requests run at most once per calendar day while the stored date matches.
        String systemDate = DateUtils.converToString(new Date(), "yyyy-MM-dd");
        String oldDate = RunnerApplication.getOldDate();
        if (!StringUtils.isEmpty(oldDate)) {
            try {
                // A stored value longer than 12 characters carries a time part and is cut back to
                // its date. If that parse throws, the exception is printed and the untrimmed
                // string is compared, which then differs from today and triggers the daily tasks
                // again.
                if (oldDate.length() > 12) {//含时间的日期，只取"yyyy-MM-dd"部分
                    oldDate = DateUtils.converStringToString(oldDate, "yyyy-MM-dd");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A new day stores today's date first, then fires the version check plus the payment and
        // both ad requests. A null or empty stored date never equals today's string, so it also
        // takes this branch.
        if (!systemDate.equals(oldDate)) {
            //每日只需要执行一次
            RunnerApplication.setOldDate(systemDate);
            checkNewVersion();
            getUserIsPayed();
            getAdSystemTrace();
            getAdRecord();
        } else {
            // On the same day, only a missing cached payment flag or ad bean re-runs the three
            // non-version requests. This refills the cache after a failed or missing earlier
            // reply.
            if (RunnerApplication.getIsPayedUser() == null
                    || RunnerApplication.getAdRecord() == null
                    || RunnerApplication.getAdSystemTrace() == null) {
                getUserIsPayed();
                getAdSystemTrace();
                getAdRecord();
            }
        }
    }

    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        // Builds a one-line description "title:..,desc:..,patternType:N" from the ad's bound data.
        // It returns null when the ad has no bound data.
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("title:");
            infoBuilder.append(adData.getTitle());
            infoBuilder.append(",");
            infoBuilder.append("desc:");
            infoBuilder.append(adData.getDesc());
            infoBuilder.append(",");
            infoBuilder.append("patternType:");
            infoBuilder.append(adData.getAdPatternType());
            // Pattern type 2 is the case this fragment treats as video. Here it appends the player
            // state from getVideoInfo, and onADLoaded attaches the media listener for the same
            // value.
            if (adData.getAdPatternType() == 2) {
                infoBuilder.append(", video info: ");
                infoBuilder.append(getVideoInfo(adData.getProperty(AdData.VideoPlayer.class)));
            }
            String ecpmInfo = "eCPMLevel = " + adData.getECPMLevel() + " , videoDuration = " + adData.getVideoDuration();
            return infoBuilder.toString();
        }
        return null;
    }

    private void getAdRecord() {
        // Requests the ad for the record page. The reply is task 10078, which stores an AdBean in
        // RunnerApplication, or a built-in default when the reply lacks "result".
        if (RunnerApplication.isNetworkAvailable(activity)) {
            //获取记录页广告
            RequestParams params = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10078, UrlUtils.formatUrl("ad",
                    "getAdRecord"), UrlUtils.encodeRP(params), this);
        }
    }

    private void getAdSystemTrace() {
        // Requests the ad for the system trace page. The reply is task 10077, which stores an
        // AdBean in RunnerApplication, or a built-in default when the reply lacks "result".
        if (RunnerApplication.isNetworkAvailable(activity)) {
            //获取系统轨迹页广告
            RequestParams params = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10077, UrlUtils.formatUrl("ad",
                    "getAdSystemTrace"), UrlUtils.encodeRP(params), this);
        }
    }

    private ADSize getMyADSize() {
        // 宽度填满，高度自适应
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new ADSize(width, height);
    }

    private void getNotPayedUserPermissionForTrace(String aid) {
        // The id is saved before the network check, so collectionID is updated even when no
        // request goes out. In that case no 5069 message follows and nothing opens.
        collectionID = aid;
        if (RunnerApplication.isNetworkAvailable(activity)) {
            //是否允许查看轨迹
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("collectionID", aid);
            httpClient.postRequest(10074, UrlUtils.formatUrl(
                    "user", "getNotPayedUserPermissionForTraceNew")
                    , UrlUtils.encodeRP(params), this);
        }
    }

    private void getUserIsPayed() {
        // The reply (task 10035) only updates the cached payment flag and grade. It does not open
        // anything, unlike the 10085 request built by getUserIsPayedForTrace.
        if (RunnerApplication.isNetworkAvailable(activity)) {
            //判断会员是否已充值VIP
            RequestParams params = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10035, UrlUtils.formatUrl("user",
                    "getUserIsPayed"), UrlUtils.encodeRP(params), this);
        }
    }

    private void getUserIsPayedForTrace(String aid) {
        // Entry point for an unpaid or unknown user tapping a trace. It stores the id, warns and
        // stops when offline, and otherwise asks the server for the payment status.
        collectionID = aid;
        if (!RunnerApplication.isNetworkAvailable(activity)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }
        //查询会员状态，结果返回后再决定是否显示轨迹
        RequestParams params = UrlUtils.putSaveParam(null);
        // Uses the same endpoint as getUserIsPayed but a different task id (10085).
        // notifyDataChanged can then go on to open the trace, show an alert, or ask for per-trace
        // permission.
        httpClient.postRequest(10085, UrlUtils.formatUrl("user",
                "getUserIsPayed"), UrlUtils.encodeRP(params), this);
    }

    private String getVideoInfo(AdData.VideoPlayer videoPlayer) {
        // Formats state, duration and position as "{state:..,duration:..,position:..}". A null
        // player gives null.
        if (videoPlayer != null) {
            return "{state:" + videoPlayer.getVideoState() + ",duration:" + videoPlayer.getDuration() + ",position:"
                    + videoPlayer.getCurrentPosition() + "}";
        }
        return null;
    }

    public static VideoOption getVideoOption(Intent intent) {
        // Builds the video options from the hosting activity's intent. A null intent yields null,
        // and loadAd then keeps the SDK's defaults.
        if (intent == null) {
            return null;
        }
        VideoOption.Builder builder = new VideoOption.Builder();
        // The "network" int extra becomes the auto-play policy, defaulting to 1 when absent. Sound
        // is muted both in the feed and on the detail page.
        builder.setAutoPlayPolicy(intent.getIntExtra("network", 1))
                .setAutoPlayMuted(true)
                .setDetailPageMuted(true);
        return builder.build();
    }

    public static int getVideoPlayPolicy(int videoPolicyPref, Context ctx) {
        // Maps a preference to a play policy. Preference 1 gives 1, preference 2 gives 2, and any
        // value other than 0, 1 or 2 gives 0. Preference 0 gives 1 when Wi-Fi is connected and 2
        // when it is absent or disconnected.
        if (videoPolicyPref == 1) {
            return 1;
        } else if (videoPolicyPref == 0) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo == null || !networkInfo.isConnected()) {
                return 2;
            }
            return 1;
        } else if (videoPolicyPref == 2) {
            return 2;
        } else {
            return 0;
        }
    }

    private void gotoAndroidStore(String marketURL) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        Uri marketUri = Uri.parse("market://details?id=" + activity.getPackageName());
        marketIntent.setData(marketUri);
        if (marketIntent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(marketIntent);
        } else {
            // When neither the market link nor the download URL resolves to an activity, the user
            // only sees a toast and nothing is started.
            marketIntent.setData(Uri.parse(marketURL));
            if (marketIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(marketIntent);
            } else {
                showToast("需要手机浏览器下载应用");
            }
        }
    }

    private void loadAd() {
        try {
            // Creates a new NativeExpressAD each time, with this fragment as listener, so
            // onADLoaded and the other callbacks arrive here. Only a NumberFormatException is
            // caught, and it is logged as an invalid size.
            nativeExpressAD = new NativeExpressAD(getActivity(), getMyADSize(), getPosId(), this);
            VideoOption videoOption = getVideoOption(getActivity().getIntent());
            if (videoOption != null) {
                nativeExpressAD.setVideoOption(videoOption);
            }
            nativeExpressAD.setMinVideoDuration(0);
            nativeExpressAD.setMaxVideoDuration(0);
            // The preference passed is fixed at 1, so getVideoPlayPolicy always returns 1 here
            // whatever the network state.
            nativeExpressAD.setVideoPlayPolicy(getVideoPlayPolicy(1, getContext()));
            nativeExpressAD.loadAD(3);
        } catch (NumberFormatException e) {
            Log.w(TAG, "ad size invalid.");
        }
    }

    private void loadDataFromLocal() {
        //推荐旅行
        String recommendedContent = SharedPreferencesUtils.getShareValue(activity, "HomePage_TraceRecommended");
        if (!StringUtils.isEmpty(recommendedContent)) {
            // Replacing the field with a new list is what the display methods read. The adapter is
            // only refreshed later, when message 7016 is handled.
            recommendedObjs = gson.fromJson(recommendedContent, typeCommon);
            if (recommendedObjs.size() > 0) {
                sendUIMessage(7016);
            }
        }
        //最新记录
        String recordNewContent = SharedPreferencesUtils.getShareValue(activity, "HomePage_RecordNew");
        if (!StringUtils.isEmpty(recordNewContent)) {
            recordNewCommonObjs = gson.fromJson(recordNewContent, typeCommon);
            if (recordNewCommonObjs.size() > 0) {
                sendUIMessage(7022);
            }
        }
        //超人之上
        String supermanContent = SharedPreferencesUtils.getShareValue(activity, "HomePage_Superman");
        if (!StringUtils.isEmpty(supermanContent)) {
            supermanObjs = gson.fromJson(supermanContent, typeSuperman);
            if (supermanObjs.size() > 0) {
                sendUIMessage(7029);
            }
        }
        //系列游记
        String seriesContent = SharedPreferencesUtils.getShareValue(activity, "HomePage_Series");
        if (!StringUtils.isEmpty(seriesContent)) {
            seriesCommonObjs = gson.fromJson(seriesContent, typeCommon);
            if (seriesCommonObjs.size() > 0) {
                sendUIMessage(7020);
            }
        }
        //热门旅行
        String hotTraceContent = SharedPreferencesUtils.getShareValue(activity, "HomePage_Hot");
        if (!StringUtils.isEmpty(hotTraceContent)) {
            hotCommonObjs = gson.fromJson(hotTraceContent, typeCommon);
            if (hotCommonObjs.size() > 0) {
                sendUIMessage(7021);
            }
        }
        //特色达人
        String popularArtistContent = SharedPreferencesUtils.getShareValue(activity, "HomePage_PopularArtist");
        if (!StringUtils.isEmpty(popularArtistContent)) {
            popularArtistObjs = gson.fromJson(popularArtistContent, typePopularArtist);
            if (popularArtistObjs.size() > 0) {
                sendUIMessage(7030);
            }
        }
        //发现全球
        String latestContent = SharedPreferencesUtils.getShareValue(activity, "HomePage_Latest");
        if (!StringUtils.isEmpty(latestContent)) {
            latestCommonObjs = gson.fromJson(latestContent, typeCommon);
            if (latestCommonObjs.size() > 0) {
                sendUIMessage(7017);
            }
        }
        //在这些城市接力
        String city = SharedPreferencesUtils.getShareValue(activity, "HomePage_LocalCity");
        if (!StringUtils.isEmpty(city)) {
            localCityObjs = gson.fromJson(city, typeCity);
            if (localCityObjs.size() > 0) {
                sendUIMessage(7018);
            }
        }
        //你可能想进入
        String author = SharedPreferencesUtils.getShareValue(activity, "HomePage_Author");
        if (!StringUtils.isEmpty(author)) {
            artistObjs = gson.fromJson(author, typeArtist);
            if (artistObjs.size() > 0) {
                sendUIMessage(7019);
            }
        }
    }

    private void showNewVersion(Object result) {
        // All three keys must be present: getString throws when one is missing, and the catch then
        // logs and uploads the error instead of showing the dialog. ForceInstall is read but not
        // used further here.
        JSONObject jsonResult = (JSONObject) result;
        try {
            String newVersion = jsonResult.getString("Version");
            final String downloadUrl = jsonResult.getString("DownloadUrl");
            String forceInstall = jsonResult.getString("ForceInstall");
            showConfirmDialog("版本有更新"
                    , "检测到新版本(v" + newVersion + ")，是否更新?"
                    , new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            // downloadUrl is final so this anonymous listener can capture it. It
                            // serves as the fallback link when no store app handles the market
                            // URI.
                            gotoAndroidStore(downloadUrl);
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "更新", "取消");
        } catch (JSONException ex) {
            LogUtils.LogD(TAG, String.format("首页更新版本通知出错: " + ex.getLocalizedMessage()));
            uploadErrorLog("首页更新版本通知出错", ex);
        }
    }

    private void showNewVersionEvent(Object result) {
        // Wraps the version data in message 7015, so handleUIMessage later shows the dialog
        // through showNewVersion.
        Message message = Message.obtain();
        message.obj = result;
        message.what = 7015;
        sendUIMessage(message);
    }

    private void showSystemTrace(String aid) {
        // Opens the trace screen for the collection and passes the id as the "collectionID" extra.
        // It also refreshes the shared field, so later replies refer to the same trace.
        collectionID = aid;
        Intent intent = new Intent(activity, SystemTraceActivity.class);
        intent.putExtra("collectionID", aid);
        activity.startActivity(intent);
    }

    public void displayArtistInfo() {
        // A null or empty list leaves the grid as it was. Otherwise the adapter's contents are
        // replaced wholesale and the grid is resized to the new count. The other display methods
        // follow this same pattern.
        if (artistObjs != null && artistObjs.size() > 0) {
            artistAdapter.clear();
            artistAdapter.addAll(artistObjs);
            artistAdapter.notifyDataSetChanged();
            changeArtistGridView();
        }
    }

    public void displayHotTraceInfo() {
        if (hotCommonObjs != null && hotCommonObjs.size() > 0) {
            hotAdapter.clear();
            hotAdapter.addAll(hotCommonObjs);
            hotAdapter.notifyDataSetChanged();
            changeHotGridView();
        }
    }

    public void displayLatestTraceInfo() {
        if (latestCommonObjs != null && latestCommonObjs.size() > 0) {
            latestAdapter.clear();
            latestAdapter.addAll(latestCommonObjs);
            latestAdapter.notifyDataSetChanged();
            changeLatestGridView();
        }
    }

    public void displayLocalCityTraceInfo() {
        if (localCityObjs != null && localCityObjs.size() > 0) {
            localCityAdapter.clear();
            localCityAdapter.addAll(localCityObjs);
            localCityAdapter.notifyDataSetChanged();
            changeLocalCityGridView();
            // The section header shows the first city's name. The "more" link later passes this
            // text on to GalleryLocalCityActivity.
            HomepageLocalCityBean.HomepageLocalCityObj obj = localCityObjs.get(0);
            tv_localCity.setText(obj.getCityName());
        }
    }

    public void displayPopularArtistInfo() {
        if (popularArtistObjs != null && popularArtistObjs.size() > 0) {
            popularArtistAdapter.clear();
            popularArtistAdapter.addAll(popularArtistObjs);
            popularArtistAdapter.notifyDataSetChanged();
            changePopularArtistGridView();
        }
    }

    public void displayRecommendTraceInfo() {
        if (recommendedObjs != null && recommendedObjs.size() > 0) {
            recommendedAdapter.clear();
            recommendedAdapter.addAll(recommendedObjs);
            recommendedAdapter.notifyDataSetChanged();
            changeRecommendedGridView();
        }
    }

    public void displayRecordNewTraceInfo() {
        if (recordNewCommonObjs != null && recordNewCommonObjs.size() > 0) {
            recordNewAdapter.clear();
            recordNewAdapter.addAll(recordNewCommonObjs);
            recordNewAdapter.notifyDataSetChanged();
            changeRecordNewGridView();
        }
    }

    public void displaySeriesTraceInfo() {
        if (seriesCommonObjs != null && seriesCommonObjs.size() > 0) {
            seriesAdapter.clear();
            seriesAdapter.addAll(seriesCommonObjs);
            seriesAdapter.notifyDataSetChanged();
            changeSeriesGridView();
        }
    }

    public void displaySupermanInfo() {
        if (supermanObjs != null && supermanObjs.size() > 0) {
            supermanAdapter.clear();
            supermanAdapter.addAll(supermanObjs);
            supermanAdapter.notifyDataSetChanged();
            changeSupermanGridView();
        }
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // Dispatches UI messages. 7015 shows the update dialog, 7016 to 7022 plus 7029 and 7030
        // each refresh one grid from its list, and 5069 decides between opening a trace and
        // offering the bean purchase screen.
        switch (msg.what) {
            case 7015:
                showNewVersion(msg.obj);
                break;
            case 7016:
                displayRecommendTraceInfo();
                break;
            case 7017:
                displayLatestTraceInfo();
                break;
            case 7018:
                displayLocalCityTraceInfo();
                break;
            case 7019:
                displayArtistInfo();
                break;
            case 7020:
                displaySeriesTraceInfo();
                break;
            case 7021:
                displayHotTraceInfo();
                break;
            case 7022:
                displayRecordNewTraceInfo();
                break;
            case 7029:
                displaySupermanInfo();
                break;
            case 7030:
                displayPopularArtistInfo();
                break;
            case 5069:
                // arg1 carries the integer "data" from the permission reply (task 10074). Only 1
                // opens the trace for collectionID; any other value shows the confirm dialog,
                // whose sure button opens NotpayedLimitedActivity.
                final int isPayed = msg.arg1;
                if (isPayed == 1) {
                    showSystemTrace(collectionID);
                } else {
                    showConfirmDialog("跑豆不足", "非VIP会员看图每次消耗3个跑豆"
                            , new DialogContext.OnDialogClickListener() {
                                @Override
                                public void onDialogSureClick() {
                                    Intent intent = new Intent(activity, NotpayedLimitedActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onDialogCancelClick() {
                                }
                            }, "获取跑豆", "放弃");
                }
                break;
        }
        // The base handler runs after every case, including codes not listed here.
        super.handleUIMessage(msg);
    }

    @Override
    public void notifyDataChanged(int webTaskId, JSONObject result) {
        // Routes each HTTP reply by the task id it was posted with. An early return for a reply
        // lacking "result" skips the super.notifyDataChanged call at the end.
        switch (webTaskId) {
            case 10035:
                if (!result.has("result")) {
                    return;
                }
                try {
                    JSONObject resultObj = result.getJSONObject("result");
                    JSONObject data = resultObj.getJSONObject("data");
                    int status = data.optInt("Status");
                    // The payment flag is set from Status 0 alone. The grade is stored only for
                    // paid users, so an unpaid reply leaves any earlier grade untouched.
                    RunnerApplication.setIsPayedUser(status == 0);
                    if (status == 0) {//已购买VIP会员
                        int grade = data.optInt("Grade");
                        RunnerApplication.setIsPayedUserGrade(grade);
                    }
                } catch (JSONException ex) {
                }
                break;
            case 10033:
                if (!result.has("result")) {
                    return;
                }
                // The version dialog is scheduled only when the nested "data" object exists.
                // Otherwise nothing is shown.
                JSONObject data = result.optJSONObject("result").optJSONObject("data");
                if (data != null) {
                    showNewVersionEvent(data);
                }
                break;
            case 10077:
                AdBean adSystemTrace = new AdBean();
                if (!result.has("result")) {
                    // A reply without "result" stores a fixed default bean with ad type 0, so the
                    // system trace page always finds a non-null ad cached after this reply.
                    adSystemTrace.setID(1);
                    adSystemTrace.setContent("当你撑不下去时，你要有能想得通的勇气");
                    adSystemTrace.setContentEng("");
                    adSystemTrace.setUrl("");
                    adSystemTrace.setAdType(0);
                    RunnerApplication.setAdSystemTrace(adSystemTrace);
                    return;
                }
                try {
                    JSONObject resultObj = result.getJSONObject("result");
                    JSONObject adData = resultObj.getJSONObject("data");
                    if (adData != null) {
                        // optInt and optString fall back to 0 and an empty string for missing
                        // keys, so a partial ad object still produces a bean.
                        int ID = adData.optInt("ID");
                        String content = adData.optString("Content");
                        String url = adData.optString("Url");
                        String contentEng = adData.optString("ContentEng");
                        int type = adData.optInt("AdType");
                        adSystemTrace.setID(ID);
                        adSystemTrace.setContent(content);
                        adSystemTrace.setContentEng(contentEng);
                        adSystemTrace.setUrl(url);
                        adSystemTrace.setAdType(type);
                        RunnerApplication.setAdSystemTrace(adSystemTrace);
                    }
                } catch (JSONException ex) {
                    LogUtils.LogD(TAG, String.format("获取系统轨迹页广告内容异常:" + ex.getLocalizedMessage()));
                    uploadErrorLog("获取系统轨迹页广告内容异常：", ex);
                }
                break;
            case 10078:
                AdBean adRecord = new AdBean();
                if (!result.has("result")) {
                    adRecord.setID(1);
                    adRecord.setContent("神其实就是你内心深处的自己");
                    adRecord.setContentEng("");
                    adRecord.setUrl("");
                    // The default record-page bean uses ad type 1, while the system-trace default
                    // uses 0.
                    adRecord.setAdType(1);
                    RunnerApplication.setAdRecord(adRecord);
                    return;
                }
                try {
                    JSONObject resultObj = result.getJSONObject("result");
                    JSONObject adData = resultObj.getJSONObject("data");
                    if (adData != null) {
                        int ID = adData.optInt("ID");
                        String content = adData.optString("Content");
                        String url = adData.optString("Url");
                        String contentEng = adData.optString("ContentEng");
                        int type = adData.optInt("AdType");
                        adRecord.setID(ID);
                        adRecord.setContent(content);
                        adRecord.setContentEng(contentEng);
                        adRecord.setUrl(url);
                        adRecord.setAdType(type);
                        RunnerApplication.setAdRecord(adRecord);
                    }
                } catch (JSONException ex) {
                    LogUtils.LogD(TAG, String.format("获取记录页广告内容异常:" + ex.getLocalizedMessage()));
                    uploadErrorLog("获取记录页广告内容异常：", ex);
                }
                break;
            case 10074:
                if (!result.has("result")) {
                    return;
                }
                try {
                    // optInt gives 0 when "data" is missing or not numeric, which handleUIMessage
                    // treats as "not allowed" and answers with the bean dialog.
                    int value = result.getJSONObject("result").optInt("data");
                    Message msg = Message.obtain();
                    msg.arg1 = value;
                    msg.what = 5069;
                    sendUIMessage(msg);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            case 10085:
                if (!result.has("result")) {
                    return;
                }
                try {
                    JSONObject resultObj = result.getJSONObject("result");
                    JSONObject payData = resultObj.getJSONObject("data");
                    int status = payData.optInt("Status");
                    // Same caching as task 10035. Here a paid status also opens the trace for the
                    // id saved when the tap happened.
                    RunnerApplication.setIsPayedUser(status == 0);
                    if (status == 0) {//已购买VIP会员
                        int grade = payData.optInt("Grade");
                        RunnerApplication.setIsPayedUserGrade(grade);
                        showSystemTrace(collectionID);
                        return;
                    }
                    if (status == 2) {//账号被锁定
                        showAlert("会员已被锁定，请至设置中反馈");
                        return;
                    }
                    if (status == 4) {//在另一台设备登录
                        showAlert("该账号已在另一台设备登录使用");
                        return;
                    }
                    // Any status other than 0, 2 or 4 falls through to the per-trace permission
                    // check, which answers as task 10074 and then message 5069.
                    getNotPayedUserPermissionForTrace(collectionID);
                } catch (JSONException ex) {
                }
                break;
            case 10055:
                if (!result.has("result")) {
                    return;
                }
                try {
                    JSONObject resultObj = result.getJSONObject("result");
                    JSONObject homeData = resultObj.getJSONObject("data");
                    // The server's timestamp decides whether the eight cached section lists are
                    // overwritten.
                    int timeStamp = resultObj.getInt("timeStamp");
                    // 服务器时间戳比本地新时，保存各列表
                    boolean needReload = false;
                    String localTimeStamp = SharedPreferencesUtils.getShareValue(activity, "HomePage_TimeStamp");
                    // A missing stored timestamp counts as 0, so the first successful reply always
                    // refreshes. Example: stored "100" and server 120 save all lists and "120";
                    // server 100 saves nothing.
                    int oldTimeStamp = StringUtils.isEmpty(localTimeStamp)
                            ? 0
                            : Integer.parseInt(localTimeStamp);
                    // Only a strictly newer server timestamp rewrites the section keys.
                    // getJSONArray throws if any of the eight arrays is missing, which jumps to
                    // the catch and reloads from local storage.
                    if (oldTimeStamp < timeStamp) {
                        needReload = true;
                        SharedPreferencesUtils.setShareValue(activity, "HomePage_TimeStamp", String.valueOf(timeStamp));
                        JSONArray recommend = homeData.getJSONArray("TraceRecommended");
                        JSONArray series = homeData.getJSONArray("Series");
                        JSONArray latest = homeData.getJSONArray("Latest");
                        JSONArray hot = homeData.getJSONArray("Hot");
                        JSONArray recordNew = homeData.getJSONArray("RecordNew");
                        JSONArray superman = homeData.getJSONArray("Superman");
                        JSONArray popularArtist = homeData.getJSONArray("PopularArtist");
                        JSONArray author = homeData.getJSONArray("Author");
                        SharedPreferencesUtils.setShareValue(activity, "HomePage_TraceRecommended", recommend.toString());
                        SharedPreferencesUtils.setShareValue(activity, "HomePage_Series", series.toString());
                        SharedPreferencesUtils.setShareValue(activity, "HomePage_Latest", latest.toString());
                        SharedPreferencesUtils.setShareValue(activity, "HomePage_Hot", hot.toString());
                        SharedPreferencesUtils.setShareValue(activity, "HomePage_RecordNew", recordNew.toString());
                        SharedPreferencesUtils.setShareValue(activity, "HomePage_Superman", superman.toString());
                        SharedPreferencesUtils.setShareValue(activity, "HomePage_PopularArtist", popularArtist.toString());
                        SharedPreferencesUtils.setShareValue(activity, "HomePage_Author", author.toString());
                    } else {
                        // With an unchanged timestamp, a reload is still forced if any of these
                        // in-memory lists has not been parsed yet, for example on the first reply
                        // after the fragment was created.
                        if (recommendedObjs == null || latestCommonObjs == null
                                || hotCommonObjs == null || recordNewCommonObjs == null
                                || supermanObjs == null || popularArtistObjs == null
                                || artistObjs == null) {
                            needReload = true;
                        }
                    }
                    // The local city list is checked on every reply, independent of the timestamp.
                    // Its JSON text is compared with the stored string, and on a change it is
                    // saved and parsed at once.
                    JSONArray city = homeData.getJSONArray("LocalCity");
                    String localCity = city.toString();
                    if (!localCity.equals(SharedPreferencesUtils.getShareValue(activity, "HomePage_LocalCity"))) {
                        SharedPreferencesUtils.setShareValue(activity, "HomePage_LocalCity", localCity);
                        localCityObjs = gson.fromJson(localCity, typeCity);
                        needReload = true;
                        //更新定位城市的ID
                        if (localCityObjs != null && localCityObjs.size() > 0) {
                            // The first city's id is cached under "Home_localCity_cityID". getData
                            // sends it when the client IP is empty, and the "more" link passes it
                            // to GalleryLocalCityActivity.
                            HomepageLocalCityBean.HomepageLocalCityObj obj = localCityObjs.get(0);
                            String oldCityID = SharedPreferencesUtils.getShareValue(activity, "Home_localCity_cityID");
                            String newCityID = obj.getCityID();
                            if (!oldCityID.equals(newCityID)) {
                                SharedPreferencesUtils.setShareValue(activity, "Home_localCity_cityID", newCityID);
                            }
                        }
                    } else {
                        if (localCityObjs == null) {
                            needReload = true;
                        }
                    }
                    // loadDataFromLocal re-reads every section from SharedPreferences, so the
                    // lists saved above become the ones displayed.
                    if (needReload) {//有更新数据，重新从本地读取
                        loadDataFromLocal();
                    }
                } catch (JSONException ex) {
                    //出错时改用本地保存的数据
                    LogUtils.LogD(TAG, String.format("获取首页记录异常，已从本地读取: " + ex.getLocalizedMessage()));
                    uploadErrorLog("获取首页记录异常，已从本地读取", ex);
                    // On any JSON failure the screen is filled from whatever was cached earlier.
                    loadDataFromLocal();
                }
                break;
            default:
                break;
        }
        super.notifyDataChanged(webTaskId, result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        String info = "onADClicked" + (String) adView.ext.get("clickUrl");
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        // Clearing and hiding the slot only happens when it actually holds a view. onADLoaded
        // makes it visible again for the next ad.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        String info = "onADLoaded: " + adList.size();
        // The previous ad view is destroyed before its reference is replaced, so only one loaded
        // view is kept alive at a time.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            // When the slot already has a measured height, it is pinned to match-parent width (-1)
            // and that height before its children are removed, so it keeps its size while the new
            // ad renders. With no measured height it is just emptied.
            int childHeight = container.getHeight();
            int childWidth = -1;
            if (childHeight > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(childWidth, childHeight);
                container.removeAllViews();
                container.setLayoutParams(lp);
            } else {
                container.removeAllViews();
            }
        }
        // Only the first ad in the list is used. Any other returned views are neither shown nor
        // kept.
        nativeExpressADView = adList.get(0);
        String video = "onADLoaded, video info: " + getAdInfo(nativeExpressADView);
        // For pattern type 2 the media listener is attached, so onVideoCached can add the view
        // later when preloading. Any other type clears isPreloadVideo, so the view is added right
        // away below.
        if (nativeExpressADView.getBoundData().getAdPatternType() == 2) {
            nativeExpressADView.setMediaListener(mediaListener);
            if (isPreloadVideo) {
                nativeExpressADView.preloadVideo();
            }
        } else {
            isPreloadVideo = false;
        }
        // The view goes into the slot and renders here unless preloading is on. In that case
        // mediaListener.onVideoCached performs these two steps once the video is cached.
        if (!isPreloadVideo) {
            container.addView(nativeExpressADView);
            nativeExpressADView.render();
        }
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.LogD(TAG, "onAttach TaskId: " + activity.getTaskId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LogD(TAG, "onCreate TaskId: " + activity.getTaskId());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.LogD(TAG, "onCreateView TaskId: " + activity.getTaskId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The base class is torn down first, then the last ad view held in nativeExpressADView is
        // destroyed.
        super.onDestroy();
        destroyAd();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's in-memory image cache when the system reports low memory, while disk
        // caching is left alone.
        Glide.get(activity).clearMemory();
    }

    @Override
    public void onNoAD(AdError error) {
        String info = String.format("onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg());
    }

    @Override
    public void onPause() {
        LogUtils.LogD(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onResume() {
        // Data is requested on every resume, before the ad counter and daily tasks run, and
        // super.onResume comes last.
        getData();
        // The comparison uses the value before the increment. Starting from 0, resumes one to six
        // see 0 to 5, and the seventh sees 6, resets the counter and reloads the ad.
        if (nativeExpressADShowTimes++ >= 6) {
            nativeExpressADShowTimes = 0;
            loadAd();
        }
        try {
            // Any exception from the daily checks is printed and logged, so it cannot stop the
            // resume from reaching super.onResume.
            doEachDayTask();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.LogE(TAG, ex.getLocalizedMessage());
        }
        super.onResume();
    }

    @Override
    protected void initViews() {
        super.initViews();
        LogUtils.LogD(TAG, "initView");
        // Each adapter is created and attached only while its field is still null, so repeated
        // initViews calls reuse the existing adapter and its contents.
        container = rootView.findViewById(R.id.ad_container);
        //获取推荐旅行
        gv_homepage_recommended = rootView.findViewById(R.id.gv_homepage_recommended);
        if (recommendedAdapter == null) {
            recommendedAdapter = new HomepageAdapter(activity);
            recommendedAdapter.setOnAdClickListener(new HomepageAdapter.OnAdClickListener() {
                @Override
                public void onClick(String message) {
                    // These two fixed id strings are compared exactly and open RunnerBeansActivity
                    // and SaleRunnerBeansActivity. Every other value is treated as a collection id
                    // for a trace.
                    if (message.equals("A7TH004439475278")) {
                        Intent intent = new Intent(activity, RunnerBeansActivity.class);
                        activity.startActivity(intent);
                    } else if (message.equals("A7TG551140376109")) {
                        Intent intent = new Intent(activity, SaleRunnerBeansActivity.class);
                        startActivity(intent);
                    } else {
                        // Boolean.TRUE.equals treats a null cached payment flag (not yet fetched)
                        // like unpaid. The tap then goes through the server check in
                        // getUserIsPayedForTrace instead of opening directly.
                        if (Boolean.TRUE.equals(RunnerApplication.getIsPayedUser())) {
                            showSystemTrace(message);
                        } else {
                            getUserIsPayedForTrace(message);
                        }
                    }
                }
            });
            gv_homepage_recommended.setAdapter(recommendedAdapter);
        }
        //最新记录
        tv_more_recordNew = rootView.findViewById(R.id.tv_more_recordNew);
        gv_homepage_recordNew = rootView.findViewById(R.id.gv_homepage_recordNew);
        if (recordNewAdapter == null) {
            recordNewAdapter = new HomepageRecordsAdapter(activity);
            recordNewAdapter.setOnAdClickListener(new HomepageRecordsAdapter.OnAdClickListener() {
                @Override
                public void onClick() {
                    // The record-new ad tile opens the bean screen only when online, otherwise it
                    // shows a warning toast.
                    if (RunnerApplication.isNetworkAvailable(activity)) {
                        Intent intent = new Intent(activity, RunnerBeansActivity.class);
                        activity.startActivity(intent);
                    } else {
                        ToastyUtils.toastWarn("没有网络");
                    }
                }
            });
            gv_homepage_recordNew.setAdapter(recordNewAdapter);
        }
        //超人之上
        tv_more_superman = rootView.findViewById(R.id.tv_more_superman);
        gv_homepage_superman = rootView.findViewById(R.id.gv_homepage_superman);
        if (supermanAdapter == null) {
            supermanAdapter = new HomepageSupermanAdapter(activity);
            gv_homepage_superman.setAdapter(supermanAdapter);
        }
        //系列游记
        tv_more_series = rootView.findViewById(R.id.tv_more_series);
        gv_homepage_series = rootView.findViewById(R.id.gv_homepage_series);
        if (seriesAdapter == null) {
            seriesAdapter = new HomepageSeriesAdapter(activity);
            gv_homepage_series.setAdapter(seriesAdapter);
        }
        //热门旅行
        tv_more_hot = rootView.findViewById(R.id.tv_more_hot);
        gv_homepage_hot = rootView.findViewById(R.id.gv_homepage_hot);
        if (hotAdapter == null) {
            hotAdapter = new HomepageRecordsAdapter(activity);
            gv_homepage_hot.setAdapter(hotAdapter);
        }
        //特色达人
        tv_more_popularArtist = rootView.findViewById(R.id.tv_more_popularArtist);
        gv_homepage_popularArtist = rootView.findViewById(R.id.gv_homepage_popularArtist);
        if (popularArtistAdapter == null) {
            popularArtistAdapter = new HomepagePopularArtistAdapter(activity);
            gv_homepage_popularArtist.setAdapter(popularArtistAdapter);
        }
        //发现全球
        gv_homepage_latest = rootView.findViewById(R.id.gv_homepage_latest);
        if (latestAdapter == null) {
            latestAdapter = new HomepageAdapter(activity);
            latestAdapter.setOnAdClickListener(new HomepageAdapter.OnAdClickListener() {
                @Override
                public void onClick(String message) {
                    // Latest and local-city taps follow the same rule as recommended traces. They
                    // open the trace directly only for a cached paid flag, and otherwise check the
                    // payment status first.
                    if (Boolean.TRUE.equals(RunnerApplication.getIsPayedUser())) {
                        showSystemTrace(message);
                    } else {
                        getUserIsPayedForTrace(message);
                    }
                }
            });
            gv_homepage_latest.setAdapter(latestAdapter);
        }
        //某某城市
        tv_localCity = rootView.findViewById(R.id.tv_localCity);
        tv_more_localCity = rootView.findViewById(R.id.tv_more_localCity);
        gv_homepage_localCity = rootView.findViewById(R.id.gv_homepage_localCity);
        if (localCityAdapter == null) {
            localCityAdapter = new HomepageLocalCityAdapter(activity);
            localCityAdapter.setOnAdClickListener(new HomepageLocalCityAdapter.OnAdClickListener() {
                @Override
                public void onClick(String message) {
                    if (Boolean.TRUE.equals(RunnerApplication.getIsPayedUser())) {
                        showSystemTrace(message);
                    } else {
                        getUserIsPayedForTrace(message);
                    }
                }
            });
            gv_homepage_localCity.setAdapter(localCityAdapter);
        }
        //优秀达人
        tv_more_artist = rootView.findViewById(R.id.tv_more_artist);
        gv_homepage_artist = rootView.findViewById(R.id.gv_homepage_artist);
        if (artistAdapter == null) {
            artistAdapter = new HomepageArtistAdapter(activity);
            gv_homepage_artist.setAdapter(artistAdapter);
        }
        tv_more_recordNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GalleryRecordNewActivity.class);
                startActivity(intent);
            }
        });
        tv_more_superman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GallerySupermanActivity.class);
                startActivity(intent);
            }
        });
        tv_more_series.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GalleryAllSeriesActivity.class);
                startActivity(intent);
            }
        });
        tv_more_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GalleryHotActivity.class);
                startActivity(intent);
            }
        });
        tv_more_popularArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GalleryPopularArtistActivity.class);
                startActivity(intent);
            }
        });
        tv_more_localCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GalleryLocalCityActivity.class);
                // Passes the cached city id and the header text set by displayLocalCityTraceInfo.
                // Before any city has loaded, these are whatever the preference and the layout
                // hold.
                intent.putExtra("cityID", SharedPreferencesUtils.getShareValue(getParentContext(), "Home_localCity_cityID"));
                intent.putExtra("cityName", tv_localCity.getText());
                startActivity(intent);
            }
        });
        tv_more_artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GalleryArtistActivity.class);
                startActivity(intent);
            }
        });
        // The first ad is requested once the slot exists. Later reloads come from the resume
        // counter in onResume.
        loadAd();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    protected void getData() {
        LogUtils.LogD(TAG, "getData");
        // Offline, the screen is filled only from SharedPreferences. Online, the reply handled as
        // task 10055 decides whether the cache is refreshed before loading it.
        if (!RunnerApplication.isNetworkAvailable(activity)) {
            loadDataFromLocal();
            return;
        }
        String localTimeStamp = SharedPreferencesUtils.getShareValue(activity, "HomePage_TimeStamp");
        RequestParams params = UrlUtils.putSaveParam(null);
        // When the shared parameters carry an empty clientIP entry, the cached city id is added,
        // provided one is stored, for the server to pick local traces.
        if (params.toString().contains("&clientIP=&")) {
            String cityID = SharedPreferencesUtils.getShareValue(getParentContext(), "Home_localCity_cityID");
            if (!StringUtils.isEmpty(cityID)) {
                params.put("cityID", cityID);
            }
        }
        // The stored timestamp goes to the server along with a fixed "noNeedReloadCityTraces" of
        // "0". The 10055 handler compares the server's timestamp with the stored one.
        params.put("noNeedReloadCityTraces", "0");
        params.put("timeStamp", localTimeStamp);
        httpClient.postRequest(10055,
                UrlUtils.formatUrl("index", "getHomeRecommend5"),
                UrlUtils.encodeRP(params), this);
    }

    private String getPosId() {
        // Supplies the placement id passed to the NativeExpressAD constructor in loadAd.
        return "YOUR_AD_POS_ID";
    }

    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoCached(NativeExpressADView adView) {
            // Acts only in preload mode and while an ad view is held. It resets the slot the same
            // way onADLoaded does, then adds and renders the cached video ad.
            if (isPreloadVideo && nativeExpressADView != null) {
                if (container.getChildCount() > 0) {
                    int childHeight = container.getHeight();
                    int childWidth = -1;
                    if (childHeight > 0) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(childWidth, childHeight);
                        container.removeAllViews();
                        container.setLayoutParams(lp);
                    } else {
                        container.removeAllViews();
                    }
                }
                container.addView(nativeExpressADView);
                nativeExpressADView.render();
            }
        }

        @Override
        public void onVideoInit(NativeExpressADView adView) {
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long videoDuration) {
        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError error) {
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {
        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {
        }
    };
}
