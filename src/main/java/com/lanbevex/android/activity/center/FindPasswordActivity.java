/*
 * Resets an account password by phone in two server steps. The code button checks the phone and
 * password, starts a 60-second TimeCount that locks the button, and posts request 10000 for a
 * code. findPasswordClick checks the phone, the password and a six-character code, then posts
 * 10130. On the 10130 reply the phone number goes back to the caller with result code 10133 and
 * the screen closes.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.Locale;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {
    private static final String TAG = "ChuangYiPaoBu-" + FindPasswordActivity.class.getSimpleName();

    private EditText ed_pass, ed_verifyCode, ed_phone;
    private Button btn_verifyCode;
    /**
     * Shared by the code button, which starts it, and by onDestroy, which cancels it.
     */
    private TimeCount time;

    public FindPasswordActivity() {
        super();
        this.layoutId = R.layout.findpassword_lay;
    }

    @Override
    protected boolean needLogin(int methodId) {
        return false;
    }

    @Override
    public int handleErrorMessage(int methodId, Object result) {
        cancelProgress();
        // A failed code request makes the button clickable again, even while the countdown label
        // keeps running.
        if (methodId == 10000) {
            btn_verifyCode.setClickable(true);
        }
        // A non-empty msg from the server is shown as a toast and the error counts as handled;
        // otherwise the base handler decides.
        if (result != null) {
            JSONObject errJson = (JSONObject) result;
            String msg = errJson.optString("msg");
            if (!StringUtils.isEmpty(msg)) {
                ToastyUtils.toastErrorTop(msg);
                return 1;
            }
        }
        return super.handleErrorMessage(methodId, result);
    }

    @Override
    protected void initView() {
        super.initView();
        titleText.setText("重置密码");

        ed_pass = (EditText) findViewById(R.id.ed_findpassword_pass);
        ed_verifyCode = (EditText) findViewById(R.id.ed_findpassword_verifycode);
        ed_phone = (EditText) findViewById(R.id.ed_findpassword_phone);
        ed_phone.requestFocus();

        time = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
        btn_verifyCode = (Button) findViewById(R.id.btn_findpassword_verifycode);
        btn_verifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String account = ed_phone.getText().toString();
                //1.校验手机号
                if (StringUtils.isEmpty(account)) {
                    ToastyUtils.toastWarnTop("请输入手机号码!");
                    return;
                } else if (!StringUtils.isMobileNO(account)) {
                    ToastyUtils.toastWarnTop("手机号码格式不正确!");
                    return;
                }

                //2.校验密码
                String password = ed_pass.getText().toString();
                // The password is checked before a code is requested; its length must be between 6
                // and 20 characters inclusive.
                if (StringUtils.isEmpty(password)) {
                    ToastyUtils.toastWarnTop("请输入密码!");
                    return;
                } else if (password.length() < 6) {
                    ToastyUtils.toastWarnTop("密码不能少于6位字符");
                    return;
                } else if (password.length() > 20) {
                    ToastyUtils.toastWarnTop("密码不能大于20位字符");
                    return;
                }

                //3.获取验证码
                //校验网络
                if (!RunnerApplication.isNetworkAvailable(FindPasswordActivity.this)) {
                    ToastyUtils.toastWarnTop("没有网络");
                    return;
                }
                FindPasswordActivity.this.showProgress("请稍候…");
                //开始计时
                time.start();
                btn_verifyCode.setClickable(false);

                //向服务器请求验证码
                RequestParams rp = UrlUtils.putSaveParam(null);
                rp.put("account", account);
                httpClient.postRequest(10000, UrlUtils
                                .formatUrl("user", "getVerifyCodeForPwd"),
                        UrlUtils.encodeRP(rp), FindPasswordActivity.this);
            }
        });
    }

    @Override
    public void notifyDataChanged(int methodId, JSONObject result) {
        cancelProgress();
        switch (methodId) {
            case 10000:
                ToastyUtils.toastNormalTop("验证码已发送，请注意查收");
                break;

            case 10130:
                Intent intent = new Intent();
                intent.putExtra("PhoneNo", ed_phone.getText().toString());
                // Returns the entered phone number under PhoneNo with result code 10133, then
                // closes the screen.
                setResult(10133, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Has the public View-parameter signature that an XML android:onClick attribute requires. The
     * same phone and password rules as the code button apply here.
     */
    public void findPasswordClick(View view) {
        //1.校验手机号
        String account = ed_phone.getText().toString();
        if (StringUtils.isEmpty(account)) {
            ToastyUtils.toastWarnTop("请输入手机号码!");
            return;
        } else if (!StringUtils.isMobileNO(account)) {
            ToastyUtils.toastWarnTop("手机号码格式不正确!");
            return;
        }

        //2.校验密码
        String password = ed_pass.getText().toString();
        if (StringUtils.isEmpty(password)) {
            ToastyUtils.toastWarnTop("请输入新密码!");
            return;
        } else if (password.length() < 6) {
            ToastyUtils.toastWarnTop("密码不能少于6位字符");
            return;
        } else if (password.length() > 20) {
            ToastyUtils.toastWarnTop("密码不能大于20位字符");
            return;
        }

        //3.校验验证码
        String verify_code = ed_verifyCode.getText().toString();
        if (StringUtils.isEmpty(verify_code)) {
            ToastyUtils.toastWarnTop("请输入验证码!");
            return;
        } else if (verify_code.length() != 6) {
            ToastyUtils.toastWarnTop("验证码必须6位数字!");
            return;
        }

        //4.提交修改
        //校验网络
        if (!RunnerApplication.isNetworkAvailable(FindPasswordActivity.this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        showProgress("处理中…");

        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("account", account);
        rp.put("password", password);
        rp.put("verifyCode", verify_code);
        httpClient.postRequest(10130, UrlUtils
                        .formatUrl("user", "resetPwdByPhone"),
                UrlUtils.encodeRP(rp), FindPasswordActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        ed_phone = null;
        ed_verifyCode = null;
        ed_pass = null;
        btn_verifyCode = null;

        // Cancelling the timer stops further tick and finish callbacks, which would otherwise use
        // btn_verifyCode after it has been set to null.
        if (time != null) {
            time.cancel();// 取消
            time = null;
        }
        super.onDestroy();
    }

    // 计时器
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the 60 seconds run out, the button is relabelled and unlocked so a new code can
            // be requested.
            btn_verifyCode.setText("重新验证");
            btn_verifyCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Shows whole seconds left, rounded down by integer division, e.g. 59 999 ms displays
            // "59 秒".
            btn_verifyCode.setText(String.format(Locale.CHINESE, "%d 秒", (millisUntilFinished / 1000)));
        }
    }

}
