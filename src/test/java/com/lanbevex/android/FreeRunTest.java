/*
 * Robolectric tests that drive the run tab and a free run end to end against the StubServer from
 * TestSupport, each starting with a logged-in user, privacy agreed and location and storage
 * permissions granted. Screens are opened through open(), which records their controllers in
 * opened so tearDown can close them before TestSupport.processDies. GPS fixes go in through
 * runFix, firstFix and runNorth, and the pause button is pulled with dragDown. Running services
 * are read through TestSupport.runServices, keyed by class name. Run state that outlives a screen
 * is checked in LocalRunningFile, and speech is checked in the texts the SpeechSynthesizer
 * records.
 */
package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.JsonObject;
import com.lanbevex.android.activity.center.AutoStartSettingsActivity;
import com.lanbevex.android.activity.main.ForegroundActivity;
import com.lanbevex.android.activity.main.FragmentMap;
import com.lanbevex.android.activity.main.LockedFullScreenActivity;
import com.lanbevex.android.activity.main.LockedScreenActivity;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.activity.map.RunActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.sensor.StepSensorBase;
import com.lanbevex.android.service.PartnerService;
import com.lanbevex.android.service.PlayingMusicServices;
import com.lanbevex.android.service.RunnerCheckService;
import com.lanbevex.android.service.RunnerService;
import com.lanbevex.android.service.StepCounterService;
import com.lanbevex.android.utils.StepDetector;
import com.lanbevex.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** The run tab and a free run, the services that keep it alive, the lock screens, the step counter, resuming a run. */
@RunWith(RobolectricTestRunner.class)
public class FreeRunTest {
    /**
     * Class names used as keys into the map TestSupport.runServices returns, so a test can ask
     * whether a given service is running.
     */
    private static final String RUNNER = RunnerService.class.getName();
    private static final String PARTNER = PartnerService.class.getName();
    private static final String MUSIC = PlayingMusicServices.class.getName();
    /**
     * Set afresh in setUp for each test; user is the logged-in account whose UserID the run rows
     * and the record intent are checked against.
     */
    private StubServer server;
    private JsonObject user;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The user's login goes through the stub server, so later requests from the screens carry
        // this account.
        server = TestSupport.server();
        user = TestSupport.loggedInUser(server, "13800138000", "secret1");
        app = RuntimeEnvironment.getApplication();
        // Without privacy agreement set the app's location and run paths would not start, so every
        // test begins with it.
        RunnerApplication.setIsAgreePrivacy(true);
        // Fine location is granted together with coarse location and storage, so neither the run
        // screen nor the tab stops to ask for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Tests that set the export-flag check must not leave it on for the next test.
        System.clearProperty(RECEIVER_FLAGS);
        // Screens still alive are paused, stopped and destroyed in that order, so their location
        // clients and receivers are let go before the process is torn down; screens a test already
        // destroyed are skipped.
        for (ActivityController<? extends Activity> screen : opened) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        TestSupport.processDies();
    }

    /** The device refuses, as Android 14 does, a receiver of app broadcasts registered without an export flag. */
    private static final String RECEIVER_FLAGS = "robolectric.validateReceiverExportFlags";

    /**
     * Reads the shown text of a TextView found by its resource name; every figure on the run, lock
     * and tab screens is checked through this.
     */
    private static String text(Activity screen, String id) {
        return ((TextView) TestSupport.viewById(screen, id)).getText().toString();
    }

    /** The screens a test opened; they close after it, with the services, so no location client outlives it. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Builds the screen through the full create-start-resume setup and gives it window focus,
     * records it for tearDown, then lets 10 ms of scheduled work run so its first timers and
     * callbacks have happened before the test reads it.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
        opened.add(controller);
        TestSupport.settle(10);
        return controller.get();
    }

    private MainTabActivity runTab() {
        // Selects the third tab by index, the run tab, then lets 100 ms pass for the tab's
        // fragment to load its data.
        MainTabActivity main = open(MainTabActivity.class, new Intent());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        TestSupport.settle(100);
        return main;
    }

    /** From the run tab's button to the run screen, with the services it starts. */
    private RunActivity startRun() throws Exception {
        // With the first-install flag cleared, the run button goes straight to the run screen
        // instead of a first-time path.
        RunnerApplication.setIsFirstInstalled(false);
        MainTabActivity main = runTab();
        TestSupport.viewById(main, "btn_run").performClick();
        // The button only asks to start RunActivity; the test takes that intent and opens the
        // screen itself, then starts the services the screen asked for.
        Intent next = shadowOf(main).getNextStartedActivity();
        RunActivity run = open(RunActivity.class, next);
        TestSupport.runServices();
        return run;
    }

    /** A GPS fix that the run service's location client (every 1.5 s) takes. */
    private static void runFix(double lat, double lng) {
        // The clock moves 400 ms before each fix so successive fixes arrive at separate times; 3
        // is the accuracy in metres reported with the fix.
        TestSupport.later(400);
        TestSupport.gpsFix(lat, lng, 3f);
    }

    /** Fixes at the start until the run service has taken one and shows the GPS signal. */
    private static void firstFix(Activity run) {
        // At most eight fixes at the same point; the loop stops as soon as the GPS label ends with
        // the strong-signal mark, so the remaining fixes are not wasted on the start point.
        for (int k = 0; k < 8 && !text(run, "tv_run_gps").endsWith("强"); k++) {
            runFix(30.25, 120.16);
        }
    }

    /**
     * Fixes at the start until the run service has its first one (the SDK lets the first GPS fixes
     * of a client pass at its own pace), then four 22 m apart northwards: 89 m.
     */
    private static void runNorth(Activity run) {
        firstFix(run);
        // Each step adds 0.0002 degrees of latitude, about 22.2 m, so four steps give about 88.9
        // m, shown as 0.09 km, and the first fix plus these four make five trace points.
        for (int k = 1; k <= 4; k++) {
            runFix(30.25 + k * 0.0002, 120.16);
        }
    }

    /** The user drags the pause button down, as the screen asks. */
    private static void dragDown(View button) {
        dragDown(button, MotionEvent.ACTION_UP);
    }

    /** The same pull, ended by lifting the finger or by the system taking the gesture away (a cancel). */
    private static void dragDown(View button, int end) {
        // Down at y 10, a move to y 60 after 50 ms and the end at y 120 after 100 ms: a 110 px
        // pull downwards, with all three events sharing one down time as a single gesture.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 60, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, end, 10, 120, 0));
        // Gives the screen 200 ms to show the pause panel and save the run before the test
        // inspects it.
        TestSupport.settle(200);
    }

    private Service service(String name) throws Exception {
        // Returns null when no controller is registered under that name, so tests can assert a
        // service is gone.
        ServiceController<? extends Service> controller = TestSupport.runServices().get(name);
        return controller == null ? null : controller.get();
    }

    /**
     * Adds one finished run for the logged-in user straight into the stub server's runs table and
     * returns the row so a test can alter it.
     */
    private JsonObject runRow(String collectionID, String finish, double metres, int seconds) {
        JsonObject run = new JsonObject();
        run.addProperty("TracesPointsID", server.store.newId());
        // The month key is the first seven characters of the finish time, year and month, with the
        // dash removed and prefixed by the user id; Month keeps the dash.
        run.addProperty("HistoryMonthID", user.get("UserID").getAsString() + "-" + finish.substring(0, 7).replace("-", ""));
        run.addProperty("UserID", user.get("UserID").getAsString());
        run.addProperty("Month", finish.substring(0, 7));
        run.addProperty("CollectionID", collectionID);
        // Collection "0" marks a free run; any other collection id makes the row a route
        // navigation.
        run.addProperty("Category", collectionID.equals("0") ? "IsRun" : "IsNavigate");
        run.addProperty("FinishTime", finish);
        run.addProperty("TotalTimeSecond", String.valueOf(seconds));
        run.addProperty("OverallLength", String.valueOf(metres));
        server.store.table("runs").add(run);
        return run;
    }

    @Test
    public void runTabOpensAutoStartFirstThenShowsTotalsLastRunAndWeather() throws Exception {
        // Two runs of this user, 5000 m in 1800 s and 4250 m in 1530 s; the third row is handed to
        // another user so it must not count.
        runRow("0", "2026-03-01 07:30:00", 5000, 1800);
        runRow("B1HZ201907150001", "2026-03-04 18:00:00", 4250, 1530);
        JsonObject other = runRow("0", "2026-03-09 06:00:00", 20000, 7200);
        other.addProperty("UserID", "999999");

        // Built here without open() because the auto-start screen has to be followed by hand; the
        // controller is still added to opened for tearDown.
        ActivityController<MainTabActivity> host = Robolectric.buildActivity(MainTabActivity.class).setup();
        opened.add(host);
        MainTabActivity main = host.get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        TestSupport.settle(100);
        // On a first visit the run tab asks for the auto-start settings screen for a result before
        // showing anything.
        ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AutoStartSettingsActivity.class.getName(), first.intent.getComponent().getClassName());
        // The host is paused while the settings screen is in front, as it would be on a device,
        // and resumed after the result is delivered.
        host.pause();
        Activity settings = open(AutoStartSettingsActivity.class, first.intent);
        TestSupport.viewById(settings, "btn_auto_start_done").performClick();
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(first.intent, shadowOf(settings).getResultCode(), null);
        host.resume();

        // 5000 m plus 4250 m gives 9.25 km; 1800 s plus 1530 s is 3330 s, 0.925 h, shown as 0.9;
        // two runs counted, the other user's row left out.
        TestSupport.await("the totals", () -> text(main, "tv_total_miles").equals("9.25"));
        assertEquals("0.9", text(main, "tv_total_hours"));
        assertEquals("2", text(main, "tv_run_count"));
        // The latest run is the 4250 m one, and its 1530 s show as 00:25:30.
        assertTrue(text(main, "tv_latest_run_time"), text(main, "tv_latest_run_time").startsWith("上一次跑步4.25KM  距今:"));
        assertTrue(text(main, "tv_latest_run_time").endsWith("耗时:00:25:30"));

        // the location SDK's first answer is a network fix with the area code (it needs AMap's
        // server, which can't be had: the answer is handed to the tab's listener as the SDK would)
        FragmentMap tab = (FragmentMap) main.getSupportFragmentManager().findFragmentByTag("跑步");
        // Built with the provider name the SDK gives network fixes and handed straight to the
        // tab's listener, carrying the area code the weather lookup needs.
        AMapLocation network = new AMapLocation("lbs");
        network.setLatitude(30.2741);
        network.setLongitude(120.1551);
        network.setAdCode("330106");
        network.setCity("杭州市");
        network.setCountry("中国");
        tab.onLocationChanged(network);
        TestSupport.await("the weather", () -> text(main, "tv_air_temperature").equals("杭州 8° 小雨   "));
        // then GPS fixes through the real SDK, until the one-shot client has its altitude: same area
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS fixes go in until the GPS provider has no listeners left, at most six, which is when
        // the tab's one-shot client has taken its fix and removed itself.
        for (int k = 0; k < 6 && !shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(); k++) {
            TestSupport.gpsFix(30.25 + k * 0.0001, 120.16, 3f);
        }
        // The altitude is appended to the same weather line, so the area from the network fix is
        // kept; the utility's stored latitude must match the GPS fixes near 30.25 to within 0.01.
        TestSupport.await("the altitude", () -> text(main, "tv_air_temperature").equals("杭州 8° 小雨   海拔 12m"));
        assertEquals(30.25, com.lanbevex.android.utils.RunnerUtils.getLatitude(), 0.01);

        // a second visit goes straight to the tab
        assertNull(shadowOf(runTab()).getNextStartedActivityForResult());
    }

    @Test
    public void freeRunCountsPausesContinuesAndFinishesIntoTheRecord() throws Exception {
        RunActivity run = startRun();
        // Starting a run must have both the run service and its partner service running.
        assertTrue(TestSupport.runServices().keySet().containsAll(List.of(RUNNER, PARTNER)));

        runNorth(run);
        assertEquals("0.09", text(run, "tv_run_distance"));
        assertEquals("GPS信号强度: 强", text(run, "tv_run_gps"));
        // More than a second passes so the run timer must have moved off zero.
        TestSupport.settle(1100);
        assertNotEquals("00:00:00", text(run, "tv_run_timer"));

        dragDown(TestSupport.viewById(run, "btn_run_pause"));
        assertEquals(View.VISIBLE, TestSupport.viewById(run, "linear_run_pause").getVisibility());
        // Pausing saves the run: index 3 holds the mode and index 1 the distance in metres, about
        // 88.9 from runNorth.
        String[] saved = LocalRunningFile.getRunDataInfo(app);
        assertEquals("IsRun", saved[3]);
        assertEquals(88.9, Double.parseDouble(saved[1]), 0.5);

        // Counts the spoken texts before continuing so only what was said after the continue click
        // is searched for the welcome-back phrase.
        int spoken = SpeechSynthesizer.getSpokenTexts().size();
        TestSupport.viewById(run, "tv_run_continue").performClick();
        TestSupport.settle(200);
        assertEquals(View.VISIBLE, TestSupport.viewById(run, "btn_run_pause").getVisibility());
        assertTrue(SpeechSynthesizer.getSpokenTexts().subList(spoken, SpeechSynthesizer.getSpokenTexts().size()).contains("欢迎回来"));

        // A pull ended by a cancel instead of a lift must still pause, since the system can take
        // the gesture away mid-pull.
        dragDown(TestSupport.viewById(run, "btn_run_pause"), MotionEvent.ACTION_CANCEL);
        assertEquals(View.VISIBLE, TestSupport.viewById(run, "linear_run_pause").getVisibility());
        TestSupport.viewById(run, "tv_run_complete").performClick();
        TestSupport.settle(100);
        TestSupport.viewById(run, "btn_dialog_submit").performClick();
        // Two seconds and more pass after the dialog's submit so the finishing steps that are
        // delayed have run before the services are checked.
        TestSupport.later(2100);
        Map<String, ServiceController<? extends Service>> services = TestSupport.runServices();
        TestSupport.settle(200);
        assertFalse(services.containsKey(RUNNER));
        assertFalse(services.containsKey(PARTNER));

        // Finishing opens the record screen for a free run, with this user's id and name as
        // extras.
        Intent record = shadowOf(run).getNextStartedActivity();
        assertEquals(RecordMainActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("IsRun", record.getStringExtra("mapStatus"));
        assertEquals(user.get("UserID").getAsString(), record.getStringExtra("userID"));
        assertEquals("跑友8000", record.getStringExtra("userName"));
        assertTrue(SpeechSynthesizer.getSpokenTexts().contains("跑步结束"));
        // what the record screen reads
        assertEquals(88.9, Double.parseDouble(LocalRunningFile.getRunDataInfo(app)[1]), 0.5);
        assertNotNull(LocalRunningFile.getStartTime(app));
        assertNotNull(LocalRunningFile.getFinishedTime(app));
        assertEquals(5, LocalRunningFile.getCurMapTraceCustomBean(app).getCollections().get(0).size());
    }

    @Test
    public void aRunPausedBeforeItsFirstFixStillKeepsItsStart() throws Exception {
        RunActivity run = startRun();
        // Pausing before any fix has arrived, then continuing, must not lose the run's start time,
        // which is checked at the end.
        dragDown(TestSupport.viewById(run, "btn_run_pause")); // GPS is still searching
        TestSupport.viewById(run, "tv_run_continue").performClick();
        TestSupport.settle(200);
        runNorth(run);
        dragDown(TestSupport.viewById(run, "btn_run_pause"));
        TestSupport.viewById(run, "tv_run_complete").performClick();
        TestSupport.settle(100);
        TestSupport.viewById(run, "btn_dialog_submit").performClick();
        TestSupport.later(2100);
        TestSupport.runServices();
        assertEquals(RecordMainActivity.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(LocalRunningFile.getStartTime(app)); // else the record screen drops the run
    }

    @Test
    public void aFarJumpOfTheFixStartsANewStretchOfTheTrace() throws Exception {
        RunActivity run = startRun();
        runNorth(run);
        // Twelve seconds pass, then the fixes resume near 30.26, about 1.02 km north of the last
        // one at 30.2508.
        TestSupport.settle(12000); // more than 10 running seconds later, a fix about 1 km on
        for (int k = 0; k < 4; k++) {
            // Latitudes go 30.26, 30.26, 30.2602, 30.2604: the jump point twice, then two ordinary
            // steps of about 22 m.
            runFix(30.26 + Math.max(0, k - 1) * 0.0002, 120.16);
        }
        TestSupport.settle(200);
        dragDown(TestSupport.viewById(run, "btn_run_pause"));
        TestSupport.settle(500);
        ArrayList<ArrayList<MapTraceCustomBean.Point>> stretches = LocalRunningFile.getCurMapTraceCustomBean(app).getCollections();
        // The jump splits the trace: the first stretch keeps the five earlier points and a second
        // stretch holds the fixes after the jump.
        assertEquals(2, stretches.size());
        assertEquals(5, stretches.get(0).size());
    }

    @Test
    public void runnerAndPartnerRestartEachOtherWhenOneIsGone() throws Exception {
        // The stop-service flag is left set as after a finished run, so the test shows a new run
        // still starts and keeps its services.
        RunnerApplication.setIsStopService(true); // as the last finished run left it
        RunActivity run = startRun();
        runNorth(run);
        TestSupport.settle(1100);
        // the minute alarm saves the run
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the next scheduled alarm by hand; the run data is saved by it, so the saved
        // distance is again about 88.9 m.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        TestSupport.await("the minute's save", () -> LocalRunningFile.getRunDataInfo(app) != null);
        assertEquals(88.9, Double.parseDouble(LocalRunningFile.getRunDataInfo(app)[1]), 0.5);

        Service runner = service(RUNNER);
        // After the runner is killed, the partner service must start a new runner instance, and a
        // vibration pattern of four values is played.
        TestSupport.killService(RunnerService.class);
        Service restarted = service(RUNNER);
        assertNotNull("PartnerService restarts the runner", restarted);
        assertNotSame(runner, restarted);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(4, shadowOf(vibrator).getPattern().length);
        // the new runner goes on from the saved run
        runFix(30.2512, 120.16);
        TestSupport.settle(100);
        assertTrue(text(run, "tv_run_distance"), Double.parseDouble(text(run, "tv_run_distance")) >= 0.09);

        Service partner = service(PARTNER);
        // The same in the other direction: killing the partner makes the runner start a new
        // partner.
        TestSupport.killService(PartnerService.class);
        assertNotNull("the runner restarts PartnerService", service(PARTNER));
        assertNotSame(partner, service(PARTNER));
    }

    @Test
    public void screenOffPlaysTheSilentSoundUntilTheUserUnlocks() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected, and the last one is checked, since each
        // screen-off may create a new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startRun();
        TestSupport.settle(100);
        TestSupport.runServices();
        // While the screen is on, no music service is running.
        assertNull(service(MUSIC));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.settle(100);
        assertNotNull(service(MUSIC));
        TestSupport.await("the sound", () -> players.get(players.size() - 1).isPlaying());

        // Unlocking stops the sound and then the music service.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestSupport.settle(100);
        TestSupport.runServices();
        TestSupport.await("the sound to stop", () -> !players.get(players.size() - 1).isPlaying());
        TestSupport.settle(100);
        assertNull(service(MUSIC));
    }

    @Test
    public void lockedScreenShowsTheRunningFigures() throws Exception {
        RunActivity run = startRun();
        // From here on a receiver registered without an export flag is refused, so the lock screen
        // must register its receivers with one.
        System.setProperty(RECEIVER_FLAGS, "true");
        LockedScreenActivity locked = open(LockedScreenActivity.class, new Intent(app, LockedScreenActivity.class));
        runNorth(run);
        TestSupport.settle(1100);
        assertEquals("0.09", text(locked, "tv_locked_screen_distance"));
        assertNotEquals("00:00:00", text(locked, "tv_locked_screen_totaltime"));
        // The lock screen shows the run service's distance, time and pace.
        assertEquals("05'33\"", text(locked, "tv_locked_screen_speed"));
        TestSupport.viewById(locked, "imbtn_locked_screen_closed").performClick();
        assertTrue(locked.isFinishing());
    }

    @Test
    public void backUnderFiftyMetresEndsTheRunWithNothingLeftRunning() throws Exception {
        RunActivity run = startRun();
        firstFix(run);
        run.onBackPressed();
        // Back pressed after a single fix leaves the distance at zero, so the screen offers no
        // record and only a short-distance alert.
        TestSupport.runServices();
        TestSupport.settle(200);
        assertEquals("距离太短，不记录轨迹！", text(run, "tv_alert_msg"));
        TestSupport.viewById(run, "btn_alert_submit").performClick();
        assertTrue(run.isFinishing());
        opened.get(opened.size() - 1).pause().stop().destroy(); // the host ends the finished screen
        // Once the screen is destroyed no service may be left running.
        assertTrue(TestSupport.runServices().isEmpty());
    }

    @Test
    public void fullLockedScreenAndForegroundNoticeFollowTheRun() throws Exception {
        RunActivity run = startRun();
        System.setProperty(RECEIVER_FLAGS, "true");
        Intent intent = new Intent(app, LockedFullScreenActivity.class);
        intent.putExtra("title", "跑步中");
        intent.putExtra("content", "正在记录");
        LockedFullScreenActivity full = open(LockedFullScreenActivity.class, intent);
        // The full lock screen first shows the title and content passed in its intent.
        assertEquals("跑步中", text(full, "tv_locked_screen_title"));
        assertEquals("正在记录", text(full, "tv_locked_screen_content"));
        ForegroundActivity foreground = open(ForegroundActivity.class, new Intent(app, ForegroundActivity.class));

        runNorth(run);
        // Once fixes arrive its content is replaced by the run service's message.
        assertTrue(text(full, "tv_locked_screen_content").startsWith("加入后台防杀白名单"));
        // The foreground screen prints accuracy, distance, speed and one null field separated by
        // bars; the distance starts with 88 from runNorth.
        assertTrue(text(foreground, "tv_foregroun_msg"), text(foreground, "tv_foregroun_msg").matches("accuracy:0\\.0\\|88\\.\\d+\\|speed:0\\.0\\|null"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Turning the screen off finishes the full lock screen and sends the user to the home
        // screen in a new task.
        TestSupport.await("the way home", () -> full.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void stepCounterServiceCountsAccelerometerSwings() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // An accelerometer must be registered before the service starts, or it has no sensor to
        // listen to.
        shadowOf(sensors).addSensor(accelerometer);
        app.startService(new Intent(app, StepCounterService.class));
        assertNotNull(service(StepCounterService.class.getName()));
        // The service's static flag is true while it is running and false after it stops.
        assertTrue(StepCounterService.FLAG);
        int before = StepDetector.CURRENT_SETP;
        // Five swings must give at least three steps; the count is read as the rise over its value
        // before.
        TestSupport.swing(accelerometer, 5);
        assertTrue("steps " + (StepDetector.CURRENT_SETP - before), StepDetector.CURRENT_SETP - before >= 3);

        app.stopService(new Intent(app, StepCounterService.class));
        TestSupport.runServices();
        assertFalse(StepCounterService.FLAG);
        // Stopping the service must unregister every sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void runStepsComeFromTheStepCounterElseTheAccelerometerElseTheScreenIsTold() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        RunActivity run = startRun();
        runNorth(run);
        // The counter reports a running total; 1000, 1012 and 1030 give 30 run steps, the rise
        // from the first total.
        for (float total : new float[] {1000, 1012, 1030}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {total}).build());
        }
        assertEquals(30, StepSensorBase.CURRENT_SETP);
        dragDown(TestSupport.viewById(run, "btn_run_pause"));
        // Pausing saves the 30 steps at index 2 of the run data, and a reading of 1050 while
        // paused leaves the count at 30.
        assertEquals("30", LocalRunningFile.getRunDataInfo(app)[2]);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {1050}).build());
        assertEquals("paused steps do not count", 30, StepSensorBase.CURRENT_SETP);
    }

    @Test
    public void runStepsFallBackToTheAccelerometer() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        RunActivity run = startRun();
        runNorth(run);
        // With no step counter but an accelerometer, five swings must still add at least three run
        // steps.
        TestSupport.swing(accelerometer, 5);
        assertTrue("steps " + StepSensorBase.CURRENT_SETP, StepSensorBase.CURRENT_SETP >= 3);
    }

    @Test
    public void aRunWithoutStepSensorsTellsTheScreen() throws Exception {
        // With neither step sensor present, the run service must broadcast the
        // sensor-not-available method; all broadcasts sent are searched for it.
        firstFix(startRun());
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "service_method_Sensor_Not_Available".equals(sent.getStringExtra("method"));
        }
        assertTrue(told);
    }

    @Test
    public void runnerCheckServiceTellsTheRunScreenWhenStepsGoOnButTheRunDoesNot() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        RunActivity run = startRun();
        // The step counter and the check service run next to the run, the check service told the
        // run is a free run.
        app.startService(new Intent(app, StepCounterService.class));
        Intent check = new Intent(app, RunnerCheckService.class);
        check.putExtra("mapStatus", "IsRun");
        app.startService(check);
        TestSupport.runServices();
        TestSupport.settle(300);
        runNorth(run); // then the fixes stop, while the runner's legs (the phone) go on swinging
        // Up to sixty single swings go in, each checked for the broadcast; after it, the check
        // service must have stopped itself.
        for (int i = 0; i < 60 && !toldLockedFullScreen(); i++) {
            TestSupport.swing(accelerometer, 1);
        }
        assertTrue(toldLockedFullScreen());
        TestSupport.settle(100);
        assertNull(service(RunnerCheckService.class.getName()));
    }

    /**
     * Looks for the first broadcast with the locked-full-screen method and is true only if that
     * one is addressed to the run screen by its action.
     */
    private boolean toldLockedFullScreen() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("service_method_locked_full_screen".equals(sent.getStringExtra("method"))) {
                return RunActivity.class.getName().equals(sent.getAction());
            }
        }
        return false;
    }

    /** A run as a run service leaves it in LocalRunningFile: data, start time and trace points. */
    private void savedRun(String mode, String id, double metres, int points) {
        // Writes the run data with the given mode, collection id and distance, a start time and a
        // trace of points 0.0002 degrees apart, as a run service would leave them.
        LocalRunningFile.addRunDataInfo(app, 600, metres, 700, mode, id);
        LocalRunningFile.addStartTime(app);
        ArrayList<MapTraceCustomBean.Point> trace = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            MapTraceCustomBean.Point p = new MapTraceCustomBean().new Point();
            p.setLat(30.25 + i * 0.0002);
            p.setLng(120.16);
            trace.add(p);
        }
        // The trace goes in as one stretch of the given number of points.
        LocalRunningFile.addCurTracePoints(app, trace, false);
    }

    /**
     * Opens the main tab and drains every activity the app started, keeping only those in the map
     * activities package, until at least one appears; the last one kept is returned.
     */
    private Intent reopened() {
        open(MainTabActivity.class, new Intent());
        List<Intent> started = new ArrayList<>();
        TestSupport.await("the run screen", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().contains(".activity.map.")) {
                    started.add(next);
                }
                next = shadowOf(app).getNextStartedActivity();
            }
            return !started.isEmpty();
        });
        return started.get(started.size() - 1);
    }

    @Test
    public void interruptedRunsReopenTheirScreen() throws Exception {
        // A saved free run reopens the run screen; a saved navigation reopens the trace screen
        // with its collection id and the recovery flag; a saved custom route reopens the custom
        // trace screen with its id.
        savedRun("IsRun", "0", 1200, 6);
        assertEquals(RunActivity.class.getName(), reopened().getComponent().getClassName());

        savedRun("IsNavigate", "B1HZ201907150001", 1200, 6);
        Intent trace = reopened();
        assertEquals(SystemTraceActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals("B1HZ201907150001", trace.getStringExtra("collectionID"));
        assertEquals("1", trace.getStringExtra("needRecoveryToRun"));

        savedRun("IsCustomMap", "100777", 1200, 6);
        Intent custom = reopened();
        assertEquals(CustomSystemTraceActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("100777", custom.getStringExtra("customTraceID"));
    }

    @Test
    public void aLiveRunServiceReopensTheRunScreenItself() throws Exception {
        RunActivity run = startRun();
        runNorth(run);
        dragDown(TestSupport.viewById(run, "btn_run_pause"));
        // Earlier starts are cleared so the reopened intent must come from the tab opened now;
        // with a run service alive the run screen is started in a new task.
        shadowOf(app).clearNextStartedActivities();
        Intent reopened = reopened();
        assertEquals(RunActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, reopened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // back on the run tab while the run goes on, its files stay
        runTab();
        assertNotNull(LocalRunningFile.getRunDataInfo(app));
    }

    @Test
    public void runsTooShortOrWithTooFewPointsAreDeletedNotReopened() throws Exception {
        // A run of 49.9 m, under fifty metres, is deleted and nothing is reopened; so is a 1200 m
        // run with only four trace points.
        savedRun("IsRun", "0", 49.9, 6);
        open(MainTabActivity.class, new Intent());
        TestSupport.await("the short run deleted", () -> LocalRunningFile.getRunDataInfo(app) == null);
        assertNull(shadowOf(app).getNextStartedActivity());

        savedRun("IsRun", "0", 1200, 4);
        open(MainTabActivity.class, new Intent());
        TestSupport.await("the run with four points deleted", () -> LocalRunningFile.getRunDataInfo(app) == null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void runNotificationsAndAlarmCarryAMutabilityFlag() throws Exception {
        firstFix(startRun());
        for (String name : List.of(RUNNER, PARTNER)) {
            // The contentIntent of each service's last foreground notification must be immutable,
            // as must the operation of the next scheduled alarm.
            PendingIntent open = shadowOf(service(name)).getLastForegroundNotification().contentIntent;
            assertTrue(name, shadowOf(open).isImmutable());
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).isImmutable());
    }
}
