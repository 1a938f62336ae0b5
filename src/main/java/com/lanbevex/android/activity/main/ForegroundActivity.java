/*
 * Opens a nearly invisible window that shows live run readings and closes itself. initView makes
 * the window transparent, zero-sized and not touchable, then hands off to the base setup. onCreate
 * registers a receiver for three map-activity actions and starts a thread that finishes the
 * activity after 3 seconds unless back was pressed. On a "service_method_update_location"
 * broadcast the receiver passes the readings to updateOverallLengthEvent, which formats one line
 * and posts it as message 7005 to messageHandler, which sets the text view. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.lanbevex.android.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.context.activity.BaseActivity;

/**
 * 全局前台提醒activity
 */
public class ForegroundActivity extends BaseActivity {
    private static final String TAG = "ChuangYiPaoBu-" + ForegroundActivity.class.getSimpleName();
    /**
     * Set on back press so that the timer thread does not call finish a second time.
     */
    private boolean isBackButtonClicked = false;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the two must stay
     * paired.
     */
    private ScreenBroadcastReceiver screenBroadcastReceiver;
    private TextView tv_foregroun_msg;


    public ForegroundActivity() {
        layoutId = R.layout.activity_foreground;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScreenBroadcastReceiver();
    }

    /**
     * 注册屏幕广播监听器
     */
    private void startScreenBroadcastReceiver() {
        // Registered as not exported, so only broadcasts sent from inside this app arrive. The
        // action strings equal the class names of three map activities.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanbevex.android.activity.map.RunActivity");
        filter.addAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
        filter.addAction("com.lanbevex.android.activity.map.SystemTraceActivity");
        ContextCompat.registerReceiver(this, screenBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void stopScreenBroadcastReceiver() {
        unregisterReceiver(screenBroadcastReceiver);
    }



    //接受距离更新广播
    class ScreenBroadcastReceiver extends BroadcastReceiver {
        /**
         * Set by onCreate right after construction; onReceive calls back through it.
         */
        ForegroundActivity foregroundActivity;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lanbevex.android.activity.map.RunActivity".equals(action)
                    || "com.lanbevex.android.activity.map.SystemTraceActivity".equals(action)
                    || "com.lanbevex.android.activity.map.PlaygroundRunActivity".equals(action)) {
                String method = intent.getStringExtra("method");
                if(method.equals("service_method_update_location")) {
                    String gps = intent.getStringExtra("gps");
                    float accuracy = intent.getFloatExtra("accuracy", 0);
                    double overallLength = intent.getDoubleExtra("overallLength", 0);
                    float speed = intent.getFloatExtra("speed", 0);
                    String gpsProvider = intent.getStringExtra("gpsProvider");
                    foregroundActivity.updateOverallLengthEvent(accuracy, overallLength, speed,
                            gpsProvider);
                }
            }
        }
    }

    /**
     * Text for the view arrives as message 7005 with the line in obj; a null line is ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7005:
                    String segmentLen = (String) msg.obj;
                    if (segmentLen != null)
                        tv_foregroun_msg.setText(segmentLen);
                    break;
                default:
            }
        }
    };

    private void updateOverallLengthEvent(float accuracy, double overallLength, float speed,
                                          String gpsProvider) {

        // For example, accuracy 5.0, length 1200.5, speed 2.5 and provider "gps" give
        // "accuracy:5.0|1200.5|speed:2.5|gps".
        String notifyMsg = "accuracy:" + accuracy + "|" + overallLength + "|speed:" + speed
                + "|" + gpsProvider;
        Message message = Message.obtain();
        message.what = 7005;
        message.obj = notifyMsg;
        messageHandler.sendMessage(message);
    }

    @Override
    protected void initView() {
        this.tv_foregroun_msg = (TextView) this.findViewById(R.id.tv_foregroun_msg);
        // The window attributes are changed before super.initView.
        Window window = this.getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.format = PixelFormat.TRANSLUCENT; //透明背景
        params.type = WindowManager.LayoutParams.TYPE_TOAST;

        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // 背景透明度，取值在0~1之间，这里是完全透明
        params.alpha = 0;
        // With no dimming, zero width and height, and x of -100, the window has no size and sits
        // off-screen.
        params.dimAmount = 0;
        params.width = 0;
        params.height = 0;
        params.x = -100;

        window.setAttributes(params);

        super.initView();
    }

    @Override
    public void onBackPressed() {
        // The flag is set before finishing so that the timer thread skips its own finish.
        isBackButtonClicked = true;
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelProgress();
        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        screenBroadcastReceiver.foregroundActivity = this;
        startScreenBroadcastReceiver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 3000 ms off the main thread, then closes the activity if back was not
                    // pressed.
                    Thread.sleep(3000);
                    if (!isBackButtonClicked) {
                        finish();
                    }
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }


}
