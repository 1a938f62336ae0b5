/*
 * Screen where the user earns or buys runner beans. Tapping a fixed bundle stores its count and
 * its fee in cents, then asks the server for the account balance. The reply reaches
 * notifyDataChanged, which passes a UI message to handleUIMessage. That handler either offers to
 * deduct the fee from the account or creates an order and pays through WeChat. A rewarded video ad
 * is loaded on creation and again after each reward, and watching it or clicking it once asks the
 * server to credit beans.
 */
package com.lanbevex.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.IPUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.lanbevex.android.wxapi.WechatShareManager;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own reward video listener, so the ad callbacks below update the same fields the
 * video button reads.
 */
public class RunnerBeansActivity extends BaseActivity implements RewardVideoADListener {
	private final static String TAG = "ChuangYiPaoBu-" + RunnerBeansActivity.class.getSimpleName();

	private WechatShareManager mShareManager;
	
	private Button btn_top_right;
	private Button btn_show_video;
	private Button btn_lucky_house;
	private Button btn_game_center;
	private LinearLayout ll_buy1000;
	private LinearLayout ll_buy3000;
	private LinearLayout ll_buy5000;
	private LinearLayout ll_buy10000;
	private Button btn_buyOther;
	private Button btn_goto_trade;

	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	private RewardVideoAD rewardVideoAD;
	/**
	 * Set only by onADLoad and cleared on every loadAd, so the button will not play an ad until
	 * the current ad object has loaded.
	 */
	private boolean adLoaded;
	private boolean videoCached;

	/**
	 * onADClick claims a reward only while this is below 1, and onReward resets it before a new ad
	 * loads, so at most one click reward is requested per ad.
	 */
	private int adClickedTime = 0;
	private int selectedCount;//选中要购买的跑豆数量
	private int selectedFee;//选中要购买的跑豆支付费用（分）

	public RunnerBeansActivity() {
		// onCreate looks up its buttons and bundle rows by id in this layout.
		layoutId = R.layout.activity_runner_beans;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btn_top_right=(Button)this.findViewById(R.id.btn_top_right);
		// A tap here is handled by onTopRightClick, which opens the same custom purchase screen as
		// btn_buyOther.
		btn_top_right.setText("求购");
		btn_top_right.setVisibility(View.VISIBLE);
		btn_show_video=(Button)this.findViewById(R.id.btn_show_video);
		btn_lucky_house=(Button)this.findViewById(R.id.btn_lucky_house);
		btn_game_center=(Button)this.findViewById(R.id.btn_game_center);
		ll_buy1000=(LinearLayout)this.findViewById(R.id.ll_buy1000);
		ll_buy3000=(LinearLayout)this.findViewById(R.id.ll_buy3000);
		ll_buy5000=(LinearLayout)this.findViewById(R.id.ll_buy5000);
		ll_buy10000=(LinearLayout)this.findViewById(R.id.ll_buy10000);
		btn_buyOther=(Button)this.findViewById(R.id.btn_buyOther);
		btn_goto_trade=(Button)this.findViewById(R.id.btn_goto_trade);

		btn_show_video.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
				// Uses the static 500 ms guard in isDoubleClick, so a second tap that comes too
				// soon is dropped without a toast.
				if (isDoubleClick()) {
					return;
				}

				if (adLoaded && rewardVideoAD != null) {
					// 广告展示检查1：广告成功加载
					if (!rewardVideoAD.hasShown()) {
						// 广告展示检查2：当前不是已经展示过的无效广告
						long delta = 1000;// 距离过期时间至少留出1秒
						// The ad plays only while more than delta remains before it expires. With
						// expiry at 60000 ms, a tap at 58999 plays and a tap at 59000 gets the
						// warning. None of the failed checks starts a reload.
						if (SystemClock.elapsedRealtime() < rewardVideoAD.getExpireTimestamp() - delta) {
							// 广告展示检查3：展示广告前判断广告数据未过期
							rewardVideoAD.showAD();
						}else{
							ToastyUtils.toastWarn("广告正在加载中，请稍后再试");
						}
					}else{
						ToastyUtils.toastWarn("广告正在加载中，请稍后再试");
					}
				}else{
					ToastyUtils.toastWarn("广告正在加载中，请稍后再试");
				}
			}
		});
		btn_lucky_house.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				ToastyUtils.toastWarn("本功能暂未开放");
			}
		});
		btn_game_center.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				ToastyUtils.toastWarn("本功能暂未开放");
			}
		});
		btn_goto_trade.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				intent.setClass(RunnerBeansActivity.this,TradingHallActivity.class);
				startActivity(intent);
			}
		});

		ll_buy1000.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Each row passes a count that appears in selectBuyAmount's price table; any other
				// count would stop at its default branch.
				selectBuyAmount(1000);
			}
		});
		ll_buy3000.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				selectBuyAmount(3000);
			}
		});
		ll_buy5000.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				selectBuyAmount(5000);
			}
		});
		ll_buy10000.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				selectBuyAmount(10000);
			}
		});
		btn_buyOther.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				intent.setClass(RunnerBeansActivity.this,BuyRunnerBeansCustomActivity.class);
				startActivity(intent);
			}
		});

		// The first ad starts loading once the views are wired, so it may be ready by the time the
		// user taps.
		loadAd();
	}

	private String getPosID() {
		return "YOUR_REWARD_VIDEO_POS_ID";
	}

	private void loadAd() {
		// A new ad object is made for every load, because an ad that was shown fails the hasShown
		// check. Both flags are cleared, so the button waits for this object's onADLoad.
		rewardVideoAD = new RewardVideoAD(this, getPosID(), this, false);
		adLoaded = false;
		videoCached = false;
		rewardVideoAD.loadAD();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		LogUtils.LogD(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onADLoad() {
		adLoaded = true;
		LogUtils.LogD(TAG, "eCPMLevel = " + rewardVideoAD.getECPMLevel());
	}

	@Override
	public void onVideoCached() {
		videoCached = true;
		LogUtils.LogD(TAG, "onVideoCached");
	}

	@Override
	public void onADShow() {
		LogUtils.LogD(TAG, "onADShow");
	}

	@Override
	public void onADExpose() {
		LogUtils.LogD(TAG, "onADExpose");
	}

	@Override
	public void onReward(Map<String, Object> map) {
		LogUtils.LogD(TAG, "onReward");
		LogUtils.LogD(TAG, "onReward-"+map.get("transId"));
		// Credits beans under tag 10160, then resets the click counter and loads a fresh ad, so
		// the next tap finds one that has not been shown.
		claimAdReward();
		adClickedTime=0;
		loadAd();
	}

	@Override
	public void onADClick() {
		if(adClickedTime<1){
			adClickedTime++;
			claimDownloadReward();
		}
	}

	@Override
	public void onVideoComplete() {
		LogUtils.LogD(TAG, "onVideoComplete");
	}

	@Override
	public void onADClose() {
		LogUtils.LogD(TAG, "onADClose");
	}

	@Override
	public void onError(AdError adError) {
		String msg = String.format(Locale.getDefault(), "广告出错了, error code: %d, error msg: %s",
				adError.getErrorCode(), adError.getErrorMsg());
		// Every error is logged, but code 102006 is kept out of the toast.
		if(adError.getErrorCode()!=102006) {
			ToastyUtils.toastWarn(msg);
		}
		LogUtils.LogD(TAG, "onError, adError=" + msg);
	}
	@Override
	protected void onTopRightClick(View v){
		Intent intent=new Intent();
		intent.setClass(this,BuyRunnerBeansCustomActivity.class);
		startActivity(intent);
	}

	@Override
	public void notifyDataChanged(int tag, JSONObject jsonObj) {
		// Replies are keyed by the tag passed to postRequest. Each case reads result.data and
		// hands its work to the main thread as a UI message instead of touching views here.
		cancelProgress();
		org.json.JSONObject responRS = jsonObj.optJSONObject("result");
		switch (tag){
			case 10097: // getUserAccountNocache
				JSONObject dataObj = responRS.optJSONObject("data");
				if (dataObj != null) {
					try {
						int beans = dataObj.getInt("Money");
						// Compares the fee in cents with Money. For a 1000-bean pick (1500) and
						// Money 2000, message 5090 offers an account deduction. With Money of 1500
						// or less the strict test fails, and 5089 offers WeChat payment.
						if(selectedFee<beans) {
							// 发送Hander消息到主线程
							sendUIMessage(5090);
						}else{
							sendUIMessage(5089,""+beans);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 10160: // addRunnerBeanBySelf
				try{
					// A missing data object throws and is reported. A missing beans field gives 0,
					// which message 5079 shows as no reward.
					int beans=responRS.getJSONObject("data").optInt("beans");
					// 发送Hander消息到主线程
					Message msg = Message.obtain();
					msg.what = 5079;
					msg.arg1=beans;
					sendUIMessage(msg);
				}catch(JSONException e) {
					LogUtils.LogD(TAG,String.format("看广告赚跑豆异常:"+e.getLocalizedMessage()));
					reportError("看广告赚跑豆异常：", e);
				}
				break;
			case 10166: // buyRunnerBeansOrder
				JSONObject jdata = responRS.optJSONObject("data");
				if (jdata != null) {
					// 发送Hander消息到主线程
					Message msg = Message.obtain();
					// The order data is carried unchanged to the main thread, where it goes to the
					// WeChat payment call.
					msg.what = 10166;
					msg.obj = jdata;
					sendUIMessage(msg);
				}
				break;
			case 10098: // buyRunnerBeans
				JSONObject dataobj = responRS.optJSONObject("data");
				if(dataobj!=null){
					try{
						// Status 0 means success. Otherwise the server's ErrorMsg is shown, or a
						// fixed text if it is empty. A missing Status or ErrorMsg throws and only
						// prints the trace, so no alert appears.
						int code=dataobj.getInt("Status");
						if(code==0){
							showAlert("跑豆购买成功");
						}else{
							String errorMsg=dataobj.getString("ErrorMsg");
							if(!StringUtils.isEmpty(errorMsg)) {
								showAlert(errorMsg);
							}else{
								showAlert("跑豆求购订单提交失败");
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	public void handleNormalMessage(Message msg) {
		super.handleNormalMessage(msg);
	}

	@Override
	public void handleUIMessage(Message msg) {
		switch(msg.what){
			case 5090: // 账户余额足够，从账户中扣除
				// Converts cents to yuan for display, so 3000 becomes 30.00.
				String feeStr = String.format("%.2f", ((double) selectedFee / 100));
				showConfirmWithTitle("是否购买" + selectedCount + "个跑豆？", feeStr + "元将从您的账户中扣除",
						new DialogContext.OnDialogClickListener() {
							@Override
							public void onDialogSureClick() {
								//点击确定，提交购买跑豆请求
								RequestParams rp = UrlUtils.putSaveParam(null);
								rp.put("fee", selectedFee);
								rp.put("buyCount", selectedCount);
								// The purchase reply comes back under tag 10098 in
								// notifyDataChanged.
								httpClient.postRequest(10098, UrlUtils.formatUrl("user", "buyRunnerBeans"), UrlUtils.encodeRP(rp), RunnerBeansActivity.this);
							}

							@Override
							public void onDialogCancelClick() {
								return;
							}
						}, "同意", "离开");
				break;

			case 5079: // 跑豆奖励结果
				int num=msg.arg1;
				if(num>0) {
					ToastyUtils.toastSuccess("已奖励跑豆"+num+"个");
				}else{
					ToastyUtils.toastWarn("没有奖励，每天最多可奖励100个豆");
				}
				break;

			case 10166: // 订单已生成，发起微信支付
				JSONObject jdata = (JSONObject) msg.obj;
				if(jdata!=null){
					// mShareManager is set in case 5089, which always comes before the order
					// request that buyNow makes.
					mShareManager.paymentByWechatWithExData(jdata,"BuyRunnerBeansFee");
				}
				break;

			case 5089: // 使用微信支付购买
				// Created on the first WeChat offer and kept for the order reply.
				if(mShareManager==null){
					mShareManager = WechatShareManager.getInstance(RunnerBeansActivity.this);
				}
				final String payFeeStr = String.format("%.2f", ((double) selectedFee / 100));
				showConfirmWithTitle("购买跑豆 " + selectedCount + "个", "微信支付 "+payFeeStr+"元",
						new DialogContext.OnDialogClickListener() {
							@Override
							public void onDialogSureClick() {
								// If WeChat is not installed, no order is created.
								if(!RunnerUtils.isWebchatAvaliable()){
									ToastyUtils.toastWarnTop("请先安装微信");
									return;
								}
								buyNow();
							}

							@Override
							public void onDialogCancelClick() {
								return;
							}
						}, "立即支付", "我再想想");
				break;
		}
		// The base handler still receives every message after this switch.
		super.handleUIMessage(msg);
	}

	private void buyNow() {
		RequestParams rp = UrlUtils.putSaveParam(null);
		// Matches the payment type passed to paymentByWechatWithExData when the order reply
		// arrives under tag 10166.
		rp.put("paymentType", "BuyRunnerBeansFee");
		rp.put("paymentChannel", "WeiXin");
		rp.put("fee", selectedFee);
		rp.put("tradeType", "APP");
		rp.put("remark", "购买跑豆费");
		rp.put("spbillCreateIp", IPUtils.getIPAddress(this));
		rp.put("buyCount", selectedCount);
		httpClient.postRequest(10166, UrlUtils.formatUrl("user", "buyRunnerBeansOrder"), UrlUtils.encodeRP(rp), this);
	}

	// 防止快速点击响应2次
	private static final long CLICK_INTERVAL = 500;
	private static long mLastClickTime = 0;
	/**
	 * The last click time is static, so the 500 ms window spans all instances. A rejected click
	 * does not move it, so taps at 1000, 1300 and 1600 ms return false, true, false.
	 */
	protected static boolean isDoubleClick() {
		if (System.currentTimeMillis() - mLastClickTime < CLICK_INTERVAL) {
			return true;
		}
		mLastClickTime = System.currentTimeMillis();
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView(){
		super.initView();
		this.setTitleText("赚跑豆");
	}
	
	protected void selectBuyAmount(int amount){
		if (RunnerApplication.isNetworkAvailable(this)) {
			// Fixed price in yuan per bundle: 1000 beans for 15, 3000 for 30, 5000 for 50 and
			// 10000 for 70. An unknown count shows an alert and returns before the selection
			// fields change.
			int perFee = 15;
			switch (amount){
				case 1000:
					perFee=15;
					break;
				case 3000:
					perFee=30;
					break;
				case 5000:
					perFee=50;
					break;
				case 10000:
					perFee=70;
					break;
				default:
					showAlert("购买数量有误");
					return;
			}
			selectedCount=amount;
			// Stored in cents, so 10000 beans give 7000. Both fields are read later by the dialogs
			// and by buyNow.
			selectedFee=perFee*100;
			RequestParams rp = UrlUtils.putSaveParam(null);
			// The balance reply under tag 10097 decides which payment dialog is shown.
			httpClient.postRequest(10097, UrlUtils.formatUrl("user", "getUserAccountNocache"), UrlUtils.encodeRP(rp), this);
		} else {
			ToastyUtils.toastWarn("没有网络");
		}
	}

	/**
	 * 看广告奖励跑豆
	 */
	protected void claimAdReward(){
		// The download reward below sends the same type and tag with a different description, so
		// both replies end in the same 5079 toast.
		if (RunnerApplication.isNetworkAvailable(this)) {
			RequestParams rp = UrlUtils.putSaveParam(null);
			rp.put("status", "0");
			rp.put("type", "7");
			rp.put("description", "看广告赚跑豆");
			rp.put("data", "Android");
			httpClient.postRequest(10160, UrlUtils.formatUrl("user", "addRunnerBeanBySelf"), UrlUtils.encodeRP(rp), this);
		} else {
			ToastyUtils.toastWarnTop("没有网络");
		}
	}

	/**
	 * 点击下载广告赚跑豆
	 */
	protected void claimDownloadReward(){
		// Reached at most once per ad, through the counter in onADClick.
		if (RunnerApplication.isNetworkAvailable(this)) {
			RequestParams rp = UrlUtils.putSaveParam(null);
			rp.put("status", "0");
			rp.put("type", "7");
			rp.put("description", "点击下载赚跑豆");
			rp.put("data", "Android");
			httpClient.postRequest(10160, UrlUtils.formatUrl("user", "addRunnerBeanBySelf"), UrlUtils.encodeRP(rp), this);
		} else {
			ToastyUtils.toastWarnTop("没有网络");
		}
	}
}
