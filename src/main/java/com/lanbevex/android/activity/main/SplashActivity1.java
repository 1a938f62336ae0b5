/*
 * Shows a splash screen with the app version, then after a delay opens the login screen when no
 * user bean is stored, or the main tab screen otherwise. The flag canJumpImmediately is shared by
 * the delayed runnable and the lifecycle callbacks. onResume sets it, onPause clears it, and the
 * runnable jumps only when it finds it set, so a routing that is due while the screen is hidden
 * waits for the next resume. Back key presses are consumed for the whole time the splash is shown.
 */
package com.lanbevex.android.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.LoginActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;

public class SplashActivity1 extends Activity
{
    /**
     * Declared but never read or assigned in this class.
     */
    private FrameLayout adsParent;
    /**
     * Delay in milliseconds before jumpRunnable asks to route.
     */
    private int showTime = 5000;
    public boolean canJumpImmediately = false;
    private Handler jumpHandler = new Handler();
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            jumpWhenCanClick();
        }
    };

    /**
     * 跳转到登录界面或主界面
     */
    private void jump()
    {
        if (RunnerApplication.getUserBean() == null) {
            startActivity(new Intent(SplashActivity1.this, LoginActivity.class));
        } else {
            startActivity(new Intent(SplashActivity1.this, MainTabActivity.class));
        }

        this.finish();
    }


    /**
     * 如果能够跳转，则迅速跳转
     */
    private void jumpWhenCanClick()
    {
        LogUtils.LogD("lance", "canJumpImmediately:" + canJumpImmediately);
        if (canJumpImmediately) {
            this.jump();
        } else {
            canJumpImmediately = true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash1);

        //判断网络
        RunnerApplication.isNetworkAvailable(this);

        //版本号
        String versionName = RunnerUtils.getVersionName();
        if (!StringUtils.isEmpty(versionName)) {
            ((TextView) findViewById(R.id.tv_bottomText)).setText("创意跑步 " + versionName);
        }

        // After showTime the splash asks to jump: at once while it shows, else on the next resume.
        jumpHandler.postDelayed(jumpRunnable, showTime);
    }


    @Override
    protected void onDestroy()
    {
        // Drops the pending runnable so a destroyed splash never starts another activity.
        jumpHandler.removeCallbacks(jumpRunnable);
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes the key, so Back cannot close the splash before it routes.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        LogUtils.LogD("lance", "onPause:" + canJumpImmediately);
        // Clearing the flag makes a runnable that fires while hidden defer instead of starting an
        // activity in the background.
        canJumpImmediately = false;
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtils.LogD("lance", "onPause:" + canJumpImmediately);
        // True here only when the runnable already fired during the pause, so routing happens now.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        canJumpImmediately = true;
    }
}
