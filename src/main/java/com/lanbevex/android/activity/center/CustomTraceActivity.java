/*
 * Lists the user's custom-drawn traces page by page, for road runs when the intent's type extra is
 * "map" and for venue runs otherwise, with a banner ad above the list. initData2 posts request
 * 10029 with type, page and pageSize. notifyDataChanged parses the Traces array with Gson into
 * listCustomTraces and sends UI message 5035, which appends them to customTraceAdapter. It also
 * sends 5034 to show the total count, or 5049 to show the empty view. Adapter clicks go through
 * onClick to rename, mark, pin or delete, each a POST whose reply code toasts; every reply except
 * mark's then calls refresh. The plus button opens a drawing screen, and a returned result code of
 * 10146 also refreshes.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.CustomMapPlaygroundActivity;
import com.lanbevex.android.activity.map.CustomMapTraceActivity;
import com.lanbevex.android.adapter.CustomTraceAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.CustomTraceBean;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StringUtils;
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

public class CustomTraceActivity extends BaseListActivity<CustomTraceBean> implements CustomTraceAdapter.OnClickCustomTraceListener
,CustomTraceAdapter.OnTouchCustomTraceListener,UnifiedBannerADListener{

	private static final String TAG = "RunnerApp-" + CustomTraceActivity.class.getSimpleName();
	//UI
	private TextView tv_custom_trace_total_record;
	/**
	 * Total number of traces, taken from the reply's Count field and shown by UI message 5034.
	 */
	private int size = 0;
	private ImageView btn_top_right_plus;
	/**
	 * Read from the intent in initView; decides the title and the drawing screen, and is sent with
	 * every page request.
	 */
	private String type="";
	//var
	private ArrayList<CustomTraceBean> listCustomTraces;
	private CustomTraceAdapter customTraceAdapter;
	private LinearLayout ll_bannerContainer;
	//广告条
	/** 广告容器 */
	ViewGroup container;
	/** 广告对象 */
	UnifiedBannerView bannerView;

	public CustomTraceActivity(){
		layoutId = R.layout.layout_custom_trace2;
		// Paging starts at page 1, and each request asks for 20 traces.
		page = 1;//开始页
		pageSize = 20;
	}
	private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Banner width is the screen width minus 20 dp, and its height is width / 6.4; for
		// example, 1080 px at density 3 gives 1080 - 60 = 1020 wide and round(159.375) = 159 high.
		int w = (int)(outMetrics.widthPixels - 20 * outMetrics.density);
		return new FrameLayout.LayoutParams(w, Math.round(w / 6.4f));
	}

	/** 重新创建并加载广告条 */
	private void loadAd() {
		// The old banner is removed and destroyed before a new one is made, so container holds at
		// most one banner view.
		if (bannerView != null) {
			container.removeView(bannerView);
			bannerView.destroy();
		}
		String posID = getPosID();
		// The activity passes itself as the listener, so the onNoAD and onADClosed callbacks below
		// receive this banner's events.
		bannerView = new UnifiedBannerView(this, posID, this);
		bannerView.setRefresh(30);
		// container is assigned in initView, so this call needs initView to have run first.
		container.addView(bannerView, getUnifiedBannerLayoutParams());
		bannerView.loadAD();
	}

	private String getPosID() {
		return "YOUR_BANNER_POS_ID";
	}
	/**修改轨迹名称  */
	private void modifyNow(final String ID,final String newName){
		if(RunnerApplication.isNetworkAvailable(CustomTraceActivity.this)){
			RequestParams params = UrlUtils.putSaveParam(null);
			params.put("ID", ID);
			params.put("traceName", newName);
			// Reply code 10061 makes notifyDataChanged show a toast and refresh the list.
			httpClient.postRequest(10061,UrlUtils.formatUrl("user", "modifyNameCustomTrace")
					,UrlUtils.encodeRP(params), CustomTraceActivity.this);
		}
		else {
			ToastyUtils.toastWarnTop("没有网络");
			return;
		}
	}
	/** 修改轨迹名称弹框
	 * @param customTraceBean 轨迹信息
	 * @param traceName 原名称 */
	protected void showRenameDialog(final CustomTraceBean customTraceBean, final String traceName){ 
		if(RunnerApplication.isNetworkAvailable(CustomTraceActivity.this)){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(CustomTraceActivity.this);
	        View view = inflater.inflate(R.layout.dialog_modity_custom_trace_name, null);
	        final String ID = customTraceBean.getID();
	        final EditText nameEdit = (EditText)view.findViewById(R.id.txt_new_trace_name);
	        nameEdit.setText(traceName);
	        // Puts the cursor after the existing name so the user can edit from the end.
	        nameEdit.setSelection(traceName.length());
	        builder.setView(view)
	         			.setTitle("修改轨迹名称")
	         			.setPositiveButton("确定", null)
	         			.setNegativeButton("取消", null);
	        
	        final AlertDialog dialog = builder.create();
			// Opens the soft keyboard as soon as the dialog appears.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	        dialog.show();
	        // getButton only returns the button once the dialog has been shown, so this must come
	        // after dialog.show().
	        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
	                new View.OnClickListener() {
						@Override
					public void onClick(View v) {
						String newName = nameEdit.getText().toString();
						if(StringUtils.isEmpty(newName)){
							ToastyUtils.toastWarnTop("轨迹名称不能为空");
							return;
						}
						// Counts UTF-16 chars, so a 16-character name is rejected and a
						// 15-character one is accepted.
						if(newName.length() > 15){ 
							ToastyUtils.toastWarnTop("轨迹名称最多不超过15个字符");
							return;
						}
						modifyNow(ID, newName);
						// Dismissed only after a valid name has been sent, so invalid input keeps
						// the dialog and its text.
						dialog.dismiss();
					}
	                });
		} else { 
			ToastyUtils.toastWarnTop("没有网络");
			return;
		}
	}
	 
	@Override
	protected void initData2() {
		if(RunnerApplication.isNetworkAvailable(CustomTraceActivity.this)){
			// The full-screen progress appears only for the first page; later pages load beneath
			// the existing list.
			if(page == 1){
				showBlankProgress();
			}
			RequestParams params = UrlUtils.putSaveParam(null);
			
			params.put("type", type);
			// startPage is the 1-based page number and pageNum is the page size.
			params.put("startPage",page);
			params.put("pageNum",pageSize);
			httpClient.postRequest(10029
					,UrlUtils.formatUrl("user", "getCustomDrawTrace")
					, UrlUtils.encodeRP(params), CustomTraceActivity.this);
		}
		else {
			ToastyUtils.toastWarnTop("没有网络");
			return;
		}
	}
	@Override
	protected BaseListAdapter<CustomTraceBean> createAdapter() {
		// The activity registers itself for both the click and touch callbacks of each row.
		customTraceAdapter = new CustomTraceAdapter(this);
		customTraceAdapter.setOnClickFavoriteListener(this);
		customTraceAdapter.setOnTouchCustomTraceListener(this);
		return customTraceAdapter;
	}
	@Override
	public int handleErrorMessage(int what, Object params) {
		cancelProgress();
		// A null payload is acknowledged with 1 without changing the UI.
		if(null == params) return 1;
		JSONObject jsonObj = (JSONObject)params;
		// optInt yields 0 when ret is missing, so only an explicit 1 reaches the branch below.
		int ret = jsonObj.optInt("ret");
		if(ret == 1){ 
			try {
				// A failure with no result.errorMsg is treated as an empty list; one that carries
				// errorMsg only raises a server-error toast.
				if(!jsonObj.has("result") || !jsonObj.getJSONObject("result").has("errorMsg")){
					addNoDataView();//无数据时
					sendRefreshDone();
				}
				else{
					ToastyUtils.toastWarnTop("服务器异常");
				}
			} catch (JSONException e) { }
		}
		return 1;
	}

	
	@Override
	public void handleNormalMessage(Message msg) { 
		super.handleNormalMessage(msg);
	}
	
	@Override
	public void handleUIMessage(Message msg) {
		switch(msg.what){
			case 5035:
				showCustomTraceInfo();
				break;
			case 5034:
				// 5034 shows the count line, which 5049 hides, and sets its text from size.
				if(tv_custom_trace_total_record.getVisibility()!=View.VISIBLE){
					tv_custom_trace_total_record.setVisibility(View.VISIBLE);
				}
				tv_custom_trace_total_record.setText("共有 "+size+" 个跑图");
				break;
			case 5049:
				// 5049 hides the count, shows the no-data view, and empties both the page list and
				// the adapter.
				tv_custom_trace_total_record.setVisibility(View.INVISIBLE);
				addNoDataView();
    			if(null != listCustomTraces && listCustomTraces.size() > 0){
    				listCustomTraces.clear();
    				customTraceAdapter.clear();
    				customTraceAdapter.notifyDataSetChanged();
    			}
				sendRefreshDone();
				break;
		}
		// The base class gets every message after the local cases have been handled.
		super.handleUIMessage(msg);
	}
	
	@Override
	protected void initView() { 
		super.initView();
		
		LogUtils.LogD(TAG, "initView" );
		//得到：type="map" 为路跑，否则为场地跑
		type = getIntent().getStringExtra("type");
		setNoDataMsg("点击屏幕右上角开始画轨迹～");
		
		if(type.equals("map")){
			setTitleText("路跑自定义");
		}else {
			setTitleText("场地跑自定义");
		}
		ll_bannerContainer = ((LinearLayout) findViewById(R.id.ll_bannerContainer));
		container = (ViewGroup) this.findViewById(R.id.bannerContainer);
		tv_custom_trace_total_record = (TextView)findViewById(R.id.tv_custom_trace_total_record);
		btn_top_right_plus = (ImageView)findViewById(R.id.btn_top_right_plus);
		listCustomTraces = new ArrayList<CustomTraceBean>();
		
		btn_top_right_plus.setOnClickListener( new CustomClickListener() {
			@Override
			protected void onSingleClick() {
				Intent customTrace = new Intent();
				if(type.equals("map")){
					customTrace.setClass( CustomTraceActivity.this, CustomMapTraceActivity.class);
					
				}else{
					customTrace.setClass(CustomTraceActivity.this, CustomMapPlaygroundActivity.class);
					
				}

				// 10146 is used as the request code here, and onActivityResult compares the result
				// code against the same value.
				startActivityForResult(customTrace, 10146);
			}
			
			@Override
			protected void onFastClick() { 
			}
		});
	}
	@Override
	public void notifyDataChanged(int requestType, JSONObject obj) {
		cancelProgress(); 
		switch( requestType ) { 
		case 10047: 
			// A mark reply only toasts; unlike rename, pin and delete, it does not reload the
			// list.
			ToastyUtils.toastSuccessTop("操作成功");
			break; 
		case 10061: 
			ToastyUtils.toastSuccessTop("修改成功");
			refresh();
			break;
         case 10048:
             ToastyUtils.toastSuccessTop("置顶成功");
             refresh();
             break;
         case 10049:
             ToastyUtils.toastSuccessTop("删除成功");
             refresh();
             break;
       case 10029:
			JSONObject jsonResult = obj.optJSONObject("result");
			// A reply with no result object is shown as an empty list.
			if(null == jsonResult){ 
				sendUIMessage(5049);//无数据时
				return; 
			} 
			JSONObject jsonData = jsonResult.optJSONObject("data");
			// The base paging fields get page numbers, not item counts: totalCount comes from
			// TotalPage and loadedCount from CurPage.
			totalCount = jsonData.optInt("TotalPage");
			loadedCount = jsonData.optInt("CurPage");
			size = jsonData.optInt("Count"); //总共条数
			
			if(jsonData.optJSONArray("Traces") !=null){

				
				JSONArray jsonArrArticle = jsonData.optJSONArray("Traces");
				if(null == jsonArrArticle || jsonArrArticle.length() <= 0){ 
					sendUIMessage(5049);//无数据时
				} else {
					//解析JSON
					Type listType = new TypeToken<List<CustomTraceBean>>() {}.getType();
					List<CustomTraceBean> customTraces = gson.fromJson(jsonArrArticle.toString(), listType);
					
					// On page 1 the adapter is cleared first so that a refresh does not duplicate
					// rows, and loading is reset; later pages just replace listCustomTraces.
					if(page ==1){ //第一页
						
						if(null!= customTraceAdapter && customTraceAdapter.getCount() > 0){
							customTraceAdapter.clear();
				    	}
						loading = false;
						listCustomTraces = (ArrayList<CustomTraceBean>)customTraces;
					}else if(page > 1){  
						listCustomTraces = (ArrayList<CustomTraceBean>)customTraces;
						
					}
					
					// 5035 makes showCustomTraceInfo append this page to the adapter on the UI
					// thread.
					sendUIMessage(5035);
				}
			}
			
			//总条数 
			if(size > 0){
				sendUIMessage(5034);
			} 
			break; 
		}
	} 
	@Override
	public void onClick(CustomTraceBean bean, int clickId,String extra) {
		// For click ids, 0 renames using extra as the current name, 1 marks using extra as the
		// mark value, 2 pins and 3 deletes.
		switch(clickId){
		case 0:
			showRenameDialog(bean,extra);
			break;
		case 1:
			markTrace(bean, extra);
			break;
         case 2:
             topTrace(bean);
             break;
         case 3:
             deleteTrace(bean);
             break;
		default:break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		LogUtils.LogD(TAG, "onCreate" );
		loadAd();
		
	}
	@Override
	public void onNoAD(AdError error) {
		String.format(
				Locale.getDefault(),
				"onNoAD, error code: %d, error msg: %s",
				error.getErrorCode(),
				error.getErrorMsg());
		// When no ad is available, the whole banner row is hidden, not just the banner view.
		ll_bannerContainer.setVisibility(View.GONE);
	}

	@Override
	public void onADReceive() {
	}
	@Override
	public void onADLeftApplication() {
	}
	

	@Override
	public void onADExposure() {
	}

	@Override
	public void onADClicked() {
	}

	@Override
	public void onADClosed() {
		/**
		 * 广告关闭时隐藏广告容器
		 */
		ll_bannerContainer.setVisibility(View.GONE);
	}
	@Override
	public void onResume() {
		super.onResume(); 
		setStatusBarColor2(Color.WHITE);
			
		LogUtils.LogD(TAG, "onResume" );
		
	}  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 10146 from the drawing screen counts as a new trace and triggers a
		// reload.
		if( resultCode == 10146 ){    	    
    		
        	ToastyUtils.toastSuccessTop("自定义轨迹添加成功");
        	refresh();
         
        }
	}
	//上下滚动的方法
	@Override
	public void onTouchUp(Boolean autoLoadEnabled) { 
		// Row touch events switch auto-loading of the next page on or off.
		this.autoLoadEnabled = autoLoadEnabled;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		LogUtils.LogD(TAG, "onDestroy" );
		// Resets paging and drops the list references; the banner is destroyed so it stops
		// refreshing.
		page = 1;
		customTraceAdapter = null;
		listCustomTraces = null;

		if (bannerView != null) {
			bannerView.destroy();
		}
	}
	
	/**显示取回的数据 */
	public void showCustomTraceInfo(){
		
		
		// addAll appends, so the pages build up in the adapter while listCustomTraces holds only
		// the latest page.
		customTraceAdapter.addAll(listCustomTraces);
		customTraceAdapter.notifyDataSetChanged();
		sendRefreshDone();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		LogUtils.LogD(TAG, "onNewIntent" );
	}
	/**标记轨迹*/
	protected void markTrace(final CustomTraceBean customTraceBean, String isMark){
		if(RunnerApplication.isNetworkAvailable(this)){			
			String code = customTraceBean.getMark();
			// Nothing is sent when the bean has no mark; the value that is sent is isMark, not the
			// current mark.
			if(code == null){
				return;
			} 
			RequestParams params = UrlUtils.putSaveParam(null);
			params.put("ID", customTraceBean.getID()); 
			params.put("mark", isMark);
			httpClient.postRequest(10047,
					UrlUtils.formatUrl("user", "markCustomTrace")
					, UrlUtils.encodeRP(params), this);
		} else {
			ToastyUtils.toastWarnTop("没有网络");
			return;
		}
	}


	/* 删除跑图
	 */
    protected void deleteTrace(final CustomTraceBean customTraceBean) {
		if(RunnerApplication.isNetworkAvailable(this)){
			RequestParams params = UrlUtils.putSaveParam(null);
			params.put("ID", customTraceBean.getID());
			httpClient.postRequest(10049,
                    UrlUtils.formatUrl("user", "deleteCustomTrace")
					, UrlUtils.encodeRP(params), this);
		}else {
			ToastyUtils.toastWarnTop("没有网络");
			return;
		}
	}
    /*
     * 置顶跑图
     */
    protected void topTrace(final CustomTraceBean customTraceBean) {
        if(RunnerApplication.isNetworkAvailable(this)){
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("ID", customTraceBean.getID()); 
            httpClient.postRequest(10048,
                    UrlUtils.formatUrl("user", "topCustomTrace")
                    , UrlUtils.encodeRP(params), this);
        }else {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
    }

}
