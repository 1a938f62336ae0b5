/*
 * Runs one playground run as a foreground service. It takes AMap location fixes, filters them into
 * a trace, counts seconds and steps, and saves progress through LocalRunningFile so that a killed
 * run can be restored. onCreate restores or resets the saved data in getLocalData, which starts
 * the one-second timer, the queue thread and the minute alarm before location updates begin.
 * Accepted fixes go into pointsQueue; queueHandler drains it into points and hands batches to
 * recordTraceToFile. The run screen sends pause, restart, stop and other commands to
 * NotificationReceiver, and the service answers with broadcasts whose "method" extra names the
 * event. Fields such as totalTimeSecond, overallLength, isPause and curPoint are read and written
 * by the timer thread, the queue thread, the flush threads and the main thread.
 */
package com.lanbevex.android.service;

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
import com.lanbevex.android.activity.map.CustomPlaygroundActivity;
import com.lanbevex.android.activity.map.PlaygroundRunActivity;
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
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.LocationServiceUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class RunnerPlaygroundService extends Service implements AMapLocationListener {

	private static final String TAG = "ChuangYiPaoBu-" + RunnerPlaygroundService.class.getSimpleName();
    private static final int PENDING_REQUEST = 0;
    /**
     * One minute in milliseconds (60000), used as the base delay for every re-arm of the minute
     * alarm.
     */
    private static final int ONE_Miniute = 1000 * 60;
    /**
     * Intent for PartnerService carrying ServiceType and whichever playground ID was given; it is
     * kept so the partner can be stopped later, and it is rebuilt when the partner dies
     * unexpectedly.
     */
    Intent partnerIntent;
	MyBinder binder;
	MyServiceConnection serviceConnection;

	/**
	 * Holds points between the location callback and the queue thread; onCreate bounds it at 2000,
	 * and offer drops a point when it is full.
	 */
	private BlockingQueue<Point> pointsQueue;// 轨迹点队列
	private NotificationReceiver notiReceiver;// 广播接收者控制活动与服务间通信
	private AlarmManager alarmManager;
	/**
	 * Broadcast to this service's own receiver with method "minute"; it is created only when
	 * startTimer finds alarmManager null.
	 */
	private PendingIntent pendingIntentAlarm;// 每分钟闹钟

	/**
	 * Set by the first fix that passes the tracking filter and never cleared here, so the
	 * run-start work in locationHandler happens once per service instance.
	 */
	private boolean locationSuccessed = false;
	/**
	 * False from a pause command until the pause data is saved; onLocationChanged drops every fix
	 * in between.
	 */
	private boolean isPauseFinished = true;
	private String gpsProvider = "gps";
	private Timer mTimer = null; //计时器
	private TimerTask mTimerTask = null; //计时器执行任务
	private final int delay = 0;//延时0秒
	private final int period = 1000;//间隔1秒
	private Intent countTimerIntent; //计时广播(1秒)
	private Intent stepTimerIntent; //计步广播(1分钟)
	private Intent locationIntent; //定位信息广播
	/**
	 * Run time in seconds, incremented once per timer tick while not paused; points also use it as
	 * their timestamp.
	 */
	private int totalTimeSecond = 0; //当前跑步总时间
	/**
	 * Running distance, summed from accepted moves; completeRun's 50 m rule compares against the
	 * saved copy of it.
	 */
	private double overallLength; //当前跑步总距离
	/**
	 * While true, the timer task, the minute handler and point tracking all skip their work.
	 */
	private boolean isPause = false;
	private AMapLocationClientOption locationOption = null;
	private AMapLocationClient locationClient = null;
	private String isPausedTime = null;//暂停时间
	/**
	 * Guards the auto pause-restart block in locationHandler so that it does not re-enter; the
	 * block sets and clears it within one pass.
	 */
	boolean isPausing = false;
	// 运动步数
	private StepSensorBase stepSensor = null;
	private ArrayList<CustomStep> steps;// 用于保存每分钟的步数和完成的距离
	private ArrayList<Point> points;// 用于保存坐标点的包装类
	private ArrayList<Point> tmpPoints;
	private volatile Thread queueThread; // 当前的轨迹点队列处理线程
	/**
	 * Last accepted point, static and so shared by all instances; each new distance is measured
	 * from it, and null makes the next accepted fix start a new segment without adding distance.
	 */
	private static Point curPoint, preCurPoint;
	private String collection_id = ""; //历史游场ID
	private String custom_trace_id = ""; //自定义游场ID
	/**
	 * Moves shorter than this many metres are ignored; service_method_jing sets 1 and
	 * service_method_jing1 sets 3.
	 */
	private int jingValue = 3; //最小移动距离阈值: 1 或 3
	/**
	 * Whole kilometres already marked on the trace; reinitData rebuilds it from the restored
	 * distance.
	 */
	private int mileAnnotationCount = 0;//已完成的公里数
	private int lastMileTotalTime = 0;//最后1公里总时间
	private int lastMileTime = 0;//最后1公里完成的时间
	private float locationAccuracy = 0; //精度范围
	/**
	 * The first non-empty area code seen is kept for the rest of the run.
	 */
	private String adCode = ""; //区域码
	private String gps = ""; //GPS信号强度

	/**
	 * Everything getLocalData uses must exist before it runs: it clears steps and points, and
	 * startTimer sends countTimerIntent from the timer thread.
	 */
	@Override
	public void onCreate() {
		LogUtils.LogD(TAG, "onCreate");
		if(binder == null) {
			binder = new MyBinder();
		}
        serviceConnection = new MyServiceConnection();
		// The three intents go to the run screen's action, restricted to this package, and differ
		// only in "method"; their other extras are overwritten and resent on every update.
		countTimerIntent = new Intent("com.lanbevex.android.activity.map.PlaygroundRunActivity");
		countTimerIntent.setPackage(getPackageName());
		countTimerIntent.putExtra("method", "service_method_count_timer");
		stepTimerIntent = new Intent("com.lanbevex.android.activity.map.PlaygroundRunActivity");
		stepTimerIntent.setPackage(getPackageName());
		stepTimerIntent.putExtra("method", "service_method_step_timer");
		locationIntent = new Intent("com.lanbevex.android.activity.map.PlaygroundRunActivity");
		locationIntent.setPackage(getPackageName());
		locationIntent.putExtra("method", "service_method_update_location");
		steps = new ArrayList<CustomStep>();
		points = new ArrayList<Point>();
        pointsQueue = new ArrayBlockingQueue<Point>(2000);
		LocalRunningFile.isAddCurTracePoints = false;
		// Starts the timer, queue thread, alarm and location updates, so a restored run resumes as
		// soon as the service is created.
		getLocalData();
		notiReceiver = new NotificationReceiver();
		IntentFilter mFilter = new IntentFilter();
		// Pause, restart, stop, minute ticks and the other commands all arrive on this one action
		// and are told apart by the "method" extra.
		mFilter.addAction("runner_playground_service_action");
		// Registered as not exported (below API 33 through the app's own permission), so only
		// broadcasts from this app, including the alarm PendingIntent, reach it.
		ContextCompat.registerReceiver(this, notiReceiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * A null intent returns START_NOT_STICKY without going foreground or binding the partner;
	 * otherwise the notification's tap target and the partner's extras follow the ID that was
	 * passed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.LogD(TAG, "onStartCommand: bindService");

		if (intent == null) {
			LogUtils.LogE(TAG, "intent == null");
			return START_NOT_STICKY;
		}

        partnerIntent = new Intent(RunnerPlaygroundService.this, PartnerService.class);
        partnerIntent.putExtra("ServiceType", "RunnerPlaygroundService");
        Intent pendingIntent = new Intent();
        // collectionID is checked before customTraceID, so only one of the two IDs is ever stored
        // per start command.
        if (intent.hasExtra("collectionID")) {
            pendingIntent.setClass(RunnerPlaygroundService.this, PlaygroundRunActivity.class);
            collection_id = intent.getStringExtra("collectionID");
            partnerIntent.putExtra("collectionID", collection_id);
            pendingIntent.putExtra("collectionID", collection_id);
        }else if (intent.hasExtra("customTraceID")) {
            pendingIntent.setClass(RunnerPlaygroundService.this, CustomPlaygroundActivity.class);
            custom_trace_id = intent.getStringExtra("customTraceID");
            partnerIntent.putExtra("customTraceID", custom_trace_id);
            pendingIntent.putExtra("customTraceID", custom_trace_id);
        }

        // MyServiceConnection restarts and rebinds the partner whenever this binding drops while
        // RunnerApplication does not mark the stop as intended.
        bindService(partnerIntent, serviceConnection, Context.BIND_IMPORTANT);

        // Request code 0 is also used for the alarm, but that one is a broadcast PendingIntent, so
        // the two do not replace each other.
        PendingIntent i = PendingIntent.getActivity(this, PENDING_REQUEST,
                pendingIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this);

        // From Android O a notification needs a channel; creating a channel whose ID already
        // exists does not reset the user's settings for it.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            LogUtils.LogD(TAG, "onStartCommand: notification - startForeground1");
            String CHANNEL_ID = "com.lanbevex.android";
            NotificationChannel Channel = new NotificationChannel(CHANNEL_ID,"Channel RunnerPlaygroundService",
                    NotificationManager.IMPORTANCE_HIGH);
            Channel.enableLights(true);
            Channel.setLightColor(Color.RED);
            Channel.setShowBadge(true);
            Channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(Channel);

            builder.setChannelId(CHANNEL_ID);

        }
        else if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.ECLAIR) {
            LogUtils.LogD(TAG, "onStartCommand: notification - startForeground2");

        }

        builder.setContentIntent(i);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setTicker("前台服务");
        builder.setContentTitle(RunnerConstants.APP_NAME + "定位服务");
        builder.setContentText("正在运行！");

        // 【关键】调用builder.build()方法发布通知
        startForeground(1, builder.build());

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the playground ID comes back with it.
        return START_REDELIVER_INTENT;
	}

	/**
	 * Binding yields no interface; callers reach this service only through broadcasts.
	 */
	@Override
    public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Timer, step sensor, location client and foreground state are torn down inside the try; the
	 * receiver and the partner binding are released in finally so they go even if an earlier step
	 * throws.
	 */
	@Override
	public void onDestroy() {
		try {
			stopTimer();
			if (stepSensor != null)
				stepSensor.unregisterStep();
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
		} finally{
			unregisterReceiver(notiReceiver);
			try {
				// unbindService throws IllegalArgumentException when nothing was bound, as after a
				// null start intent.
				unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				LogUtils.LogD(TAG, "onDestroy: connection was not bound");
			}
		}
		super.onDestroy();
		LogUtils.LogE(TAG, "onDestroy");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Fixes are ignored while a pause is being saved, so no point lands between the pause
		// marker and the saved data.
		if(!isPauseFinished){
			return;
		}
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) {
				locationHandler(aMapLocation);
			} else {
				int errorCode = aMapLocation.getErrorCode();
				String errorText = "定位失败," + errorCode + ": "
						+ aMapLocation.getErrorInfo();
				Intent mIntent = new Intent();
				mIntent.setAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
				mIntent.setPackage(getPackageName());
				// Error code 13 gets a fixed message; codes 12, 4, 5 and 18 each get their own
				// method name with no message; any other code gets the generic method plus the
				// code and the SDK's error text.
				if (errorCode == 13) {
					mIntent.putExtra("method", "service_method_error_location");
					mIntent.putExtra("message", "定位失败，请检查网络状态");
					RunnerPlaygroundService.super.sendBroadcast(mIntent);
				} else {
					if (errorCode == 12) {
						mIntent.putExtra("method",
								"service_method_error_location_permission");
					} else if (errorCode == 4) {
						mIntent.putExtra("method",
								"service_method_error_location_timeout");
					} else if (errorCode == 5) {
						mIntent.putExtra("method",
								"service_method_error_location_parse_data");
					} else if (errorCode == 18) {
						mIntent.putExtra("method",
								"service_method_error_location_fly_wifi");
					} else {
						mIntent.putExtra("method",
								"service_method_error_location");
						mIntent.putExtra("message", errorText);
					}
					RunnerPlaygroundService.super.sendBroadcast(mIntent);
				}
			}
		}
	}

	/**
	 * Every successful fix refreshes the signal label and the broadcast extras; only fixes that
	 * pass the filter below become trace points.
	 */
	private void locationHandler(AMapLocation aMapLocation) {
		locationAccuracy = aMapLocation.getAccuracy();
		gps = "无";
		// Accuracy in metres picks the label: for example 45 is above 20 and not above 65, so it
		// gets "一般"; 15 gets "强".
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
		if(StringUtils.isEmpty(adCode))
			adCode = aMapLocation.getAdCode();

		if (!gpsProvider.equals(aMapLocation.getProvider())) {
			gpsProvider = aMapLocation.getProvider();
		}
		// Extras are filled in first, so the early broadcast for a short jump carries them; a fix
		// dropped for moving less than jingValue returns without any broadcast.
		locationIntent.putExtra("gps", gps);
		locationIntent.putExtra("overallLength", overallLength);
		locationIntent.putExtra("adCode", adCode);

		// Only fixes with more than 3 satellites, accuracy of 30 m or better and no pause are
		// tracked. Other fixes only refresh the signal label and the distance shown. From Android
		// 12 the location SDK can no longer count satellites (GpsStatus is gone), so there a fix
		// of the GPS provider stands for them.
		if (!isPause && (aMapLocation.getSatellites() > 3 || Build.VERSION.SDK_INT > Build.VERSION_CODES.R
				&& "gps".equals(aMapLocation.getProvider())) && locationAccuracy <= 30) {
			// On the first accepted fix, counters reset and the timer restarts only if no saved
			// run exists (or only a pause's before any fix, with no start time yet), so a restored
			// run keeps its values. Step counting starts and start-run is broadcast either way.
			if (!locationSuccessed) {
				// Set before the start work runs, so later fixes skip this block even when
				// startStep fails to find a sensor.
				locationSuccessed = true;
				if (LocalRunningFile.getRunDataInfo(getApplicationContext()) == null
						|| LocalRunningFile.getStartTime(getApplicationContext()) == null) {
					overallLength = 0;
					totalTimeSecond = 0;
					StepSensorBase.CURRENT_SETP = 0;
					LocalRunningFile
							.addStartTime(getApplicationContext());
					stopTimer();
					startTimer();
				}
				startStep();
				startService();
			}

			double latitude = aMapLocation.getLatitude();
			double longitude = aMapLocation.getLongitude();
			double altitude = aMapLocation.getAltitude();

			// Moves are sorted by size. Below jingValue the fix is dropped and curPoint stays, so
			// with jingValue 3 two 2 m moves in a row are dropped, then counted together as about
			// 4 m. From jingValue to under 30 m the move is added. At 30 m or more it is handled
			// as a jump.
			if (curPoint != null) {
	            float d = RunnerUtils.calculateLineDistance(curPoint.getLng(), curPoint.getLat(), longitude,
						latitude);
				if (d < jingValue) {
					return;
				} else if (d < 30) { // 移动距离正常时累加距离
					overallLength += d;
				} else {
					// A jump within 4 s of the last point is dropped: with a point at second 100
					// and a fix at second 102 the gap is 2. Only the unchanged distance is
					// broadcast.
					if (totalTimeSecond - curPoint.getCurTime() < 4) {
						locationIntent.putExtra("overallLength",
								overallLength);
						RunnerPlaygroundService.super
								.sendBroadcast(locationIntent);
						return;
					}

					// A jump after 4 s or more saves run data tagged "IsRun", re-arms the minute
					// alarm and clears curPoint. The jump's distance is never added, and the
					// screen is told with service_method_pause_auto_restart.
					if (!isPausing) {
						isPausing = true;
						isPause = true;
						alarmManager.cancel(pendingIntentAlarm);

						LocalRunningFile.addRunDataInfo(
								getApplicationContext(), totalTimeSecond,
								overallLength, StepSensorBase.CURRENT_SETP, "IsRun",
								"0");
						LocalRunningFile.addCustomSteps(
								getApplicationContext(), steps);
						LocalRunningFile
								.addFinishedTime(getApplicationContext());
						LocalRunningFile.addAdcode(
	                            getApplicationContext(), adCode);
	                    // The offset lines the next alarm up with the run's own minute boundary:
	                    // at 135 s, 135 % 60 = 15, so the alarm fires after 45 s, when the run
	                    // reaches 180 s. Below 60 s a full minute is used.
	                    int timesOff = 0;
	                    if(totalTimeSecond > 59){
	                        timesOff = (totalTimeSecond % 60) * 1000;
	                    }
						long minuteTime = SystemClock.elapsedRealtime()
								+ ONE_Miniute - timesOff;
						// Below KitKat no alarm is set on this path; only startTimer's repeating
						// alarm covers those versions.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							alarmManager
									.setExactAndAllowWhileIdle(
											AlarmManager.ELAPSED_REALTIME_WAKEUP,
											minuteTime,
											pendingIntentAlarm);
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							alarmManager.setExact(
									AlarmManager.ELAPSED_REALTIME_WAKEUP,
									minuteTime, pendingIntentAlarm);
						}
						// With curPoint null, the next accepted fix starts a fresh segment
						// measured from itself.
						curPoint = null;
						LocalRunningFile.addCurTracePoints(getApplicationContext(), null, true);
						Intent sIntent = new Intent();
						sIntent.setAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
						sIntent.setPackage(getPackageName());
						LogUtils.LogD(TAG, "SERVICE_METHOD_PAUSE_Auto_Restart");
						sIntent.putExtra("method",
								"service_method_pause_auto_restart");
						RunnerPlaygroundService.super.sendBroadcast(sIntent);
						isPause = false;
						isPausing = false;
					}
					return;
				}

			}
			// Each point stores its position, the run second it was taken and the cumulative
			// distance at that moment.
			curPoint = new MapTraceCustomBean().new Point();
			curPoint.setLng(longitude);
			curPoint.setLat(latitude);
			curPoint.setAltitude(altitude);
			curPoint.setCurTime(totalTimeSecond);
			curPoint.setDistance(overallLength);
			//判断是否需要添加公里标注
			int newMileAnnotationCount = 0;
			// (int) applies to overallLength before the division, so whole metres are divided by
			// 1000. With 2030 m and one kilometre marked, 2 > 1 raises the count to 2 and the
			// point carries 2; at 2040 m, 2 is not greater than 2, so the point carries -1. A
			// point at exactly 0 m carries 0.
			if(overallLength != 0){
				newMileAnnotationCount = (int) overallLength / 1000;
				if (newMileAnnotationCount > mileAnnotationCount) {
					mileAnnotationCount++;
				} else {
					newMileAnnotationCount = -1;
				}
			}
			curPoint.setMileCount(newMileAnnotationCount);
			//添加到轨迹点队列，方便缓存判断
			this.pointsQueue.offer(curPoint);
		}
        // Fixes that are untracked, paused or accepted all end here. The fix is also stored in
        // RunningInfo for readers outside this service.
        locationIntent.putExtra("overallLength", overallLength);
        RunningInfo.aMapLocation = aMapLocation;
        RunnerPlaygroundService.super.sendBroadcast(locationIntent);
	}

	/*
	 * 作用：
	 * 1.从队列获取轨迹点，加入缓存列表points
	 * 2.如果缓存列表points>100，则将点加入文件
	 * 3.遇到暂停标记点(-1,-1)时保存运动数据
	 *  */
    private void queueHandler() {
        // One intent serves both error reports and pause notices; its "method" and "message"
        // extras are overwritten before each send.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
        broadcastIntent.setPackage(getPackageName());
        try{
            // Each pass drains one point and loops straight back while points keep arriving. It
            // sleeps 2 s only after an empty poll or a pause marker. The loop ends once mTimer is
            // null after a sleep, so stopTimer also ends this thread, and once startTimer has
            // started a newer queue thread.
            while (queueThread == Thread.currentThread()){
                if(!pointsQueue.isEmpty()){
                    Point pt = pointsQueue.poll();
                    if(pt != null) {
                        // (-1, -1) is the pause marker queued by the pause command. Its handling
                        // saves run data, steps, the unflushed points, the finish time and area
                        // code. The finally block then lets location fixes through again and sends
                        // service_method_pause_run_no_record even when saving failed.
                        if (pt.getLat() == -1 && pt.getLng() == -1) {
                            try{
                                // With neither ID set, no run data is written, but steps and
                                // points still are.
                                if(!StringUtils.isEmpty(collection_id)){
                                    LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP, "IsPlayground", collection_id);
                                }else if(!StringUtils.isEmpty(custom_trace_id)){
                                    LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP, "IsCustomPlayground", custom_trace_id);
                                }
                                LocalRunningFile.addCustomSteps(getApplicationContext(), steps);
                                LocalRunningFile.addCurTracePoints(getApplicationContext(), points, false);
                                LocalRunningFile.addFinishedTime(getApplicationContext());
                                LocalRunningFile.addAdcode(getApplicationContext(), adCode);
                            }catch(Exception e){
                                broadcastIntent.putExtra("method", "service_method_exception_message");
                                broadcastIntent.putExtra("message", "queueHandler-保存轨迹点失败:" + e.getMessage());
                                RunnerPlaygroundService.this.sendBroadcast(broadcastIntent);
                            }finally{
                                isPauseFinished = true;
                                StepSensorBase.isPause = true;
                                broadcastIntent.putExtra("method", "service_method_pause_run_no_record");
                                RunnerPlaygroundService.this.sendBroadcast(broadcastIntent);
                            }
                        }else {
                            if(RunningInfo.pointsLatLngsList != null && RunningInfo.pointsLatLngsList.size() > 0){
                                RunningInfo.pointsLatLngsList.size();
                            }

                            // When points passes 100 entries, as on the 101st, a copy goes to
                            // tmpPoints and the list is cleared before the background write
                            // starts. The queue thread keeps appending to an empty list while the
                            // copy is written.
                            points.add(pt);
                            //如果队列中的数据大于100，则加入到文件里，加入后清空points
                            if (points.size() > 100) {
                                tmpPoints = null;
                                tmpPoints = new ArrayList<>(points);
                                points.clear();
                                this.recordTraceToFile();
                            }
                            // Skipping the sleep lets a backlog of points drain without a 2 s
                            // pause per point.
                            continue;
                        }
                    }
                }
                // An interrupt during the sleep leaves the loop through the outer catch, which
                // broadcasts the exception message.
                Thread.sleep(2000);
                if(mTimer == null) return;
            }

        }catch(Exception e){
            broadcastIntent.putExtra("method", "service_method_exception_message");
            broadcastIntent.putExtra("message", "queueHandler-异常:" + e.getMessage());
            RunnerPlaygroundService.this.sendBroadcast(broadcastIntent);
        }

    }

    /*
     * 作用：
     * 1.做异步处理，将轨迹点保存到文件
     *  */
    private void recordTraceToFile() {
        // The queue thread passes a snapshot in tmpPoints. The minute alarm calls this with
        // tmpPoints null, and then the live points list itself is handed to the writer thread.
        final ArrayList<Point> tracePoints = tmpPoints != null ? tmpPoints : points;
        tmpPoints = null;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Nothing is written until the run has passed 0 s and 50 m. For example, a first
                // batch of 101 points covering 40 m is not written, while the in-memory list has
                // already been cleared.
                if (totalTimeSecond > 0 && RunnerPlaygroundService.this.overallLength > 50) {
                    try{
                        if(!StringUtils.isEmpty(collection_id)){
                            LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP, "IsPlayground", collection_id);
                        }else if(!StringUtils.isEmpty(custom_trace_id)){
                            LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP, "IsCustomPlayground", custom_trace_id);
                        }
                        LocalRunningFile.addCustomSteps(getApplicationContext(), steps);
                        LocalRunningFile.addCurTracePoints(getApplicationContext(), tracePoints, false);
                    }catch(Exception e){
                        LogUtils.LogD(TAG, "异常->recordTraceToFile-" + e.getMessage());
                    }
                }
            }
        });
        thread.start();
    }

	/**
	 * Saved run data is an array of five strings: [0] seconds, [1] distance, [2] steps, [3] a type
	 * tag and [4] the playground ID. Only an array of exactly five is considered for restore.
	 */
	private void getLocalData() {
		String[] runDataInfo = LocalRunningFile.getRunDataInfo(getApplicationContext());
		if (runDataInfo != null && runDataInfo.length == 5) {
			try {
				// A saved trace must exist and hold at least one collection; a single collection
				// also needs 5 or more points. Two or more collections restore with no point count
				// check. Anything else discards all saved files.
				MapTraceCustomBean mapTraceCustomBean = LocalRunningFile
						.getCurMapTraceCustomBean(getApplicationContext());
				//region 判断本地运动数据的合理性
				if (mapTraceCustomBean == null) {
					initRunningDataInfo();
				} else if (mapTraceCustomBean.getCollections() == null) {
					initRunningDataInfo();
				} else if (mapTraceCustomBean.getCollections().size() == 0) {
					initRunningDataInfo();
				} else if (mapTraceCustomBean.getCollections().size() == 1) {
					ArrayList<Point> curPlaygroundPoints = mapTraceCustomBean
							.getCollections().get(0);
					if (curPlaygroundPoints == null || curPlaygroundPoints.size() < 5) {
						initRunningDataInfo();
					} else {
						reinitData(runDataInfo);
					}
				} else {
					reinitData(runDataInfo);
				}
				//endregion
			} catch (Exception e) {
				LogUtils.LogD(TAG, "getLocalData - exception: "
						+ e.getMessage());
			}
		} else {
			initRunningDataInfo();
		}

		// Runs whatever the check decided, including after an exception, so tracking starts even
		// when restore was cut short.
		startTimer();
		resetLocationClient(false, true);
		startLocationListenerActivate();
	}

	/**
	 * Resets the counters and lists and deletes every saved run file, so a fresh run cannot mix
	 * with old data.
	 */
	private void initRunningDataInfo() {
		totalTimeSecond = 0;
		overallLength = 0;
		mileAnnotationCount = 0;
		StepSensorBase.CURRENT_SETP = 0;
		steps.clear();
		points.clear();
		LocalRunningFile.deleteAllFiles(getApplicationContext());
	}

	/*
	 * 作用：根据本地保存的运动数据恢复运动状态
	 */
	private void reinitData(String[] runDataInfo) {
		// A parse failure throws out of here, and getLocalData only logs it, leaving the counters
		// as they were.
		int seconds = Integer.parseInt(runDataInfo[0]);
		double distance = Double.parseDouble(runDataInfo[1]);
		if (seconds > 0) {
			totalTimeSecond = seconds;
			overallLength = distance;
			StepSensorBase.CURRENT_SETP = Integer
					.parseInt(runDataInfo[2]);
			// From onCreate both IDs are still empty, because onStartCommand has not run yet, so
			// neither is replaced. The swap applies only when broadcast_start_activity calls
			// getLocalData with an ID already set.
			if (!StringUtils.isEmpty(collection_id)) {
				collection_id = runDataInfo[4];
			} else if (!StringUtils.isEmpty(custom_trace_id)) {
				custom_trace_id = runDataInfo[4];
			}
			//更新公里注释
			mileAnnotationCount = (int) overallLength / 1000;
			// The restored run starts a new segment rather than joining the first new fix to the
			// last saved point.
			curPoint = null;
			LocalRunningFile.addCurTracePoints(getApplicationContext(), null, true);
			isPause = false;
			isPausedTime = DateUtils.converToString(new Date(), "yyyy-MM-dd HH:mm:ss");
			StepSensorBase.isPause = false;
		} else {
			initRunningDataInfo();
		}
	}

	/*
	 *  更新地图定位模式
	 */
	private void resetLocationClient(boolean isBackground, boolean isAutoLocation) {
		
		// The client is built once, with 1 s updates, no cached fixes, sensors on and mock
		// locations allowed. Later calls only change the mode.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationClient.setLocationListener(this);
			locationOption = new AMapLocationClientOption();
			locationOption.setInterval(1000);
			locationOption.setLocationCacheEnable(false);
			locationOption.setSensorEnable(true);
			locationOption.setMockEnable(true);
			locationClient.setLocationOption(locationOption);
		}
		// The mode follows connectivity at call time: with no network, device sensors only;
		// otherwise high accuracy.
		if(!LocationServiceUtils.isNetworkConnected(this)){
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
		}else {
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		}
	}

	private void sendErrorReport(String message) {
		LogUtils.LogD(TAG, "异常->sendErrorReport-" + message);
	}

	/**
	 * 停止定位并释放定位客户端
	 */
	private void stopLocationListenerActivate() {
		// Destroying the client makes locationClient null, which broadcast_start_activity checks
		// to decide whether to reload local data and restart tracking.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	private void startLocationListenerActivate() {
		if(locationClient != null)
			locationClient.startLocation(); //启动定位
	}

	/**
	 * 启动每秒计时器、轨迹点队列处理线程和每分钟闹钟
	 */
	private void startTimer() {
		// Old timer and task are cancelled first, so repeated calls leave one tick schedule. The
		// minute alarm is armed only when alarmManager is null, that is, on the first call or
		// after stopTimer.
		LogUtils.LogD(TAG, "startTimer");
		try {
			if (mTimerTask != null) {
				mTimerTask.cancel(); // 将原任务从队列中移除
				mTimerTask = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}

			//计时器(1秒)
			if (mTimer == null) {
				mTimer = new Timer();
				isPause = false;
				if (totalTimeSecond == 0) {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							LocalRunningFile.addStartTime(getApplicationContext());
						}
					});
				}
				//定位及轨迹点队列启动
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						queueHandler();
					}
				});
				// Publishing the new thread before starting it makes any older queue loop see it
				// is no longer queueThread and exit.
				queueThread = thread;
				thread.start();
			}
			if (mTimerTask == null) {
				// Runs on the Timer's own thread. Each unpaused tick adds one second and
				// broadcasts the new total to the run screen.
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						if(isPause){ //暂停了跳过后续代码
							return;
						}
						countTimerIntent.putExtra("totalTimeSecond",
								++totalTimeSecond);
						sendBroadcast(countTimerIntent);
					}
				};
			}
			//计步器(1分钟)
			if (alarmManager == null) {
				alarmManager = (AlarmManager) this
						.getSystemService(Context.ALARM_SERVICE);
				// The first alarm is lined up the same way as later ones: a run restored at 135 s
				// gets its first minute tick 45 s later.
				int timesOff = 0;
				if(totalTimeSecond > 59){
					timesOff = (totalTimeSecond % 60) * 1000;
				}
				long minuteTime = SystemClock.elapsedRealtime()
						+ ONE_Miniute - timesOff;
				Intent intent = new Intent();
				intent.setAction("runner_playground_service_action");
				intent.setPackage(getPackageName());
				intent.putExtra("method", "minute");
				pendingIntentAlarm = PendingIntent.getBroadcast(
						RunnerPlaygroundService.this, PENDING_REQUEST,
						intent, PendingIntent.FLAG_IMMUTABLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					alarmManager.setExactAndAllowWhileIdle(
							AlarmManager.ELAPSED_REALTIME_WAKEUP,
							minuteTime, pendingIntentAlarm);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(
							AlarmManager.ELAPSED_REALTIME_WAKEUP,
							minuteTime, pendingIntentAlarm);
				} else {
					// Before KitKat the alarm repeats every minute by itself; on newer versions it
					// is one-shot, and the "minute" handler re-arms it.
					alarmManager.setRepeating(
							AlarmManager.ELAPSED_REALTIME_WAKEUP,
							minuteTime, ONE_Miniute, pendingIntentAlarm);
				}
			}

			// Delay 0 and period 1000 give a first tick at once; fixed-rate scheduling runs late
			// ticks in quick succession to catch up.
			if (mTimer != null && mTimerTask != null)
				mTimer.scheduleAtFixedRate(mTimerTask, delay, period);
		} catch (Exception e) {
			LogUtils.LogE(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * The step-counter class is tried first and the acceleration class second; if both fail to
	 * register, the screen gets service_method_Sensor_Not_Available.
	 */
	private void startStep() { //此处获得SensorManager对象，下面会用到
		SensorManager sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		stepSensor = new StepSensorPedometer(this);
		if (!stepSensor.registerStep(sensorManager)) {
			stepSensor = new StepSensorAcceleration(this);
			if (!stepSensor.registerStep(sensorManager)) {
				Intent sIntent = new Intent();
				sIntent.setAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
				sIntent.setPackage(getPackageName());
				sIntent.putExtra("method", "service_method_Sensor_Not_Available");
				RunnerPlaygroundService.this.sendBroadcast(sIntent);
			}
		}
	}

	/**
	 * Only broadcasts service_method_start_run to the run screen; no service is started here.
	 */
	private void startService() {
		LogUtils.LogD(TAG, "startService");
		Intent sIntent = new Intent();
		sIntent.setAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
		sIntent.setPackage(getPackageName());
		sIntent.putExtra("method", "service_method_start_run");
		RunnerPlaygroundService.this.sendBroadcast(sIntent);
	}

	/**
	 * The result comes from the saved run data, not from memory. If the saved distance is under 50
	 * m, say 42.5, the files are deleted and no_record is reported; missing data is also
	 * no_record.
	 */
	private void completeRun() {
		Intent sIntent = new Intent();
		sIntent.setAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
		sIntent.setPackage(getPackageName());
		StepSensorBase.CURRENT_SETP = 0; //计步器清零
		curPoint = null; //轨迹点清零
		overallLength = 0; //距离清零
		// Set before the partner is stopped, so onServiceDisconnected treats the drop as intended
		// and does not restart it.
		RunnerApplication.setIsStopService(true);
		String[] runDataInfo = LocalRunningFile.getRunDataInfo(this.getApplicationContext());
		if(runDataInfo != null){
			overallLength = Double.parseDouble(runDataInfo[1]);
			if(overallLength < 50){//50米为完成定位的最小距离
				LocalRunningFile.deleteAllFiles(this.getApplicationContext());//删除数据
				sIntent.putExtra("method", "service_method_complete_run_no_record");
			}else{
				sIntent.putExtra("method", "service_method_complete_run");
			}
		}else{
			sIntent.putExtra("method", "service_method_complete_run_no_record");
		}
		RunnerPlaygroundService.this.sendBroadcast(sIntent);
		if(partnerIntent != null){
			stopService(partnerIntent);
		}
		stopSelf();
	}

	/**
	 * Discards the run: all saved files are deleted and counters zeroed, with no 50 m check and no
	 * result broadcast.
	 */
	private void stopCurService(){
		LocalRunningFile.deleteAllFiles(this.getApplicationContext());
		curPoint = null;
		StepSensorBase.CURRENT_SETP = 0;
		totalTimeSecond = 0;
		overallLength = 0;
		RunnerApplication.setIsStopService(true);
		if(partnerIntent != null){
			stopService(partnerIntent);
		}
		stopSelf();
	}
	/**
	 * With mTimer null, the queue thread ends after its next sleep. Nulling alarmManager makes the
	 * next startTimer arm a fresh alarm.
	 */
	private void stopTimer() {
		LogUtils.LogD(TAG, "stopTimer");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// 将原任务从队列中移除
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (alarmManager != null) {
			if (pendingIntentAlarm != null){
				alarmManager.cancel(pendingIntentAlarm);
			}
			alarmManager = null;
		}
		isPause = false;
		StepSensorBase.isPause = false;
		System.gc();
	}
	
	/**
	 * minuteStep is twice CURRENT_SETP, and the stride is the total distance divided by it,
	 * rounded down. With 500 steps and 1300 m, minuteStep is 1000 and the stride 1.0; with zero
	 * steps the stride is left unset.
	 */
	private void updateStepTimer(){
		MapTraceCustomBean mapTraceCustomBean = new MapTraceCustomBean();
		CustomStep customStep = mapTraceCustomBean.new CustomStep();
		int minuteStep = StepSensorBase.CURRENT_SETP * 2;
		customStep.setMinuteStep(minuteStep);
		if (minuteStep > 0) {
			customStep.setMinuteStepLength(Math.floor(overallLength/minuteStep));
		}
		if (steps != null) {
			steps.add(customStep);
		}
	}

	/**
	 * Only the disconnect side acts; a successful connection is just logged.
	 */
	class MyServiceConnection implements ServiceConnection {

		@Override
        public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.LogD(TAG, "Remote Service linked successful");
		}

		/**
		 * If the partner dies while RunnerApplication does not mark the stop as intended, it is
		 * rebuilt with the current ID, started (as a foreground service from Android O) and
		 * rebound with this same connection.
		 */
		@Override
        public void onServiceDisconnected(ComponentName name) {
			if(RunnerApplication.getIsStopService()){
				LogUtils.LogD(TAG, "Program service stopped normally");
			}else{
				LogUtils.LogD(TAG, "Remote service has been killed");
				partnerIntent = new Intent(
						RunnerPlaygroundService.this,
						PartnerService.class);
	            partnerIntent.putExtra("ServiceType", "RunnerPlaygroundService");
	            if (!StringUtils.isEmpty(collection_id)) {
	            	partnerIntent.putExtra("collectionID", collection_id);
	            }else if (!StringUtils.isEmpty(custom_trace_id)) {
	            	partnerIntent.putExtra("customTraceID", custom_trace_id);
	            }
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	                startForegroundService(partnerIntent);
	            } else {
	                startService(partnerIntent);
	            }
	            bindService(partnerIntent,
	                    serviceConnection,
	                    Context.BIND_IMPORTANT);
			}
        }

    }

	/**
	 * Registered without a handler, so onReceive runs on the main thread. Every exception in it is
	 * logged and swallowed.
	 */
	class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Broadcasts with no "method" extra are ignored.
				String action = intent.getStringExtra("method");
				if (StringUtils.isEmpty(action)) {
					return;
				}
				if (action.equals("service_method_count_timer_pause")) {
					LogUtils.LogD(TAG, "SERVICE_METHOD_COUNT_TIMER_PAUSE");

					// Pausing stops the clock, blocks fixes until the save is done, and queues the
					// (-1, -1) marker for queueHandler to save. It also keeps a copy of the last
					// point in preCurPoint.
					isPause = true;
					isPausedTime = DateUtils.converToString(new Date(), "yyyy-MM-dd HH:mm:ss");
					isPauseFinished = false;
					Point point = new MapTraceCustomBean().new Point();
					point.setLat(-1);
					point.setLng(-1);
					pointsQueue.offer(point);

					StepSensorBase.isPause = true;

					if (curPoint != null) {
						preCurPoint = new MapTraceCustomBean().new Point();
						preCurPoint.setAltitude(curPoint.getAltitude());
						preCurPoint.setCurTime(curPoint.getCurTime());
						preCurPoint.setDistance(curPoint.getDistance());
						preCurPoint.setLat(curPoint.getLat());
						preCurPoint.setLng(curPoint.getLng());
					}

					// With no timer the queue thread may not be running to handle the marker, so
					// the same save is done here. Otherwise isPauseFinished would stay false and
					// every fix would be ignored.
					if (mTimer == null) { // 计时器为空
						Intent mIntent = new Intent();
						mIntent.setAction("com.lanbevex.android.activity.map.PlaygroundRunActivity");
						mIntent.setPackage(getPackageName());
						try {
							if(!StringUtils.isEmpty(collection_id)){
								LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP, "IsPlayground", collection_id);
							}else if(!StringUtils.isEmpty(custom_trace_id)){
								LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP, "IsCustomPlayground", custom_trace_id);
							}
							LocalRunningFile.addCustomSteps(getApplicationContext(), steps);
							LocalRunningFile.addCurTracePoints(getApplicationContext(), points, false);
							LocalRunningFile.addFinishedTime(getApplicationContext());
							LocalRunningFile.addAdcode(getApplicationContext(), adCode);
						} catch (Exception e) {
							mIntent.putExtra("method", "service_method_exception_message");
							mIntent.putExtra("message", "queueHandler-保存轨迹点失败:" + e.getMessage());
							RunnerPlaygroundService.this.sendBroadcast(mIntent);
						}finally{
							isPauseFinished = true;
							StepSensorBase.isPause = true;
							mIntent.putExtra("method", "service_method_pause_run_no_record");
							RunnerPlaygroundService.this.sendBroadcast(mIntent);
						}
					}
					// The minute alarm is cancelled for the pause; restart re-arms it.
					if (pendingIntentAlarm != null) {
						alarmManager.cancel(pendingIntentAlarm);
					} else {
						LogUtils.LogE(TAG, "pendingIntentAlarm为空：");
					}
				} else if (action
						.equals("service_method_count_timer_restart")) { // 2.暂停后重新开始跑步
					LogUtils.LogD(TAG, "SERVICE_METHOD_COUNT_TIMER_RESTART");
					// A restart when not paused does nothing, so a duplicate restart cannot re-arm
					// the alarm twice.
					if (!isPause) {
						return;
					}
					isPause = false;
					StepSensorBase.isPause = false;

					int timesOff = 0;
					if(totalTimeSecond > 59){
						timesOff = (totalTimeSecond % 60) * 1000;
					}
					// Clearing curPoint keeps ground covered during the pause out of the distance:
					// the first fix after restart only starts a new segment.
					curPoint = null;
					LocalRunningFile.addCurTracePoints(getApplicationContext(), null, true);
					long minuteTime = SystemClock.elapsedRealtime()
							+ ONE_Miniute - timesOff;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (pendingIntentAlarm != null) {
							alarmManager
									.setExactAndAllowWhileIdle(
											AlarmManager.ELAPSED_REALTIME_WAKEUP,
											minuteTime,
											pendingIntentAlarm);
						} else {
							LogUtils.LogE(TAG, "pendingIntentAlarm为空：");
						}
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						if (pendingIntentAlarm != null) {
							alarmManager.setExact(
									AlarmManager.ELAPSED_REALTIME_WAKEUP,
									minuteTime, pendingIntentAlarm);
						} else {
							LogUtils.LogE(RunnerPlaygroundService.TAG,
									"pendingIntentAlarm为空：");
						}
					}
				} else if (action.equals("service_method_jing")) {
					// jingValue 1 makes moves from 1 m count; service_method_jing1 sets it back to
					// 3.
					jingValue = 1;
				} else if (action.equals("service_method_jing1")) {
					jingValue = 3;
				} else if (action.equals("service_method_TraceRevert")) {
					// Writes the points not yet flushed straight to the saved trace.
					LocalRunningFile.addCurTracePoints(getApplicationContext(), points, false);
				} else if (action.equals("service_method_count_timer_stop")) { // 4.停止并完成运动
					// Location stops before completeRun so no new point arrives while the final
					// result is read from the saved data.
					LogUtils.LogD(TAG, "SERVICE_METHOD_COUNT_TIMER_STOP");
					stopTimer();
					stopLocationListenerActivate();
					completeRun();
				} else if (action.equals("service_method_back_to_gallery")) {
					// Leaving for the gallery ends the run exactly as a stop does.
					stopTimer();
					stopLocationListenerActivate();
					completeRun();
				} else if (action.equals("service_method_exception_stop")) {
					// Discards the run instead of completing it.
					LogUtils.LogD(TAG, "SERVICE_METHOD_EXCEPTION_STOP");
					stopTimer();
					stopLocationListenerActivate();
					stopCurService();
				} else if (action.equals("broadcast_close_system_service")) {
					// Stops the partner and this service without touching saved data or the stop
					// flag.
					LogUtils.LogD(TAG, "BROADCAST_CloseSystemService");
					if (partnerIntent != null) {
						stopService(partnerIntent);
					}
					stopSelf();
				} else if(action.equals("broadcast_start_activity")){
					// Reopens the run screen, which needs a new task because it is started from a
					// service. With an ID held, location is restarted from saved data if its
					// client was destroyed. Without one, saved data must pass the checks below
					// first.
					Intent intent1 = new Intent();
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if(!StringUtils.isEmpty(collection_id)){
						intent1.setClass(RunnerPlaygroundService.this, PlaygroundRunActivity.class);
						intent1.putExtra("collectionID", collection_id);
						
						if(locationClient == null){
							getLocalData();
						}
					}else if(!StringUtils.isEmpty(custom_trace_id)){
						intent1.setClass(RunnerPlaygroundService.this, CustomPlaygroundActivity.class);
						intent1.putExtra("customTraceID", custom_trace_id);
						if(locationClient == null){
							getLocalData();
						}
					}else{
						// A saved run under 50 m, with no trace, or with a single collection of
						// fewer than 5 points is deleted and no screen opens.
						String[] runDataInfo = LocalRunningFile.getRunDataInfo(RunnerPlaygroundService.this.getApplicationContext());
						if(runDataInfo != null && runDataInfo.length == 5){
							if(Double.parseDouble(runDataInfo[1]) < 50){
								LocalRunningFile.deleteAllFiles(getApplicationContext());
								return;
							}
							MapTraceCustomBean mapTraceCustomBean = LocalRunningFile.getCurMapTraceCustomBean(getApplicationContext());
							if(mapTraceCustomBean == null){
								LocalRunningFile.deleteAllFiles(getApplicationContext());
								return;
							}else if(mapTraceCustomBean.getCollections() != null && mapTraceCustomBean.getCollections().size() == 1){
								ArrayList<Point> curPlaygroundPoints = mapTraceCustomBean.getCollections().get(0);
								if(curPlaygroundPoints == null || curPlaygroundPoints.size() < 5){
									LocalRunningFile.deleteAllFiles(getApplicationContext());
									return;
								}
							}
							// The tag picks the screen and restores the ID, with
							// needRestartService "1". Data tagged "IsRun" by the auto
							// pause-restart, or any other tag, falls through and stops the
							// service.
							if(runDataInfo[3].equals("IsPlayground")){
								intent1.setClass(RunnerPlaygroundService.this, PlaygroundRunActivity.class);
								collection_id = runDataInfo[4];
								intent1.putExtra("collectionID", collection_id);
								intent1.putExtra("needRestartService", "1");
							}else if(runDataInfo[3].equals("IsCustomPlayground")){
								intent1.setClass(RunnerPlaygroundService.this, CustomPlaygroundActivity.class);
								custom_trace_id = runDataInfo[4];
								intent1.putExtra("customTraceID", custom_trace_id);
								intent1.putExtra("needRestartService", "1");
							}else{
								if (partnerIntent != null) {
									stopService(partnerIntent);
								}
								stopSelf();
								return;
							}
						}
					}
					RunnerPlaygroundService.this.startActivity(intent1);
				} else if(action.equals("minute")){
					// While paused the alarm is not re-armed here; the restart command re-arms it.
					if(isPause){
						return;
					}
					LogUtils.LogD(TAG, "onReceive - Minute");
					//每分钟重设闹钟
					int timesOff = 0;
					// At a tick with 61 s elapsed the offset is 1000 ms, so the next tick comes
					// after 59 s, near 120 s.
					if(totalTimeSecond > 59){
						timesOff = (totalTimeSecond % 60) * 1000;
					}
					// The screen is told first, then a step record is added and saved together
					// with a trace flush.
					RunnerPlaygroundService.super.sendBroadcast(stepTimerIntent); //发送给Map活动更新分钟步数信息
					updateStepTimer();
					//每分钟保存完成的距离和步数到文件
					recordTraceToFile();
					
					long minuteTime = SystemClock.elapsedRealtime()
							+ ONE_Miniute - timesOff;
					if (pendingIntentAlarm != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							alarmManager
									.setExactAndAllowWhileIdle(
											AlarmManager.ELAPSED_REALTIME_WAKEUP,
											minuteTime,
											pendingIntentAlarm);
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							alarmManager.setExact(
									AlarmManager.ELAPSED_REALTIME_WAKEUP,
									minuteTime, pendingIntentAlarm);
						}
					} else {
						LogUtils.LogE(RunnerPlaygroundService.TAG,
								"pendingIntentAlarm为空：");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.LogE(TAG, "BroadcastReceiver出错：" + e.getMessage());
			}
		}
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


}
