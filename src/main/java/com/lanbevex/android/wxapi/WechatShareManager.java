/*
 * Single process-wide WeChat API wrapper. Every request first passes isWechatInstalled, which
 * warns and stops when WeChat is missing, then goes out through sendReq. A false result shows an
 * error toast. The answer arrives later and separately through handleIntent.
 */
package com.lanbevex.android.wxapi;

import android.content.Context;
import android.content.Intent;

import com.lanbevex.android.common.RunnerConstants;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信登录和支付
 * Holds the app's IWXAPI, registered with RunnerConstants.WECHAT_APP_ID. WeChat answers the
 * requests in WXEntryActivity (login) and WXPayEntryActivity (payment), which hand their intents
 * to handleIntent.
 */
public class WechatShareManager {
    private static final String TAG = "ChuangYiPaoBu-" + WechatShareManager.class.getSimpleName();

    /**
     * Created lazily by the synchronized getInstance; the context passed on the first call is the
     * one used.
     */
    private static WechatShareManager mInstance;

    private IWXAPI mWXApi;

    private WechatShareManager(Context context) {
        // Only the application context is kept. The final true asks the SDK to check WeChat's
        // signature.
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), RunnerConstants.WECHAT_APP_ID, true);
        // The app must be registered with WeChat before any request is sent.
        mWXApi.registerApp(RunnerConstants.WECHAT_APP_ID);
    }

    public static synchronized WechatShareManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WechatShareManager(context);
        }
        return mInstance;
    }

    /**
     * Passes WeChat's answer in the intent to the handler's onReq or onResp.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Returns false when the intent is not a WeChat answer the SDK can parse.
        return mWXApi.handleIntent(intent, handler);
    }

    /**
     * 微信登录: asks WeChat for an authorization code, which WXEntryActivity broadcasts.
     */
    public void loginByWechat() {
        if (!isWechatInstalled()) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for profile access. The state value comes back unchanged
        // in the answer, so the caller can match it.
        req.scope = "snsapi_userinfo";
        req.state = "lanbevex_wechat_login";
        // true only means WeChat took the request; the result comes later through WXEntryActivity.
        if (!mWXApi.sendReq(req)) {
            ToastyUtils.toastErrorTop("微信登录失败");
        }
    }

    /**
     * 微信支付, with no extData.
     */
    public void paymentByWechat(JSONObject data) {
        paymentByWechatWithExData(data, null);
    }

    /**
     * 微信支付
     * data is the order the server made: appid, partnerid, prepayid, noncestr, timestamp, package
     * and sign. extData comes back in the PayResp, where WXPayEntryActivity tells the kinds of
     * payment apart by it.
     */
    public void paymentByWechatWithExData(JSONObject data, String extData) {
        // data must not be null, since its fields are read directly.
        if (!isWechatInstalled()) {
            return;
        }
        PayReq req = new PayReq();
        // Missing keys give "" from optString, except appid and package, which fall back to the
        // app id and "Sign=WXPay".
        req.appId = data.optString("appid", RunnerConstants.WECHAT_APP_ID);
        req.partnerId = data.optString("partnerid");
        req.prepayId = data.optString("prepayid");
        req.nonceStr = data.optString("noncestr");
        req.timeStamp = data.optString("timestamp");
        req.packageValue = data.optString("package", "Sign=WXPay");
        req.sign = data.optString("sign");
        req.extData = extData;
        // A false here means the request never reached WeChat; the prepay id is logged so the
        // order can be traced.
        if (!mWXApi.sendReq(req)) {
            LogUtils.LogE(TAG, "paymentByWechat - sendReq failed, prepayid: " + req.prepayId);
            ToastyUtils.toastErrorTop("微信支付失败");
        }
    }

    private boolean isWechatInstalled() {
        // When WeChat is missing this warns the user and blocks the request.
        if (!mWXApi.isWXAppInstalled()) {
            ToastyUtils.toastWarnTop("请先安装微信");
            return false;
        }
        return true;
    }
}
