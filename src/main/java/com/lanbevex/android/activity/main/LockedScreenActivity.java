/*
 * Shows a running session's distance, elapsed time and pace on top of the lock screen. onCreate
 * registers a receiver for broadcasts from the running screens. Each broadcast carries a "method"
 * extra: a location update stores the overall length, and a timer tick stores the elapsed seconds.
 * The receiver then posts a message to the handler, which formats the stored value into the text
 * views. Finishing happens on a Home press or a tap on the close image, and onDestroy unregisters
 * the receiver.
 */
package com.lanbevex.android.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanbevex.android.R;
import com.lanbevex.android.common.RunningInfo;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.RunnerUtils;

public class LockedScreenActivity extends BaseActivity {
	private static final String TAG = "ChuangYiPaoBu-" + LockedScreenActivity.class.getSimpleName();

	private TextView tv_locked_screen_distance;
	private TextView tv_locked_screen_totaltime;
	private TextView tv_locked_screen_speed;
	private ScreenBroadcastReceiver screenBroadcastReceiver;

	private double overallLength = 0;
	private double totalTimeSecond = 0;
	private String distance;
	private String totalTime;

	/**
	 * 启动广播接收器，接收跑步页面广播过来的里程和计时消息
	 */
	private void startScreenBroadcastReceiver() {
		// The three custom actions here must match the ones checked in onReceive, so a new sending
		// screen needs an entry in both places.
		final IntentFilter filter = new IntentFilter();
		// 关闭系统对话框广播（如按Home键）
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		filter.addAction("com.lanbevex.android.activity.map.RunActivity");
		filter.addAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
		filter.addAction("com.lanbevex.android.activity.map.SystemTraceActivity");
		// RECEIVER_NOT_EXPORTED stops other apps from delivering the custom running actions to
		// this receiver.
		ContextCompat.registerReceiver(this, screenBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * 停止屏幕广播接收器
	 */
	private void stopScreenBroadcastReceiver() {
		// This pairs with the registration in onCreate and runs once, from onDestroy.
		unregisterReceiver(screenBroadcastReceiver);
	}

	private void updateOverallLengthSpeed() {
		// 总里程
		if (overallLength > 0) {
			// overallLength is divided by 1000 and shown with two decimals, so 3456.7 becomes
			// "3.46"; the format follows the default locale's decimal separator.
			distance = String.format("%.2f", overallLength/1000.0d);
			tv_locked_screen_distance.setText(distance);

			// 每1公里配速
			if (totalTimeSecond > 0) {
				// Pace is taken from the shared last location's speed, not from distance over
				// time. A speed of 2.5 gives 1000 / 2.5 = 400 per kilometre before formatting, and
				// a zero speed shows "00'00\"".
				float speed = RunningInfo.aMapLocation.getSpeed();
				String speedStr = "00'00\"";
				if (speed > 0) {
					speedStr = RunnerUtils.formatSpeedDistance3(1000.0f / speed);
				}
				tv_locked_screen_speed.setText(speedStr);
			}
		}
	}

	private void updateOverallLengthSpeedEvent() {
		// Routes the refresh through the handler's queue; 7001 must match the case in
		// handleMessage.
		Message msg = Message.obtain();
		msg.what = 7001;
		handler.sendMessage(msg);
	}

	private void updateTotalTime() {
		// 总用时
		if (totalTimeSecond > 0) {
			// Runs only after at least one timer broadcast has set a positive second count, so the
			// view keeps its layout text until then.
			totalTime = RunnerUtils.formatTime(totalTimeSecond);
			tv_locked_screen_totaltime.setText(totalTime);
		}
	}

	private void updateTotalTimeEvent() {
		Message msg = Message.obtain();
		msg.what = 5006;
		handler.sendMessage(msg);
	}

	/**
	 * The what codes 5006 and 7001 must match the values used by the two Event methods.
	 */
	android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 5006://更新总用时
					updateTotalTime();
					break;
				case 7001://更新里程数和配速
					updateOverallLengthSpeed();
					break;
			}
		}
	};

	class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Pressing Home sends this system broadcast, so the lock-screen page closes instead of
			// staying behind the launcher.
			if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {//按home键时关闭锁屏页面
				finish();
			} else if ("com.lanbevex.android.activity.map.RunActivity".equals(action)
					|| "com.lanbevex.android.activity.map.PlaygroundRunActivity".equals(action)
					|| "com.lanbevex.android.activity.map.SystemTraceActivity".equals(action)) {
				String service_method = intent.getStringExtra("method");
				// Only "service_method_update_location" and "service_method_count_timer" change
				// state; any other method value is ignored.
				if (service_method.equals("service_method_update_location")) {
					overallLength = intent.getDoubleExtra("overallLength", 0d);
					updateOverallLengthSpeedEvent();
				} else if (service_method.equals("service_method_count_timer")) {
					// The timer extra is read as an int of seconds and widened to double; a
					// missing extra yields 0, which updateTotalTime skips.
					totalTimeSecond = intent.getIntExtra("totalTimeSecond", 0);
					updateTotalTimeEvent();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver has to exist before startScreenBroadcastReceiver registers it.
		screenBroadcastReceiver = new ScreenBroadcastReceiver();
		startScreenBroadcastReceiver();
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

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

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

	public LockedScreenActivity() {
		// Selects the layout resource through the inherited layoutId field before any lifecycle
		// call.
		layoutId = R.layout.activity_locked_screen;
	}

	@Override
	protected void initView(){
		Window wm = this.getWindow();
		wm.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// These flags let the window appear over the keyguard and dismiss it.
		wm.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wm.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

		tv_locked_screen_distance = (TextView) findViewById(R.id.tv_locked_screen_distance);
		tv_locked_screen_totaltime = (TextView) findViewById(R.id.tv_locked_screen_totaltime);
		tv_locked_screen_speed = (TextView) findViewById(R.id.tv_locked_screen_speed);

		// Only the distance view gets this font.
		Typeface typeFace =Typeface.createFromAsset(this.getAssets(),"fonts/DINOT-CondBold.otf");
		tv_locked_screen_distance.setTypeface(typeFace);

		ImageView runner_icon = (ImageView) findViewById(R.id.imv_locked_screen_logo);
		//设置灰色
		android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
		// A saturation of 0 turns the logo grayscale.
		cm.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		runner_icon.setColorFilter(filter);

		ImageView imageViewSelfOptionRgb = (ImageView) findViewById(R.id.imbtn_locked_screen_closed);
		imageViewSelfOptionRgb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		// The superclass initView runs only after the window flags, views and listeners are set
		// up.
		super.initView();
	}
}
