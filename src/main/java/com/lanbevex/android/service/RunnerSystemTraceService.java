/*
 * Records a run as a foreground service. It keeps a one-second elapsed-time counter, takes AMap
 * location fixes, adds up distance from accepted GPS points and samples steps once a minute, then
 * broadcasts progress to the trace activities under one action string with a "method" extra.
 * onCreate builds the reusable broadcast intents and lists, then getLocalData restores or resets
 * saved progress and starts the timer and location client. A per-minute alarm, delivered to
 * NotificationReceiver, saves progress through LocalRunningFile and re-arms itself; the same
 * receiver handles pause, restart, stop and reopen commands. The service also binds a partner
 * service and starts it again if that connection drops while the run has not been stopped.
 */
package com.lanbevex.android.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lanbevex.android.IDoubleCheckService;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.common.RunnerConstants;
import com.lanbevex.android.common.RunningInfo;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.model.MapTraceCustomBean.CustomStep;
import com.lanbevex.android.model.MapTraceCustomBean.Point;
import com.lanbevex.android.sensor.StepSensorAcceleration;
import com.lanbevex.android.sensor.StepSensorBase;
import com.lanbevex.android.sensor.StepSensorPedometer;
import com.lanbevex.android.utils.LocationServiceUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint's API-level check is silenced for the whole class; several calls that need newer platforms
 * are guarded here by Build.VERSION.SDK_INT checks instead.
 */
@SuppressLint("NewApi")
public class RunnerSystemTraceService extends Service implements AMapLocationListener {

	/**
	 * Prefix for every LogUtils call in this service.
	 */
	private static final String TAG = "ChuangYiPaoBu-" + RunnerSystemTraceService.class.getSimpleName();

	// 是否已开始定位标志
	private boolean locationSuccessed = false;
	/**
	 * Holds the provider of the latest fix, but the acceptance test in locationHandler compares
	 * against GPS_PROVIDER directly, not against this field.
	 */
	private String gpsProvider = LocationManager.GPS_PROVIDER;
	/**
	 * Last accepted point; each new GPS fix is measured from it. Null means the next accepted fix
	 * starts a fresh segment and adds no distance. It is static, so its value outlives a single
	 * service instance.
	 */
	private static MapTraceCustomBean.Point curPoint;

	// 自定义时间计时器
	private Timer mTimer = null;
	/**
	 * One task of the one-second timer; startTimer cancels and replaces it, and stopTimer nulls
	 * it.
	 */
	private TimerTask mTimerTask = null;
	// 已跑的时间，以秒为单位
	private int totalTimeSecond = 0;
	/**
	 * A non-null value also tells startTimer that the minute alarm is already armed; stopTimer
	 * sets it back to null so the next startTimer arms a new alarm.
	 */
	private AlarmManager alarmManager;
	/**
	 * 60000 ms, the spacing of the minute alarm.
	 */
	private static final int ONE_Miniute = 60 * 1000;
	/**
	 * Request code shared by the minute-alarm broadcast and the notification's activity
	 * PendingIntent.
	 */
	private static final int PENDING_REQUEST = 0;
	private PendingIntent pendingIntentAlarm;
	/**
	 * While true, timer ticks do not count, fixes add no distance and the minute handler does
	 * nothing.
	 */
	private boolean isPause = false;
	/**
	 * Built once in onCreate with its "method" extra; only the "totalTimeSecond" extra changes on
	 * each tick.
	 */
	private Intent countTimerIntent;
	/**
	 * Listens for "runner_trace_service_action"; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private NotificationReceiver notiReceiver;
	/**
	 * Intent for PartnerService; built on the first onStartCommand and rebuilt when that service
	 * disconnects.
	 */
	private Intent serviceIntent;
	/**
	 * Prebuilt broadcast sent by the minute handler.
	 */
	private Intent stepTimerIntent;
	/**
	 * Prebuilt broadcast whose extras are overwritten on every successful fix.
	 */
	private Intent locationIntent;

	// 时间触发定时器
	private final int delay = 0;
	/**
	 * The timer fires first after 0 ms and then every 1000 ms; each tick adds one to
	 * totalTimeSecond.
	 */
	private final int period = 1000;

	/**
	 * Either the pedometer or the accelerometer implementation, chosen in startStep.
	 */
	private StepSensorBase stepSensor;
	/**
	 * Watches the binding to PartnerService; the same instance is used for bind, rebind and
	 * unbind.
	 */
	private MyServiceConnection myServiceConnection;
	/**
	 * Returned from onBind; created once per instance.
	 */
	private MyBinder myBinder;
	/**
	 * Set while the auto-pause branch of locationHandler runs, so that branch is not entered twice
	 * at once.
	 */
	boolean isHandlingAutoPause = false;
	
	// 定位api
	private AMapLocationClient locationClient;
	/**
	 * Kept so resetLocationClient can change the location mode on an existing client.
	 */
	private AMapLocationClientOption locationOption;
	/**
	 * Run mode comes from which id is non-empty; onStartCommand sets one of them, and every branch
	 * checks collection_ids first.
	 */
	private String collection_ids = "";
	private String custom_trace_id = "";
	
	private double overallLength = 0;// 总路程，小于50m不记录数据
	/**
	 * How many whole kilometres have already been marked on a point.
	 */
	private int mileAnnotationCount = 0;// 里程数
	private int lastMileTotalTime = 0;// 完成全程所用总时间间隔
	private int lastMileTime = 0;// 最近一公里所用时间间隔

	/**
	 * Per-minute step samples, added by updateStepTimer and saved on pause and in
	 * recordTraceToFile.
	 */
	private ArrayList<CustomStep> steps;
	/**
	 * Accepted track points in order, saved on pause and on each minute tick.
	 */
	private ArrayList<Point> points;

	/**
	 * Accuracy of the latest fix, used both for the signal label and for the 20 m acceptance
	 * limit.
	 */
	private float locationAccuracy = 0;
	private float speed = 0;
	/**
	 * Area code from the first fix that returns a non-empty one; later fixes do not change it.
	 */
	private String adCode = "";
	/**
	 * Signal-quality label sent with every location broadcast.
	 */
	private String gps = "";

	// 同步执行定位，动态获取最新数据
	private void getLocalData() {
		// 从本地文件中读取数据
		String[] localRunningInfo = LocalRunningFile.getRunDataInfo(getApplicationContext());
		// Saved info must have exactly five fields: seconds, distance, steps, mode tag and id, in
		// the order addRunDataInfo writes them. Anything else starts from zero.
		if (localRunningInfo == null || localRunningInfo.length != 5) {
			initRunningDataInfo();
		} else {
			try {
				// A missing saved trace, or a single collection with fewer than five points,
				// counts as too little to resume, so everything is reset.
				MapTraceCustomBean curMapTraceCustomBean = LocalRunningFile
						.getCurMapTraceCustomBean(getApplicationContext());
				boolean dataReset = false;
				if (curMapTraceCustomBean == null) {
					initRunningDataInfo();// 初始化为开始状态，防止数据异常
					dataReset = true;
				} else if (curMapTraceCustomBean.getCollections() != null && curMapTraceCustomBean.getCollections().size() == 1) {
					ArrayList<MapTraceCustomBean.Point> tempPointsList = curMapTraceCustomBean.getCollections().get(0);
					if (tempPointsList == null || tempPointsList.size() < 5
							) {
						initRunningDataInfo();// 初始化为开始状态，防止数据异常
						dataReset = true;
					}
				}

				// A parse failure in these fields throws into the catch below; the counters then
				// keep their current values, and the timer and location still start.
				int tempTotalTimeSecond = Integer.parseInt(localRunningInfo[0]);
				double tempOverallLength = Double.parseDouble(localRunningInfo[1]);
				int tempCurrentstep = Integer.parseInt(localRunningInfo[2]);

				// After a reset the parsed values are dropped. A saved time of zero or less also
				// means there is nothing to resume.
				if (dataReset) {
					// 已初始化为开始状态，不恢复本地数据
				} else if (tempTotalTimeSecond <= 0) {
					initRunningDataInfo();
				} else {
					totalTimeSecond = tempTotalTimeSecond;
					overallLength = tempOverallLength;
					StepSensorBase.CURRENT_SETP = tempCurrentstep;
					// The saved id in field 4 replaces whichever id field is already non-empty; if
					// neither is set, no id is restored.
					if (!StringUtils.isEmpty(collection_ids)) {
						collection_ids = localRunningInfo[4];
					} else if (!StringUtils.isEmpty(custom_trace_id)) {
						custom_trace_id = localRunningInfo[4];
					}

					// The cast applies before the division, so 2350.7 m gives 2350 / 1000 = 2
					// kilometres already marked.
					mileAnnotationCount = (int) overallLength / 1000;

					// Drops the last point so the first fix after resuming does not add the
					// distance covered while stopped. The null list with true is the same call
					// that pause-restart and auto-pause use when they drop the point.
					RunnerSystemTraceService.curPoint = null;
					LocalRunningFile.addCurTracePoints(getApplicationContext(), null, true);
					isPause = false;
					StepSensorBase.isPause = false;
				}
			} catch (Exception ex) {
				LogUtils.LogD(TAG, "getLocalData - exception: " + ex.getMessage());
			}
		}

		// Reached on every path, including after a reset or an exception, so counting and location
		// always begin here.
		startTimer();
		resetLocationClient(false, true);
		startLocationListenerActivate();
	}

	/**
	 * Needs steps and points to exist already, which is why onCreate builds both lists before
	 * calling getLocalData.
	 */
	private void initRunningDataInfo() {
		// 清空数据，重新启动
		totalTimeSecond = 0;
		overallLength = 0;
		mileAnnotationCount = 0;
		StepSensorBase.CURRENT_SETP = 0;
		steps.clear();
		points.clear();
		// 删除以前的所有数据，这里不处理异步清空，提高时间
		LocalRunningFile.deleteAllFiles(getApplicationContext());
	}

	// 定位回调监听，这里头回调次数比较多
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Error code 0 is success. A null location is ignored with no broadcast.
		if (location != null && location.getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			locationHandler(location);
		} else {
			if (location == null) {
				return;
			}
			// Codes 13, 12, 4, 5 and 18 each get their own "method" value, and only 13 adds a
			// fixed message. Any other code sends the generic error method with the code and the
			// library's error text.
			int errCode = location.getErrorCode();
			String errText = "定位失败," + errCode + ": " + location.getErrorInfo();
			Intent locationErrorIntent = new Intent();
			locationErrorIntent.setAction("com.lanbevex.android.activity.map.SystemTraceActivity");
			if (errCode == 13) {
				locationErrorIntent.putExtra("method", "service_method_error_location");
				locationErrorIntent.putExtra("message", "定位失败，请检查网络状态");
				super.sendBroadcast(locationErrorIntent);
			} else if (errCode == 12) {
				locationErrorIntent.putExtra("method", "service_method_error_location_permission");
				super.sendBroadcast(locationErrorIntent);
			} else if (errCode == 4) {
				locationErrorIntent.putExtra("method", "service_method_error_location_timeout");
				super.sendBroadcast(locationErrorIntent);
			} else if (errCode == 5) {
				locationErrorIntent.putExtra("method", "service_method_error_location_parse_data");
				super.sendBroadcast(locationErrorIntent);
			} else if (errCode == 18) {
				locationErrorIntent.putExtra("method", "service_method_error_location_fly_wifi");
				super.sendBroadcast(locationErrorIntent);
			} else {
				locationErrorIntent.putExtra("method", "service_method_error_location");
				locationErrorIntent.putExtra("message", errText);
				super.sendBroadcast(locationErrorIntent);
			}
		}
	}

	// 处理定位成功的回调消息
	private void locationHandler(AMapLocation location) {
		// Accuracy in metres maps to one of five labels. For example, 30 is above 20 and not above
		// 65, so it takes the fourth label; 20 or less takes the last one.
		locationAccuracy = location.getAccuracy();
		gps = "无";
		if (locationAccuracy > 3000) {
			gps = "很差";
		} else if (locationAccuracy > 100) {
			gps = "差";
		} else if (locationAccuracy > 65) {
			gps = "弱";
		} else if (locationAccuracy > 20) {
			gps = "一般";
		} else {
			gps = "强";
		}

		// Only the first non-empty area code is kept for the whole run.
		if (StringUtils.isEmpty(adCode)) {
			adCode = location.getAdCode();
		}

		if (!gpsProvider.equals(location.getProvider())) {
			gpsProvider = location.getProvider();
		}

		// These extras are refreshed on every successful fix. The broadcast goes out at the end
		// even when the fix is not used for distance.
		locationIntent.putExtra("gps", gps);
		locationIntent.putExtra("overallLength", overallLength);
		locationIntent.putExtra("adCode", adCode);
		// 1、是否暂停中，暂停中跳过定位，否则首次启动有暂停跳出的bug
		// 2、是否GPS
		// 3、精度不超过20
		if (!isPause && LocationManager.GPS_PROVIDER.equals(location.getProvider())
				&& locationAccuracy <= 20) {
			// Runs once per service instance: the first GPS fix with accuracy of 20 m or better
			// starts step counting and tells the UI the run began.
			if (!locationSuccessed) {
				locationSuccessed = true;
				// 本地没数据的情况，重置所有状态，也就是这个正常初始化状态 (also when only a pause
				// before any fix saved data, with no start time yet)
				if (LocalRunningFile.getRunDataInfo(getApplicationContext()) == null
						|| LocalRunningFile.getStartTime(getApplicationContext()) == null) {
					// With no saved data or no start time, the counters are zeroed and a start
					// time is written, so the run officially starts at this first good fix.
					overallLength = 0;
					totalTimeSecond = 0;
					StepSensorBase.CURRENT_SETP = 0;
					// 第一次启动的跑步纪录，先插入开始时间
					LocalRunningFile.addStartTime(getApplicationContext());

					// stopTimer also cancels the alarm and clears alarmManager, so startTimer
					// restarts the count from zero and arms a new minute alarm.
					stopTimer();
					startTimer();
				}
				// Step sensors are registered only here, on the first accepted fix.
				startStep();
				startService();
			}

			double lat = location.getLatitude();
			double lng = location.getLongitude();
			double alt = location.getAltitude();
			// With no previous point, this fix becomes the start of the track and adds no
			// distance.
			if (curPoint != null) {
				// 累计计算公里数
				float distance = RunnerUtils.calculateLineDistance(curPoint.getLng(), curPoint.getLat(), lng, lat);
				// 距离超过阈值才算数
				int distanceX = overallLength > 10000 ? 8 : 4;
				// Jitter filter: moves of 4 m or less are dropped, or 8 m or less once the run
				// passes 10 km. Such a fix returns before the broadcast at the end. For example, a
				// 6 m move at 12 km is ignored.
				if (distance <= distanceX) {
					return;
				}
				// 距离500m作为判断依据，应该正常人是跑不到这个时间内吧
				if (!(distance < 500)) {
					//如果这里500米以上都卡掉的话，就会陷入持续过大无法继续的尴尬境地
					//因此这里采用和当前时间判断，如果距离在500米以上，并且在时间范围内，就算过了，反正10秒都在坐飞机了
					//如果无法恢复，应该处于长久状态，这里也是随机的
					if(totalTimeSecond - curPoint.getCurTime()<10){
						// A jump of 500 m or more within 10 run-seconds of the last point is
						// discarded; only the unchanged distance is broadcast.
						locationIntent.putExtra("overallLength", overallLength);
						super.sendBroadcast(locationIntent);
						return;
					}

					// A 500 m+ jump after a longer gap triggers an automatic pause and restart.
					// Progress is saved, the minute alarm is re-timed and the last point is
					// dropped.
					if(!isHandlingAutoPause){
						isHandlingAutoPause = true;
						isPause = true;
						// Cancelled here and set again below with a fresh alignment.
						alarmManager.cancel(pendingIntentAlarm);

						// Saves the same data as a manual pause: counters with the mode tag and
						// id, steps, points, finish time and area code.
						if (!StringUtils.isEmpty(collection_ids)) {
							LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength,StepSensorBase.CURRENT_SETP, "IsNavigate", collection_ids);
						} else if (!StringUtils.isEmpty(custom_trace_id)) {
							LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength,StepSensorBase.CURRENT_SETP, "IsCustomMap", custom_trace_id);
						}
						LocalRunningFile.addCustomSteps(getApplicationContext(), steps);
						LocalRunningFile.addCurTracePoints(getApplicationContext(), points, false);

						LocalRunningFile.addFinishedTime(getApplicationContext());// 最后完成时间节点
						LocalRunningFile.addAdcode(getApplicationContext(), adCode);

						//设定1分钟后重新启动
						int second ;
						// Aligns the alarm to whole run minutes. At 125 s, 125 % 60 = 5, so the
						// alarm fires in 60000 - 5000 = 55000 ms; under 60 s the full minute is
						// used.
						if (totalTimeSecond > 59) {
							second = totalTimeSecond % 60;
							second = second * 1000;
						} else {
							second = 0;
						}
						long alertTime = SystemClock.elapsedRealtime() + ONE_Miniute - second;
						// Below KitKat this branch arms no alarm.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, pendingIntentAlarm);
						} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
							alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, pendingIntentAlarm);
						}

						// Clearing the point makes the next accepted fix start a new segment, so
						// the jump is never added to the distance.
						RunnerSystemTraceService.curPoint = null;
						LocalRunningFile.addCurTracePoints(getApplicationContext(), null, true);

						//发送消息：暂停并重启
						Intent locationFailIntent = new Intent();
						// Tells the activity a pause and automatic restart took place.
						locationFailIntent.setAction(
								"com.lanbevex.android.activity.map.SystemTraceActivity");
						locationFailIntent.putExtra("method", "service_method_pause_auto_restart");
						sendBroadcast(locationFailIntent);

						// Both flags are cleared within this same call, so counting and fixes
						// carry on right away; the pause only covers the saving above.
						isPause = false;
						isHandlingAutoPause = false;
					}

					return;
				}

				// Only moves between the filter limit and 500 m reach here and add to the
				// distance.
				overallLength = overallLength + distance;
			}

			// Each accepted point records position, altitude, run-seconds and total distance at
			// that moment.
			Point tempPoint = new MapTraceCustomBean().new Point();
			tempPoint.setLng(lng);
			tempPoint.setLat(lat);
			tempPoint.setAltitude(alt);
			tempPoint.setCurTime(totalTimeSecond);
			tempPoint.setDistance(overallLength);
			// Only the first point past each new kilometre carries the kilometre number; later
			// points get -1. For example, at 1003 m with 0 marked, mileCount is 1 and the marked
			// count becomes 1; at 1010 m, 1 is not above 1, so -1 is stored.
			int mileCount = 0;
			if (overallLength != 0) {
				mileCount = (int) overallLength / 1000;
				if (mileCount > mileAnnotationCount) {
					mileAnnotationCount++;
				} else {
					mileCount = -1;// 恢复数据，后续标记
				}
			}
			tempPoint.setMileCount(mileCount);
			// Becomes the reference for the next distance measurement.
			RunnerSystemTraceService.curPoint = tempPoint;

			if (curPoint != null) {
				points.add(curPoint);
			}

		}

		// Every successful fix, whether used for distance or not, is published in RunningInfo and
		// broadcast.
		locationIntent.putExtra("overallLength", overallLength);
		RunningInfo.aMapLocation = location;
		super.sendBroadcast(locationIntent);
	}

	/**
	 * Each call writes on a new thread. Nothing is written until the run has a positive time and
	 * more than 50 m, and a failure is only logged.
	 */
	private void recordTraceToFile(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (totalTimeSecond > 0 && overallLength > 50) {
					try {
						if(!StringUtils.isEmpty(collection_ids)){// map collection
							LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength,
									StepSensorBase.CURRENT_SETP, "IsNavigate", collection_ids);
						}
						else if (!StringUtils.isEmpty(custom_trace_id)){
							LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength,
									StepSensorBase.CURRENT_SETP, "IsCustomMap", custom_trace_id);
						}
						LocalRunningFile.addCustomSteps(getApplicationContext(), steps);
						LocalRunningFile.addCurTracePoints(getApplicationContext(), points, false);
					}catch (Exception e){
						LogUtils.LogD(TAG,"异常->recordTraceToFile-"+e.getMessage());
					}
				}
			}
		}).start();
	}

	// 发送异常报告
	private void sendErrorReport(final String errorMsg) {
		// Only logs the message.
		LogUtils.LogD(TAG, "异常->sendErrorReport-" + errorMsg);
	}

	// 通知界面开始跑步
	private void startService() {
		// Despite its name, this only broadcasts "service_method_start_run" to the trace activity.
		LogUtils.LogD(TAG, "startService");
		Intent intent = new Intent();
		intent.setAction("com.lanbevex.android.activity.map.SystemTraceActivity");
		intent.putExtra("method", "service_method_start_run");
		sendBroadcast(intent);
	}

	// 计时器
	private void startTimer() {
		// Any exception in setup is caught and logged, so a failure here leaves the run without a
		// running counter but does not crash the service.
		LogUtils.LogD(TAG, "startTimer");
		try {
			// A new Timer is created only when none exists, for example after stopTimer, and doing
			// so clears the pause flag.
			if (mTimer == null) {
				mTimer = new Timer();
				isPause = false;
				// 只有本地没数据的情况下，才重置这个，否则恢复重启时不能处理
				if (totalTimeSecond == 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							LocalRunningFile.addStartTime(getApplicationContext());
						}
					});
				}
			}
			// Cancels a task that is already scheduled before scheduling below.
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			if (mTimerTask == null) {
				// Each tick is skipped while paused; otherwise it increments the seconds and
				// broadcasts the new total.
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						if (isPause) {
							return;
						}
						countTimerIntent.putExtra("totalTimeSecond", ++totalTimeSecond);
						sendBroadcast(countTimerIntent);
					}
				};
			}

			// The minute alarm is set up only when alarmManager is null, so repeated calls do not
			// stack alarms. The first firing is aligned to the run's whole minutes, as in the
			// worked example in locationHandler.
			if (alarmManager == null) {
				alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				// 实现每分钟校对一次步数
				int second ;
				if (totalTimeSecond > 59) {
					second = totalTimeSecond % 60;
					second = second * 1000;
				} else {
					second = 0;
				}
				long alertTime = SystemClock.elapsedRealtime() + ONE_Miniute - second;
				Intent intent = new Intent();
				intent.setAction("runner_trace_service_action");
				intent.setPackage(getPackageName());
				intent.putExtra("method", "minute");
				// setPackage keeps the alarm broadcast inside this app, and the same intent
				// matches NotificationReceiver's filter with "method" = "minute".
				pendingIntentAlarm = PendingIntent.getBroadcast(this, PENDING_REQUEST, intent, PendingIntent.FLAG_IMMUTABLE);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, pendingIntentAlarm);
				} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, pendingIntentAlarm);
				} else {
					// Below KitKat the alarm repeats by itself; on newer versions it is one-shot,
					// and the minute handler re-arms it.
					alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, ONE_Miniute, pendingIntentAlarm);
				}
			}

			// Runs at a fixed rate of one tick per second from now.
			if (mTimer != null && mTimerTask != null) {
				mTimer.scheduleAtFixedRate(mTimerTask, delay, period);
			}
		} catch (Exception e) {
			LogUtils.LogE(TAG, e.getLocalizedMessage());
		}
	}

	// 停止计时器
	private void stopTimer() {
		// Stops counting and the minute alarm, and clears the pause flags for both the service and
		// the step sensors.
		LogUtils.LogD(TAG, "stopTimer");

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (alarmManager != null) {
			if (pendingIntentAlarm != null) {
				alarmManager.cancel(pendingIntentAlarm);
			}
			// Cleared so that the next startTimer arms a new alarm.
			alarmManager = null;
		}

		this.isPause = false;
		StepSensorBase.isPause = false;

		System.gc();
	}

	// 停止定位监听
	private void stopLocationListenerActivate() {
		// Stops fixes and releases the client; resetLocationClient would create a new one.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	/**
	 * Ends a run normally. The result depends on the saved data, not on the in-memory counters.
	 */
	private void completeRun() {
		Intent mapIntent = new Intent();
		mapIntent.setAction("com.lanbevex.android.activity.map.SystemTraceActivity");

		// 重置计数
		StepSensorBase.CURRENT_SETP = 0;
		// Clears the static point so a later run starts without a reference point.
		curPoint = null;
		overallLength = 0;

		// Set before stopping the partner service, so onServiceDisconnected does not start it
		// again.
		RunnerApplication.setIsStopService(true);

		// Field 1 of the saved info is the distance. Under 50 m the files are deleted and the
		// activity is told there is no record; otherwise it is told the run completed.
		String[] runDataInfo = LocalRunningFile.getRunDataInfo(getApplicationContext());
		if (runDataInfo != null) {
			overallLength = Double.parseDouble(runDataInfo[1]);
			if (overallLength < 50) {
				// 删除以前的所有数据，这里不处理异步清空，提高时间
				LocalRunningFile.deleteAllFiles(getApplicationContext());
				mapIntent.putExtra("method", "service_method_complete_run_no_record");
			} else {
				mapIntent.putExtra("method", "service_method_complete_run");
			}
		} else {
			mapIntent.putExtra("method", "service_method_complete_run_no_record");
		}
		sendBroadcast(mapIntent);

		// Stops the partner service before this one.
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}

		stopSelf();
	}

	/**
	 * Ends a run abnormally: unlike completeRun, it deletes all saved data whatever the distance.
	 */
	private void stopCurService() {
		// 删除以前的所有数据，这里不处理异步清空，提高时间
		LocalRunningFile.deleteAllFiles(getApplicationContext());

		curPoint = null;
		StepSensorBase.CURRENT_SETP = 0;
		totalTimeSecond = 0;
		overallLength = 0;
		// Same flag as in completeRun, so the partner is not restarted.
		RunnerApplication.setIsStopService(true);

		if (serviceIntent != null) {
			stopService(serviceIntent);
		}

		stopSelf();
	}

	/**
	 * Does nothing if the client was never created or was released.
	 */
	private void startLocationListenerActivate() {
		if (locationClient != null) {
			locationClient.startLocation();
		}
	}

	private void resetLocationClient(boolean isAsync, boolean reflush) {
		// The client is created once, asking for fixes every 1500 ms with the location cache off
		// and sensors on.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationClient.setLocationListener(this);
			locationOption = new AMapLocationClientOption();
			locationOption.setInterval(1500l);
			locationOption.setLocationCacheEnable(false);
			locationOption.setSensorEnable(true);
			locationOption.setMockEnable(true);
			locationClient.setLocationOption(locationOption);
		}
		// The mode is chosen again on every call: device sensors only without a network, high
		// accuracy with one.
		if (!LocationServiceUtils.isNetworkConnected(this)) {
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
		} else {
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		}

	}

	/**
	 * Called from the first accepted fix. It tries the pedometer first and falls back to the
	 * accelerometer.
	 */
	private void startStep() {
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 先尝试计步传感器，不可用时使用加速度传感器
		stepSensor = new StepSensorPedometer(this);
		// registerStep returning false means that sensor could not be used.
		if (!stepSensor.registerStep(sm)) {
			stepSensor = new StepSensorAcceleration(this);
			if (!stepSensor.registerStep(sm)) {
				// 既没有计步传感器和加速传感器说明无法完成计步器功能
				Intent stepIntent = new Intent();
				stepIntent.setAction("com.lanbevex.android.activity.map.SystemTraceActivity");
				stepIntent.putExtra("method", "service_method_Sensor_Not_Available");
				// Neither sensor registered, so the activity is told that step counting is not
				// available.
				sendBroadcast(stepIntent);
			}
		}
	}

	@Override
	public void onCreate() {
		LogUtils.LogD(TAG, "---->onCreate, Start Service");
		// Kept across onCreate calls if an instance already has one.
		if (myBinder == null) {
			myBinder = new MyBinder();
		}
		myServiceConnection = new MyServiceConnection();

		// Each broadcast carries the activity's action string and a fixed "method" value telling
		// the receiver what kind of update it is.
		countTimerIntent = new Intent("com.lanbevex.android.activity.map.SystemTraceActivity");
		countTimerIntent.putExtra("method", "service_method_count_timer");

		stepTimerIntent = new Intent("com.lanbevex.android.activity.map.SystemTraceActivity");
		stepTimerIntent.putExtra("method", "service_method_step_timer");

		locationIntent = new Intent("com.lanbevex.android.activity.map.SystemTraceActivity");
		locationIntent.putExtra("method", "service_method_update_location");

		// These lists must exist before getLocalData, because initRunningDataInfo clears them.
		steps = new ArrayList<CustomStep>();
		points = new ArrayList<Point>();
		LocalRunningFile.isAddCurTracePoints = false;

		// Restores or resets data, then starts the timer and location updates.
		getLocalData();

		// Registered after the timer is started, so a minute alarm can only be handled once this
		// receiver is in place.
		notiReceiver = new NotificationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("runner_trace_service_action");
		// Registered as not exported (below API 33 through the app's own permission), so only
		// broadcasts from this app reach it.
		ContextCompat.registerReceiver(this, notiReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Becomes the notification's tap target, opening the activity that matches the run's id
		// type.
		Intent tempIntent = new Intent();
		// A null intent ends here without binding or going to the foreground.
		if (intent != null) {
			// 非本次路线恢复
			if (serviceIntent == null) {
				// Created once per instance; later calls only add the id extras.
				serviceIntent = new Intent(this, PartnerService.class);
				serviceIntent.putExtra("ServiceType", "RunnerSystemTraceService");
			}

			// A collection id takes priority over a custom trace id when both extras are present.
			if (intent.hasExtra("collectionID")) {
				tempIntent.setClass(this, SystemTraceActivity.class);
				collection_ids = intent.getStringExtra("collectionID");
				serviceIntent.putExtra("collectionID", collection_ids);
				tempIntent.putExtra("collectionID", collection_ids);
			} else if (intent.hasExtra("customTraceID")) {
				tempIntent.setClass(this, CustomSystemTraceActivity.class);
				custom_trace_id = intent.getStringExtra("customTraceID");

				serviceIntent.putExtra("customTraceID", custom_trace_id);
				tempIntent.putExtra("customTraceID", custom_trace_id);
			}
		} else {
			LogUtils.LogE(TAG, "intent == null");
			return Service.START_NOT_STICKY;// 不需要处理
		}

		// Binding to the partner lets MyServiceConnection notice when that service goes away.
		bindService(serviceIntent, myServiceConnection, Context.BIND_IMPORTANT);

		PendingIntent contentIntent = PendingIntent.getActivity(this, PENDING_REQUEST, tempIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LogUtils.LogD(TAG, "onStartCommand: notification - startForeground1");
			// On Android O and later a notification channel is required, and the notification is
			// tied to it by id.
			NotificationChannel channel = new NotificationChannel("com.lanbevex.android", "Channel RunnerSystemService", NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.setShowBadge(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(channel);
			builder.setChannelId("com.lanbevex.android");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			LogUtils.LogD(TAG, "onStartCommand: notification - startForeground2");
		}

		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.app_icon);
		builder.setTicker("前台服务");
		builder.setContentTitle(RunnerConstants.APP_NAME + "定位服务");
		builder.setContentText("正在运行！");

		Notification notification = builder.build();
		// Notification id 1 keeps this service in the foreground while the run lasts.
		startForeground(1, notification);

		// If the process is killed, the system restarts the service with the last intent, so the
		// id extras come back.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// The same binder is returned to every client.
		return myBinder;
	}

	/**
	 * Answers the IDoubleCheckService call with a fixed name.
	 */
	class MyBinder extends IDoubleCheckService.Stub {
		@Override
		public String getProName() throws RemoteException {
			return "MyBinder";
		}
	}

	@Override
	public void onDestroy() {
		// Cleanup errors are logged; the finally block still unregisters the receiver and unbinds.
		try {
			stopTimer();
			if (stepSensor != null) {
				stepSensor.unregisterStep();
			}
			if (locationClient != null) {
				locationClient.stopLocation();
				locationClient.onDestroy();
				locationClient = null;
				locationOption = null;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				stopForeground(true);
			}
		} catch (Exception e) {
			LogUtils.LogE(TAG, e.getLocalizedMessage());
		} finally {
			unregisterReceiver(notiReceiver);
			try {
				// Unbinding throws IllegalArgumentException if no binding was made, for example
				// when onStartCommand returned early on a null intent.
				unbindService(myServiceConnection);
			} catch (IllegalArgumentException e) {
				LogUtils.LogD(TAG, "onDestroy: connection was not bound");
			}
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Tracks the binding to PartnerService and starts it again when it drops unexpectedly.
	 */
	class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.LogD(TAG, "Remote Service linked successful");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 如果service已经停止，则不需要再开启服务
			if (RunnerApplication.getIsStopService()) {
				// completeRun, stopCurService and other stop paths set this flag, so an expected
				// disconnect is not treated as a crash.
				LogUtils.LogD(TAG, "Program service stopped normally");
				return;
			}
			LogUtils.LogD(TAG, "Remote service has been killed");
			// 重新启动并绑定服务
			serviceIntent = new Intent(RunnerSystemTraceService.this, PartnerService.class);
			// Rebuilds the partner intent with the current run id, checking collection_ids first.
			serviceIntent.putExtra("ServiceType", "RunnerSystemTraceService");
			if (!StringUtils.isEmpty(collection_ids)) {
				serviceIntent.putExtra("collectionID", collection_ids);
			} else if (!StringUtils.isEmpty(custom_trace_id)) {
				serviceIntent.putExtra("customTraceID", custom_trace_id);
			}

			// From Android O on, a service started from the background has to be started as a
			// foreground service.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(serviceIntent);
			} else {
				startService(serviceIntent);
			}
			// Binds again with the same connection so the next disconnect is also seen.
			RunnerSystemTraceService.this.bindService(serviceIntent, RunnerSystemTraceService.this.myServiceConnection,
					Context.BIND_IMPORTANT);
		}

	}

	/**
	 * Handles commands and the minute alarm sent with action "runner_trace_service_action"; the
	 * "method" extra chooses the branch, and any exception is logged.
	 */
	class NotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String method = intent.getStringExtra("method");
				if (StringUtils.isEmpty(method)) {
					return;
				}
				// Pause: stops counting and saves counters, steps, points, finish time and area
				// code, then tells the activity.
				if (method.equals("service_method_count_timer_pause")) { // 暂停
					isPause = true;
					if (!StringUtils.isEmpty(collection_ids)) {
						LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP, "IsNavigate", collection_ids);
					} else if (!StringUtils.isEmpty(custom_trace_id)) {
						LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP, "IsCustomMap", custom_trace_id);
					}

					LocalRunningFile.addCustomSteps(getApplicationContext(), steps);
					LocalRunningFile.addCurTracePoints(getApplicationContext(), points, false);

					LocalRunningFile.addFinishedTime(getApplicationContext());// 最后完成时间节点
					LocalRunningFile.addAdcode(getApplicationContext(), adCode);

					StepSensorBase.isPause = true;

					Intent mapIntent = new Intent();
					mapIntent.setAction("com.lanbevex.android.activity.map.SystemTraceActivity");
					mapIntent.putExtra("method", "service_method_pause_run_no_record");
					sendBroadcast(mapIntent);

					// If the alarm was never set up, the pause has already taken effect, but there
					// is nothing to cancel.
					if (pendingIntentAlarm == null) {
						LogUtils.LogE(TAG, "pendingIntentAlarm为空：");
						return;
					}
					alarmManager.cancel(pendingIntentAlarm);
				} else if (method.equals("service_method_count_timer_restart")) {// 重新开始
					// Restart: this only works after a pause, since a restart while running
					// returns at once.
					LogUtils.LogD(TAG, "NotificationReceiver-SERVICE_METHOD_COUNT_TIMER_RESTART-重新开始");
					if (!isPause) {
						return;
					}
					isPause = false;
					StepSensorBase.isPause = false;

					long alertTime;
					int second ;
					// Same minute alignment as elsewhere. A pause at 130 s gives 10 s, so the next
					// alarm fires 50 s after the restart.
					if (totalTimeSecond > 59) {
						second = totalTimeSecond % 60;
						second = second * 1000;
					} else {
						second = 0;
					}

					//onreceive状态不保留gps，每次重新等待gps
					curPoint = null;
					// Clears the point for the same reason the comment above gives.
					LocalRunningFile.addCurTracePoints(getApplicationContext(), null, true);

					// Below KitKat no alarm is armed again here.
					alertTime = SystemClock.elapsedRealtime() + ONE_Miniute - second;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, pendingIntentAlarm);
					} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, pendingIntentAlarm);
					}
				} else if (method.equals("service_method_count_timer_stop")) { // 停止清零
					// Normal stop: timer and alarm off, location released, then completeRun
					// decides whether the run is kept.
					stopTimer();
					stopLocationListenerActivate();
					completeRun();
				} else if (method.equals("service_method_exception_stop")) { // 停止清零
					// Abnormal stop: the same shutdown, but stopCurService deletes the saved data.
					stopTimer();
					stopLocationListenerActivate();
					stopCurService();
				} else if (method.equals("broadcast_close_system_service")) {
					// Stops the partner and this service without changing saved data or the stop
					// flag.
					if (serviceIntent != null) {
						stopService(serviceIntent);
					}
					stopSelf();
				} else if (method.equals("broadcast_start_activity")) {
					// Reopens the matching activity. NEW_TASK is required to start an activity
					// from a service context.
					Intent mapIntent = new Intent();
					mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// 先在这里处理，如果回到前台，就用ID号传回到activity里面去打开
					if (!StringUtils.isEmpty(collection_ids)) {// map collection
						// With a live id, the activity is asked to resume the run that is still in
						// progress.
						mapIntent.setClass(RunnerSystemTraceService.this, SystemTraceActivity.class);
						mapIntent.putExtra("collectionID", collection_ids);
						mapIntent.putExtra("needRecoveryToRun", "1");
					} else if (!StringUtils.isEmpty(custom_trace_id)) {// custom collection
						mapIntent.setClass(RunnerSystemTraceService.this, CustomSystemTraceActivity.class);
						mapIntent.putExtra("customTraceID", custom_trace_id);
						mapIntent.putExtra("needRecoveryToRun", "1");
					} else { // recovery
						// With no id in memory, the mode tag and id are read from the saved info,
						// which must have five fields.
						LogUtils.LogD(TAG, "NotificationReceiver-vivo error");
						String[] localRunningInfo = LocalRunningFile.getRunDataInfo(getApplicationContext());
						if (localRunningInfo != null && localRunningInfo.length == 5) {
							// Saved runs under 50 m are deleted and no activity is opened.
							double judgeLength = Double.parseDouble(localRunningInfo[1]);
							if (judgeLength < 50) {
								// 删除以前的所有数据，这里不处理异步清空，提高时间
								LocalRunningFile.deleteAllFiles(getApplicationContext());
								return;
							}

							// 判断本地记录是否符合要求
							MapTraceCustomBean curMapTraceCustomBean = LocalRunningFile
									.getCurMapTraceCustomBean(getApplicationContext());
							// Same trace check as getLocalData: a missing trace, or one collection
							// with fewer than five points, is deleted.
							if (curMapTraceCustomBean == null) {
								LocalRunningFile.deleteAllFiles(getApplicationContext());
								return;
							}

							if (curMapTraceCustomBean.getCollections() != null
									&& curMapTraceCustomBean.getCollections().size() == 1) {
								ArrayList<MapTraceCustomBean.Point> tempPointsList = (ArrayList<MapTraceCustomBean.Point>) curMapTraceCustomBean
										.getCollections().get(0);
								if (tempPointsList == null || tempPointsList.size() < 5
										) {
									LocalRunningFile.deleteAllFiles(getApplicationContext());
									return;
								}
							}

							// Field 3 is the mode tag written by addRunDataInfo. The id is
							// restored, and the activity is asked to restart the service.
							if (localRunningInfo[3].equals("IsNavigate")) {
								mapIntent.setClass(RunnerSystemTraceService.this, SystemTraceActivity.class);
								collection_ids = localRunningInfo[4];
								mapIntent.putExtra("collectionID", collection_ids);
								mapIntent.putExtra("needRestartService", "1");
							} else if (localRunningInfo[3].equals("IsCustomMap")) {
								mapIntent.setClass(RunnerSystemTraceService.this, CustomSystemTraceActivity.class);
								custom_trace_id = localRunningInfo[4];
								mapIntent.putExtra("customTraceID", custom_trace_id);
								mapIntent.putExtra("needRestartService", "1");
							} else {
								// An unknown mode tag stops both services without opening
								// anything.
								if (serviceIntent != null) {
									stopService(serviceIntent);
								}
								stopSelf();
								return;
							}
						}

					}

					// Any failure to start the activity is caught by the handler's catch block.
					startActivity(mapIntent);
				} else if (method.equals("minute")) {
					// Skipped while paused, which also stops the alarm from being re-armed;
					// restart arms it again.
					if (isPause) {
						return;
					}
					LogUtils.LogD(TAG, "onReceive - Minute");

					// 实现每分钟校对一次步数
					int second;
					if (totalTimeSecond > 59) {
						second = totalTimeSecond % 60;
						second = second * 1000;
					} else {
						second = 0;
					}

					// Order per minute: notify the step listener, add a step sample, then write
					// everything to file in the background.
					sendBroadcast(stepTimerIntent);
					updateStepTimer();
					recordTraceToFile();

					// Without the alarm's PendingIntent the chain ends here; only startTimer
					// creates it again.
					if (pendingIntentAlarm == null) {
						LogUtils.LogE(TAG, "pendingIntentAlarm为空：");
						return;
					}
					// Re-arms the one-shot alarm. Below KitKat none is set here, since that path
					// uses a repeating alarm.
					long alertTime = SystemClock.elapsedRealtime() + ONE_Miniute - second;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, pendingIntentAlarm);
					} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, pendingIntentAlarm);
					}
				}
			} catch (Exception e) {
				// Any failure in a command is logged and does not reach the system.
				e.printStackTrace();
				LogUtils.LogE(TAG, "BroadcastReceiver出错：" + e.getMessage());
			}
		}
	}

	// 每分钟记录一次步数采样
	private void updateStepTimer() {
		// 增加固定时间采样区间的数据，同时记录步幅是否正常
		MapTraceCustomBean bean = new MapTraceCustomBean();
		// A new sample is added on each minute tick.
		MapTraceCustomBean.CustomStep step = bean.new CustomStep();
		// Doubles the sensor count. For example, 1200 becomes 2400, and with 3000 m the stored
		// length is floor(3000 / 2400) = 1.
		int needSteps = StepSensorBase.CURRENT_SETP * 2;
		step.setMinuteStep(needSteps);
		// With zero steps there is no division, and the step length keeps its default value.
		if (needSteps > 0) {
			step.setMinuteStepLength(Math.floor(overallLength / needSteps));
		}

		// The null check only matters if this runs before onCreate creates the list.
		if (steps != null) {
			steps.add(step);
		}
	}


}
