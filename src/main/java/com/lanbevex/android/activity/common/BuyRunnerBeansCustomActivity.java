/*
 * Lets the user enter a custom quantity and price for a purchase order and pay for it from the
 * account balance or through WeChat. initView binds the views and calls loadUserAccount. The reply
 * to that request (code 10097) stores the balance in cents, and UI message 7031 then shows the
 * balance and enables the OK button. submitBuyRequest checks the input, then picks the balance
 * path (code 10098) or the WeChat order path (code 10166). notifyDataChanged routes each reply by
 * its request code, and UI-thread work goes through handleUIMessage.
 */
package com.lanbevex.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class BuyRunnerBeansCustomActivity extends BaseActivity {
	
	private static final String TAG = "ChuangYiPaoBu-" + BuyRunnerBeansCustomActivity.class.getSimpleName();

	private WechatShareManager mShareManager;

	private TextView tv_all_beans_or_money;
	private EditText tv_number;
	private EditText tv_price;
	private Button btn_ok;

	/**
	 * Balance in cents, as read from "Money". It stays 0 until the 10097 reply arrives, so until
	 * then any valid price goes to the WeChat path.
	 */
	private int allAccountMoney = 0;
	/**
	 * Set by submitBuyRequest and read later by the dialog callbacks and buyNow. This carries the
	 * checked values across the confirmation dialog.
	 */
	private int selectedCount;
	private int selectedFee;

	public BuyRunnerBeansCustomActivity() {
		layoutId = R.layout.activity_sale_runner_beans_custom;
	}

	/**
	 * Creates a WeChat payment order for selectedFee in cents. Its reply comes back through
	 * notifyDataChanged as code 10166.
	 */
	private void buyNow() {
		RequestParams rp = UrlUtils.putSaveParam(null);
		rp.put("paymentType", "BuyRunnerBeansFee");
		rp.put("paymentChannel", "WeiXin");
		rp.put("fee", selectedFee);
		rp.put("tradeType", "APP");
		rp.put("remark", "购买跑豆费");
		rp.put("spbillCreateIp", IPUtils.getIPAddress(this));
		rp.put("buyCount", selectedCount);

		httpClient.postRequest(10166, UrlUtils.formatUrl("user", "buyRunnerBeansOrder2"),
				UrlUtils.encodeRP(rp), this);
	}

	/**
	 * Checks the network, quantity and price in that order, and stops at the first failure with a
	 * message.
	 */
	protected void submitBuyRequest() {
		if(!RunnerApplication.isNetworkAvailable(this)){
			ToastyUtils.toastWarn("没有网络");
			return;
		}
		
		String count = tv_number.getText().toString();
		if (StringUtils.isEmpty(count)) {
			showAlert("求购数量不能为空");
			return;
		}
		int number = Integer.parseInt(count);
		if (number < 100) {
			showAlert("求购数量必须大于100");
			return;
		}
		count = tv_price.getText().toString();
		if (StringUtils.isEmpty(count)) {
			showAlert("求购价格不能为空");
			return;
		}
		int price;
		try {
			// Input too large for an int throws here and gets the same over-limit message as a
			// price above 10000.
			price = Integer.parseInt(count);
		} catch (NumberFormatException e) {
			showAlert("求购价格不能多于10000元");
			return;
		}
		if (price < 1) {
			showAlert("求购价格不能低于1元");
			return;
		}
		if (price > 10000) {
			showAlert("求购价格不能多于10000元");
			return;
		}
		selectedCount = number;
		// The price is in yuan and is stored in cents, so 25 becomes 2500.
		selectedFee = price * 100;

		// The comparison is strict. With a price of 25 (2500 cents), a balance of 3000 pays from
		// the account, but a balance of exactly 2500 goes to WeChat.
		if (selectedFee < allAccountMoney) {
			int fee = selectedFee / 100;
			showConfirmWithTitle("是否求购" + selectedCount + "个跑豆？",
					fee + "元将从您的账户中扣除",
					new DialogContext.OnDialogClickListener() {
						@Override
						public void onDialogSureClick() {
							RequestParams rp = UrlUtils.putSaveParam(null);
							rp.put("fee", selectedFee);
							rp.put("buyCount", selectedCount);
							httpClient.postRequest(10098,
									UrlUtils.formatUrl("user", "buyRunnerBeans2"), UrlUtils.encodeRP(rp), BuyRunnerBeansCustomActivity.this);
						}
						
						@Override
						public void onDialogCancelClick() {
						}
					}, "同意", "离开");
		} else {
			// 通过微信支付
			if (mShareManager == null) {
				// Only this branch leads to buyNow, so mShareManager is set before the 10166 reply
				// uses it in handleUIMessage.
				mShareManager = WechatShareManager.getInstance(this);
			}
			// 2500 cents is formatted as "25.00".
			String feeStr = String.format("%.2f", selectedFee / 100.0d);

			showConfirmWithTitle("求购跑豆 " + selectedCount + "个",
					"微信支付 " + feeStr + "元", new DialogContext.OnDialogClickListener() {
						@Override
						public void onDialogSureClick() {
							if(!RunnerUtils.isWebchatAvaliable()){
								ToastyUtils.toastWarnTop("请先安装微信");
								return;
							}
							buyNow();
						}
						
						@Override
						public void onDialogCancelClick() {
						}
					}, "立即支付", "我再想想");
		}
	}

	protected void loadUserAccount() {
		if(!RunnerApplication.isNetworkAvailable(this)){
			ToastyUtils.toastNormal("没有网络");
			return;
		}
		RequestParams rp = UrlUtils.putSaveParam(null);
		httpClient.postRequest(10097,
				UrlUtils.formatUrl("user", "getUserAccountNocache"), UrlUtils.encodeRP(rp), this);
	}

	@Override
	public void handleNormalMessage(Message msg) {
		super.handleNormalMessage(msg);
	}

	@Override
	public void handleUIMessage(Message msg) {
		// Runs on the UI thread for work handed over from the network callbacks. The base handler
		// is called after the cases.
		switch (msg.what) {
		case 10166: {
			JSONObject data = (JSONObject) msg.obj;
			if (data != null) {
				// Passes the server's order data to the WeChat payment together with the payment
				// type used in buyNow.
				mShareManager.paymentByWechatWithExData(data, "BuyRunnerBeansFee");
			}
		}
			break;
		case 7031:
			// A balance of 12345 cents shows as "123.45".
			String lastMoney = String.format("%.2f", allAccountMoney / 100.0d);
			tv_all_beans_or_money.setText("您的账户资金共有 " + lastMoney + "元");
			btn_ok.setEnabled(true);
			break;
		}

		super.handleUIMessage(msg);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("求购跑豆");
		tv_all_beans_or_money = (TextView) findViewById(R.id.tv_all_beans_or_money);
		tv_number = (EditText) findViewById(R.id.tv_number);
		tv_price = (EditText) findViewById(R.id.tv_price);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitBuyRequest();
			}
		});
		// Called last, so the views that the reply updates are already bound.
		loadUserAccount();
	}

	@Override
	public void notifyDataChanged(int hashCode, JSONObject response) {
		cancelProgress();
		// Each handled request code reads a "data" object from "result". A missing data object is
		// ignored.
		JSONObject result = response.optJSONObject("result");
		switch (hashCode) {
		case 10098: {
			JSONObject data = result.optJSONObject("data");
			if (data != null) {
				try {
					// Status 0 confirms the order and closes the screen. Any other status shows
					// the server's ErrorMsg.
					int status = data.getInt("Status");
					if(status == 0){
						ToastyUtils.toastSuccess("跑豆求购订单已提交");
						finish();
					}else{
						ToastyUtils.toastWarn(data.getString("ErrorMsg"));
					}
				} catch (JSONException e) {
					ToastyUtils.toastWarn(e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		}
			break;
		case 10097: {
			JSONObject data = result.optJSONObject("data");
			if (data != null) {
				try {
					allAccountMoney = data.getInt("Money");
					// The balance is kept here, and the text and button are updated through UI
					// message 7031.
					sendUIMessage(7031);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
			break;
		case 10166: {
			JSONObject data = result.optJSONObject("data");
			if (data != null) {
				// Forwards the order data under the same code, so handleUIMessage can start the
				// WeChat payment.
				Message msg = Message.obtain();
				msg.what = 10166;
				msg.obj = data;
				sendUIMessage(msg);
			}
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		LogUtils.LogD(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return the newest intent instead of the one that first
		// started the activity.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
