/*
 * Runs phone-number registration in two network steps. The verify-code button checks the phone and
 * password, posts getVerifyCode under tag 10000, and starts a 60-second countdown that keeps the
 * button disabled. registerClick checks all three fields and posts registerByPhone under tag
 * 10129. Replies come back through notifyDataChanged and failures through handleErrorMessage, both
 * keyed by those tags. The isClicked flag blocks repeat register submits until a success or a
 * failure clears it. On success the entered phone number goes back to the caller with result code
 * 10132 and the screen closes.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * @类描述 注册
 */

public class RegisterActivity extends BaseActivity {
    private static final String TAG = "ChuangYiPaoBu-" + RegisterActivity.class.getSimpleName();

    private TextView tv_reg_problem;
    private EditText ed_pass;
    private EditText ed_verifyCode;
    private EditText ed_phone;
    private Button bt_verifyCode;

    /**
     * Built in initView and cancelled in onDestroy; its callbacks only relabel and re-enable
     * bt_verifyCode.
     */
    private TimeCount time;//计时器
    /**
     * True while a register request is pending; only registerClick sets it, and success or any
     * error clears it.
     */
    private boolean isClicked;

    /**
     * The layout resource is assigned in the constructor, so it is set before any lifecycle
     * callback runs.
     */
    public RegisterActivity() {
        layoutId = R.layout.register_lay;
    }

    @Override
    public int handleErrorMessage(int tag, Object errorData) {
        cancelProgress();
        isClicked = false;
        if (errorData != null) {
            JSONObject jo = (JSONObject) errorData;
            String msg = jo.optString("msg");
            if (!StringUtils.isEmpty(msg)) {
                ToastyUtils.toastErrorTop(msg);
                return 1;
            }
        }
        return super.handleErrorMessage(tag, errorData);
    }

    @Override
    protected void initView() {
        super.initView();
        titleText.setText("手机注册");
        ed_pass = findViewById(R.id.ed_register_pass);
        ed_verifyCode = findViewById(R.id.ed_register_verifycode);
        ed_phone = findViewById(R.id.ed_register_phone);
        ed_phone.requestFocus();

        tv_reg_problem = findViewById(R.id.tv_reg_problem);

        time = new TimeCount(60000, 1000);//这是一分钟的倒计时
        bt_verifyCode = findViewById(R.id.btn_register_verifycode);
        bt_verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = ed_phone.getText().toString();
                if (StringUtils.isEmpty(account)) {
                    ToastyUtils.toastWarnTop("请输入手机号码!");
                    return;
                }
                if (!StringUtils.isMobileNO(account)) {
                    ToastyUtils.toastWarnTop("手机号码格式不正确!");
                    return;
                }
                // The password must pass the same 6–20 character rule as in registerClick before a
                // code is even requested.
                String password = ed_pass.getText().toString();
                if (StringUtils.isEmpty(password)) {
                    ToastyUtils.toastWarnTop("请输入密码!");
                    return;
                }
                if (password.length() < 6) {
                    ToastyUtils.toastWarnTop("密码不能少于6位字符");
                    return;
                }
                if (password.length() > 20) {
                    ToastyUtils.toastWarnTop("密码不能大于20位字符");
                    return;
                }
                if (RunnerApplication.isNetworkAvailable(RegisterActivity.this)) {
                    showProgress("请稍候…");
                    // The countdown starts and the button is disabled before the reply arrives, so
                    // it cannot be tapped again for 60 seconds whatever the outcome.
                    time.start();
                    bt_verifyCode.setEnabled(false);
                    RequestParams params = UrlUtils.putSaveParam(null);
                    params.put("account", account);
                    httpClient.postRequest(10000, UrlUtils.formatUrl("user", "getVerifyCode"), UrlUtils.encodeRP(params), RegisterActivity.this);
                } else {
                    ToastyUtils.toastWarnTop("没有网络");
                }
            }
        });


        tv_reg_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertWithTitle("联系客服", "请加微信号：example_service");
            }
        });
    }

    @Override
    public void notifyDataChanged(int tag, JSONObject data) {
        cancelProgress();
        switch (tag) {
            case 10000:
                ToastyUtils.toastNormalTop("验证码已发送，请注意查收");
                break;
            case 10129:
                Intent intent = new Intent();
                // The phone number is read from the field at success time, not from the value that
                // was submitted.
                intent.putExtra("PhoneNo", ed_phone.getText().toString());
                setResult(10132, intent);
                isClicked = false;
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled here so that onTick and onFinish no longer run against the nulled
        // bt_verifyCode.
        ed_phone = null;
        ed_verifyCode = null;
        ed_pass = null;
        bt_verifyCode = null;
        if (null != time) {
            time.cancel();
            time = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so later getIntent calls return it instead of the launching
        // one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    /**
     * The checks run in order: phone present, phone format, password 6–20 characters, code
     * present, code exactly 6 characters. The first failing check shows a warning and stops. Only
     * the code's length is checked, not its characters.
     */
    public void registerClick(View view) {
        // Ignores taps while a register request is still pending.
        if (isClicked) {
            return;
        }
        String phoneNo = ed_phone.getText().toString();
        if (StringUtils.isEmpty(phoneNo)) {
            ToastyUtils.toastWarnTop("请输入手机号码!");
            return;
        }
        if (!StringUtils.isMobileNO(phoneNo)) {
            ToastyUtils.toastWarnTop("手机号码格式不正确!");
            return;
        }
        String password = ed_pass.getText().toString();
        if (StringUtils.isEmpty(password)) {
            ToastyUtils.toastWarnTop("请输入密码!");
            return;
        }
        if (password.length() < 6) {
            ToastyUtils.toastWarnTop("密码不能少于6位字符");
            return;
        }
        if (password.length() > 20) {
            ToastyUtils.toastWarnTop("密码不能大于20位字符");
            return;
        }
        String verifyCode = ed_verifyCode.getText().toString();
        if (StringUtils.isEmpty(verifyCode)) {
            ToastyUtils.toastWarnTop("请输入验证码!");
            return;
        }
        if (verifyCode.length() != 6) {
            ToastyUtils.toastWarnTop("验证码必须6位数字!");
            return;
        }
        //注册
        if (RunnerApplication.isNetworkAvailable(this)) {
            if (!isClicked) {
                isClicked = true;
                showProgress("处理中…");
                RequestParams params = UrlUtils.putSaveParam(null);
                params.put("account", phoneNo);
                params.put("password", password);
                params.put("verifyCode", verifyCode);
                httpClient.postRequest(10129, UrlUtils.formatUrl("user", "registerByPhone"), UrlUtils.encodeRP(params), this);
            }
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    protected boolean needLogin(int tag) {
        return false;
    }

    /**
     * Declared as an inner (non-static) class so its callbacks can reach the activity's
     * bt_verifyCode.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            bt_verifyCode.setText("重新验证");
            bt_verifyCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Shows whole seconds left, truncated; for example, 45300 ms left gives 45300 / 1000 =
            // 45 and the label "45 秒".
            bt_verifyCode.setText(String.format(Locale.CHINESE, "%d 秒", millisUntilFinished / 1000));
        }
    }
}
