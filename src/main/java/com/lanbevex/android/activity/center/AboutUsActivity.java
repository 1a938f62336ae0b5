/*
 * Shows the app's about text in a WebView. initView sets the title and, when the network is up,
 * posts request 10111. The reply arrives in notifyDataChanged under the same code. On success it
 * stores the first data item's Content in aboutusString and posts message 0, so messageHandler
 * loads that HTML into the WebView. On failure it posts message 1 with the error text, which
 * messageHandler shows as a toast. aboutusString is the state shared between the reply callback
 * and the handler.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.RunnerConstants;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseRunnerActivity{
	private static final String TAG = "RunnerApp-" + AboutUsActivity.class.getSimpleName();
	/**
	 * Written by notifyDataChanged and read by handler case 0; it keeps its previous value, empty
	 * at first, if the Content lookup throws.
	 */
	private String aboutusString = "";
	/**web内容变更处理handler   */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:{
					WebView wv_aboutus = ((WebView) findViewById(R.id.wv_aboutus));
					// Loads the stored string as UTF-8 HTML with no base URL and no history URL.
					wv_aboutus.loadDataWithBaseURL(null, aboutusString, "text/html", "utf-8", null);
				}
					break;
				case 1:
					String errorMsg = (String)msg.obj;
					ToastyUtils.toastErrorTop("获取关于"+ RunnerConstants.APP_NAME + "信息失败! errorMsg:"+errorMsg);
					break;
				
			}
		};
	};
	/**
	 * 获取关于我们数据
	 */
	public void getAboutUsData(){
		if(RunnerApplication.isNetworkAvailable(this)){
			showBlankProgress();
			
			// Only the common save parameters are sent; this request adds no fields of its own.
			RequestParams params = UrlUtils.putSaveParam(null);
			
			// Code 10111 is the value notifyDataChanged matches to recognise this reply.
			httpClient.postRequest(10111, UrlUtils.formatUrl("index", "getAboutInfo")
					, UrlUtils.encodeRP(params), this);
		}else {
			ToastyUtils.toastWarnTop("没有网络");
			return;
		}
	}
	public AboutUsActivity(){
		// Assigned in the constructor so the layout id is in place before onCreate runs.
		layoutId = R.layout.about_us_lay;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelProgress();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	protected void initView() {
		
		super.initView();
		setTitleText("关于"+RunnerConstants.APP_NAME);
		getAboutUsData();
		
	}
	@Override
	public void notifyDataChanged(int requestCode, final JSONObject obj) { 
		super.notifyDataChanged(requestCode, obj);  
		if(requestCode== 10111){
			cancelProgress();
			String errorMsg = "";
			// Starts at 1 so a reply whose ret is missing or not an integer is treated as a
			// failure.
			int ret = 1;
			try {
				ret = obj.getInt("ret");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int success = 0;
			if(ret==success){//0表示成功,1表示失败
					try {
						// Reads result.data[0].Content; a JSONException is swallowed and message 0
						// is still sent, reloading whatever aboutusString already held.
						aboutusString = ((JSONObject)obj.optJSONObject("result")
								.getJSONArray("data").get(0)).getString("Content"); 
					} catch (JSONException e1) { 
					}
					messageHandler.sendEmptyMessage(0);
					
				}else{ //失败unSuccess
					
					JSONObject result = obj.optJSONObject("result");
					
					try {
						errorMsg  = result.getString("errorMsg");
					} catch (JSONException e) {
						// Falls back to the exception text when result has no errorMsg, so the
						// toast always carries some message.
						errorMsg  = e.getMessage();
						e.printStackTrace();
					}
					// The error text travels in msg.obj and is read back by case 1 of
					// messageHandler.
					Message message = new Message();
					message.what = 1;
					message.obj = errorMsg;
					messageHandler.sendMessage(message);
				}
		}// end of if(requestCode
	}

	@Override
	public void onResume() {
		super.onResume(); 
		setStatusBarColor2(Color.WHITE);
	}
}
