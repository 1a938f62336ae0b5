/*
 * Entry screen that sends the user to login or registration and closes itself once either one
 * returns. Both buttons start their screen with request code 10131. onActivityResult sets result
 * 10101 only when the result code is also 10131, and it finishes in every case. A 10101 success
 * reaching handleSuccessMessage is shown as a toast of the reply.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.ToastyUtils;

/**
 * 登录步骤
 */
public class LoginStepActivity extends BaseRunnerActivity {


    private static final String TAG = "ChuangYiPaoBu-" + LoginStepActivity.class.getSimpleName();

    public LoginStepActivity() {
        // Uses the same layout as LoginActivity.
        layoutId = R.layout.login_lay;
    }

    @Override
    protected void initData2() {
        super.initData2();
    }

    @Override
    public int handleSuccessMessage(int requestCode, Object object) {
        switch (requestCode) {
            //登录成功
            case 10101:
                // Shows the reply's string form, then lets the base class handle it as it does
                // every other code.
                ToastyUtils.toastSuccess(object.toString());
                break;
        }
        return super.handleSuccessMessage(requestCode, object);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("登录");
    }

    public void loginClick(View view) {
        LogUtils.LogD(TAG, "loginClick-LoginActivity");
        Intent intent = new Intent(LoginStepActivity.this, LoginActivity.class);
        startActivityForResult(intent, 10131);
    }

    public void registerClick(View view) {
        Intent intent = new Intent(LoginStepActivity.this, RegisterActivity.class);
        // Uses the same request code as loginClick, so a 10131 result from either screen counts as
        // success.
        startActivityForResult(intent, 10131);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This screen finishes whatever the result is. It passes 10101 on only when the request
        // code and the result code, LoginActivity's success code, are both 10131.
        if (requestCode == 10131
                && resultCode == 10131) {
            //请求登录成功
            setResult(10101);
            finish();
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelProgress();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the white status bar is set again after returning from a child
        // screen.
        setStatusBarColor2(Color.WHITE);
    }
}
