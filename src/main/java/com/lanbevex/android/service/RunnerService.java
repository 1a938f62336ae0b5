/*
 * Runs a foreground service that records a run: it counts elapsed seconds with a one-second Timer,
 * reads AMap location fixes, adds up distance and trace points, and takes step counts from a
 * pedometer or acceleration sensor. On creation it restores a saved run from LocalRunningFile when
 * the saved trace looks usable, otherwise it clears everything, and then it starts the timer and
 * location updates. Progress reaches RunActivity as package-scoped broadcasts keyed by a "method"
 * extra, and commands come back the same way through NotificationReceiver. An exact alarm each
 * minute drives step sampling and saving to file, and a bound PartnerService is restarted if it
 * dies while no stop is in progress.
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
import com.lanbevex.android.activity.map.RunActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.common.RunnerConstants;
import com.lanbevex.android.common.RunningInfo;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.sensor.StepSensorAcceleration;
import com.lanbevex.android.sensor.StepSensorBase;
import com.lanbevex.android.sensor.StepSensorPedometer;
import com.lanbevex.android.utils.LocationServiceUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RunnerService extends Service implements AMapLocationListener {
	
	/**
	 * One minute in milliseconds, used both as the alarm step and as the base for aligning alarms
	 * to whole minutes of run time.
	 */
	private static final int ONE_Miniute = 60000;
	private static final String TAG = "ChuangYiPaoBu-" + RunnerService.class.getSimpleName();
	/**
	 * Request code for the notification's content PendingIntent; the alarm PendingIntent uses its
	 * own literal 0 for a broadcast.
	 */
	private static final int PENDING_REQUEST = 0;

	private AMapLocationClient locationClient; //定位客户端
	private AMapLocationClientOption locationOption; //客户端选项
	/**
	 * Stays false until the first fix that passes the GPS and accuracy test; that fix starts the
	 * run, and later fixes skip the start-up block.
	 */
	private boolean locationSuccessed = false;
	/**
	 * Last provider name seen from a fix; it is only updated here and not read for decisions,
	 * which test the fix's own provider instead.
	 */
	private String gpsProvider = "gps";
	
	/**
	 * Holds whichever sensor registered successfully in startStep, so onDestroy can unregister it.
	 */
	private StepSensorBase stepSensor;
	/**
	 * Intents created once in onCreate and reused for every broadcast; their extras are
	 * overwritten before each send.
	 */
	private Intent locationIntent;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private Intent countTimerIntent;
	private Intent stepTimerIntent;
	/**
	 * Run time in seconds. The timer task adds one per tick while not paused, and it is persisted,
	 * restored and used to align the minute alarm.
	 */
	private int totalTimeSecond = 0;
	
	/**
	 * When true, the timer task skips counting and fixes are not recorded. Set by a pause
	 * broadcast and briefly during an auto-pause.
	 */
	private boolean isPause = false;
	private final int delay = 0;  // 延时0ms
    private final int period = 1000;  // 重复时间间隔1s
    /**
     * Guards the auto-pause sequence in locationHandler so that a second large jump cannot start
     * it again while it is still running.
     */
    boolean isAutoPausing = false;

	private NotificationReceiver notiReceiver;
    private AlarmManager alarmManager;
    /**
     * Broadcast to this service's own "runner_service_action" with method "minute", created once
     * in startTimer and re-armed after each delivery.
     */
    private PendingIntent pendingIntentAlarm;

	MyServiceConnection serviceConnection;
	Intent partnerServiceIntent;
	MyBinder binder;

	/**
	 * One entry per minute alarm with that minute's step figures, written to file together with
	 * the trace.
	 */
	private ArrayList<MapTraceCustomBean.CustomStep> steps;
	/**
	 * Points of the current trace segment, in arrival order; each one carries its run time,
	 * cumulative distance and mile marker.
	 */
	ArrayList<MapTraceCustomBean.Point> tracePoints;
	private double overallLength = 0;
	private int mileAnnotationCount = 0;
	/**
	 * Last recorded point, static and so shared by every instance. Null means the next qualifying
	 * fix starts a new segment without adding distance.
	 */
	private static MapTraceCustomBean.Point curPoint = null;
	private int lastMileTotalTime = 0;
	private int lastMileTime = 0;
	private float locationAccuracy = 0;
	/**
	 * Area code from the first fix that provides one; later fixes do not replace a non-empty
	 * value.
	 */
	private String adCode = "";
	private String gps = "";
	
	/**
	 * 初始化服务
	 */
	public RunnerService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns the AIDL stub created in onCreate, so a client binding here and the partner
		// service can check on each other.
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		LogUtils.LogD(TAG,"onStartCommand: bindService");

		Intent activityIntent = new Intent(this, RunActivity.class);

		// A null intent returns before foreground start and binding, and START_NOT_STICKY keeps
		// the system from recreating the service for it.
		if (intent == null) {
			LogUtils.LogE(TAG,"intent == null");
			return START_NOT_STICKY;
		}

		// The partner intent is built once and reused, but bindService is called on every start
		// command.
		if (partnerServiceIntent == null) {
			partnerServiceIntent = new Intent(this, PartnerService.class);
			partnerServiceIntent.putExtra("ServiceType", "RunnerService");
		}
		bindService(partnerServiceIntent, serviceConnection, Service.BIND_IMPORTANT);
		// Tapping the notification opens RunActivity; FLAG_IMMUTABLE is needed for PendingIntents
		// on newer API levels.
		PendingIntent pi = PendingIntent.getActivity(this, PENDING_REQUEST, activityIntent, PendingIntent.FLAG_IMMUTABLE);

		//实例化一个通知,指定图标、概要
		Notification.Builder mBuilder = new Notification.Builder(this);
		//较高版本的系统需要通知渠道
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LogUtils.LogD(TAG,"onStartCommand: notification - startForeground1");
			// On API 26 and later a notification must name a channel, so the channel is created
			// (creating it again is harmless) and attached to the builder.
			CharSequence name = "Channel RunnerService";
			String id = "com.lanbevex.android";
			NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.setShowBadge(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			//添加通道到通知管理器
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
			mBuilder.setChannelId(id);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			LogUtils.LogD(TAG,"onStartCommand: notification - startForeground2");
		}

		mBuilder.setContentIntent(pi);
		mBuilder.setSmallIcon(R.drawable.app_icon);
		mBuilder.setTicker("前台服务");
		mBuilder.setContentTitle(RunnerConstants.APP_NAME + "定位服务");
		mBuilder.setContentText("正在运行！");
		// Notification id 1 turns this into a foreground service, so location and the timer keep
		// running in the background.
		startForeground(1,  mBuilder.build());

		// START_REDELIVER_INTENT makes the system restart the service with the last intent if it
		// is killed; onCreate then restores the run from file.
		return START_REDELIVER_INTENT;
	}


	@Override
	public void onCreate() {
		LogUtils.LogD(TAG,"---->onCreate, Start Service");
		
		// The binder is created here rather than in onBind so it already exists when the first
		// client binds.
		if(binder == null) {
			binder = new MyBinder();
		}
		serviceConnection = new MyServiceConnection();

		// All three activity intents share one action and are limited to this package; the
		// "method" extra tells the receiver which update it is.
		countTimerIntent = new Intent("com.lanbevex.android.activity.map.RunActivity");
		countTimerIntent.setPackage(getPackageName());
		countTimerIntent.putExtra("method", "service_method_count_timer");

		stepTimerIntent = new Intent("com.lanbevex.android.activity.map.RunActivity");
		stepTimerIntent.setPackage(getPackageName());
		stepTimerIntent.putExtra("method","service_method_step_timer");

		locationIntent = new Intent("com.lanbevex.android.activity.map.RunActivity");
		locationIntent.setPackage(getPackageName());
		locationIntent.putExtra("method","service_method_update_location");

		//各类初始化
		steps = new ArrayList<>();
		// Both lists must exist before getLocalData, because initRunningDataInfo clears them.
		tracePoints = new ArrayList<>();
		LocalRunningFile.isAddCurTracePoints = false;
		
		//获取本地数据
		getLocalData();

		notiReceiver = new NotificationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("runner_service_action");
        // Registered as not exported (below API 33 through the app's own permission), so
        // broadcasts from other apps do not reach it.
        ContextCompat.registerReceiver(this, notiReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	//读取本地保存的跑步数据，有效则继续之前的记录，否则重新初始化
	private void getLocalData() {
		// The saved info is used only when it has exactly five fields; indexes 0, 1 and 2 are
		// parsed as seconds, metres and steps.
		String[] dataLocal = LocalRunningFile.getRunDataInfo(getApplicationContext());
		if (dataLocal != null && dataLocal.length == 5) {
			try {
				MapTraceCustomBean curBean = LocalRunningFile.getCurMapTraceCustomBean(getApplicationContext());
				// The saved trace counts as unusable when there is no bean, or when it has a
				// single segment with fewer than five points; more than one segment is accepted as
				// is.
				boolean validTrace = true;
				if (curBean == null) {
					initRunningDataInfo();
					validTrace = false;
				} else if (curBean.getCollections() != null && curBean.getCollections().size() == 1) {
					ArrayList<MapTraceCustomBean.Point> points = curBean.getCollections().get(0);
					if (points == null || points.size() < 5) {
						initRunningDataInfo();
						validTrace = false;
					}
				}
				int localTime = Integer.parseInt(dataLocal[0]);
				double localLength = Double.parseDouble(dataLocal[1]);
				int localStep = Integer.parseInt(dataLocal[2]);
				// A usable trace with positive time resumes the run. For example, 600 s, 2345.6 m
				// and 3000 steps restore those values, and since the cast applies before the
				// division, 2345/1000 gives 2 mile markers already passed.
				if (validTrace && localTime > 0) {
					totalTimeSecond = localTime;
					overallLength = localLength;
					StepSensorBase.CURRENT_SETP = localStep;
					mileAnnotationCount = (int) overallLength / 1000;
					// Clearing curPoint and opening a new segment in the file keeps the first fix
					// after a restart from adding distance across the gap.
					curPoint = null;
					LocalRunningFile.addCurTracePoints(getApplicationContext(), null, true);
					isPause = false;
					StepSensorBase.isPause = false;
				} else {
					initRunningDataInfo();
				}
			} catch (Exception e) {
				LogUtils.LogD(TAG, "getLocalData - exception: " + e.getMessage());
			}
		} else {
			initRunningDataInfo();
		}
		startTimer();
		resetLocationClient(false, true);
		startLocationListenerActivate();
	}

	//清空跑步数据和本地文件
	private void initRunningDataInfo() {
		totalTimeSecond = 0;
		overallLength = 0;
		mileAnnotationCount = 0;
		StepSensorBase.CURRENT_SETP = 0;
		steps.clear();
		tracePoints.clear();
		// Also removes the saved files, so a run that is not restored cannot be picked up by a
		// later restart.
		LocalRunningFile.deleteAllFiles(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		try {
			// Stops the timer and alarm, the sensor and the location client before foreground
			// removal; any failure there is logged and does not skip the finally block.
			stopTimer();

			if (stepSensor != null) {
				stepSensor.unregisterStep();
			}

			if(locationClient != null) {
				locationClient.stopLocation();//停止定位
				locationClient.onDestroy();//销毁定位客户端。
				locationClient = null;
				locationOption = null;
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				stopForeground(true);
			}
		} catch (Exception ex) {
			LogUtils.LogE(TAG,ex.getLocalizedMessage());
		} finally {
			// Runs in finally so that the receiver registered in onCreate and the partner binding
			// are released even if the cleanup above fails.
			unregisterReceiver(notiReceiver);
			try {
				// unbindService throws IllegalArgumentException when no binding exists, for
				// example when every start command received a null intent.
				unbindService(serviceConnection);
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
	
	//处理定位
	private void locationHandler(AMapLocation aMapLocation) {
		// Maps accuracy in metres to a signal label: above 3000, above 100, above 65, above 20,
		// otherwise strong. For example, 50 m falls in the fourth band.
		locationAccuracy = aMapLocation.getAccuracy();
		gps = "无";
		if(locationAccuracy > 3000){
			gps = "很差";
		}else if(locationAccuracy > 100){
			gps = "差";
		}else if(locationAccuracy > 65){
			gps = "弱";
		}else if(locationAccuracy > 20){
			gps = "一般";
		}else{
			gps = "强";
		}
		if(StringUtils.isEmpty(adCode)) {
			adCode = aMapLocation.getAdCode();
		}
		if(!(this.gpsProvider.equals(aMapLocation.getProvider()))){
			this.gpsProvider = aMapLocation.getProvider();
		}

		locationIntent.putExtra("gps",gps);
		locationIntent.putExtra("overallLength",overallLength);
		locationIntent.putExtra("adCode",adCode);

		// A fix is recorded only while not paused, when it comes from the "gps" provider and its
		// accuracy is 20 m or better; other fixes only update the UI label.
		if (!isPause && "gps".equals(aMapLocation.getProvider()) && locationAccuracy <= 20) {
			// The first qualifying fix starts the run. With no saved run data, or only a pause's
			// before any fix (no start time yet), the counters are reset and the timer is
			// restarted so time counts from this fix. Step counting starts here for a fresh and a
			// resumed run alike.
			if (!locationSuccessed) {
				locationSuccessed = true;
				String[] dataLocal = LocalRunningFile.getRunDataInfo(getApplicationContext());
				// When there is no saved info or no start time, the counters are zeroed here,
				// which is also why the timer is restarted from zero.
				if (dataLocal == null || LocalRunningFile.getStartTime(getApplicationContext()) == null) {
					overallLength = 0;
					totalTimeSecond = 0;
					StepSensorBase.CURRENT_SETP = 0;
					LocalRunningFile.addStartTime(getApplicationContext());
					stopTimer();
					startTimer();
				}
				startStep();
				startService();
			}

			double latitude = aMapLocation.getLatitude();
			double longitude = aMapLocation.getLongitude();
			double altitude = aMapLocation.getAltitude();
			
			if (curPoint != null) {
				// The distance to the last point decides the outcome: it is ignored when too
				// short, added when under 500 m, and treated as a jump otherwise.
				float lineDistance = RunnerUtils.calculateLineDistance(curPoint.getLng(), curPoint.getLat(), longitude, latitude);
				
				// Near-duplicate fixes are dropped so GPS jitter does not add distance. For
				// example, 3 m is dropped; after 10 km the limit doubles to 8 m, so a 6 m move is
				// also dropped.
				int limitDistance = overallLength > 10000 ? 8 : 4;//超过10公里后放宽最小记录间距
				if(lineDistance <= limitDistance){
					return;
				}
				if(lineDistance < 500){
					overallLength += lineDistance;
				}
				else{
					// A jump of 500 m or more less than 10 run-seconds after the last point is
					// thrown away; the UI still gets the unchanged distance.
					if (totalTimeSecond - curPoint.getCurTime() < 10) {
						//短时间内跳变过远，判定为错误数据
						locationIntent.putExtra("overallLength",overallLength);
						super.sendBroadcast(locationIntent);
						return;
					}
					// A longer jump ends the current segment: data and points are saved, the
					// minute alarm is re-armed, a new segment is opened and RunActivity is told
					// about the automatic pause and restart.
					if (!isAutoPausing) {
						isAutoPausing = true;
						isPause = true;
						alarmManager.cancel(pendingIntentAlarm);
						LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP, "IsRun", "0");
						LocalRunningFile.addCustomSteps(getApplicationContext(), steps);
						// The points before the jump close their own segment.
						LocalRunningFile.addCurTracePoints(getApplicationContext(), tracePoints, false);
						LocalRunningFile.addFinishedTime(getApplicationContext());
						LocalRunningFile.addAdcode(getApplicationContext(),adCode);
						// Aligns the next alarm to the next whole minute of run time. For example,
						// at 125 s, 125 % 60 is 5, so the alarm fires in 60000 − 5000 = 55000 ms;
						// at 59 s or below it waits a full minute.
						int remainseconds = totalTimeSecond>59 ? (int)(totalTimeSecond%60):0;
						long triggerAtTime = SystemClock.elapsedRealtime() + ONE_Miniute - remainseconds*1000;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntentAlarm);
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntentAlarm);
						}
						// Clearing curPoint lets the next fix start the new segment without adding
						// the jump distance.
						curPoint = null;
						LocalRunningFile.addCurTracePoints(getApplicationContext(), null, true);
						Intent broadIntent = new Intent();
						broadIntent.setAction("com.lanbevex.android.activity.map.RunActivity");
						broadIntent.setPackage(getPackageName());
						broadIntent.putExtra("method", "service_method_pause_auto_restart");
						sendBroadcast(broadIntent);
						isPause = false;
						isAutoPausing = false;
					}
					return;
				}
			}

			//添加到经纬度点列表
			curPoint = new MapTraceCustomBean().new Point();
			curPoint.setLng(longitude);
			curPoint.setLat(latitude);
			curPoint.setAltitude(altitude);
			curPoint.setCurTime(totalTimeSecond);
			curPoint.setDistance(overallLength);

			
			//添加标志数据
			int mileCount = 0;
			// Marks the first point past each whole kilometre with that kilometre number, and
			// every other point with -1 (or 0 before any distance). For example, at 1003 m the
			// count 1 is above 0 and is marked, then at 1010 m it gets -1.
			if (overallLength != 0) {
				mileCount = (int)overallLength/1000;
				if (mileCount > mileAnnotationCount) {
					mileAnnotationCount++;
				}else{
					mileCount = -1;
				}
			}
			curPoint.setMileCount(mileCount);
	
			if (curPoint != null) {
				tracePoints.add(curPoint);
			}
		}

		locationIntent.putExtra("overallLength",overallLength);
		// The last fix is published through a static field, and the location broadcast is sent for
		// every successful fix, recorded or not.
		RunningInfo.aMapLocation = aMapLocation;
		super.sendBroadcast(locationIntent);
	}

	//在后台线程中保存跑步数据和轨迹
	private void recordTraceToFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new thread so file writes stay off the receiver's thread; nothing is
				// saved until the run has over 0 s and more than 50 m.
				if (totalTimeSecond > 0 && overallLength > 50) {
					try {
						LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP,"IsRun","0");
						LocalRunningFile.addCustomSteps(getApplicationContext(), steps);
						LocalRunningFile.addCurTracePoints(getApplicationContext(), tracePoints, false);
					} catch (Exception e) {
						LogUtils.LogD(TAG,"异常->recordTraceToFile-" + e.getMessage());
					}
				}
			}
		}
		).start();
	}

	//重置定位服务的客户端
	private void resetLocationClient(boolean isBaidu, boolean isGaode) {
		// The client and option are built once and kept until stopLocationListenerActivate or
		// onDestroy clears them; the isBaidu and isGaode arguments are not read.
		if(locationClient == null){
			locationClient = new AMapLocationClient(this);
			//设置定位回调监听
			locationClient.setLocationListener(this);

			//初始化AMapLocationClientOption对象
			locationOption = new AMapLocationClientOption();
			//设置定位间隔,单位毫秒
			locationOption.setInterval(1500);
			//关闭缓存机制
			locationOption.setLocationCacheEnable(false);
			//设置是否使用传感器
			locationOption.setSensorEnable(true);
			//允许模拟位置
			locationOption.setMockEnable(true);
			//给定位客户端对象设置定位参数
			locationClient.setLocationOption(locationOption);
		}

		// With no network the mode is device sensors only; otherwise high accuracy, which can
		// combine network and GPS.
		if (!LocationServiceUtils.isNetworkConnected(this)) {
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
		} else {
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		}
	}

	//发送错误报告
	private void sendErrorReport(String errorStr)
	{
		// Only logs the message; nothing is sent anywhere.
		LogUtils.LogD(TAG,"异常->sendErrorReport-" + errorStr);
	}
	
	//开始定位服务
	private void startLocationListenerActivate() {
		if(locationClient != null){
			// Does nothing if the client was never built or was already destroyed.
			locationClient.startLocation();//启动定位
		}
	}

	/**
	 * 启动服务
	 */
	private void startService() {
		// Tells RunActivity the run has started; it is called once, when the first qualifying fix
		// arrives.
		LogUtils.LogD(TAG,"startService");
		Intent broadIntent = new Intent();
		broadIntent.setAction("com.lanbevex.android.activity.map.RunActivity");
		broadIntent.setPackage(getPackageName());
		broadIntent.putExtra("method","service_method_start_run");
		sendBroadcast(broadIntent);
	}
	
	/**
	 * 开启计步
	 * 先用计步传感器，注册失败再用加速度传感器
	 */
	private void startStep() {
		SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		// The pedometer sensor is tried first. If it fails to register, acceleration is tried, and
		// if that fails too RunActivity is told no sensor is available and stepSensor keeps the
		// failed object.
		stepSensor = new StepSensorPedometer(this);
		if (!stepSensor.registerStep(sensorManager)) { //计步传感器不可用
			stepSensor = new StepSensorAcceleration(this);
			if(!stepSensor.registerStep(sensorManager)){
				Intent broadIntent = new Intent();
				broadIntent.setAction("com.lanbevex.android.activity.map.RunActivity");
				broadIntent.setPackage(getPackageName());
				broadIntent.putExtra("method","service_method_Sensor_Not_Available");
				sendBroadcast(broadIntent);
			}
		}
	}


	private void startTimer() {
		LogUtils.LogD(TAG,"startTimer");
		try{
			// A new Timer is created only when none exists, which is why stopTimer nulls it before
			// a restart.
			if (mTimer == null) {   
				mTimer = new Timer();
				isPause = false;
				if (totalTimeSecond == 0) {
					new Thread(
							new Runnable() {
						@Override
						public void run() {
							LocalRunningFile.addStartTime(getApplicationContext());
						}
					}
					);
				}
			}

			if (mTimerTask != null) {
				mTimerTask.cancel();
			}

			if (mTimerTask == null) {
				// Each tick after zero delay and then every 1000 ms adds one second unless paused,
				// and broadcasts the new total to RunActivity.
				mTimerTask = new TimerTask() { 
					@Override   
					public void run() {        
						if (isPause) {
							return;
						}      
						++totalTimeSecond;
						countTimerIntent.putExtra("totalTimeSecond", totalTimeSecond);
						sendBroadcast(countTimerIntent);
					}   
				};
			}

			// The alarm is set up only while alarmManager is null; stopTimer clears it so the next
			// start arms a fresh alarm aligned to the current run time.
			if (alarmManager == null) {
				alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				int remainseconds = totalTimeSecond>59 ? (int)(totalTimeSecond%60):0;
				long triggerAtTime = SystemClock.elapsedRealtime() + ONE_Miniute - remainseconds*1000;
				Intent intentAlarm = new Intent();
				intentAlarm.setAction("runner_service_action");
				intentAlarm.setPackage(getPackageName());
				intentAlarm.putExtra("method", "minute");
				// Request code 0 with FLAG_IMMUTABLE; the same PendingIntent is later used both to
				// cancel and to re-arm the alarm.
				pendingIntentAlarm = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntentAlarm);
				}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntentAlarm);
				} else {
					// Before API 19 a repeating alarm is used; on newer levels the alarm is
					// one-shot and the "minute" handler re-arms it each time.
					alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, ONE_Miniute, pendingIntentAlarm);
				}
			}
	
			if (mTimer != null && mTimerTask != null)
				mTimer.scheduleAtFixedRate(mTimerTask, delay, period);
		}catch(Exception e){
			LogUtils.LogE(TAG,e.getLocalizedMessage());
		}
	}

	private void stopCurService() {
		// Discards the run: files are deleted and counters zeroed with no completion check, unlike
		// completeRun.
		LocalRunningFile.deleteAllFiles(this.getApplicationContext());
		curPoint = null;
		StepSensorBase.CURRENT_SETP = 0;
		totalTimeSecond = 0;
		overallLength = 0;
		// Setting the stop flag before stopping the partner makes onServiceDisconnected log a
		// normal stop instead of restarting it.
		RunnerApplication.setIsStopService(true);
		if (partnerServiceIntent != null) {
			stopService(partnerServiceIntent);
		}
		stopSelf();
	}
	
	private void completeRun() {
		Intent broadIntent = new Intent();
		broadIntent.setAction("com.lanbevex.android.activity.map.RunActivity");
		broadIntent.setPackage(getPackageName());
		//计步归零
		StepSensorBase.CURRENT_SETP = 0;
	
		curPoint = null;
		overallLength = 0;
		
		boolean completeFlag = false; 
		RunnerApplication.setIsStopService(true);
		
    	// The result is decided by the distance saved on file, not the in-memory value. Below 50
    	// m, or with no saved info, the files are removed and RunActivity gets the no-record
    	// result.
    	String[] dataLocal = LocalRunningFile.getRunDataInfo(this.getApplicationContext());
    	if (dataLocal != null) {
    		overallLength = Double.parseDouble(dataLocal[1]);
    		if (overallLength < 50) {
    			LocalRunningFile.deleteAllFiles(this.getApplicationContext());
    		} else {
    			completeFlag = true;
    		}
    	}
    	
    	if (completeFlag) {
			broadIntent.putExtra("method","service_method_complete_run");
    		sendBroadcast(broadIntent);
    	}else{
    		broadIntent.putExtra("method","service_method_complete_run_no_record");
    		sendBroadcast(broadIntent);
    	}

		if (partnerServiceIntent != null) {
			stopService(partnerServiceIntent);
		}

		stopSelf();
	}

	//停用定位服务的客户端
	private void stopLocationListenerActivate() {
		// Destroys the client as well as stopping it, so resetLocationClient would have to build a
		// new one.
		if(locationClient != null) {
			locationClient.stopLocation();//停止定位
			locationClient.onDestroy();//销毁定位客户端。
			locationClient = null;
			locationOption = null;
		}
	}

	private void stopTimer() {
		LogUtils.LogD(TAG,"stopTimer");
		if (mTimer != null) { 
			// Cancels the Timer and task, cancels the pending alarm and drops alarmManager, then
			// clears both pause flags so a later startTimer begins unpaused.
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
			alarmManager = null;
		}
		isPause = false;
		StepSensorBase.isPause = false;
		System.gc();
	}
	
	//更新每分钟记录步数数据
	private void updateStepTimer() {
		MapTraceCustomBean customBean = new MapTraceCustomBean();
		MapTraceCustomBean.CustomStep singleStep = customBean.new CustomStep();
		// The minute entry stores twice the current step counter, and the step length is the
		// distance divided by that value. For example, 500 steps and 1500.7 m give 1000 and
		// floor(1.5007) = 1.0.
		int minStep = StepSensorBase.CURRENT_SETP * 2;
		singleStep.setMinuteStep(minStep);
		// A zero step figure leaves the step length unset instead of dividing by zero.
		if (minStep > 0) {
			singleStep.setMinuteStepLength(Math.floor(overallLength/minStep));
		}
		if (steps != null) {
			steps.add(singleStep);
		}
	}
			
	/**
	 * AIDL stub for the partner service; its only method returns a fixed name.
	 */
	class MyBinder extends IDoubleCheckService.Stub {
		@Override
		public String getProName() throws RemoteException {
			return "MyBinder";
		}
	}

	class MyServiceConnection implements ServiceConnection {
		@Override  
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.LogD(TAG,"Remote Service linked successful");
		}

		@Override  
		public void onServiceDisconnected(ComponentName name) {
			// A disconnect after a stop was requested is only logged. Otherwise the partner is
			// started again (as a foreground service on API 26+) and rebound.
			if (RunnerApplication.getIsStopService()) {
				LogUtils.LogD(TAG,"Program service stopped normally");
			}else{
				LogUtils.LogD(TAG,"Remote service has been killed");
				partnerServiceIntent = new Intent(RunnerService.this, PartnerService.class);
				partnerServiceIntent.putExtra("ServiceType", "RunnerService");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(partnerServiceIntent);
				} else {
					startService(partnerServiceIntent);
				}
				bindService(partnerServiceIntent, serviceConnection, Service.BIND_IMPORTANT);
			}
		}
	}

	class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Commands arrive as a "method" extra on "runner_service_action" broadcasts; an
				// empty or missing value is ignored.
				String action = intent.getStringExtra("method");
				if (StringUtils.isEmpty(action)) {
	                return;
	            }

				// Pause saves time, distance, steps, minute entries, trace points, finish time and
				// area code, pauses step counting and cancels the minute alarm.
				if (action.equals("service_method_count_timer_pause")) {
					isPause = true;
					LocalRunningFile.addRunDataInfo(getApplicationContext(), totalTimeSecond, overallLength, StepSensorBase.CURRENT_SETP, "IsRun", "0");
					LocalRunningFile.addCustomSteps(getApplicationContext(), steps);
					LocalRunningFile.addCurTracePoints(getApplicationContext(), tracePoints, false);
					LocalRunningFile.addFinishedTime(getApplicationContext());
					LocalRunningFile.addAdcode(getApplicationContext(),adCode);
					StepSensorBase.isPause = true;
					Intent broadIntent = new Intent();
					broadIntent.setAction("com.lanbevex.android.activity.map.RunActivity");
					broadIntent.setPackage(getPackageName());
					broadIntent.putExtra("method", "service_method_pause_run_no_record");
					sendBroadcast(broadIntent);
					if (pendingIntentAlarm != null) {
						alarmManager.cancel(pendingIntentAlarm);
					} else {
						LogUtils.LogE(TAG, "pendingIntentAlarm为空：");
					}
				} else if (action.equals("service_method_count_timer_restart")) {
					LogUtils.LogD(TAG,"NotificationReceiver-SERVICE_METHOD_COUNT_TIMER_RESTART-重新开始");
					// A restart with no pause in effect is ignored, so a repeated resume does not
					// open extra segments.
					if (!isPause) {
						return;
					}
					isPause = false;
					StepSensorBase.isPause = false;
					int remainseconds = totalTimeSecond>59 ? (int)(totalTimeSecond%60):0;
					// Opening a new segment and clearing curPoint keeps the distance covered while
					// paused out of the total.
					curPoint = null;
					LocalRunningFile.addCurTracePoints(getApplicationContext(), null, true);
					long startAtTime = SystemClock.elapsedRealtime() + ONE_Miniute - remainseconds*1000;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (pendingIntentAlarm != null) {
							alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, startAtTime, pendingIntentAlarm);
						} else {
							LogUtils.LogE(TAG, "pendingIntentAlarm为空：");
							// Returns early when the alarm was never created; the pause flags were
							// already cleared, so counting still resumes.
							return;
						}
					}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						if (pendingIntentAlarm != null) {
							alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, startAtTime, pendingIntentAlarm);
						} else {
							LogUtils.LogE(TAG, "pendingIntentAlarm为空：");
							return;
						}
					}
				} else if (action.equals("service_method_count_timer_stop")) {
					// Stops the timer and location before completeRun reads the saved data and
					// decides whether the run is kept.
					stopTimer();// 停止计时器
					stopLocationListenerActivate();// 停止定位
					completeRun();
				}  else if (action.equals("service_method_exception_stop")) {
					stopTimer();// 停止计时器
					stopLocationListenerActivate();// 停止定位
					stopCurService();
				} else if (action.equals("broadcast_close_runer_service")) { //关闭服务
					if (partnerServiceIntent != null)
						stopService(partnerServiceIntent);
					stopSelf();
				}
				else if (action.equals("broadcast_start_activity")) { //通知点击事件
					Intent notificationIntent = new Intent(RunnerService.this, RunActivity.class);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A null Timer means counting is stopped, so the activity is told the service
					// needs restarting.
					if (mTimer == null) {
						notificationIntent.putExtra("needRestartService","1");
					}
					startActivity(notificationIntent);
				} else if (action.equals("minute")) {
					// The minute alarm is cancelled on pause, and returning here without re-arming
					// keeps it off until restart arms it again.
					if (isPause) {
						return;
					}
					LogUtils.LogD(TAG,"onReceive - Minute");
					// The remainder is taken before the slower work below, so the next alarm still
					// lines up with a whole minute of run time.
					int remainseconds = totalTimeSecond>59 ? (int)(totalTimeSecond%60):0;
					sendBroadcast(stepTimerIntent);
					updateStepTimer();
					recordTraceToFile();
					long triggerAtTime = SystemClock.elapsedRealtime() + ONE_Miniute - remainseconds*1000;
					if (pendingIntentAlarm != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntentAlarm);
						}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntentAlarm);
						}
					} else {
						LogUtils.LogE(TAG, "pendingIntentAlarm为空：");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				LogUtils.LogE(TAG, "BroadcastReceiver出错：" + ex.getMessage());
			}
		}
	}

	//定位回调，成功时处理定位信息，失败时广播错误类型
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Error code 0 means success. A null location is ignored; any other failure is sent to
		// RunActivity as an error broadcast.
		if (location != null && location.getErrorCode() == 0) {
			locationHandler(location);
		} else {
			if (location == null) {
				return;
			}
			int iErrorCode = location.getErrorCode();
			String strErrorInfo = String.format("定位失败,%1$s: %2$s",	iErrorCode, location.getErrorInfo());
			Intent intent = new Intent();
			intent.setAction("com.lanbevex.android.activity.map.RunActivity");
			intent.setPackage(getPackageName());
			// Codes 13, 12, 4, 5 and 18 each map to their own method extra; any other code is sent
			// as a generic error with the formatted code and message.
			if (iErrorCode == 13) {
				intent.putExtra("method", "service_method_error_location");
				intent.putExtra("message","定位失败，请检查网络状态");
				super.sendBroadcast(intent);
			} else if (iErrorCode == 12) {
				intent.putExtra("method", "service_method_error_location_permission");
				super.sendBroadcast(intent);
			} else if (iErrorCode == 4) {
				intent.putExtra("method", "service_method_error_location_timeout");
				super.sendBroadcast(intent);
			} else if (iErrorCode == 5) {
				intent.putExtra("method", "service_method_error_location_parse_data");
				super.sendBroadcast(intent);
			} else if (iErrorCode == 18) {
				intent.putExtra("method", "service_method_error_location_fly_wifi");
				super.sendBroadcast(intent);
			} else {
				intent.putExtra("method", "service_method_error_location");
				intent.putExtra("message",strErrorInfo);
				super.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Returns an empty string for null, or when any throwable in the cause chain is an
	 * UnknownHostException; otherwise it returns the full printed stack trace.
	 */
	public String getStackTraceString(Throwable th) {
        if (th == null) {
            return "";
        }

        Throwable tr = th;
        while (tr != null) {
            if (tr instanceof UnknownHostException) {
                return "";
            }
            tr = tr.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        th.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
