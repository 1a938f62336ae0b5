/*
 * Lists artists from the server in pages inside the list screen that BaseListActivity provides,
 * with a total-count header, a link to the popularity ranking and a banner ad. initData2 starts
 * loadArtists, which posts request 10066 for the current page. notifyDataChanged stores the count
 * in offset and the page numbers in loadedCount and totalCount, then parseJsonForGalleryArtistList
 * merges the artists into galleryArtistList and reloads the adapter from it. UI message 5063 shows
 * the count and 5064 ends the refresh through sendRefreshDone. The banner is created in onCreate,
 * hidden when it closes or has no ad, and destroyed in onDestroy.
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
import com.lanbevex.android.adapter.ArtistAdapter;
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

/**
 * 所有艺术家列表
 */
public class GalleryArtistActivity extends
        BaseListActivity<GalleryUserBean.GalleryUserObj> implements UnifiedBannerADListener {
    private static final String TAG = "ChuangYiPaoBu-" + GalleryArtistActivity.class.getSimpleName();

    private ArtistAdapter artistAdapter = null;//分页适配器
    private ArrayList<GalleryUserBean.GalleryUserObj> galleryArtistList = new ArrayList<GalleryUserBean.GalleryUserObj>();
    private TextView tv_search_total;
    private TextView tv_top_right_action;

    /**
     * page starts at 1; offset, loadedCount and totalCount are later filled with the result count,
     * current page and page total from the server.
     */
    public GalleryArtistActivity() {
        layoutId = R.layout.activity_user;
        page = 1;
        offset = 0;
        pageSize = 10;
        totalCount = 0;
    }

    @Override
    protected void initData2() {
        // The first artist page is requested here rather than in initView.
        loadArtists();
    }
 
    @Override
    protected BaseListAdapter<GalleryUserBean.GalleryUserObj> createAdapter() {
        // Kept in a field so parseJsonForGalleryArtistList can clear and refill it.
        artistAdapter = new ArtistAdapter(GalleryArtistActivity.this);
        return artistAdapter;
    }

    /**
     * Only a failure body with ret 1 is acted on: a server errorMsg is toasted, otherwise the
     * empty view is shown and the refresh ended. A null body, any other ret or a JSONException
     * only hides the progress, and 1 is returned without calling the base class.
     */
    @Override
    public int handleErrorMessage(int requestId, Object obj) {
        cancelProgress();

        if(obj != null) {
            JSONObject jsobj = (JSONObject) obj;
            try {
                int ret = jsobj.optInt("ret");
                if(ret ==1){
                    //服务器返回errorMsg则提示，否则显示无数据视图
                    if (jsobj.has("result") && jsobj.getJSONObject("result").has("errorMsg")) {
                        String errorMsg = jsobj.getJSONObject("result").get("errorMsg").toString();
                        ToastyUtils.toastError(errorMsg);
                    }else{
                        addNoDataView();
                        //发送异步消息
                        sendUIMessage(5064);
                    }
                }
            } catch (JSONException e) {
            }
        }
    	   
        return 1;
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
        	case 5063:
        	    // offset holds the Count from the last 10066 response at this point.
        	    tv_search_total.setText("共查询到 "+offset+" 位艺术家");
        	    break;
        	case 5064: sendRefreshDone(); break;
        }
    	
        super.handleUIMessage(msg);
    }

    @Override
    protected void initView() {
        super.initView();
        
        setTitleText("艺术家排行榜");
        
        tv_top_right_action = (TextView) findViewById(R.id.tv_top_right_action);
        tv_top_right_action.setText("人气");//人气榜单
        tv_top_right_action.setVisibility(View.VISIBLE);
        
        ll_bannerContainer = (LinearLayout) this.findViewById(R.id.ll_bannerContainer);
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        this.tv_search_total = (TextView) findViewById(R.id.tv_search_total);

        // Only onSingleClick opens the popularity ranking; onFastClick does nothing.
        this.tv_top_right_action.setOnClickListener(new CustomClickListener() {

            @Override
            protected void onSingleClick() {
                startActivity(new Intent(GalleryArtistActivity.this, GalleryPopularArtistActivity.class));
            }

            @Override
            protected void onFastClick() {
            }
        });
    }

    /**
     * Asks for 20 artists of the current page with id 10066 through the longer-timeout call,
     * showing the full-screen loading view only for page 1 or below; offline it ends the refresh
     * and warns instead of sending.
     */
    protected void loadArtists() {
        if (RunnerApplication.isNetworkAvailable(GalleryArtistActivity.this)) {
            if (this.page <= 1)// 首次显示loading状态
                showBlankProgress();

            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("startPage", this.page);//起始页码参数页码从1开始
            params.put("pageNum", "20");//每页数量

            //使用较长超时的请求
            httpClient.postRequestLongTimeout(10066, UrlUtils.formatUrl("trace",
                    "getAllAuthors"), UrlUtils.encodeRP(params), this);
        }else {
            cancelProgress();
            sendRefreshDone();
            ToastyUtils.toastWarn("没有网络");
        }
    }

    @Override
    public void notifyDataChanged(int id, JSONObject jsobj) {
        cancelProgress();
        JSONObject returnJSONObject = jsobj.optJSONObject("result");
        try {
            JSONObject jsonDataObject = returnJSONObject.optJSONObject("data");
            switch (id) {
            case 10066://返回的是 作者列表
                /**本次有多少匹配结果*/
                offset = jsonDataObject.optInt("Count");
                
                if (offset > 0) {
                	//发送异步消息
                    sendUIMessage(5063);
                	
                    loadedCount = jsonDataObject.optInt("CurPage");// 当前第几页
                    totalCount = jsonDataObject.optInt("TotalPage");// 总共有多少页

                    JSONArray items = jsonDataObject.optJSONArray("GalleryArtists");
                    parseJsonForGalleryArtistList(items);

                } else {
                    
                	if(this.page > 1) {
                		// A zero Count past page 1 moves page and loadedCount one past the page
                		// total, so with totalCount 5 both become 6, and returns early.
                		this.page = totalCount+1;// 标记已超出最后一页
                		loadedCount = totalCount+1;
                		
                		//发送异步消息
                        sendUIMessage(5064);
                        return;
                	}else if (this.page == 1) {
                        
	                    if (galleryArtistList.size() > 0) {
	                        listView.getRefreshableView().smoothScrollToPosition(0); //回到顶部
	                        galleryArtistList.clear();
	                    }
	                    //发送异步消息
	                    sendUIMessage(5064);
                    }
                }

                break;
            default:
                break;
            }
        }catch (Exception e) {
            // Any parse failure, such as a missing result or data object, only hides the progress
            // view.
            cancelProgress();
        }
    }

    /**
     * 组装JSON格式数据
     */
    private void parseJsonForGalleryArtistList(JSONArray Items) {

        // A null or empty array leaves both the list and the adapter unchanged, but loading is
        // still cleared below.
        if (Items != null && Items.length() > 0) {
            // 如果是加载第一页，先清除原来的对象
            if (this.page == 1 && galleryArtistList.size() > 0) {
                // Page 1 replaces earlier results; later pages are appended after them.
                listView.getRefreshableView().smoothScrollToPosition(0); //回到顶部
                galleryArtistList.clear();
            }

            // Gson needs the full generic type to build GalleryUserObj elements rather than plain
            // maps.
            final Type listType = new TypeToken<List<GalleryUserBean.GalleryUserObj>>() {}.getType();
            //转成集合类型对象
            List<GalleryUserBean.GalleryUserObj> Items2 = gson.fromJson(Items.toString(), listType);
            if (Items2 != null && Items2.size() > 0) {
                int totalCount = Items2.size();
                for (int i = 0; i < totalCount; i++) {
                    galleryArtistList.add(Items2.get(i));
                }
                //释放内存
                Items2.clear();
            }

            // 刷新适配器数据
            this.artistAdapter.clear();
            // The adapter is emptied and refilled with the whole accumulated list, so with 20
            // artists shown and 20 new ones it ends up holding all 40.
            this.artistAdapter.addAll(galleryArtistList);
            //发送异步消息
            sendUIMessage(5064);
        }
        // Cleared on every call, including when the array was empty.
        this.loading = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载广告条
        this.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // page goes back to 1 and the list references are dropped; the banner view is destroyed
        // only if one was created.
        this.page = 1;
        
        this.artistAdapter = null;
        this.galleryArtistList = null;

        if(bannerView!=null) bannerView.destroy();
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

    //广点通横幅广告
    private String getPosID(){
        return "YOUR_GDT_POS_ID";
    }
    UnifiedBannerView bannerView;
    ViewGroup bannerContainer;
    private LinearLayout ll_bannerContainer;
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);// 获取设备密度，解决像素差异
        // Screen width less 10 dp on each side, with height width / 6.4 rounded: 1080 pixels at
        // density 3 gives 1080 - 2 * 3 * 10 = 1020 and 1020 / 6.4 = 159.375, rounded to 159.
        int screenWidth = (int) (outMetrics.widthPixels - 2 * outMetrics.density * 10);
        return new FrameLayout.LayoutParams(screenWidth, Math.round(screenWidth / 6.4f));
    }
    /**
     * Any earlier banner is removed and destroyed before a new one is made, so repeated calls
     * never stack two banners; bannerContainer must already be set from initView.
     */
    private void loadAd() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, getPosID(), this);
        bannerView.setRefresh(30);// 刷新设置
        bannerContainer.addView(bannerView, getUnifiedBannerLayoutParams());
        bannerView.loadAD();// Ad가져오 기 시작
    }
    @Override
    public void onADClicked() {
    }
    @Override
    public void onADClosed() {
        // Closing the ad hides the whole outer row, not only the banner view.
        ll_bannerContainer.setVisibility(View.GONE);
    }
    @Override
    public void onADExposure() {
    }
    @Override
    public void onADReceive() {
    }
    @Override
    public void onNoAD(AdError error) {
        String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg());
        // With no ad to show, the banner row is set to GONE so it takes no space.
        ll_bannerContainer.setVisibility(View.GONE);
    }
    @Override
    public void onADLeftApplication() {
    }
}
