/*
 * Runs the login screen, where a phone-and-password form and a WeChat authorization chain both end
 * in the same server request, 10101. The WeChat path starts in the share manager and comes back as
 * a broadcast to the inner Receiver. The Receiver turns it into UI message 10116, which then walks
 * through HTTP requests 10114 (token), 10115 (profile) and 10101. The phone path checks the form
 * and posts 10101 directly. notifyDataChanged then handles both logins in one success branch: it
 * stores the user, sets result 10131, opens the main tabs and lets handleUIMessage close this
 * screen after a delay.
 */
package com.lanbevex.android.activity.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.common.RunnerConstants;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.lanbevex.android.wxapi.WechatShareManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录注册
 */
public class LoginActivity extends BaseActivity {

    /**
     * Log tag used by every LogD call and by the error reports in this screen.
     */
    private static final String TAG = "ChuangYiPaoBu-" + LoginActivity.class.getSimpleName();


    private View buttonLeft;//返回按钮布局
    private Button btn_top_right;//注册按钮布局

    private EditText ed_phone;//输入手机号
    private EditText ed_pass;//输入密码

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregisterReceiver throws for a receiver that was never registered.
     */
    private Receiver receiver;
    private TextView tv_yinsi;//隐私政策
    private TextView tv_xieyi;//用户协议

    private TextView tv_login_problem;//登录遇到问题
    private CheckBox checkBox;//复选框


    /**
     * 微信分享类
     */
    private WechatShareManager mShareManager;

    /**
     * Sets the layout this screen uses; LoginStepActivity sets the same one.
     */
    public LoginActivity() {
        layoutId = R.layout.login_lay;
    }

    //获取token
    private void getToken(String code) {
        // Second step of the WeChat login: trades the authorization code from the Receiver for an
        // access token. The URL template takes the app id constant, the app secret constant and
        // the code, in that order. The reply comes back in notifyDataChanged as request 10114.
        LogUtils.LogD(TAG, "getToken-" + code);
        RequestParams requestParams = UrlUtils.putSaveParam(null);
        String url = String.format(AppConfig.WEIXIN_TOKEN_URL, RunnerConstants.WECHAT_APP_ID,
                RunnerConstants.WECHAT_APP_SECRET, code);
        httpClient.postRequest(10114,
                url, UrlUtils.encodeRP(requestParams), LoginActivity.this);

    }

    //获取用户信息
    private void getUserInfo(String token, String openId) {
        // Third step: asks for the WeChat profile with the token and openid from the 10114 reply.
        // It posts no body because both values are in the URL, and the reply comes back as 10115.
        LogUtils.LogD(TAG, "getUserInfo - openID:" + openId);
        String url = String.format(AppConfig.WEIXIN_USER_INFO, token, openId);
        httpClient.postRequest(10115,
                url, null, LoginActivity.this);
    }

    @Override
    protected void onTopRightClick(View v) {
        // Opens registration with request code 10132; onActivityResult fills the phone field from
        // any PhoneNo extra it returns.
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivityForResult(intent, 10132);
    }

    /**
     * 找回密码
     */
    public void findpasswordClick(View view) {
        // Opens password recovery with request code 10133, handled by the same onActivityResult.
        Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
        startActivityForResult(intent, 10133);
    }


    /**
     * 拦截errorResponse
     */
    @Override
    public int handleErrorMessage(int requestCode, Object object) {
        // Clears progress first so a failed request never leaves the dialog up. The error object
        // is cast to JSONObject, so any non-null object passed here must be one. Only a non-empty
        // msg field raises an alert; otherwise nothing is shown. Returns 1 in every case.
        cancelProgress();
        if (object != null) {
            LogUtils.LogD(TAG, "handleErrorMessage");
            JSONObject data = (JSONObject) object;
            LogUtils.LogD(TAG, object.toString());
            String msg = data.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                LogUtils.LogD(TAG, msg);
                showAlert(msg);
            }
        }
        return 1;
    }

    @Override
    public void handleNormalMessage(Message msg) {

        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // Handles messages posted by sendUIMessage from the Receiver and from notifyDataChanged.
        // Each handled case clears progress, and every message, handled or not, is then passed to
        // the base class.
        switch (msg.what) {
            //进入主activity
            case 10147:
                cancelProgress();
                // Finishes this screen 3000 ms later rather than at once; MainTabActivity was
                // already started in notifyDataChanged.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 3000L);
                break;
            case 10116:
                //微信登录
                LogUtils.LogD(TAG, "handleUIMessage-SEND_WEIXIN_LOGIN");
                cancelProgress();
                // msg.obj carries the WeChat authorization code sent by the Receiver; it starts
                // the token request.
                getToken(msg.obj.toString());
                break;
            case 10168:
                //用户取消授权
                LogUtils.LogD(TAG, "handleUIMessage-SEND_WEIXIN_LOGIN_ERR_USER_CANCEL");
                cancelProgress();
                showAlert("您取消了微信登录授权");
                break;
            case 10169:
                //用户拒绝授权
                LogUtils.LogD(TAG, "handleUIMessage-SEND_WEIXIN_LOGIN_ERR_AUTH_DENIED");
                cancelProgress();
                showAlert("您拒绝了微信登录授权");
                break;
            case 10170:
                //微信登录出错
                LogUtils.LogD(TAG, "handleUIMessage-SEND_WEIXIN_LOGIN_defult");
                cancelProgress();
                showAlert("微信登录错误：" + msg.obj.toString());
                break;
            case 8007:
                //请求出错
                cancelProgress();
                // msg.obj is used as the alert text as it stands.
                showAlert(msg.obj.toString());
                break;
            default:
                break;
        }
        super.handleUIMessage(msg);
    }


    /**
     * 微信登录
     */
    public void loginByWeiXinClick(View view) {
        LogUtils.LogD(TAG, "loginByWeiXinClick");
        // Checks the network first, then whether WeChat is installed. The login type is recorded
        // and progress shown only when both pass, so an early return leaves no dialog open.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有联网不能登录");
            return;
        }
        if (!RunnerUtils.isWebchatAvaliable()) {
            ToastyUtils.toastWarnTop("请先安装微信");
            return;
        }
        setLoginType("wechat");
        showProgress("正在登录");
        // Only starts authorization; the outcome arrives later as a broadcast to Receiver, not as
        // a return value.
        mShareManager.loginByWechat();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard(View view) {
        // Works with any view attached to the window, because only its window token is used;
        // loginClick passes contentLayout. Does nothing if the input service is unavailable.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * 处理点击登录
     */
    public void loginClick(View view) {
        LogUtils.LogD(TAG, "loginClick");
        // Checks stop at the first rule that fails and show it as a toast: network, non-empty
        // phone, phone format, non-empty password, length 6 to 20 inclusive, then the agreement
        // box. For example, a 5-character password fails the < 6 check, 20 characters pass and 21
        // fail.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有联网不能登录");
            return;
        }
        hideKeyboard(contentLayout);
        String phoneNo = ed_phone.getText().toString();
        if (StringUtils.isEmpty(phoneNo)) {
            ToastyUtils.toastWarnTop("请输入手机号码!");
            return;
        }

        if (!StringUtils.isMobileNO(phoneNo)) {
            ToastyUtils.toastWarnTop("手机号码格式不正确!");
            return;
        }
        String pass = ed_pass.getText().toString();
        if (StringUtils.isEmpty(pass)) {
            ToastyUtils.toastWarnTop("请输入密码!");
            return;
        } else if (pass.length() < 6) {
            ToastyUtils.toastWarnTop("密码不能少于6位字符");
            return;
        } else if (pass.length() > 20) {
            ToastyUtils.toastWarnTop("密码不能大于20位字符");
            return;
        }

        if (!checkBox.isChecked()) {
            ToastyUtils.toastWarnTop("请勾选已阅读并同意");
            return;
        }

        // Uses request code 10101 so the reply goes through the same success branch as the last
        // WeChat step.
        setLoginType("mobile");
        showProgress("验证中…");
        RequestParams requestParams = UrlUtils.putSaveParam(null);
        // Reads the fields again; they hold the same text that was just checked as phoneNo and
        // pass.
        requestParams.put("account", ed_phone.getText().toString());
        requestParams.put("password", ed_pass.getText().toString());
        httpClient.postRequest(10101,
                UrlUtils.formatUrl("user", "login"), UrlUtils.encodeRP(requestParams),
                LoginActivity.this);

    }


    @Override
    public void notifyDataChanged(int code, JSONObject result) {
        // Clears progress for every reply. The WeChat chain 10114 → 10115 → 10101 then runs with
        // no progress dialog, because none of its later steps shows one again.
        cancelProgress();

        switch (code) {
            case 10114://获取微信access token
                LogUtils.LogD(TAG, "notifyDataChanged-GET_WEIXIN_TOKEN");
                // An errcode field marks a WeChat error reply and is checked before anything else.
                // Both access_token and openid must be present to go on. On failure the error is
                // logged, shown and reported, and the chain stops here.
                if (result.has("errcode")) {
                    String err = "获取微信accesstoken出错：" + result.optString("errmsg");
                    LogUtils.LogD(TAG, err);
                    ToastyUtils.toastErrorTop(err);
                    reportError(err + "-" + TAG);
                } else if (result.has("access_token") && result.has("openid")) {
                    getUserInfo(result.optString("access_token"), result.optString("openid"));
                } else {
                    LogUtils.LogD(TAG, "获取微信accesstoken出错：access_token或openid为空");
                    ToastyUtils.toastErrorTop("获取微信accesstoken出错：access_token或openid为空");
                    reportError("获取微信accesstoken出错：access_token或openid为空" + "-" + TAG);
                }

                break;
            case 10115: {//获取微信用户信息
                LogUtils.LogD(TAG, "notifyDataChanged-GET_WEIXIN_USER_INFO");
                String openid = result.optString("openid");
                String nick = result.optString("nickname");
                // sex becomes "0" only when the field is missing. Every other missing field falls
                // back to the empty string from optString.
                String sex = "0";
                if (result.has("sex"))
                    sex = result.optString("sex");
                String headimgurl = result.optString("headimgurl");
                String country = result.optString("country");
                String privince = result.optString("province");
                String city = result.optString("city");
                String unionid = result.optString("unionid");
                LogUtils.LogD(TAG, result.toString());
                RequestParams requestParams = UrlUtils.putSaveParam(null);
                requestParams.put("openid", openid);
                requestParams.put("nickname", nick);
                requestParams.put("sex", sex);
                requestParams.put("province", privince);
                requestParams.put("city", city);
                requestParams.put("country", country);
                requestParams.put("headimgurl", headimgurl);
                requestParams.put("unionid", unionid);
                // Last WeChat step: posts the profile to the server's WeChat login endpoint under
                // 10101, which joins the phone login's success path.
                httpClient.postRequest(10101,
                        UrlUtils.formatUrl("user", "loginByWeixinApp"),
                        UrlUtils.encodeRP(requestParams), LoginActivity.this);
                break;
            }
            case 10101://登录
                try {
                    LogUtils.LogD(TAG, "notifyDataChanged-REQ_LOGIN");
                    ToastyUtils.toastSuccessTop("登录成功");
                    // Expects the reply to hold result.data. getJSONObject throws when result is
                    // missing, which lands in the catch below after the success toast has already
                    // been shown.
                    JSONObject jsonResult = result.getJSONObject("result");
                    UserBean userBean = gson.fromJson(jsonResult.optString("data"), UserBean.class);
                    // Stores the user for the whole app. It then sets result 10131, which
                    // LoginStepActivity checks to report success upward.
                    RunnerApplication.setUserBean(userBean);
                    setResult(10131);
                    Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
                    startActivity(intent);
                    // Handled by the 10147 case in handleUIMessage, which finishes this screen
                    // after the delay.
                    sendUIMessage(10147);
                } catch (JSONException e) {
                    reportError(TAG + "-REQ_LOGIN 获取登录结果出错: ", e);
                    ToastyUtils.toastErrorTop(e.getMessage());
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.LogD(TAG, "onActivityResult");
        // Any return from the register or find-password screens clears progress. When data comes
        // back, it also empties and focuses the password and fills the phone only if a non-empty
        // PhoneNo extra is present.
        cancelProgress();
        if (intent != null) {
            ed_pass.setText("");
            ed_pass.requestFocus();
            String phoneNo = intent.getStringExtra("PhoneNo");
            if (!android.text.TextUtils.isEmpty(phoneNo))
                ed_phone.setText(phoneNo);
        }

        // The toast depends on the result code the child screen set, not on the request code.
        switch (resultCode) {
            case 10132:
                //注册成功
                ToastyUtils.toastSuccessTop("注册成功，请登录!");
                break;
            case 10133:
                //重置密码成功后
                ToastyUtils.toastSuccessTop("密码重置成功，请重新登录!");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LogD(TAG, "onCreate TaskId: " + getTaskId());
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(); //注册广播接收
        // The action is the class name, and Receiver compares against the same literal, so both
        // must change together.
        intentFilter.addAction("com.lanbevex.android.activity.center.LoginActivity");
        receiver = new Receiver();
        // Registered as not exported (below API 33 through the app's own permission), so only
        // broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // loginByWeiXinClick calls this manager, so it must be set here before any click can reach
        // that method.
        mShareManager = WechatShareManager.getInstance(this);
    }


    @Override
    protected void initView() {
        super.initView();
        LogUtils.LogD(TAG, "initView");
        // The top-right title button becomes the register entry, handled by onTopRightClick.
        titleText.setText("用户登录");
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        btn_top_right.setText("注册");
        btn_top_right.setVisibility(View.VISIBLE);
        // The phone field is looked up by the id ed_invitation_code.
        ed_phone = (EditText) findViewById(R.id.ed_invitation_code);
        ed_pass = (EditText) findViewById(R.id.ed_login_pass);
        tv_yinsi = (TextView) findViewById(R.id.tv_yinsi);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        tv_login_problem = (TextView) findViewById(R.id.tv_login_problem);
        //有的没有返回按钮
        buttonLeft = findViewById(R.id.image_btn_back);
        if (buttonLeft != null) {
            // When present, the back button is hidden, so the title bar offers no back action
            // here.
            buttonLeft.setVisibility(View.GONE);
        }
        // Both links open InstructionsActivity and pass a type extra, protocol or privacy, to say
        // which text to show; onFastClick does nothing.
        tv_xieyi.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick() {
                Intent intent = new Intent(LoginActivity.this, InstructionsActivity.class);
                intent.putExtra("type", "protocol");
                startActivity(intent);
            }
        });
        tv_yinsi.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {

            }

            @Override
            protected void onSingleClick() {
                Intent intent = new Intent(LoginActivity.this, InstructionsActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);

            }
        });
        // Shows a dialog with a fixed support contact.
        tv_login_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertWithTitle("联系客服", "请加微信号：wx12345678");
            }
        });


    }


    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        ed_pass = null;
        ed_phone = null;
        buttonLeft = null;
        // Undoes the registration made in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * Turns each WeChat result broadcast into a UI message according to its method extra. Success
     * with a code becomes 10116, user cancel 10168, denied authorization 10169, and any other
     * error 10170 with text. Broadcasts with another action, no method or an unknown method are
     * ignored after progress is cleared. Any exception is shown and reported and does not escape
     * onReceive.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.LogD(TAG, "Receiver-onReceive");
            cancelProgress();
            try {
                String action = intent.getAction();
                LogUtils.LogD(TAG, "Receiver-action：" + action);
                if ("com.lanbevex.android.activity.center.LoginActivity".equals(action)) {
                    String method = intent.getStringExtra("method");
                    if (StringUtils.isEmpty(method))
                        return;

                    /**
                     * 微信登录
                     */
                    if (method.equals("service_method_weixin_login")) {
                        LogUtils.LogD(TAG, "Receiver-SERVICE_METHOD_WEIXIN_LOGIN");
                        String code = intent.getStringExtra("code");

                        LogUtils.LogD(TAG, "Receiver-method：" + method + ", code: " + code);

                        sendUIMessage(10116, code);
                    } else if (method.equals("service_method_weixin_login_ERR_USER_CANCEL")) {
                        LogUtils.LogD(TAG, "Receiver-SERVICE_METHOD_WEIXIN_LOGIN_ERR_USER_CANCEL");
                        sendUIMessage(10168);
                    } else if (method.equals("service_method_weixin_login_ERR_AUTH_DENIED")) {
                        LogUtils.LogD(TAG, "Receiver-SERVICE_METHOD_WEIXIN_LOGIN_ERR_AUTH_DENIED");
                        sendUIMessage(10169);
                    } else if (method.equals("service_method_weixin_login_default")) {
                        LogUtils.LogD(TAG, "Receiver-SERVICE_METHOD_WEIXIN_LOGIN_defult");
                        // errCode is 0 when the extra is absent. With errStr "fail" and errCode 3
                        // the message is "fail(3)"; a missing errStr gives "null(3)".
                        String errCode = intent.getIntExtra("errCode", 0) + "";
                        String errStr = intent.getStringExtra("errStr");
                        LogUtils.LogD(TAG, "Receiver-method：" + method + ", errCode: " + errCode);
                        LogUtils.LogD(TAG, "Receiver-method：" + method + ", errStr: " + errStr);
                        String err = errStr + "(" + errCode + ")";
                        sendUIMessage(10170, err);
                    }
                }
            } catch (Exception e) {
                String err = "Receiver-Exception：" + e.getLocalizedMessage();
                ToastyUtils.toastErrorTop(err);
                reportError(err + "-" + TAG);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch.
        setIntent(intent);
        LogUtils.LogD(TAG, "intent");
    }


    @Override
    protected boolean needLogin(int resultCode) {
        // Answers false for every result code.
        return false;
    }

    @Override
    protected void onResume() {
        LogUtils.LogD(TAG, "onResume");
        super.onResume();
        // Runs on every resume rather than once in onCreate, so returning from the register or
        // instructions screens applies it again.
        setStatusBarColor2(Color.WHITE);
    }

    /**
     * 设置登录方式
     */
    public void setLoginType(String type) {
        // Writes the static RunnerApplication.loginType, which the whole app shares. equals is
        // called on the current value, so loginType must not be null at this point.
        if (!RunnerApplication.loginType.equals(type)) {
            RunnerApplication.loginType = type;
        }
    }
}
