/*
 * Shows a paged, pull-to-refresh list of dream entries with a total-count label and a banner ad
 * above it. requestPage posts the current page to trace/getAllDreams under request code 10181, and
 * the reply reaches notifyDataChanged. That method stores Count, CurPage and TotalPage into the
 * inherited paging fields and hands the GalleryDreams array to parseJsonForGalleryArtistList. The
 * parser keeps galleryDreamsList as the running list across pages and reloads the adapter from it.
 * UI message 5063 refreshes the count label and 5064 ends the refresh. loadAd relies on
 * bannerContainer, which initView assigns.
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
import com.lanbevex.android.adapter.DreamsAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.GalleryUserBean;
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

public class GalleryDreamsActivity extends BaseListActivity<GalleryUserBean.GalleryUserObj> implements UnifiedBannerADListener{
	
	private static final String TAG = "ChuangYiPaoBu-" + GalleryDreamsActivity.class.getSimpleName();
    private TextView tv_search_total;
    private DreamsAdapter dreamsAdapter = null;
	private ArrayList<GalleryUserBean.GalleryUserObj> galleryDreamsList = new ArrayList<GalleryUserBean.GalleryUserObj>();
	private LinearLayout ll_bannerContainer;

    /**
     * Sets the inherited layout and paging state. page starts at 1, so the first request shows the
     * blank progress and is treated as a fresh load.
     */
    public GalleryDreamsActivity(){
    	
    	this.layoutId           = R.layout.activity_user;
    
    	this.page         = 1;
		this.offset 	  = 0;
		this.pageSize	  = 10;
		this.totalCount   = 0;
		
    }


    @Override
	protected void initView() {
		
		super.initView();

	    this.setTitleText("梦想排行榜");
	    
	    ll_bannerContainer = findViewById(R.id.ll_bannerContainer);
	    // bannerContainer is the field declared in the ads section; loadAd adds the banner view
	    // into it.
	    bannerContainer = findViewById(R.id.bannerContainer);
	    this.tv_search_total = findViewById(R.id.tv_search_total);

	}
    
    @Override
    protected void initData2() {
    	
   	 	this.requestPage();
   	    
	}
	
    //分页获取梦想列表
	protected void requestPage() {

		// Without a network, the progress and the refresh indicator are stopped so the
		// pull-to-refresh does not keep spinning, and a warning toast is shown instead.
		if (RunnerApplication.isNetworkAvailable(this)) {

			// Only the first page gets the full-screen progress; later pages load without it.
			if (page <= 1) {
				showBlankProgress();
			}

		    RequestParams params = UrlUtils.putSaveParam(null);
		    params.put("startPage", page);
	        params.put("pageNum", "20");
		    // Request code 10181 is what notifyDataChanged matches to recognise this reply.
		    httpClient.postRequest(10181, UrlUtils.formatUrl("trace", "getAllDreams"), UrlUtils.encodeRP(params), this);

		} else {
			
			cancelProgress();
			
			sendRefreshDone();

			ToastyUtils.toastWarn("没有网络");
			
		}

	}
    
	//获取数据   	
    @Override
    public void notifyDataChanged(int what, JSONObject json) {
    	
    	// Progress is cancelled before parsing, so it closes even if the code below throws; any
    	// exception, such as a missing result or data object, is only printed.
    	cancelProgress();
		
        try {
        	
        	JSONObject result = json.optJSONObject("result");
        	JSONObject retObj = result.optJSONObject("data");
            
        	if (what == 10181) {
		  		
        		// Count is the total number of records; it is kept in offset so that message 5063
        		// can show it in the label.
        		this.offset = retObj.optInt("Count");		
        		if (this.offset > 0) {
        			
    				this.sendUIMessage(5063);
        			
            		// CurPage and TotalPage are stored into the inherited loadedCount and
            		// totalCount.
            		this.loadedCount = retObj.optInt("CurPage");
            		
            		this.totalCount  = retObj.optInt("TotalPage");

        			this.parseJsonForGalleryArtistList(retObj.optJSONArray("GalleryDreams"));
        			
        		} else {
        			
        	        // An empty later page marks the end. page and loadedCount are pushed one past
        	        // totalCount (for example, totalCount 3 gives 4), and the refresh is ended.
        	        if (page>1) {
        	        	
        	        	page = totalCount + 1;
        	        	
        	        	this.loadedCount = this.totalCount + 1;
            			
            			this.sendUIMessage(5064);
            			
        	        	return;
        	        	
        	        } else if (page == 1) {
        	        	
        	        	// An empty first page, as after a refresh that returns nothing, scrolls to
        	        	// the top and empties the backing list before ending the refresh.
        	        	if (galleryDreamsList.size() > 0) {
        	        		
        	        		this.listView.getRefreshableView().smoothScrollToPosition(0);
        	        		
        	        		galleryDreamsList.clear();
        	        		
        	        	}
        	        	
        	        	this.sendUIMessage(5064);
        	        	
        	        }
        			
        		}
        		
        	}

        } catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    
	/**
	 * Appends one page of parsed entries to galleryDreamsList, then rebuilds the adapter from the
	 * whole list so rows from earlier pages stay. On page 1 the old list is cleared first, so a
	 * refresh starts over. A null or empty array leaves the list and adapter untouched, and
	 * loading is reset to false either way.
	 */
	private void parseJsonForGalleryArtistList(JSONArray json) {
        
        if (json!=null && json.length()>0) {
	        
	        //下拉刷新
	        if (page == 1 && galleryDreamsList.size()>0) {
	        	
	        	this.listView.getRefreshableView().smoothScrollToPosition(0);
	        	
	        	galleryDreamsList.clear();
	        	
	        }
        	
        	// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        	// builds GalleryUserObj objects rather than maps.
        	Type type = new TypeToken<List<GalleryUserBean.GalleryUserObj>>(){}.getType();

		    List<GalleryUserBean.GalleryUserObj> list = gson.fromJson(json.toString(), type);
		    
		    if (list!=null && list.size()>0) {
	        	
	        	for (int i=0, size=list.size(); i<size; i++) {
	        		
	        		this.galleryDreamsList.add(list.get(i));
	        		
	        	}
		    	
		    	list.clear();
		    	
		    }
		    
		    // Clear followed by addAll mirrors the backing list. For example, 20 kept rows plus 20
		    // new ones give 40 adapter rows.
		    dreamsAdapter.clear();	        
	        dreamsAdapter.addAll(this.galleryDreamsList);
		    
		    this.sendUIMessage(5064);
		    
		}
        
        loading = false;
       
    }
    
	@Override
	protected BaseListAdapter<GalleryUserBean.GalleryUserObj> createAdapter() {
		
		dreamsAdapter = new DreamsAdapter(this);
		
		return dreamsAdapter;
		
	}
    
    /**
     * An error body with ret 1 toasts the server's errorMsg if present. Without one, it shows the
     * empty-state view and ends the refresh. Any other body only closes the progress, and 1 is
     * returned in every case.
     */
    @Override
    public int handleErrorMessage(int requestCode, Object error) {
    	
    	cancelProgress();
    	
		if (error != null) {
			
			JSONObject json = (JSONObject) error;
			
			try {
				
				int ret = json.optInt("ret");
				if (ret==1) {
					
					if (json.has("result") && json.getJSONObject("result").has("errorMsg")) {
						
						ToastyUtils.toastError(json.getJSONObject("result").get("errorMsg").toString());
						
					} else {
						
	                	this.addNoDataView();
	                	
	                	this.sendUIMessage(5064);
	                	
					}
					
				}
				
			} catch (JSONException e) {

			}
			
		}

		return 1;
		
	}

	@Override
	public void handleUIMessage(Message msg){
		
		switch (msg.what) {
		
			case 5063:
				
				tv_search_total.setText("共有记录 " + offset + " 条");
	
				break;
				
			case 5064:
				
				sendRefreshDone();
				
				break;
				
		}

		// Every message is still passed to the base class, so codes it handles itself keep
		// working.
		super.handleUIMessage(msg);
		
	}
	
	
	// =========================add ads ===================================
	UnifiedBannerView bannerView;
	ViewGroup bannerContainer;//add ads

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		loadAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setStatusBarColor2(Color.WHITE);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// page goes back to 1, the list and adapter references are dropped, and the banner is
		// destroyed.
		page = 1;
		galleryDreamsList = null;
		dreamsAdapter = null;
		if (bannerView != null) {
			bannerView.destroy();
		}
	}

	private String getPosID() {
		return "3091914955315576";
	}

	/**
	 * Replaces any existing banner by removing and destroying the old view before adding a new
	 * one, so repeated calls leave a single banner. The new banner refreshes every 30 seconds and
	 * reports to this activity.
	 */
	private void loadAd() {
		if (bannerView != null) {
			bannerContainer.removeView(bannerView);
			bannerView.destroy();
		}
		String posID = getPosID();
		bannerView = new UnifiedBannerView(this, posID, this);
		// 设置广告刷新时间为30秒
		bannerView.setRefresh(30);
		bannerContainer.addView(bannerView, getUnifiedBannerLayoutParams());
		bannerView.loadAD();
	}

	private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Width is the screen width minus a 20dp margin, and height keeps a 6.4:1 ratio. For
		// example, 1080 px at density 3 gives width 1020 and height round(159.375) = 159.
		int width = (int) (outMetrics.widthPixels - 20 * outMetrics.density);
		return new FrameLayout.LayoutParams(width, Math.round(width / 6.4f));
	}

	@Override
	public void onADReceive() {
	}

	@Override
	public void onADExposure() {
	}

	@Override
	public void onADClosed() {
		// Closing the banner hides its whole outer container so no blank strip remains.
		ll_bannerContainer.setVisibility(View.GONE);
	}

	@Override
	public void onADClicked() {
	}

	@Override
	public void onADLeftApplication() {
	}

	@Override
	public void onNoAD(AdError error) {
		String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
				error.getErrorCode(), error.getErrorMsg());
		// When no ad is available, the outer container is hidden the same way.
		ll_bannerContainer.setVisibility(View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent when this activity instance is
		// reused.
		setIntent(intent);
	}
}
