/*
 * Lists hot map traces in a paged, pull-to-refresh list with a result count and a banner ad, and
 * gates opening a trace behind a payment check. requestPage sends request 10007, and
 * notifyDataChanged stores the counts. parseJsonForGalleryMapTraceList then rebuilds the adapter
 * from the accumulated galleryMapTraceList. Tapping an item opens SystemTraceActivity through
 * showSystemTrace. The paid path is a chain: getUserIsPayedForTrace (10085) stores the chosen
 * collection in fields, and a paid status opens the trace. Any other status asks
 * getNotPayedUserPermissionForTrace (10074), whose answer arrives as message 5069 and either opens
 * the trace or offers a dialog leading to NotpayedLimitedActivity.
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

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.adapter.GalleryHotAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.GalleryHotBean;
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
 * 
 * 热门跑图排行榜
 *
 */
public class GalleryHotActivity extends BaseListActivity<GalleryHotBean.GalleryHotObj> implements UnifiedBannerADListener{
	
	private static final String TAG = "ChuangYiPaoBu-" + GalleryHotActivity.class.getSimpleName();
    private TextView tv_search_total;
    private GalleryHotAdapter galleryHotAdapter = null;
	private ArrayList<GalleryHotBean.GalleryHotObj> galleryMapTraceList = new ArrayList<GalleryHotBean.GalleryHotObj>();
	/**
	 * Holds the collection last passed to either permission request. The asynchronous replies for
	 * 10085 and 5069 read it back to open the right trace, so a second request before a reply
	 * arrives replaces it.
	 */
	private String collectionID      	= "";
	private String collectionName    	= "";
	private String collectionImage    	= "";
	private LinearLayout ll_bannerContainer;

    public GalleryHotActivity(){
    	
    	this.layoutId           = R.layout.activity_user;
    
    	this.page         = 1;
		this.offset 	  = 0;
		this.pageSize	  = 10;
		this.totalCount   = 0;
		
    }
    
    //判断未付费用户是否有权限看图
    private void getNotPayedUserPermissionForTrace(String collectionID, String collectionName, String collectionImage) {

		if (RunnerApplication.isNetworkAvailable(this)) {
			
			this.collectionID   = collectionID;
			this.collectionName = collectionName;
			this.collectionImage= collectionImage;
			
		    RequestParams params = UrlUtils.putSaveParam(null);
		    params.put("collectionID", collectionID);
		    httpClient.postRequest(10074, UrlUtils.formatUrl("user", "getNotPayedUserPermissionForTraceNew"), UrlUtils.encodeRP(params), this);
	            
		}
		
	}

    //检查是否付费用户
	private void getUserIsPayedForTrace(String collectionID, String collectionName, String collectionImage) {
		
		// The collection is stored before the network check, so it is kept even when no request is
		// sent.
		this.collectionID   = collectionID;
		this.collectionName = collectionName;
		this.collectionImage= collectionImage;

		//网络访问
		if (!RunnerApplication.isNetworkAvailable(this)) {

			ToastyUtils.toastWarn("没有网络");
        	
        	return;
            
        }
        
      	// No collection is sent; the 10085 reply only reports the user's payment status.
      	RequestParams params = UrlUtils.putSaveParam(null);
      	httpClient.postRequest(10085, UrlUtils.formatUrl(
      			"user", "getUserIsPayed"), UrlUtils.encodeRP(params), this);

	}
	
    @Override
    protected void initData2() {
    	
   	    //获取热门跑图
   	 	this.requestPage();
   	    
	}
    
	@Override
	protected BaseListAdapter<GalleryHotBean.GalleryHotObj> createAdapter() {
		
		galleryHotAdapter = new GalleryHotAdapter(this);
		
		
		galleryHotAdapter.setOnAdClickListener(new GalleryHotAdapter.OnAdClickListener() {

			@Override
			public void onClick(String collection_id, String collection_name, String collection_image) {

		        // A tap opens the trace directly when online; it does not go through the 10085
		        // payment chain.
		        if (RunnerApplication.isNetworkAvailable(GalleryHotActivity.this)) {

					GalleryHotActivity.this.showSystemTrace(collection_id, collection_name, collection_image);

				} else {

		            ToastyUtils.toastWarn("没有网络");
		            
		        }
			}
		});
		
		return galleryHotAdapter;
		
	}
    
	@Override
	protected void initView() {
		
		super.initView();

	    this.setTitleText("热门跑图排行榜");
	    
	    ll_bannerContainer = findViewById(R.id.ll_bannerContainer);
	    bannerContainer = findViewById(R.id.bannerContainer);
	    this.tv_search_total = findViewById(R.id.tv_search_total);

	}
    
    //分页获取热门跑图
	protected void requestPage() {

		if (RunnerApplication.isNetworkAvailable(this)) {

			// Only the first page gets the full-screen progress; later pages load without it.
			if (page <= 1) {
				showBlankProgress();
			}

		    RequestParams params = UrlUtils.putSaveParam(null);
		    params.put("startPage", page);
	        params.put("pageNum", "20");
		    // Request code 10007 is what notifyDataChanged matches for this reply.
		    httpClient.postRequest(10007, UrlUtils.formatUrl("trace", "getHotGalleryMapTrace2"), UrlUtils.encodeRP(params), this);

		} else {
			
			cancelProgress();
			
			sendRefreshDone();

			ToastyUtils.toastWarn("没有网络");
			
		}

	}
    
	//获取数据   	
    @Override
    public void notifyDataChanged(int what, JSONObject json) {
    	
    	cancelProgress();
		
        // result is read outside the try, so the 10074 branch below can also use it.
        JSONObject result = json.optJSONObject("result");
        
        try {
        	
        	JSONObject retObj = result.optJSONObject("data");
            
        	if (what == 10007) {
		  		
        		// Count is the total number of traces; the label is updated through 5063 even when
        		// it is zero.
        		this.offset = retObj.optInt("Count");
        		
		  		this.sendUIMessage(5063);
		  		
        		if (this.offset > 0) {
        			
            		this.loadedCount = retObj.optInt("CurPage");
            		
            		this.totalCount  = retObj.optInt("TotalPage");

        			this.parseJsonForGalleryMapTraceList(retObj.optJSONArray("GalleryMapTrace"));
        			
        		} else {
        			
        			// An empty reply is handled only on page 1, where the list is emptied and the
        			// refresh ended; an empty later page changes nothing here.
        			if (page == 1) {
    	        	
	    	        	if (galleryMapTraceList.size() > 0) {
	    	        		
	    	        		this.listView.getRefreshableView().smoothScrollToPosition(0);
	    	        		
	    	        		galleryMapTraceList.clear();
	    	        		
	    	        	}
	    	        	
	    	        	this.sendUIMessage(5064);
    	        	
        			}
        			
        		}
        		
        	} else
            	
        		switch (what) {

        		case 10085:

        			try {

        				JSONObject dataJson = json.getJSONObject("result").getJSONObject("data");

        				// Status付费会员：0付费成功;2-锁定;4-在另一台设备登录
        				int userPayedStatus = dataJson.optInt("Status");

						// The paid flag is stored app-wide from this reply, so Status 2, for
						// example, stores false.
						RunnerApplication.setIsPayedUser(userPayedStatus==0 ? true :false);

        				if (userPayedStatus==0) {//付费成功

							RunnerApplication.setIsPayedUserGrade(dataJson.optInt("Grade"));

        					this.showSystemTrace(this.collectionID, this.collectionName, this.collectionImage);

        					// Returning here skips the super.notifyDataChanged call at the end, as
        					// the Status 2 and 4 branches also do.
        					return;

						} else if (userPayedStatus==2) {

							showAlert("会员已被锁定，请至设置中反馈");

							return;

						} else if (userPayedStatus==4) {

							showAlert("该账号已在另一台设备登录使用");

							return;

        				} else {

        					// Any other status, such as 1, falls back to the per-collection
        					// permission check.
        					getNotPayedUserPermissionForTrace(this.collectionID, this.collectionName, this.collectionImage);

						}

        			} catch (JSONException e) {
					}
        			break;

        		case 10074:

        			// Here data is read as an int from result, where 1 means the trace may be
        			// viewed. It is handed on as arg1 of message 5069 for handleUIMessage.
        			int canWatchSystemTrace = result.optInt("data");
        			Message msg = Message.obtain();
        			msg.arg1 = canWatchSystemTrace;
        			msg.what = 5069;
        			this.sendUIMessage(msg);

        			break;

        		case 10165:

        			ToastyUtils.toastErrorTop("您可以继续访问3个图");

        			break;

        		default:
        			break;

        		}
	        
        } catch (Exception e) {
			e.printStackTrace();
		}
        
		// Every reply that does not return early is also passed to the base class.
		super.notifyDataChanged(what, json);
		
    }

    
	/**
	 * Appends one page of parsed traces to galleryMapTraceList and rebuilds the adapter from the
	 * whole list. Page 1 clears the old rows first. A null or empty array changes nothing except
	 * resetting loading.
	 */
	private void parseJsonForGalleryMapTraceList(JSONArray json) {
            
        if (json!=null && json.length()>0) {
	        
	        //下拉刷新
	        if (page == 1 && galleryMapTraceList.size()>0) {
	        	
	        	this.listView.getRefreshableView().smoothScrollToPosition(0);
	        	
	        	galleryMapTraceList.clear();
	        	
	        }
        	
        	// The anonymous TypeToken keeps the List element type at runtime so Gson produces
        	// GalleryHotObj instances.
        	Type type = new TypeToken<List<GalleryHotBean.GalleryHotObj>>(){}.getType();

		    List<GalleryHotBean.GalleryHotObj> list = gson.fromJson(json.toString(), type);
		    
		    if (list!=null && list.size()>0) {
	        	
	        	for (int i=0, size=list.size(); i<size; i++) {
	        		
	        		this.galleryMapTraceList.add(list.get(i));
	        		
	        	}
		    	
		    	list.clear();
		    	
		    }
		    
		    // Clearing and refilling from the backing list keeps the adapter equal to every page
		    // loaded so far.
		    galleryHotAdapter.clear();
	        
	        galleryHotAdapter.addAll(this.galleryMapTraceList);
		    
		    this.sendUIMessage(5064);
		    
		}
        
        loading = false;
       
    }
	
    /**
     * An error body with ret 1 toasts the server's errorMsg if present; otherwise it shows the
     * empty-state view and ends the refresh. It always returns 1.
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

				tv_search_total.setText("共查询到 " + offset + " 个跑图");

				break;
				
			case 5064:
				
				sendRefreshDone();
				
				break;
				
			case 5069:	//看图权限返回
				
				// arg1 of 1 opens the trace for the stored collection. Any other value shows a
				// dialog whose confirm button opens NotpayedLimitedActivity and whose cancel does
				// nothing.
				if (msg.arg1 == 1) {
					
					this.showSystemTrace(this.collectionID, this.collectionName, this.collectionImage);
					
				} else {

					showConfirmWithTitle("跑豆不足","非VIP会员看图每次消耗3个跑豆",
					        new DialogContext.OnDialogClickListener() {

					    @Override
					    public void onDialogSureClick() {
							
							Intent intent = new Intent(GalleryHotActivity.this, NotpayedLimitedActivity.class);
							GalleryHotActivity.this.startActivity(intent);
					    	
					    }
					    @Override
					    public void onDialogCancelClick() {
					    	

					    }
					},"获取跑豆", "放弃");
					
				}

				break;
			
		}

		super.handleUIMessage(msg);
		
	}
	
	private void showSystemTrace(String collectionID, String collectionName, String collectionImage) {
		
		// SystemTraceActivity receives the collection as three string extras under exactly these
		// keys, two of them in snake case.
		Intent intent = new Intent(this, SystemTraceActivity.class);
		intent.putExtra("collectionID", collectionID);
    	
		intent.putExtra("collection_name", collectionName);
		intent.putExtra("collection_image", collectionImage);
		
        startActivity(intent);
        
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();

		// Drops Glide's in-memory image cache when the system reports low memory.
		Glide.get(this).clearMemory();

	}


	@Override
	public void onTrimMemory(int level) {

		super.onTrimMemory(level);

		// When the UI is hidden the whole Glide memory cache is cleared, and Glide is then trimmed
		// to the given level in every case.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			Glide.get(this).clearMemory();
		}

		Glide.get(this).trimMemory(level);

	}

	// =========================add ads ===================================
	UnifiedBannerView bannerView;
	ViewGroup bannerContainer;//add ads

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The banner is requested once the base class has created the screen.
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
		// page goes back to 1, the adapter and list references are dropped, and the banner is
		// destroyed.
		page = 1;
		galleryHotAdapter = null;
		galleryMapTraceList = null;
		if (bannerView != null) {
			bannerView.destroy();
		}
	}

	private String getPosID() {
		return "3091914955315576";
	}

	/**
	 * Removes and destroys any previous banner before adding a new one that refreshes every 30
	 * seconds.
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
		// Same sizing as a 6.4:1 strip. For example, a 720 px wide screen at density 2 gives width
		// 680 and height round(106.25) = 106.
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
		// Closing the banner hides its outer container so no empty space is left.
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
		// A failed ad load hides the outer container as well.
		ll_bannerContainer.setVisibility(View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent delivered to this instance.
		setIntent(intent);
	}
}
