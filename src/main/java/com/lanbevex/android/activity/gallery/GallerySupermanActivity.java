/*
 * Lists top users in a paged list driven by BaseListActivity, and shows a banner ad above the
 * list. loadSupermanList requests page "page" under code 10067. notifyDataChanged stores Count in
 * offset, CurPage in loadedCount and TotalPage in totalCount, then parseJsonForGalleryArtistList
 * appends the decoded users to gallerySupermanList and refills the adapter from that list. The
 * header count and the end of a refresh are applied through UI messages. The banner is built in
 * onCreate after super.onCreate returns, hidden when no ad arrives or it is closed, and destroyed
 * in onDestroy.
 */
package com.lanbevex.android.activity.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.UserAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.GalleryUserBean;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GallerySupermanActivity extends BaseListActivity<GalleryUserBean.GalleryUserObj> implements UnifiedBannerADListener {
    private static final String TAG = "ChuangYiPaoBu-" + GallerySupermanActivity.class.getSimpleName();

    /**
     * Kept so the parser can clear and refill the adapter directly.
     */
    private UserAdapter userAdapter = null;// base适配器

    private TextView tv_top_right_action;
    private TextView tv_search_total;

    private LinearLayout ll_bannerContainer;
    UnifiedBannerView bannerView;
    ViewGroup bannerContainer;


    /**
     * Holds every user loaded so far, in order; the adapter is rebuilt from it after each page.
     */
    private ArrayList<GalleryUserBean.GalleryUserObj> gallerySupermanList = new ArrayList<GalleryUserBean.GalleryUserObj>();

    /**
     * Sets the inherited paging fields; offset later holds the server's total user count rather
     * than a position.
     */
    public GallerySupermanActivity() {
        layoutId = R.layout.activity_user;
        page = 1;
        offset = 0;
        pageSize = 10;
        totalCount = 0;
    }

    @Override
    protected BaseListAdapter<GalleryUserBean.GalleryUserObj> createAdapter() {
        userAdapter = new UserAdapter(this);
        return userAdapter;
    }

    @Override
    protected void initData2() {//确定需显示的内容
        loadSupermanList();
    }

    @Override
    public int handleErrorMessage(int curRequest, Object error_msg) {
        cancelProgress();
        if (error_msg != null) {
            JSONObject jsObj = (JSONObject) error_msg;
            try {
                int retval = jsObj.optInt("ret");
                if (retval == 1) {
                    if (jsObj.has("result") && jsObj.getJSONObject("result").has("errorMsg")) {
                        ToastyUtils.toastError(jsObj.getJSONObject("result").get("errorMsg").toString());
                    } else {
                        addNoDataView();
                        sendUIMessage(WHAT_STOP_REFRESH);
                    }
                }
            } catch (JSONException e) {

            }
        }
        return 1;
    }

    private static final int WHAT_STOP_REFRESH = 5064;
    private static final int WHAT_SHOW_TOTALITEMS5063 = 5063;

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case WHAT_SHOW_TOTALITEMS5063:
                // offset holds the Count from the last response.
                String countStr = "共查询到 " + offset + " 位达人";
                tv_search_total.setText(countStr);
                break;
            case WHAT_STOP_REFRESH:
                sendRefreshDone();
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    // /////////////////////////////////////////////////////////
    // 发起网络请求 跑图达人
    // /////////////////////////////////////////////////////////
    protected void loadSupermanList() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            // The full-screen progress appears only for the first page; later pages rely on the
            // list's own indicator.
            if(page<=1){
                showBlankProgress();
            }
            RequestParams rQuery = UrlUtils.putSaveParam(null);
            rQuery.put("startPage", page);
            rQuery.put("pageNum", "20");
            httpClient.postRequest(
                    10067,
                    UrlUtils.formatUrl("trace",
                            "getAllSuperman"),
                    UrlUtils.encodeRP(rQuery), this);
        } else {
            cancelProgress();
            sendRefreshDone();
            ToastyUtils.toastWarn("没有网络");
        }
    }

    @Override
    public void notifyDataChanged(int curRequest, JSONObject result) {
        // Any exception, including a missing result or data object, is printed and leaves the list
        // as it was.
        cancelProgress();
        try {
            JSONObject retObject = result
                    .optJSONObject("result");
            JSONObject dataObject = retObject.optJSONObject("data");
            if (curRequest == 10067) {
                offset = dataObject.optInt("Count");
                if (offset > 0) {
                    sendUIMessage(WHAT_SHOW_TOTALITEMS5063);

                    loadedCount = dataObject.optInt("CurPage");
                    totalCount = dataObject.optInt("TotalPage");
                    JSONArray jsonArray = dataObject
                                .optJSONArray("GallerySuperman");
                    parseJsonForGalleryArtistList(jsonArray);
                } else {
                    if (page > 1) {
                        // A zero Count on a later page moves page and loadedCount one past the
                        // last page, so totalCount 3 gives 4 for both.
                        page=totalCount+1;
                        loadedCount = totalCount + 1;
                        sendUIMessage(WHAT_STOP_REFRESH);
                    } else if (page == 1) {
                        // On the first page the backing list is emptied; the refresh stop is sent
                        // in both branches.
                        if (gallerySupermanList.size() > 0) {
                            listView.getRefreshableView().smoothScrollToPosition(0);
                            gallerySupermanList.clear();
                        }
                        sendUIMessage(WHAT_STOP_REFRESH);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // 解析json 跑图达人集合
    private void parseJsonForGalleryArtistList(JSONArray mcarray) {
        // The adapter is cleared and refilled from the whole accumulated list rather than fed only
        // the new rows; on page 1 the old rows are dropped first. An empty array skips all of
        // this.
        if (mcarray != null && mcarray.length() > 0) {
            if (page == 1) {
                if (gallerySupermanList.size() > 0) {
                    listView.getRefreshableView().smoothScrollToPosition(0);
                    gallerySupermanList.clear();
                }

            }
            Type artistListType = new TypeToken<List<GalleryUserBean.GalleryUserObj>>() {
            }.getType();
            List<GalleryUserBean.GalleryUserObj> artistList = gson.fromJson(mcarray.toString(), artistListType);
            if (artistList != null && artistList.size() > 0) {
                int listLen = artistList.size();
                for (int i = 0; i < listLen; i++) {
                    gallerySupermanList.add(artistList.get(i));
                }
                artistList.clear();
            }
            userAdapter.clear();
            userAdapter.addAll(gallerySupermanList);
            sendUIMessage(WHAT_STOP_REFRESH);
        }
        // Reset on every path, including an empty array, so the base list can ask for another
        // page.
        loading = false;
    }


    @Override
    protected void initView() {
        super.initView();
        setTitleText("跑图达人榜");

        tv_top_right_action = (TextView) findViewById(R.id.tv_top_right_action);
        tv_top_right_action.setText("梦想");
        tv_top_right_action.setVisibility(View.VISIBLE);
        tv_top_right_action.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick() {
                Intent intent = new Intent(GallerySupermanActivity.this,GalleryDreamsActivity.class);
                startActivity(intent);
            }
        });

        ll_bannerContainer = (LinearLayout) findViewById(R.id.ll_bannerContainer);
        // loadAd adds the banner to this container, and onCreate calls loadAd after super.onCreate
        // returns.
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        tv_search_total = (TextView) findViewById(R.id.tv_search_total);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAd(); // 加载腾讯Ad
    }

    /**
     * Width is the screen width less 20 dp, and height keeps the 6.4 aspect ratio: on a 1080 px
     * screen at density 3, 1080 - 60 = 1020 wide and round(1020 / 6.4) = 159 high.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int w = (int) (outMetrics.widthPixels - outMetrics.density * 20);
        return new FrameLayout.LayoutParams(w, Math.round(w / ADSIZE_ASPECT));
    }

    /**
     * Any earlier banner is removed and destroyed first, so repeated calls keep a single banner in
     * the container. This activity receives the ad callbacks.
     */
    private void loadAd() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        String posID = getPosID();
        bannerView = new UnifiedBannerView(this, posID, this);
        bannerView.setRefresh(DEFAULT_AD_REFRESH_INTERVAL);
        bannerContainer.addView(bannerView, getUnifiedBannerLayoutParams());
        bannerView.loadAD();
    }

    private String getPosID() {
        return "YOUR_BANNER_POS_ID";
    }

    // 广告位宽高比
    private static final float ADSIZE_ASPECT = 6.4f;
    /**
     * Passed to setRefresh on every banner created by loadAd.
     */
    private static final int DEFAULT_AD_REFRESH_INTERVAL = 30;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is set to null, so nothing may append to it after this point.
        page = 1;
        userAdapter = null;
        gallerySupermanList = null;
        if (bannerView != null) {
            bannerView.destroy();
        }

    }

    @Override
    public void onADReceive() {
    }

    @Override
    public void onNoAD(AdError adError) {
        String msg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                adError.getErrorMsg());
        // The whole banner row is hidden so no empty space remains above the list.
        ll_bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADClosed() {
        // Closing the ad hides its row in the same way as a failed load.
        ll_bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADExposure() {
    }
}
