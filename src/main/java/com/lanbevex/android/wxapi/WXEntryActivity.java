/*
 * Receives the WeChat SDK's login and share results and turns them into broadcasts. On create, and
 * on every new intent, it passes the intent to WechatShareManager with itself as the event
 * handler. onResp then maps the response's error code to a "method" extra on a broadcast whose
 * action names the login activity. It finishes after every response.
 */
package com.lanbevex.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.utils.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseRunnerActivity implements
		IWXAPIEventHandler {
	private final static String TAG = "ChuangYiPaoBu-" + WXEntryActivity.class.getSimpleName();

	private WechatShareManager mShareManager;

	public WXEntryActivity() {
		super();
		// Set in the constructor, so the value is already in place before onCreate runs.
		this.layoutId = R.layout.login_lay;
	}

	@Override
	protected void initView() {
		super.initView();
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
		// setIntent keeps getIntent in step with the latest delivery when this activity is reused.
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
		// One intent with a fixed action is built before the switch and reused by every branch
		// that broadcasts.
		Intent intent = new Intent();
		intent.setAction("com.lanbevex.android.activity.center.LoginActivity");
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only a login authorization carries a code to forward. A successful share response is
			// only logged, and nothing is broadcast.
			if (resp instanceof SendAuth.Resp) {
				LogUtils.LogD(TAG, "onResp - login Weixin");
				String code = ((SendAuth.Resp) resp).code;
				intent.putExtra("method", "service_method_weixin_login");
				intent.putExtra("code", code);
				sendBroadcast(intent);
			} else if (resp instanceof SendMessageToWX.Resp) {
				LogUtils.LogD(TAG, "Share Wechat");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			LogUtils.LogD(TAG, "onResp ERR_USER_CANCEL ");
			reportError("onResp ERR_USER_CANCEL -" + TAG);
			intent.putExtra("method", "service_method_weixin_login_ERR_USER_CANCEL");
			sendBroadcast(intent);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			LogUtils.LogD(TAG, "onResp ERR_AUTH_DENIED");
			reportError("onResp ERR_AUTH_DENIED -" + TAG);
			intent.putExtra("method", "service_method_weixin_login_ERR_AUTH_DENIED");
			sendBroadcast(intent);
			break;
		// Any other error code is sent with its number and text, so the receiver can tell failures
		// apart.
		default:
			LogUtils.LogD(TAG, "onResp default errCode " + resp.errCode);
			reportError("onResp default errCode - " + resp.errCode + "-" + TAG);
			intent.putExtra("method", "service_method_weixin_login_default");
			intent.putExtra("errCode", resp.errCode);
			intent.putExtra("errStr", resp.errStr);
			sendBroadcast(intent);
			break;
		}
		// Runs on every path, including a successful share that sent no broadcast.
		finish();
	}

	@Override
	protected boolean needLogin(int type) {
		return false;
	}
}
