/*
 * Shows the outcome of a WeChat payment on a result screen. Like the login entry, it passes each
 * launching or new intent to WechatShareManager with itself as the handler. onResp reacts only to
 * pay-type PayResp objects. On success, the extData string returned in the response picks the
 * message, and some values trigger extra work. On failure, the prepay id, error code and message
 * are posted to the server before being shown. Text always reaches the TextView the same way:
 * displayResultMsgUIEvent sends UI message 5038, and handleUIMessage writes its string into the
 * view.
 */
package com.lanbevex.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Timer;
import java.util.TimerTask;

public class WXPayEntryActivity extends BaseRunnerActivity implements
		IWXAPIEventHandler {
	private final static String TAG = "ChuangYiPaoBu-" + WXPayEntryActivity.class.getSimpleName();

	private WechatShareManager mShareManager;

	private Timer timer;
	private TimerTask timerTask;

	public WXPayEntryActivity() {
		super();
		this.layoutId = R.layout.pay_result;
	}

	@Override
	protected void initView() {
		super.initView();
		((ImageButton) findViewById(R.id.imgbtn_pay_result_closed))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						// Passing 0, 0 turns off the exit transition animation.
						overridePendingTransition(0, 0);
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShareManager = WechatShareManager.getInstance(this);
		mShareManager.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mShareManager.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.LogD(TAG, "onResp");
		String message = "";
		String extData = "";
		// Responses of any other type, or objects that are not a PayResp, are ignored and leave
		// the screen unchanged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp instanceof PayResp) {
				PayResp payresp = (PayResp) resp;// 得到返回结果对象
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {// 判断支付请求响应错误码是否为正确状态
					// A success whose extData matches none of the branches below shows no message.
					extData = payresp.extData;
					// An empty extData is the only case that marks the user as paid through
					// RunnerApplication.
					if (StringUtils.isEmpty(extData)) {
						message = "会员注册成功";
						RunnerApplication.setIsPayedUser(true);
						displayResultMsgUIEvent(message);
					} else if (extData.equals("RewardFee")) {
						message = "谢谢鼓励，祝好运～";
						displayResultMsgUIEvent(message);
					} else if (extData.equals("PublishPlayground")) {
						message = "申请成功！";
						displayResultMsgUIEvent(message);
						// Only this value also sends a payment-success broadcast, whose action
						// names the gallery fragment.
						Intent intent = new Intent();
						intent.setAction("com.lanbevex.android.activity.main.FragmentGallery");
						intent.putExtra("method",
								"service_method_weixin_payment_success");
						sendBroadcast(intent);
					} else if (extData.equals("MembershipFee")) {
						message = "会员注册成功";
						displayResultMsgUIEvent(message);
					} else if (extData.equals("BuyRunnerBeansFee")) {
						message = "跑豆购买支付成功";
						displayResultMsgUIEvent(message);
					} else if (extData.equals("PlaygroundPictureFee")) {
						message = "牛人跑画下单成功";
						displayResultMsgUIEvent(message);
					}
				} else {
					// For failure codes other than cancel and ERR_COMM, message keeps its initial
					// value and is still sent and shown.
					if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {// 用户取消
						message = "已取消微信支付";
					} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
						message = "微信支付失败";
					}
					// Only failures reach the server. The success branches never call
					// sendPaymentResult.
					sendPaymentResult(payresp.prepayId, resp.errCode, message);
					displayResultMsgUIEvent(message);
				}
			}
		}
	}

	private void displayResultMsgUI(String message) {
		((TextView) findViewById(R.id.tv_pay_result_msg)).setText(message);
	}

	private void displayResultMsgUIEvent(String message) {
		// The text is not set directly in the SDK callback. It goes through sendUIMessage and is
		// written in handleUIMessage.
		this.sendUIMessage(5038, message);
	}

	protected void sendPaymentResult(String prepayId, int errCode,
			String errorMsg) {
		RequestParams params = UrlUtils.putSaveParam(null);
		params.put("prepayId", prepayId);
		params.put("errCode", errCode);
		params.put("errorMsg", errorMsg);
		// Posted with request code 0 and this activity as the response callback.
		httpClient.postRequest(0,
				UrlUtils.formatUrl("user", "sendPaymentResultByPrepayId"),
				UrlUtils.encodeRP(params), this);
	}

	@Override
	public void handleNormalMessage(Message msg) {
		super.handleNormalMessage(msg);
	}

	@Override
	public void handleUIMessage(Message msg) {
		switch (msg.what) {
		case 5038:
			// msg.obj carries the message string passed to displayResultMsgUIEvent.
			displayResultMsgUI(msg.obj.toString());
			break;
		default:
			break;
		}
		// Every message, handled here or not, is passed on to the base class afterwards.
		super.handleUIMessage(msg);
	}
}
