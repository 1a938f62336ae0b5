/*
 * Full-screen activity that can show above the lock screen, displaying a title and content passed
 * in its starting intent. onCreate registers a non-exported receiver for screen-off,
 * close-system-dialogs and three run-activity broadcast actions, and onDestroy unregisters it. On
 * screen off it wakes the screen, waits a second, opens the home screen and finishes; closing
 * system dialogs finishes it; run broadcasts carrying a location update replace the content text
 * with a prompt chosen by GPS accuracy, delivered through contentHandler.
 */
package com.lanbevex.android.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanbevex.android.R;
import com.lanbevex.android.common.RunnerConstants;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.RunnerUtils;

public class LockedFullScreenActivity extends BaseActivity {

    private static final String TAG = "ChuangYiPaoBu-" + LockedFullScreenActivity.class.getSimpleName();

    private ScreenBroadcastReceiver screenBroadcastReceiver;
    private TextView tv_locked_screen_content;

    public LockedFullScreenActivity() {
        // Hands the layout resource to BaseActivity through its layoutId field.
        layoutId = R.layout.activity_full_locked_screen;
    }

    @Override
    protected void initView() {

        Window window = LockedFullScreenActivity.this.getWindow();
        // Fullscreen, shown over the keyguard and dismissing it, turning the screen on and keeping
        // it on while visible.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        TextView tv_locked_screen_title = (TextView) findViewById(R.id.tv_locked_screen_title);
        tv_locked_screen_content = (TextView) findViewById(R.id.tv_locked_screen_content);

        // Missing "title" or "content" extras leave the views with null text.
        String title = getIntent().getStringExtra("title");
        String subject = getIntent().getStringExtra("content");
        tv_locked_screen_title.setText(title);
        tv_locked_screen_content.setText(subject);

        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.cancelProgress();

        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        startScreenBroadcastReceiver();

        // Raises the shared RunnerUtils.needAutoStart flag each time the activity is created.
        RunnerUtils.needAutoStart = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScreenBroadcastReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return the newest intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {

                //已经锁屏：点亮屏幕后回到桌面并关闭当前界面
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        lightScreen();
                        try {
                            Thread.sleep(1 * 1000);//1秒
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);
                            LockedFullScreenActivity.this.finish();
                        } catch (InterruptedException e) {
                        }
                    }
                }).start();

            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                //关闭当前Activity
                finish();

            } else if ("com.lanbevex.android.activity.map.RunActivity".equals(action) ||
                    "com.lanbevex.android.activity.map.SystemTraceActivity".equals(action) ||
                    "com.lanbevex.android.activity.map.PlaygroundRunActivity".equals(action)) {

                String method = intent.getStringExtra("method");
                // Only the location-update method is handled; other methods are ignored.
                if (method.equals("service_method_update_location")) {
                    String gps = intent.getStringExtra("gps");
                    float accuracy = intent.getFloatExtra("accuracy", 0);

                    double overallLength = intent.getDoubleExtra("overallLength", 0);
                    float currentSpeed = intent.getFloatExtra("speed", 0);
                    final String gpsProvider = intent.getStringExtra("gpsProvider");
                    updateOverallLengthEvent(accuracy, overallLength, currentSpeed, gpsProvider);
                }

            }
        }
    }

    /*
    点亮屏幕
     */
    private void lightScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, so the lock is released at once.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "PostLocationService");
        wl.acquire();
        wl.release();
    }

    private void startScreenBroadcastReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.lanbevex.android.activity.map.RunActivity");
        filter.addAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
        filter.addAction("com.lanbevex.android.activity.map.SystemTraceActivity");
        // Not exported, so system broadcasts such as screen-off still arrive while other apps
        // cannot send the custom run actions.
        ContextCompat.registerReceiver(this, screenBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void stopScreenBroadcastReceiver() {
        // Pairs with the registration in onCreate; a second unregister of the same receiver throws
        // IllegalArgumentException.
        unregisterReceiver(screenBroadcastReceiver);
    }

    private void updateOverallLengthEvent(float accuracy, double overallLength, float currentSpeed,
                                            final String gpsProvider) {
        String prompt;
        // Only accuracy chooses the prompt: 650 m gives the poor-signal text, 30 m the whitelist
        // hint.
        if(accuracy > 500.0F){
            prompt = "当前gps信号差，无法记录轨迹";
        }else{
            prompt = "加入后台防杀白名单，可以在省电模式下使用" + RunnerConstants.APP_NAME;
        }

        Message msg = Message.obtain();
        msg.what = 7005;
        msg.obj = prompt;
        contentHandler.sendMessage(msg);
    }

    /**
     * Created with the activity on the main thread, so messages run where the text view may be
     * updated.
     */
    Handler contentHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            String obj;
            switch (what) {
                case 7005:
                    obj = (String) msg.obj;
                    // A null prompt leaves the current content unchanged.
                    if(null != obj) {
                        tv_locked_screen_content.setText(obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
