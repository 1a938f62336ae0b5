/*
 * Shows the user's favorite traces as a paged list with a banner ad above it, and lets each row be
 * renamed, pinned or deleted. initData2 posts a page request. notifyDataChanged picks the handling
 * by request id, keeps the parsed rows in listFavoriteObjs and posts UI message 5048, so
 * showFavoriteInfo fills the adapter on the UI thread; messages 5063 and 5065 update the total
 * label or empty the list. Opening a trace goes through a membership check (10085) and, for
 * non-members, a permission check (10074) whose answer returns as message 5069. collectionID,
 * collectionName and collectionImage carry the chosen trace across these asynchronous replies.
 */
package com.lanbevex.android.activity.center;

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

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.adapter.FavoriteAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.FavoriteBean;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends BaseListActivity<FavoriteBean.FavoriteObj> implements FavoriteAdapter.OnClickFavoriteListener,
        FavoriteAdapter.OnTouchFavoriteListener, UnifiedBannerADListener {
    private static final String TAG = "ChuangYiPaoBu-" + FavoriteActivity.class.getSimpleName();

    /**
     * Last parsed page of favorites; only its favorites list is read, and onDestroy drops it.
     */
    private FavoriteBean fromJson;
    private FavoriteAdapter favoriteAdapter = null;
    /**
     * Rows of the most recent page only, handed from the network callback to showFavoriteInfo
     * through message 5048; each reply replaces it rather than appending.
     */
    private ArrayList<FavoriteBean.FavoriteObj> listFavoriteObjs;
    private TextView tv_search_total;

    //跳转使用到的:
    private String collectionID = "";
    private String collectionName = "";
    private String collectionImage = "";

    /**
     * Outer banner area that is hidden whenever the ad closes or none is delivered; adContainer
     * inside it holds the live bannerView.
     */
    private LinearLayout ll_bannerContainer;
    /*横幅广告*/
    ViewGroup adContainer;
    UnifiedBannerView bannerView;

    /**
     * 获取非付费用户查看跑图的权限
     */
    private void getNotPayedUserPermissionForTrace(String collectionID,
                                                   String collectionName, String collectionImage) {
        // The trace is stored only when the network is up, so the 5069 reply opens the trace that
        // was checked. Request 10074 is answered in notifyDataChanged, which forwards the data
        // value as arg1.
        if (RunnerApplication.isNetworkAvailable(this)) {
            this.collectionID = collectionID;
            this.collectionName = collectionName;
            this.collectionImage = collectionImage;

            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("collectionID", collectionID);
            httpClient.postRequest(10074,
                    UrlUtils.formatUrl("user", "getNotPayedUserPermissionForTraceNew"),
                    UrlUtils.encodeRP(rp), this);
        }
    }

    /*设置广告宽高*/
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The banner spans the screen width less 20 dp and keeps a 6.4:1 ratio, e.g. 1080 px at
        // density 3 gives 1080 - 60 = 1020 px wide and round(1020 / 6.4) = 159 px high.
        int sj = (int) (outMetrics.widthPixels - 20 * outMetrics.density);
        return new FrameLayout.LayoutParams(sj, Math.round(sj / 6.4f));
    }

    /**
     * 获取用户是否付费用户
     */
    private void getUserIsPayedForTrace(String collectionID,
                                        String collectionName, String collectionImage) {
        // The trace is stored before the network check, so the 10085 reply and any later 10074
        // check open the same trace.
        this.collectionID = collectionID;
        this.collectionName = collectionName;
        this.collectionImage = collectionImage;

        //校验网络
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }

        RequestParams rp = UrlUtils.putSaveParam(null);
        // Only the base parameters are sent; case 10085 reads Status and Grade from the reply.
        httpClient.postRequest(10085,
                UrlUtils.formatUrl("user", "getUserIsPayed"),
                UrlUtils.encodeRP(rp), this);
    }

    /*广告加载*/
    private void loadAd() {
        // A previous banner is removed and destroyed first, so the container holds one banner at a
        // time; on the first call bannerView is still null.
        if (bannerView != null) {
            adContainer.removeView(bannerView);
            bannerView.destroy();
        }
        String posId = getPosID();
        bannerView = new UnifiedBannerView(this, posId, this);
        // Passes a 30-second refresh interval to the ad SDK before the view is added and loaded.
        bannerView.setRefresh(30);
        adContainer.addView(bannerView, getUnifiedBannerLayoutParams());
        bannerView.loadAD();
    }

    /**
     * 显示拉取到的某一场跑步的内容
     */
    private void showSystemTrace(String collectionID, String collectionName, String collectionImage) {
        // Hands the trace to SystemTraceActivity under the keys collectionID, collection_name and
        // collection_image.
        Intent intent = new Intent(this, SystemTraceActivity.class);
        intent.putExtra("collectionID", collectionID);
        intent.putExtra("collection_name", collectionName);
        intent.putExtra("collection_image", collectionImage);
        startActivity(intent);
    }

    /**
     * 置顶（收藏）
     */
    protected void topFavorite(FavoriteBean.FavoriteObj favorite)
    {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }

        // The reply to request 10045 shows a toast and calls refresh(), which reloads the list
        // with the pinned row in its new place.
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("ID", favorite.getID());
        httpClient.postRequest(10045, UrlUtils.formatUrl("user", "topFavoriteTrace"),
                UrlUtils.encodeRP(rp), this);
    }

    public FavoriteActivity() {
        super();

        this.layoutId = R.layout.activity_favorite;

        // Paging starts at page 1 with 20 rows per request.
        this.page = 1;
        this.pageSize = 20;

        // Here offset is not a row position: case 10043 overwrites it with the server's total
        // Count, and message 5063 prints it.
        offset = 0;
        this.totalCount = 0;
    }

    @Override
    protected void initData2() {

        //校验网络
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有联网，不能获取收藏记录");
            return;
        }

        // The full-screen progress appears only for the first page; later pages load under the
        // existing list.
        if (page <= 1) {
            showBlankProgress();
        }
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("startPage", page);
        rp.put("pageNum", pageSize);
        httpClient.postRequest(10043, UrlUtils.formatUrl("user", "getFavoriteTraces"),
                UrlUtils.encodeRP(rp), this);
    }

    @Override
    protected BaseListAdapter<FavoriteBean.FavoriteObj> createAdapter() {
        // Kept in a field because showFavoriteInfo and message 5065 change the adapter's contents
        // directly.
        favoriteAdapter = new FavoriteAdapter(this);
        favoriteAdapter.setOnClickFavoriteListener(this);
        favoriteAdapter.setOnTouchFavoriteListener(this);
        // Ad taps open the trace straight away, without the membership and permission checks that
        // getUserIsPayedForTrace runs.
        favoriteAdapter.setOnAdClickListener(new FavoriteAdapter.OnAdClickListener() {
            @Override
            public void onClick(String collectionID, String collectionName, String collectionImage) {
                if (RunnerApplication.isNetworkAvailable(FavoriteActivity.this)) {
                    showSystemTrace(collectionID, collectionName, collectionImage);
                } else {
                    ToastyUtils.toastWarn("没有网络");
                }
            }
        });
        return favoriteAdapter;
    }

    @Override
    public int handleErrorMessage(int methodId, Object result) {
        cancelProgress();

        // Only replies with ret equal to 1 are handled: a result.errorMsg is shown as a toast,
        // otherwise the empty view is shown and the refresh ends. Every path returns 1, and a
        // JSONException is ignored.
        if (result != null) {
            JSONObject errJSONObject = (JSONObject) result;
            try {
                if (errJSONObject.optInt("ret") == 1) {
                    if (errJSONObject.has("result")) {
                        JSONObject resultJson = errJSONObject.getJSONObject("result");
                        if (resultJson.has("errorMsg")) {
                            ToastyUtils.toastErrorTop(errJSONObject.getJSONObject("result").get("errorMsg").toString());
                            return 1;
                        }
                    }

                    addNoDataView();
                    sendRefreshDone();
                }
            } catch (JSONException e) {
            }
        }
        return 1;
    }

    @Override
    public void handleUIMessage(Message msg) {
        // The base class handles the message first; this switch then handles only the ids posted
        // by this activity's own callbacks.
        super.handleUIMessage(msg);
        try {
            switch (msg.what) {
                case 5064:
                    sendRefreshDone();
                    break;
                case 5065:
                    addNoDataView();
                    // Both the local list and the adapter are cleared, so rows from an earlier
                    // load do not stay visible once the server reports zero favorites.
                    if (listFavoriteObjs != null && listFavoriteObjs.size() > 0) {//清空已有集合
                        listFavoriteObjs.clear();
                        favoriteAdapter.clear();
                        favoriteAdapter.notifyDataSetChanged();
                    }
                    sendRefreshDone();
                    break;

                case 5063:
                    tv_search_total.setText("共有 " + offset + " 个跑图");
                    break;

                case 5048:
                    showFavoriteInfo();
                    break;
                case 5069: {
                    // arg1 holds the data value of the 10074 reply: 1 opens the trace, and any
                    // other value offers the NotpayedLimitedActivity screen through a confirm
                    // dialog.
                    if (msg.arg1 == 1) {//允许观看跑图，就通过这种方式跳过去了
                        showSystemTrace(collectionID, collectionName, collectionImage);
                    } else {
                        showConfirmWithTitle("跑豆不足", "非VIP会员看图每次消耗3个跑豆",
                                new DialogContext.OnDialogClickListener() {
                                    @Override
                                    public void onDialogSureClick() {
                                        Intent intent = new Intent(FavoriteActivity.this, NotpayedLimitedActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onDialogCancelClick() {
                                    }
                                }, "获取跑豆", "放弃");
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void initView() {
        setNoDataMsg("还没有收藏哦～");//列表没有内容的提示

        super.initView();

        setTitleText("我的收藏");

        ll_bannerContainer = findViewById(R.id.ll_bannerContainer);
        adContainer = (ViewGroup) findViewById(R.id.bannerContainer);
        tv_search_total = (TextView) findViewById(R.id.tv_search_total);
    }

    @Override
    public void notifyDataChanged(int methodId, JSONObject result) {
        cancelProgress();
        switch (methodId) {
            // Count goes into offset for the total label, CurPage into loadedCount and TotalPage
            // into totalCount. A Count of zero or less posts 5065 to empty the list. A reply
            // without result or data throws inside the try and is swallowed, which leaves the list
            // unchanged.
            case 10043: {//获取收藏
                try {
                    JSONObject jsonObject = result.optJSONObject("result");
                    JSONObject dataObject = jsonObject.optJSONObject("data");

                    offset = dataObject.optInt("Count");
                    if (offset > 0) {
                        sendUIMessage(5063);// 显示
                        loadedCount = dataObject.optInt("CurPage");
                        totalCount = dataObject.optInt("TotalPage");
                        // The data object is parsed a second time with Gson to get the typed
                        // favorites list.
                        fromJson = gson.fromJson(jsonObject.optString("data").toString(), FavoriteBean.class);
                        if (fromJson == null || fromJson.getFavorites() == null) {
                            sendRefreshDone();
                            return;
                        } else if (fromJson.getFavorites().size() > 0) {
                            listFavoriteObjs = fromJson.getFavorites();
                            sendUIMessage(5048);
                        }
                    } else {
                        this.sendUIMessage(5065);
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 10044: {//修改备注
                try {
                    ToastyUtils.toastSuccessTop("操作成功");
                } catch (Exception e) {
                }
                break;
            }
            case 10045: {
                try {
                    ToastyUtils.toastSuccessTop("置顶成功");
                    refresh();
                } catch (Exception e) {
                }
                break;
            }
            case 10046: {
                try {
                    ToastyUtils.toastSuccessTop("删除成功");
                    refresh();
                } catch (Exception e) {
                }
                break;
            }

            case 10074: {
                try {
                    // The permission answer is moved to the UI thread as message 5069, so the
                    // dialog or the activity launch happens there.
                    int resCode = result.optJSONObject("result").optInt("data");

                    Message message = Message.obtain();
                    message.arg1 = resCode;
                    message.what = 5069;
                    sendUIMessage(message);
                } catch (Exception e) {
                }
                break;
            }
            case 10085: {
                try {
                    try {
                        JSONObject jsonObject = result.getJSONObject("result");
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The paid flag is set before branching. Status 0 also records Grade and
                        // opens the trace; 2 and 4 show alerts; any other value falls through to
                        // the non-member permission check.
                        int status = data.optInt("Status");
                        RunnerApplication.setIsPayedUser(status == 0);
                        if (status == 0) {//会员直接显示
                            RunnerApplication.setIsPayedUserGrade(data.optInt("Grade"));
                            showSystemTrace(collectionID, collectionName, collectionImage);
                        } else if (status == 2) {
                            showAlert("会员已被锁定，请至设置中反馈");
                        } else if (status == 4) {
                            showAlert("该账号已在另一台设备登录使用");
                        } else {
                            //非会员：校验看图权限
                            getNotPayedUserPermissionForTrace(collectionID, collectionName, collectionImage);
                        }
                    } catch (JSONException e) {
                    }
                } catch (Exception e) {
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * 显示拉取到的内容
     */
    public void showFavoriteInfo() {
        // Page 1 clears the adapter first, so a refresh replaces the rows instead of appending to
        // them, and it resets the base class's loading flag. Later pages append. sendRefreshDone
        // runs even when no rows arrived.
        if (listFavoriteObjs != null && listFavoriteObjs.size() > 0) {
            if (page == 1) {
                if (favoriteAdapter != null && favoriteAdapter.getCount() > 0) {
                    favoriteAdapter.clear();
                    favoriteAdapter.notifyDataSetChanged();
                }
                loading = false;
            }
            favoriteAdapter.addAll(listFavoriteObjs);
            favoriteAdapter.notifyDataSetChanged();
        }
        sendRefreshDone();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns the latest one.
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadAd uses adContainer, which initView assigns, so it runs after super.onCreate.
        loadAd();
    }

    @Override
    public void onClick(FavoriteBean.FavoriteObj favorite, int type_position, String data) {

        // Row actions from the adapter: 0 renames the row with data as its mark, 1 pins it and 2
        // deletes it. Any other value is ignored.
        switch (type_position) {
            case 0:
                markFavorite(favorite, data);
                break;
            case 1:
                topFavorite(favorite);
                break;
            case 2:
                deleteFavorite(favorite);
                break;
        }
    }


    @Override
    public void onTouchUp(Boolean bool_value) {
    }

    /**
     * 修改备注
     */
    protected void markFavorite(FavoriteBean.FavoriteObj favorite, String mark) {
        // The reply to request 10044 only shows a toast; the list is not reloaded.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }

        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("ID", favorite.getID());
        rp.put("mark", mark);
        httpClient.postRequest(10044, UrlUtils.formatUrl("user", "markFavoriteTrace"),
                UrlUtils.encodeRP(rp), this);
    }

    /**
     * 删除收藏
     */
    protected void deleteFavorite(FavoriteBean.FavoriteObj favorite) {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }

        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("ID", favorite.getID());
        // The reply to request 10046 shows a toast and calls refresh(), so the deleted row
        // disappears.
        httpClient.postRequest(10046, UrlUtils.formatUrl("user", "deleteFavoriteTrace"),
                UrlUtils.encodeRP(rp), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paging restarts at page 1, list references are dropped and the banner is destroyed along
        // with the activity.
        page = 1;
        fromJson = null;
        favoriteAdapter = null;
        listFavoriteObjs = null;
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onADReceive() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {
        // Hides the whole banner area, not only the ad view.
        ll_bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onNoAD(AdError error) {
        String log =
                String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg());
        // Hides the banner area when the SDK reports that no ad is available.
        ll_bannerContainer.setVisibility(View.GONE);
    }

    /**
     * 广告位ID
     *
     * @return
     */
    private String getPosID() {
        return "YOUR_BANNER_POS_ID";
    }
}
