/*
 * Runs a fullscreen, orientation-locked splash that first sends the user to ProtocolActivity when
 * permissions or protocol consent are missing. Otherwise it waits up to AD_TIMEOUT milliseconds
 * and then routes to the login screen or the main tabs, depending on whether a user bean exists.
 * hasPaused guards jump so that it routes once per visible period. onStop cancels the pending
 * timeout and sets hasPaused, and onRestart clears it and routes at once. In multi-window mode the
 * wait is skipped.
 */
package com.lanbevex.android.activity.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.LoginActivity;
import com.lanbevex.android.activity.protocol.ProtocolActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.utils.PermissionUtil;
import com.lanbevex.android.utils.SharedInfoService;
import com.lanbevex.android.utils.UiHelper;

public class SplashActivity2 extends Activity
{
    private static final String TAG = "SplashActivity2";

    private static final int AD_TIMEOUT = 10000;
    private static final int MSG_AD_TIMEOUT = 1001;

    public static final String SPLASH_ADID = "YOUR_SPLASH_AD_ID";

    private int deviceType = 4;
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If another window holds focus, the timeout does nothing, and the route is taken
            // later by onRestart.
            if (hasWindowFocus()) {   //判断是否依然在开屏Activity界面
                jump();
            }
            return false;
        }
    });
    private int orientation = 1;  //默认竖屏
    private int defaultSlogan = R.drawable.splash_pic;
    private boolean hasPaused = false;

    @TargetApi(Build.VERSION_CODES.N)
    private boolean isMultiWin() {
        // The SDK check keeps the isInMultiWindowMode call off devices below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {   //分屏模式不支持开屏广告
            return true;
        }
        return false;
    }

    private void jump() {
        // Setting hasPaused before startActivity makes any later caller, such as the timeout, a
        // configuration change or onRestart, a no-op until onRestart clears it.
        if (!hasPaused) {
            hasPaused = true;
            if (RunnerApplication.getUserBean() == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, MainTabActivity.class));
            }
            finish();
        }
    }


    private void loadAd() {
        SharedInfoService cacheService = SharedInfoService.getInstance(this);

        //缺少权限或未同意协议时，先进入协议页面
        if (this.getIntent().getAction() != null) {
            if (!PermissionUtil.verifyPermissions(this, PermissionUtil.PERMISSIONS) || !cacheService.getIsAgreeProtocol()) {
                this.startActivity(new Intent(this, ProtocolActivity.class));
                this.finish();
                return;
            }
        }

        setContentView(R.layout.activity_splash2);

        if (isMultiWin()) {   //分屏模式不支持开屏广告
            jump();
            return;
        }

        //横屏为0，竖屏为1
        orientation = UiHelper.isLandscape(this) ? 0 : 1;
        // Nothing else in this class removes this message before it fires, apart from onStop.
        timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, AD_TIMEOUT);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Entering split screen during the wait routes immediately instead of waiting for the
        // timeout.
        if (isMultiWin()) {
            jump();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation is current when the splash opens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        //去掉Activity上面的状态栏
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;

        getWindow().setFlags(flag, flag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        this.loadAd();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop has set hasPaused and removed the timeout, so clearing it here lets jump route on
        // return.
        hasPaused = false;
        jump();
    }


    @Override
    protected void onStop() {
        timeoutHandler.removeMessages(MSG_AD_TIMEOUT);  //跳转后移除handler
        hasPaused = true;
        super.onStop();
    }
}
