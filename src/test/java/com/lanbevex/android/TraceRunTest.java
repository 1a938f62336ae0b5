/*
 * Drives the run screens end to end under Robolectric against a stub server. Each test opens a
 * system trace, playground trace, custom route or custom shape screen with the extras a list row
 * would pass, starts the run, and feeds GPS fixes that step north. It then pauses by dragging and
 * finishes, and checks the record screen's intent, the locally saved run and what the speech
 * engine said. Within a run the helpers are called as fix and walk, then pause, then finish: walk
 * only counts fixes the service actually took, and finish expects the pause panel to be showing.
 * The stub server built in setUp and the screens map used by ended are the state the tests share.
 */
package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanbevex.android.activity.center.AutoStartSettingsActivity;
import com.lanbevex.android.activity.common.RunnerBeansActivity;
import com.lanbevex.android.activity.map.CustomMapTraceActivity;
import com.lanbevex.android.activity.map.CustomPlaygroundActivity;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.activity.map.PlaygroundRunActivity;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.common.RunningInfo;
import com.lanbevex.android.views.CustomPlaygroundMoveView;
import com.lanbevex.server.StubServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Running along a system trace, a playground trace, a custom route and a custom playground shape. */
@RunWith(RobolectricTestRunner.class)
public class TraceRunTest {
    /** One fix further north, in degrees of latitude (about 11 m). */
    private static final double STEP = 0.0001;
    /**
     * Built fresh for each test in setUp; tests add users, traces and applications straight into
     * its store tables, and the screens read them back through their requests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The login has to happen before any screen opens, because several tests read
        // RunnerApplication.getUserBean() to find their own user row.
        server = TestSupport.server();
        TestSupport.loggedInUser(server, "13800138000", "secret1");
    }

    private static String text(Activity activity, String id) {
        // Looks the view up by its resource name and casts it, so an id that names something other
        // than a TextView throws ClassCastException.
        return ((TextView) TestSupport.viewById(activity, id)).getText().toString();
    }

    private static boolean shown(Activity activity, String id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return TestSupport.viewById(activity, id).getVisibility() == View.VISIBLE;
    }

    /** The run's saved distance in metres (LocalRunningFile: seconds|metres|steps|mode|id). */
    private static double savedMetres() {
        // Field 1 of the saved record is the metres. Call this only after a pause has saved the
        // run, because with nothing saved the array is null and this throws.
        return Double.parseDouble(LocalRunningFile.getRunDataInfo(RuntimeEnvironment.getApplication())[1]);
    }

    /**
     * The device's GPS reports the position until the run service got it (the service keeps the
     * last fix it took in RunningInfo): a fix that comes before the service listens, or too soon
     * after the last one, is dropped on the way as on a device.
     */
    private static void fix(double lat, double lon) {
        // Keeps a reference to the service's last fix. Arrival is detected by identity, so a new
        // fix at the same coordinates still counts.
        AMapLocation before = RunningInfo.aMapLocation;
        // Up to five attempts. Each sends a fresh fix, because one sent too early or too soon
        // after the last is dropped.
        for (int i = 0; i < 5; i++) {
            TestSupport.later(400); // the services ask for a fix every 1.5 s at most
            TestSupport.gpsFix(lat, lon, 3f);
            // Polls on wall-clock time for two seconds, letting the looper run in 50 ms settles,
            // until the service replaces its last fix.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
                TestSupport.settle(50);
                if (RunningInfo.aMapLocation != before) {
                    return;
                }
            }
        }
        // Reached only when none of the five attempts reached the service, which makes the test
        // fail here rather than at a later distance check.
        fail("the run service got no fix at " + lat + "," + lon);
    }

    /**
     * The device walks north from (lat, lon), one fix about 11 m on each time; the screen shows
     * the distance the service counted.
     */
    private static void walk(Activity screen, String kind, double lat, double lon, int fixes, double metresBefore) {
        for (int i = 0; i < fixes; i++) {
            // Fix i lies i steps north of the start, so the fixes are 11.1 m apart.
            fix(lat + i * STEP, lon);
        }
        // Each fix after the first adds 11.1 m, and the total is shown in kilometres with two
        // decimals. For example, 6 fixes from 0 give 5 × 11.1 = 55.5 m, and 3 more fixes from 55.5
        // give 55.5 + 22.2 = 77.7 m. The jump to a later walk's first fix is left out, because
        // that fix only starts the new stretch.
        String expected = String.format("%.2f", (metresBefore + (fixes - 1) * 11.1) / 1000);
        // The distance label is named after the kind ("trace" or "playground"), like the other
        // view ids these helpers build.
        TestSupport.await("the distance of the fed fixes", () -> text(screen, "tv_run_" + kind + "_distance").equals(expected));
    }

    /** Pulls the pause button down, as the screen asks; the service saves the run and answers. */
    private static void pause(Activity screen, String kind) {
        // A plain pull that ends by lifting the finger (ACTION_UP).
        pause(screen, kind, MotionEvent.ACTION_UP);
    }

    /** The same pull, ended by lifting the finger or by the system taking the gesture away (a cancel). */
    private static void pause(Activity screen, String kind, int end) {
        // Drags the kind's pause button by 120 and ends the gesture with the given action, so both
        // endings are expected to pause the run.
        TestSupport.drag(TestSupport.viewById(screen, "btn_run_" + kind + "_pause"), 120, end);
        // The pause panel appearing is the sign that the service answered and the run was saved.
        TestSupport.await("the pause", () -> shown(screen, "linear_run_" + kind + "_pause"));
    }

    /** Finish and confirm; the screen stops the service 1.5 s later and opens what comes next. */
    private static Intent finish(Activity screen, String kind) throws Exception {
        // Drains earlier requests to start a screen, so that the intent returned below can only
        // come from finishing.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            continue; // what the screen asked for before (the permission to locate)
        }
        TestSupport.viewById(screen, "tv_run_" + kind + "_complete").performClick();
        // Gives the confirm dialog time to appear before its submit button is clicked.
        TestSupport.later(10);
        TestSupport.viewById(screen, "btn_dialog_submit").performClick();
        // Moves past the 1.5 s delay before the screen stops the service, then lets the services
        // run their pending work.
        TestSupport.later(1500);
        TestSupport.runServices();
        // A one-element array, because the lambda can only capture an effectively final local.
        Intent[] next = new Intent[1];
        // The wait ends on either outcome. When a dialog comes up instead of a new screen (a run
        // too short to record), next[0] stays null and finish returns null.
        TestSupport.await("the end of the run", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                || TestSupport.dialog() != null);
        return next[0];
    }

    /** A custom route or shape the user designed earlier, as the server keeps it (customTraces). */
    private JsonObject customTrace(JsonObject owner, String type, String name, String traces, String metres) {
        JsonObject row = new JsonObject();
        // Each row gets a fresh id from the store, and the tests open screens with it as
        // customTraceID.
        row.addProperty("ID", server.store.newId());
        row.addProperty("UserID", owner.get("UserID").getAsString());
        row.addProperty("Type", type);
        row.addProperty("TraceName", name);
        row.addProperty("Remark", "");
        // Length in metres, kept as a string; the screen shows it in kilometres, so 330 shows as
        // 0.33 and 222 as 0.22.
        row.addProperty("OverallLength", metres);
        // Points are separated by "|", and each point is longitude then latitude, matching the
        // fixes walk sends near those coordinates.
        row.addProperty("Traces", traces);
        row.addProperty("OriginTraces", "");
        row.addProperty("ThumbnailSmallUrl", "");
        row.addProperty("Mark", "0");
        row.addProperty("IsTop", "0");
        row.addProperty("CreateTime", "2026-03-01 09:30:00");
        row.addProperty("Source", "自定义");
        row.addProperty("DisplayName", owner.get("DisplayName").getAsString());
        // Starts shared with nobody; tests either add the current user themselves or let the share
        // flow fill this array.
        row.add("SharedWith", new JsonArray());
        // Inserted at the front of the table rather than appended.
        server.store.table("customTraces").add(0, row);
        return row;
    }

    /** What the screens said since then, through the speech engine. */
    private static List<String> spokenSince(int before) {
        // The engine keeps every text it was asked to speak. Callers record the count before a run
        // and get back only the lines said after it; that count must not exceed the current size.
        List<String> all = SpeechSynthesizer.getSpokenTexts();
        return all.subList(before, all.size());
    }

    /** The screens a test opened, as the host holds them. */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    /** Opens a screen as a list row of the app does, with these extras. */
    private <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come in key/value pairs; an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the screen through create, start and resume, and the window focus is set
        // as on a device.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
        // Lets queued main-looper work run, so the screen's first requests have started before it
        // is returned.
        TestSupport.settle(0);
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** The host ends a screen that finished. */
    private void ended(Activity screen) {
        // Fails when the screen did not ask to finish, before the lifecycle is ended.
        assertTrue(screen.isFinishing());
        screens.get(screen).pause().stop().destroy();
    }

    /** The Bund's system trace, opened from the gallery and started (auto-start asked before). */
    private Activity startedBundTrace() throws Exception {
        // With the first-install flag cleared, pressing start runs at once, without the auto-start
        // settings detour seen in systemTraceRunFromStartToRecord.
        RunnerApplication.setIsFirstInstalled(false);
        Activity trace = open(SystemTraceActivity.class, "collectionID", "B1SH201909110003", "collection_name", "外滩长跑");
        TestSupport.await("the trace", () -> shown(trace, "btn_run_trace_start"));
        TestSupport.viewById(trace, "btn_run_trace_start").performClick();
        // Starts the run service that the start button asked for, so that fixes can reach it.
        TestSupport.runServices();
        return trace;
    }

    @Test
    public void systemTraceRunFromStartToRecord() throws Exception {
        // the gallery opens a road trace so
        int spoken = SpeechSynthesizer.getSpokenTexts().size();
        Activity trace = open(SystemTraceActivity.class, "collectionID", "B1HZ201907150001", "collection_name", "西湖爱心",
                "collection_image", "");
        TestSupport.await("the trace", () -> shown(trace, "btn_run_trace_start"));
        // The trace's length as the gallery shows it, read once the screen has fetched the trace.
        assertEquals("里程: 4.25 公里", text(trace, "tv_run_trace_gps"));

        // a first start asks for the auto-start settings, then runs
        TestSupport.viewById(trace, "btn_run_trace_start").performClick();
        // The first-install flag is left as the test begins, so the start opens the auto-start
        // settings screen instead of running.
        Activity autoStart = TestSupport.follow(trace);
        assertTrue(autoStart instanceof AutoStartSettingsActivity);
        TestSupport.viewById(autoStart, "btn_auto_start_done").performClick();
        // Hands the result for the settings screen back to the trace screen under request code
        // 10149, with no data; only after that does the run start.
        shadowOf(trace).receiveResult(shadowOf(trace).getNextStartedActivityForResult().intent, 10149, null);
        TestSupport.runServices();

        walk(trace, "trace", 30.2520, 120.1500, 6, 0);
        // The timer text compares as later than all zeros once any time has been counted.
        assertTrue(text(trace, "tv_run_trace_timer").compareTo("00:00:00") > 0);
        pause(trace, "trace");
        String[] saved = LocalRunningFile.getRunDataInfo(trace);
        // Fields 3 and 4 of the saved record are the mode and the trace id.
        assertEquals(Arrays.asList("IsNavigate", "B1HZ201907150001"), Arrays.asList(saved[3], saved[4]));
        // 6 fixes give 55.5 m; the delta of 2 allows for the service's own measurement.
        assertEquals(55.5, savedMetres(), 2);

        TestSupport.viewById(trace, "tv_run_trace_continue").performClick();
        // Starts 0.0005 degrees north of where the first walk ended. The expected 77.7 m further
        // down shows that this gap is not counted.
        walk(trace, "trace", 30.2530, 120.1500, 3, 55.5);
        pause(trace, "trace");
        Intent record = finish(trace, "trace");

        assertEquals(RecordMainActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("IsNavigate", record.getStringExtra("mapStatus"));
        assertEquals("B1HZ201907150001", record.getStringExtra("collectionID"));
        // 55.5 + 2 × 11.1 = 77.7 m, within 3 m.
        assertEquals(77.7, savedMetres(), 3);
        // Field 0 is the seconds, which must be positive after a timed run.
        assertTrue(Integer.parseInt(LocalRunningFile.getRunDataInfo(trace)[0]) > 0);
        // the points, in a stretch before the pause and one after
        assertEquals(2, LocalRunningFile.getCurMapTraceCustomBean(trace).getCollections().size());
        // One line each at the start, on continuing and at the end, in that order; the pauses add
        // none.
        assertEquals(Arrays.asList("开始跑步了", "欢迎回来", "跑步结束"), spokenSince(spoken));
    }

    @Test
    public void traceRunPausedBeforeItsFirstFixStillKeepsItsStart() throws Exception {
        Activity trace = startedBundTrace();
        // No fix has reached the service yet, so this pause comes before the run has any point.
        pause(trace, "trace"); // GPS is still searching
        TestSupport.viewById(trace, "tv_run_trace_continue").performClick();
        walk(trace, "trace", 31.2400, 121.4900, 6, 0);
        pause(trace, "trace");
        assertEquals(RecordMainActivity.class.getName(), finish(trace, "trace").getComponent().getClassName());
        // The run keeps a start time although it was paused before any fix.
        assertNotNull(LocalRunningFile.getStartTime(trace)); // else the record screen drops the run
    }

    @Test
    public void playgroundTraceRunFromStartToRecord() throws Exception {
        // The auto-start prompt is skipped, as in startedBundTrace.
        RunnerApplication.setIsFirstInstalled(false);
        int spoken = SpeechSynthesizer.getSpokenTexts().size();
        // the gallery opens a playground trace so
        Activity playground = open(PlaygroundRunActivity.class, "collection_name", "操场爱心", "collectionID", "B2PG000000000001",
                "collection_image", "");
        TestSupport.await("the shape", () -> shown(playground, "btn_run_playground_start"));
        TestSupport.viewById(playground, "btn_run_playground_start").performClick();
        TestSupport.runServices();

        walk(playground, "playground", 30.2601, 120.1600, 6, 0);
        pause(playground, "playground");
        TestSupport.viewById(playground, "tv_run_playground_continue").performClick();
        walk(playground, "playground", 30.2610, 120.1600, 3, 55.5);
        pause(playground, "playground");
        Intent record = finish(playground, "playground");

        assertEquals(RecordMainActivity.class.getName(), record.getComponent().getClassName());
        // The playground gallery trace is recorded under its own map status and mode, unlike the
        // road trace's IsNavigate.
        assertEquals("IsPlayground", record.getStringExtra("mapStatus"));
        assertEquals("B2PG000000000001", record.getStringExtra("collectionID"));
        String[] saved = LocalRunningFile.getRunDataInfo(playground);
        assertEquals(Arrays.asList("IsPlayground", "B2PG000000000001"), Arrays.asList(saved[3], saved[4]));
        assertEquals(77.7, savedMetres(), 3);
        assertEquals(2, LocalRunningFile.getCurMapTraceCustomBean(playground).getCollections().size());
        assertEquals(Arrays.asList("开始跑步了", "欢迎回来", "跑步结束"), spokenSince(spoken));
    }

    @Test
    public void customRouteRunFromStartToRecord() throws Exception {
        RunnerApplication.setIsFirstInstalled(false);
        JsonObject me = server.store.user(RunnerApplication.getUserBean().getUserID());
        // Three points, 330 m as stored, so the screen shows 0.33 km.
        JsonObject route = customTrace(me, "map", "湖边小路", "120.150000,30.252000|120.150000,30.254000|120.151000,30.254000", "330");
        int spoken = SpeechSynthesizer.getSpokenTexts().size();
        // a row of CustomTraceActivity(type map) opens it so
        Activity custom = open(CustomSystemTraceActivity.class, "customTraceID", route.get("ID").getAsString(), "trace_name", "湖边小路");
        TestSupport.await("the route", () -> shown(custom, "btn_run_trace_start"));
        assertEquals("里程: 0.33 公里", text(custom, "tv_run_trace_gps"));
        TestSupport.viewById(custom, "btn_run_trace_start").performClick();
        TestSupport.runServices();

        walk(custom, "trace", 30.2520, 120.1500, 6, 0);
        pause(custom, "trace");
        TestSupport.viewById(custom, "tv_run_trace_continue").performClick();
        walk(custom, "trace", 30.2530, 120.1500, 3, 55.5);
        // Ending the pull with a cancel still pauses and saves the run, just as lifting the finger
        // does.
        pause(custom, "trace", MotionEvent.ACTION_CANCEL);
        Intent record = finish(custom, "trace");

        assertEquals(RecordMainActivity.class.getName(), record.getComponent().getClassName());
        // For a custom route the map status is IsRun, and the kind of custom run is carried
        // separately in isCustom.
        assertEquals("IsRun", record.getStringExtra("mapStatus"));
        assertEquals("IsNavigate", record.getStringExtra("isCustom"));
        String[] saved = LocalRunningFile.getRunDataInfo(custom);
        // The saved mode names the custom kind, and the saved id is the route's own row id.
        assertEquals(Arrays.asList("IsCustomMap", route.get("ID").getAsString()), Arrays.asList(saved[3], saved[4]));
        assertEquals(77.7, savedMetres(), 3);
        assertEquals(Arrays.asList("开始跑步了", "欢迎回来", "跑步结束"), spokenSince(spoken));
    }

    @Test
    public void customRouteReopenedWithTheRecoveryExtraBeforeASavedRunStillCounts() throws Exception {
        JsonObject me = server.store.user(RunnerApplication.getUserBean().getUserID());
        // No first-install flag is cleared here; the recovery extra reaches the run without
        // pressing start.
        JsonObject route = customTrace(me, "map", "湖边小路", "120.150000,30.252000|120.150000,30.254000", "222");
        // the run service reopens its screen so (broadcast_start_activity) before it saved the run
        Activity custom = open(CustomSystemTraceActivity.class, "customTraceID", route.get("ID").getAsString(),
                "needRecoveryToRun", "1");
        // the screen starts the service once the route it fetches is drawn
        TestSupport.await("the run going on", () -> shown(custom, "btn_run_trace_pause"));
        TestSupport.runServices();
        // 3 fixes give 22.2 m. The test only checks that the recovered run counts fixes, and ends
        // without finishing.
        walk(custom, "trace", 30.2520, 120.1500, 3, 0);
        TestSupport.processDies(); // the run left going ends with the test, location client and all
    }

    @Test
    public void customPlaygroundShapeMovedRunUndoneAndRecorded() throws Exception {
        RunnerApplication.setIsFirstInstalled(false);
        JsonObject me = server.store.user(RunnerApplication.getUserBean().getUserID());
        // Five points, with the last equal to the first, forming a closed loop.
        JsonObject shape = customTrace(me, "playground", "小圆圈",
                "120.160000,30.260000|120.160300,30.260200|120.160600,30.260000|120.160300,30.259800|120.160000,30.260000", "150");
        int spoken = SpeechSynthesizer.getSpokenTexts().size();
        // a row of CustomTraceActivity(type playground) opens it so
        Activity custom = open(CustomPlaygroundActivity.class, "customTraceID", shape.get("ID").getAsString(), "trace_name", "小圆圈");
        TestSupport.await("the shape", () -> shown(custom, "btn_run_playground_start"));

        // before the start the shape is held on the screen while the map moves under it
        TestSupport.viewById(custom, "tv_top_right_move").performClick();
        ViewGroup content = (ViewGroup) TestSupport.viewById(custom, "lay_content");
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof CustomPlaygroundMoveView);
        TestSupport.viewById(custom, "btn_run_playground_start").performClick();
        assertTrue(!(content.getChildAt(content.getChildCount() - 1) instanceof CustomPlaygroundMoveView));
        TestSupport.runServices();

        walk(custom, "playground", 30.2601, 120.1600, 6, 0);
        pause(custom, "playground");
        TestSupport.viewById(custom, "tv_run_playground_continue").performClick();
        walk(custom, "playground", 30.2610, 120.1600, 3, 55.5);
        pause(custom, "playground", MotionEvent.ACTION_CANCEL);
        // Two stretches: the one before the pause and the one after continuing.
        assertEquals(2, LocalRunningFile.getCurMapTraceCustomBean(custom).getCollections().size());
        // undo while paused takes back the last stretch
        TestSupport.viewById(custom, "imgB_playground_trace_revert").performClick();
        TestSupport.settle(100);
        // The first undo removes a stretch without asking anything.
        assertEquals(null, TestSupport.dialog());
        assertEquals(1, LocalRunningFile.getCurMapTraceCustomBean(custom).getCollections().size());
        // undoing past the first stretch leaves nothing to undo, and the screen says so
        for (int i = 0; i < 2; i++) {
            TestSupport.settle(1000); // a tap a moment after the last
            TestSupport.viewById(custom, "imgB_playground_trace_revert").performClick();
        }
        TestSupport.settle(100);
        assertEquals("没有轨迹记录，不能撤销", text(custom, "tv_alert_msg"));
        TestSupport.viewById(custom, "btn_alert_submit").performClick();
        // No stretch is left, yet the run below still finishes onto the record screen.
        assertEquals(0, LocalRunningFile.getCurMapTraceCustomBean(custom).getCollections().size());
        Intent record = finish(custom, "playground");

        assertEquals(RecordMainActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("IsRun", record.getStringExtra("mapStatus"));
        assertEquals("IsPlayground", record.getStringExtra("isCustom"));
        String[] saved = LocalRunningFile.getRunDataInfo(custom);
        // The saved mode for a custom shape is IsCustomPlayground, and the saved id is the shape's
        // own row id.
        assertEquals(Arrays.asList("IsCustomPlayground", shape.get("ID").getAsString()), Arrays.asList(saved[3], saved[4]));
        assertEquals(Arrays.asList("开始跑步了", "欢迎回来", "跑步结束"), spokenSince(spoken));
    }

    @Test
    public void customRouteSharedPublishedAndEdited() throws Exception {
        JsonObject me = server.store.user(RunnerApplication.getUserBean().getUserID());
        JsonObject friend = server.store.addUser("小林");
        JsonObject route = customTrace(me, "map", "湖边小路", "120.150000,30.252000|120.150000,30.254000", "222");
        String id = route.get("ID").getAsString();
        Activity custom = open(CustomSystemTraceActivity.class, "customTraceID", id, "trace_name", "湖边小路");
        TestSupport.await("the route", () -> shown(custom, "btn_run_trace_start"));

        // share it with a friend by the friend's ID
        TestSupport.viewById(custom, "btn_top_right_share").performClick();
        ((TextView) TestSupport.viewById(custom, "txt_friend_ID")).setText(friend.get("UserID").getAsString());
        ((TextView) TestSupport.viewById(custom, "txt_custom_trace_name")).setText("送你的小路");
        // button1 is the dialog's positive button, which submits the share.
        TestSupport.dialog().findViewById(android.R.id.button1).performClick();
        TestSupport.await("the share", () -> "轨迹分享成功".equals(TestSupport.toast()));
        // The friend's id is added to the route's SharedWith array, and the name given in the
        // dialog is stored for that friend in SharedNames.
        assertEquals("[\"" + friend.get("UserID").getAsString() + "\"]", route.get("SharedWith").toString());
        assertEquals("送你的小路", route.getAsJsonObject("SharedNames").get(friend.get("UserID").getAsString()).getAsString());

        // applying to publish it costs 100 beans: without them the user is sent to get some
        TestSupport.viewById(custom, "tv_publish_custom_trace").performClick();
        TestSupport.await("the beans", () -> TestSupport.dialog() != null);
        assertEquals("发布设计图每次需100个跑豆", text(custom, "tv_dialog_msg"));
        TestSupport.viewById(custom, "btn_dialog_submit").performClick();
        assertEquals(RunnerBeansActivity.class.getName(), shadowOf(custom).getNextStartedActivity().getComponent().getClassName());

        // with them, the author name of the last application is offered
        me.addProperty("Beans", 150);
        // An earlier application by the same user; its Author is what the new application form
        // offers.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("ID", server.store.newId());
        earlier.addProperty("UserID", me.get("UserID").getAsString());
        earlier.addProperty("CollectionID", "0");
        earlier.addProperty("Author", "林间跑者");
        earlier.addProperty("Status", "1");
        earlier.addProperty("CreateTime", "2026-02-01 10:00:00");
        server.store.table("applications").add(earlier);
        // Waits a second before tapping again, so that the second tap is not ignored as too soon.
        TestSupport.settle(1000); // a second tap, a moment later
        TestSupport.viewById(custom, "tv_publish_custom_trace").performClick();
        TestSupport.await("the application", () -> TestSupport.dialog() != null && TestSupport.viewById(custom, "txt_source") != null);
        assertEquals("林间跑者", text(custom, "txt_source"));
        assertEquals("湖边小路", text(custom, "txt_trace_name"));
        TestSupport.dialog().findViewById(android.R.id.button1).performClick();
        // The publish button is hidden once the server has accepted the application.
        TestSupport.await("the answer", () -> TestSupport.viewById(custom, "tv_publish_custom_trace").getVisibility() == View.INVISIBLE);
        assertEquals("申请成功，等待审核", TestSupport.toast());
        // The new application is expected at index 0, ahead of the earlier row that was appended
        // at the end.
        JsonObject application = server.store.table("applications").get(0);
        assertEquals(Arrays.asList(id, "湖边小路", "林间跑者", "custom", "0"), Arrays.asList(application.get("CollectionID").getAsString(),
                application.get("TraceName").getAsString(), application.get("Author").getAsString(),
                application.get("Type").getAsString(), application.get("Status").getAsString()));
        // 150 − 100 = 50 beans.
        assertEquals(50, me.get("Beans").getAsInt());

        // edit it in the designer
        TestSupport.viewById(custom, "btn_top_right_edit").performClick();
        ShadowActivity.IntentForResult edit = shadowOf(custom).getNextStartedActivityForResult();
        assertEquals(CustomMapTraceActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(id, edit.intent.getStringExtra("customTraceID"));
        // The designer is started for a result with request code 10146 and the route's id.
        assertEquals(10146, edit.requestCode);

        // opened again offline, the route comes from the cache the first opening kept
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the second screen has to show the route from what the first
        // opening cached.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity again = open(CustomSystemTraceActivity.class, "customTraceID", id, "trace_name", "湖边小路");
        TestSupport.await("the cached route", () -> shown(again, "btn_run_trace_start"));
        // The cached 222 m shows as 0.22 km.
        assertEquals("里程: 0.22 公里", text(again, "tv_run_trace_gps"));
    }

    @Test
    public void finishUnderFiftyMetresKeepsNoRecord() throws Exception {
        Activity trace = startedBundTrace();
        // 4 fixes give 3 × 11.1 = 33.3 m, which is under the 50 m the test name gives as the
        // limit.
        walk(trace, "trace", 31.2400, 121.4900, 4, 0);
        pause(trace, "trace");
        assertEquals(33.3, savedMetres(), 2);

        // finish returns null because an alert came up instead of the record screen.
        assertEquals(null, finish(trace, "trace"));
        assertEquals("距离太短，不记录轨迹！", text(trace, "tv_alert_msg"));
        TestSupport.viewById(trace, "btn_alert_submit").performClick();
        assertTrue(trace.isFinishing());
        // Dismissing the alert deletes both the saved run and its points.
        assertEquals(null, LocalRunningFile.getRunDataInfo(trace));
        assertEquals(null, LocalRunningFile.getCurMapTraceCustomBean(trace));
        // No service work is left after the short run is thrown away.
        assertTrue(TestSupport.runServices().isEmpty());
    }

    @Test
    public void someoneElsesRouteRunsOnlyWhileShared() throws Exception {
        JsonObject me = server.store.user(RunnerApplication.getUserBean().getUserID());
        JsonObject author = server.store.addUser("小林");
        JsonObject shared = customTrace(author, "map", "林中环线", "120.150000,30.252000|120.150000,30.254000", "222");
        // Adding the current user to SharedWith is what lets this friend's route open.
        shared.getAsJsonArray("SharedWith").add(me.get("UserID").getAsString());
        JsonObject withdrawn = customTrace(author, "map", "旧路线", "120.150000,30.252000|120.150000,30.254000", "222");

        // a friend's shared route (SharedTracesAdapter opens it with its author)
        Activity friends = open(CustomSystemTraceActivity.class, "customTraceID", shared.get("ID").getAsString(), "trace_name", "林中环线",
                "authorID", author.get("UserID").getAsString());
        TestSupport.await("the route", () -> shown(friends, "btn_run_trace_start"));
        assertEquals("原创者 @小林", text(friends, "txt_author_name"));
        assertEquals("发布日期 2026-03-01", text(friends, "txt_publish_time"));
        // Share, edit and publish are hidden on a route the current user does not own.
        for (String own : new String[] {"btn_top_right_share", "btn_top_right_edit", "tv_publish_custom_trace"}) {
            assertEquals(View.INVISIBLE, TestSupport.viewById(friends, own).getVisibility());
        }
        // Back before a start leaves it
        friends.onBackPressed();
        assertTrue(friends.isFinishing());

        // one its author no longer shares
        Activity gone = open(CustomSystemTraceActivity.class, "customTraceID", withdrawn.get("ID").getAsString(), "trace_name", "旧路线",
                "authorID", author.get("UserID").getAsString());
        // The second route is shared with nobody, so the screen says so and never offers a start.
        TestSupport.await("the answer", () -> "原创者已取消分享".equals(TestSupport.toast()));
        assertTrue(!shown(gone, "btn_run_trace_start"));
    }

    @Test
    public void sharingAndPublishingFollowWhatTheServerKeeps() throws Exception {
        JsonObject me = server.store.user(RunnerApplication.getUserBean().getUserID());
        me.addProperty("Beans", 250);
        JsonObject route = customTrace(me, "map", "湖边小路", "120.150000,30.252000|120.150000,30.254000", "222");
        Activity custom = open(CustomSystemTraceActivity.class, "customTraceID", route.get("ID").getAsString(), "trace_name", "湖边小路");
        TestSupport.await("the route", () -> shown(custom, "btn_run_trace_start"));

        // no user has that ID
        TestSupport.viewById(custom, "btn_top_right_share").performClick();
        ((TextView) TestSupport.viewById(custom, "txt_friend_ID")).setText("999999");
        TestSupport.dialog().findViewById(android.R.id.button1).performClick();
        TestSupport.await("the refusal", () -> "好友不存在".equals(TestSupport.toast()));
        assertEquals(0, route.getAsJsonArray("SharedWith").size());

        // an application waits for review; a second one is refused and costs nothing
        for (int i = 0; i < 2; i++) {
            TestSupport.settle(1000);
            TestSupport.viewById(custom, "tv_publish_custom_trace").performClick();
            TestSupport.await("the application", () -> TestSupport.viewById(custom, "txt_source") != null);
            // With no earlier application, the author name offered is the user's own display name.
            assertEquals(me.get("DisplayName").getAsString(), text(custom, "txt_source"));
            TestSupport.dialog().findViewById(android.R.id.button1).performClick();
            String answer = i == 0 ? "申请成功，等待审核" : "申请失败，网络问题";
            TestSupport.await("the answer", () -> answer.equals(TestSupport.toast()));
        }
        assertEquals(1, server.store.table("applications").size());
        assertEquals(150, me.get("Beans").getAsInt());
    }

    @Test
    public void backUnderFiftyMetresOnAShapeEndsTheRunWithoutRecord() throws Exception {
        RunnerApplication.setIsFirstInstalled(false);
        JsonObject me = server.store.user(RunnerApplication.getUserBean().getUserID());
        JsonObject shape = customTrace(me, "playground", "小圆圈", "120.160000,30.260000|120.160300,30.260200|120.160600,30.260000", "150");
        Activity custom = open(CustomPlaygroundActivity.class, "customTraceID", shape.get("ID").getAsString(), "trace_name", "小圆圈");
        TestSupport.await("the shape", () -> shown(custom, "btn_run_playground_start"));
        TestSupport.viewById(custom, "btn_run_playground_start").performClick();
        TestSupport.runServices();
        // 3 fixes give 22.2 m, which stays under 50.
        walk(custom, "playground", 30.2601, 120.1600, 3, 0);

        custom.onBackPressed();
        ended(custom);
        // After the screen has ended, pending service work is run once, and a second call must
        // find nothing left.
        TestSupport.runServices();
        assertTrue(TestSupport.runServices().isEmpty());
        // The run was short, so nothing stays saved.
        assertEquals(null, LocalRunningFile.getRunDataInfo(custom));
        // Goes through every screen that was asked for; none of them may be the record screen.
        for (Intent next; (next = shadowOf(custom).getNextStartedActivity()) != null; ) {
            assertTrue(!String.valueOf(next.getComponent()).contains("RecordMainActivity"));
        }
    }
}
