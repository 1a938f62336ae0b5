/*
 * Home screen: builds a rotating notice line, a carousel of recommended traces with a thumbnail
 * strip, a once-a-day update prompt and an optional advert overlay. Requests go out through
 * httpClient with a numeric request code, and answers come back to notifyDataChanged under that
 * same code. There the JSON is parsed and wrapped in a Message with its own what code, and
 * handleUIMessage does the view work. The carousel pages live in mListViews and are read by both
 * the pager adapter and onResume. Selecting a page moves the strip, and selecting in the strip
 * moves the pager; selectIndex tells the strip adapter which cell to highlight.
 */
package com.lanbevex.android.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.ad.HomeAdvertiseActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.RunnerConstants;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseFragment;
import com.lanbevex.android.model.NoticeBean;
import com.lanbevex.android.model.RecommendTraceInfoBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class FragmentHome extends BaseFragment {

    private static final String TAG = "ChuangYiPaoBu-" + FragmentHome.class.getSimpleName();

    private TextView tv_notice;

    private ViewPager mViewPager;

    /**
     * Pages of the carousel, filled by displayRecommendTraceInfo and indexed by position in
     * MyPagerAdapter; an empty list is what makes onResume fetch again.
     */
    private ArrayList<View> mListViews = new ArrayList<View>();

    private Gallery gallery_index;

    /**
     * Strip position written by the strip's selection listener and read by GalleryIndex.getView to
     * pick the highlighted or plain background.
     */
    private int selectIndex = 0;

    /**
     * Kept as a field so the overlay's click handlers can remove the view they added.
     */
    private WindowManager winManager;

    public FragmentHome() {
        layoutId = R.layout.fragment_home;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs while no page has been built, which includes the case where the last
        // answer carried an empty list.
        if (mListViews.size() == 0) {
            // 避免重复加载
            if (tv_notice == null) {
                // Looked up here because the 7014 message writes to this view and it must exist
                // before the notice answer arrives.
                tv_notice = (TextView) rootView.findViewById(R.id.tv_notice);
            }
            showDefaultProgress();
            initData();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // 标题
        setTitleText(RunnerConstants.APP_NAME);
        // back button
        rootView.findViewById(R.id.image_btn_back).setVisibility(View.GONE);

        // 每天任务
        doEachDayTask();
    }

    @Override
    protected void initData() {
        super.initData();
        // When offline no request is sent, the spinner is hidden and a warning toast appears
        // instead.
        if (RunnerApplication.isNetworkAvailable(activity)) {
            showDefaultProgress();
            RequestParams params = UrlUtils.putSaveParam(null);
            // 更新时间数据
            params.put("timeStamp", "0");
            // Answer arrives in notifyDataChanged under code 10003 and fills the notice line.
            httpClient.postRequest(10003,
                    UrlUtils.formatUrl("index", "getNotice"),
                    UrlUtils.encodeRP(params), this);

            // A fresh parameter set is built for the second request, which adds fixed longitude
            // and latitude strings to the time stamp.
            params = UrlUtils.putSaveParam(null);
            // 更新时间数据
            params.put("timeStamp", "0");
            params.put("longitude", "123.12345");
            params.put("latitude", "23.34123");
            // Answer arrives under code 10009 and builds the carousel.
            httpClient.postRequest(10009,
                    UrlUtils.formatUrl("index", "getRecommendTraceInfo"),
                    UrlUtils.encodeRP(params), this);
        } else {
            hideProgress();
            showWarnToast("没有网络");
        }
    }

    /**
     * 每天需要做的任务
     */
    private void doEachDayTask() {
        String nowDate = DateUtils.getNow();
        String oldDate = RunnerApplication.getOldDate();

        // 首次，或已跨天时
        if (oldDate == null || DateUtils.getDiffDays(oldDate, nowDate) > 0) {
            // 设置日期
            RunnerApplication.setOldDate(nowDate);
            checkNewVersion();
        }
    }

    /**
     * 获得最新APP版本信息
     */
    private void checkNewVersion() {
        // Offline, the check is skipped and is not retried until the stored date is a day or more
        // old again, because the date has already been saved.
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            // 提交数据
            httpClient.postRequest(10033,
                    UrlUtils.formatUrl("common", "checkNewVersion"),
                    UrlUtils.encodeRP(params), this);
        }
    }

    /**
     * POST成功后返回回调函数处理
     */
    @Override
    public void notifyDataChanged(int requestCode, JSONObject jsonObject) {
        // Each branch only parses and hands off a Message; the views change later in
        // handleUIMessage.
        switch (requestCode) {
            case 10003: // 获取跑步资讯
                // 成功
                NoticeBean noticeBean = gson.fromJson(
                        jsonObject.optJSONObject(
                                "result")
                                .toString(),
                        NoticeBean.class);
                // Only the content of the first notice item is shown; a missing or empty list
                // leaves the text unchanged.
                if (noticeBean.getData() != null && noticeBean.getData().size() > 0) {
                    updateNoticeEvent(""
                            + noticeBean.getData().get(0)
                            .getContent());
                }

                break;

            case 10009: // 获取推荐轨迹
                displayRecommendTraceInfoEvents(gson.fromJson(
                        jsonObject.optJSONObject("result")
                                .toString(), RecommendTraceInfoBean.class));
                break;

            case 10033: // 获得最新APP版本信息
                // No dialog is posted when the result carries no data object.
                JSONObject versionData = jsonObject.optJSONObject(
                        "result").optJSONObject(
                        "data");
                if (versionData != null) {
                    showNewVersionEvent(versionData);
                }
                break;
            case 10034:
                // 获取广告信息
                try {
                    // getString throws when timeStamp is absent, which skips the rest of this
                    // branch and goes to the error log.
                    JSONArray adLists = jsonObject.optJSONObject("result").optJSONArray("data");
                    String timeStamp = jsonObject.optJSONObject("result").getString("timeStamp");
                    // The saved time stamp is sent back by the next getHomeAdvertise call.
                    RunnerApplication.setTimeStampHomeAdvertise(timeStamp);
                    if (adLists != null && adLists.length() > 0) {
                        JSONObject jsonObject1 = (JSONObject) adLists.get(0);
                        String url = jsonObject1.getString("url");
                        // The picture is fetched only when the first advert's URL differs from the
                        // one stored, so an unchanged advert is not fetched again.
                        if (!url.equals(RunnerApplication.getHomeAdvertiseUrl())) {
                            downloadPictures(url);
                        }
                    }

                } catch (JSONException e) {
                    uploadErrorLog("首页获取数据出错", e);
                }
                break;
            default:
                break;
        }

        // Called after the switch, so the base class sees every answer, including unknown codes.
        super.notifyDataChanged(requestCode, jsonObject);
    }

    /**
     * 消息处理
     */
    @Override
    public void handleUIMessage(Message msg) {
        // The what codes match those set by the three ...Event helpers below.
        switch (msg.what) {
            case 7014:
                // 更新轮播小贴士
                tv_notice.setText(msg.obj.toString());
                break;
            case 7016:
                // 显示一些推荐信息
                displayRecommendTraceInfo(msg.obj);
                break;
            case 7015:
                // 版本更新
                showNewVersion(msg.obj);
                break;
            default:
                break;
        }
        super.handleUIMessage(msg);
    }

    /**
     * 版本更新
     */
    private void showNewVersionEvent(Object obj) {
        // Message.obtain reuses a pooled message; obj carries the version JSON to the 7015 case.
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = 7015;
        sendUIMessage(msg);
    }

    private void updateNoticeEvent(String obj) {
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = 7014;
        sendUIMessage(msg);
    }

    private void displayRecommendTraceInfoEvents(Object obj) {
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = 7016;
        sendUIMessage(msg);
    }

    /**
     * 获得最新APP版本信息
     */
    private void showNewVersion(Object obj) {
        // Version, DownloadUrl and ForceInstall are all read with getString, so if any key is
        // missing a JSONException is thrown and logged and no dialog appears.
        JSONObject data = (JSONObject) obj;
        try {
            // 版本号
            String newVersion = data.getString("Version");
            // 下载路径
            String downloadUrl = data.getString("DownloadUrl");
            // 是否强制安装
            data.getString("ForceInstall");

            showConfirmDialog(
                    "版本有更新",
                    "检测到新版本(v" + newVersion + ")，是否更新?",
                    new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            // The sure button opens the store or the download link; cancel does
                            // nothing.
                            gotoAndroidStore(downloadUrl);
                        }

                        @Override
                        public void onDialogCancelClick() {
                        }
                    }, "更新", "取消");

        } catch (JSONException e) {
            uploadErrorLog("首页更新版本通知出错", e);
        }
    }

    private void gotoAndroidStore(String downloadUrl) {
        // The same intent is tried twice: first with a market URI built from this app's package
        // name, then with the server's download URL if no app can handle the first.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(
                "market://details?id=" + activity.getPackageName()));
        // 尝试使用应用市场下载
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        } else { // 没有应用市场，通过浏览器跳转下载
            intent.setData(Uri.parse(downloadUrl));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(intent);
            } else {
                // Reached when neither URI resolves to an activity, so nothing is started.
                showWarnToast("需要手机浏览器下载应用");
            }
        }
    }

    private void displayRecommendTraceInfo(Object obj) {
        final RecommendTraceInfoBean dataBean = (RecommendTraceInfoBean) obj;
        // onCreateView and the first onResume both load, so a later answer replaces the pages.
        mListViews.clear();
        // One page per data item: big thumbnail, name, and the Data item as the tag so a click can
        // read its ID.
        for (int i = 0; i < dataBean.getData().size(); i++) {
            View view = layoutInflater.inflate(R.layout.home_page_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_ThumbnailUrl);
            ImageDownloadUtils.getInstance().downloadHomeImage(iv,
                    dataBean.getData().get(i).getThumbnailUrl());

            TextView mapName = (TextView) view.findViewById(R.id.tv_Name);
            mapName.setText(dataBean.getData().get(i).getName());
            view.setTag(dataBean.getData().get(i));

            mListViews.add(view);
        }

        // 图片小圆点
        gallery_index = (Gallery) rootView.findViewById(R.id.gallery_index);

        // 轮播页
        mViewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.container);
        /**
         * 预加载页面，避免划过边界时闪动
         */
        mViewPager.setOffscreenPageLimit(4);
        /**
         * 页面间距按屏幕宽度比例取负值，使两侧页面露出
         */
        int screenWidth = RunnerUtils.getSceenWidth();
        // Integer arithmetic with a negative margin: a 1080 pixel wide screen gives -220, a 720
        // pixel one gives 720 * -220 / 1080 = -146 after truncation toward zero, so neighbouring
        // pages overlap and show at the sides.
        int pageMargin = screenWidth * -220 / 1080;
        mViewPager.setPageMargin(pageMargin);

        // Touches on the whole container are forwarded to the pager, so swipes on the visible side
        // areas outside the pager's bounds still scroll it.
        container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });

        MyPagerAdapter mPagerAdapter = new MyPagerAdapter();

        //给ViewPager设置适配器
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the strip in step with the pager; the strip's own selection listener then
                // updates selectIndex and the highlight.
                gallery_index.setSelection(position);
                // The last page is tested first, so with a single page the position 0 toast shows
                // "没有了～" rather than "第一个～".
                if (position == (mListViews.size() - 1)) {
                    ToastyUtils.toastNormal("没有了～");
                } else if (position == 0) {
                    ToastyUtils.toastNormal("第一个～");
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        /**
         * 左右滑块序号
         */
        galleryIndex = new GalleryIndex(dataBean.getData());
        gallery_index.setAdapter(galleryIndex);
        gallery_index.setSpacing(10);
        /**
         * 数字设置为中间值
         */
        int initNum = Math.max(0, Math.min(2, dataBean.getData().size() - 1));
        // The strip starts on the item at index 2, or on the last item when there are fewer.
        gallery_index.setSelection(initNum);
        gallery_index
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long id) {
                        // Stored before the refresh so getView sees the new index when
                        // notifyDataSetChanged redraws the cells.
                        selectIndex = position;
                        mViewPager.setCurrentItem(position);
                        galleryIndex.notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

    }

    /**
     * Adapter for the thumbnail strip over the same Data list as the pages, so strip position N
     * matches page N.
     */
    class GalleryIndex extends BaseAdapter {

        class ViewHolder {
            ImageView thumbnail;
            LinearLayout smallPicContainer;
        }

        List<RecommendTraceInfoBean.Data> data = new ArrayList<RecommendTraceInfoBean.Data>();

        public GalleryIndex(List<RecommendTraceInfoBean.Data> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled cells keep their ViewHolder in the tag, so lookups happen only when a cell
            // is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.home_pager_index, null);
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_ThumbnailSmallUrl);
                holder.smallPicContainer = (LinearLayout) view.findViewById(R.id.linear_small_pic);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every redraw resets the background, so a recycled cell never keeps the highlight
            // from another position.
            if (selectIndex == position) {
                holder.smallPicContainer
                        .setBackgroundResource(R.drawable.home_pager_indexbg_on);
            } else {
                holder.smallPicContainer
                        .setBackgroundResource(R.drawable.home_pager_indexbg_off);
            }
            // The small thumbnail is requested again on each getView, including redraws caused by
            // a selection change.
            ImageDownloadUtils.getInstance().downloadHomeSmallImage(holder.thumbnail,
                    data.get(position).getThumbnailSmallUrl());
            return view;
        }

    }

    /**
     * Replaced on each carousel build; the strip listener refreshes it through this field.
     */
    GalleryIndex galleryIndex = null;

    /**
     * Serves the prebuilt views in mListViews directly: each view is both the page and its key
     * object, which isViewFromObject checks by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object obj) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            final View itemView = mListViews.get(position);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_ThumbnailUrl);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(activity, SystemTraceActivity.class);
                    // The tag set in displayRecommendTraceInfo supplies the ID sent as the
                    // collectionID extra.
                    intent.putExtra("collectionID", ((RecommendTraceInfoBean.Data) itemView.getTag()).getID());
                    startActivity(intent);
                }
            });
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * 获取广告信息
     */
    private void getHomeAdvertise() {
        // Sends the stored time stamp; the answer under code 10034 saves the new one and may fetch
        // a new picture.
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            // 提交数据
            params.put("timeStamp", RunnerApplication.getTimeStampHomeAdvertise());
            httpClient.postRequest(10034,
                    UrlUtils.formatUrl("index", "getHomeAdvertise"),
                    UrlUtils.encodeRP(params), this);
        }
    }

    private void downloadPictures(String urls) {
    }

    /**
     * 显示广告窗口（兼容6.0及以后的版本）
     */
    private void showDefaultADWindow() {
        // Below Android M the overlay is not shown at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        winManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final RelativeLayout adView = (RelativeLayout) LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.ad_view, null, false);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.RGBA_8888;
        // The window takes no key focus, and touches outside its bounds go to the windows
        // underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the overlay opens the advert screen and then removes the overlay; both
                // handlers reset the status bar colour to white.
                Intent intent = new Intent(activity, HomeAdvertiseActivity.class);
                startActivity(intent);
                winManager.removeView(adView);
                setStatusBarColor4(Color.WHITE);
            }
        });
        adView.findViewById(R.id.imgBtn_adClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                winManager.removeView(adView);
                setStatusBarColor4(Color.WHITE);
            }
        });
        // Alpha 153 of 255 gives a black backdrop about 60 percent opaque.
        adView.setBackgroundColor(Color.argb(153, 0, 0, 0));
        try {
            winManager.addView(adView, params);
        }catch (Exception e){
            // If adding as a toast window throws any exception, the same view is added again as a
            // system alert window; an exception from that second attempt is not caught here.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            winManager.addView(adView, params);
        }
    }

}
