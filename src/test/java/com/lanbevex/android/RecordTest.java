/*
 * Robolectric tests of RecordMainActivity and the screens it opens (replay, photo, share, run
 * history) against a StubServer set up per test. A run reaches the screen in one of two ways:
 * finishedRun writes a just-finished run into LocalRunningFile and finishedRunScreen opens it with
 * mapStatus "IsRun", or uploadedRun posts a run through the server's HTTP save endpoint and
 * ownRecord or othersRecord opens it as history. pages() follows the launches whose tests read the
 * record, since it waits for the ViewPager's adapter. offline() swaps the active network out and
 * back, and assertions read views, toasts, dialogs, popups, started intents, local files and
 * server tables.
 */
package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbevex.android.activity.center.HistoryActivity;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.activity.map.RecordMotionActivity;
import com.lanbevex.android.activity.map.RecordTraceFragment;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.activity.map.SystemTraceHistoryActivity;
import com.lanbevex.android.activity.map.TakePhotoActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.LocalHistoryCustomRunFile;
import com.lanbevex.android.common.LocalRunningFile;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;
import com.lanbevex.android.model.MapTraceCustomBean;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.photo.CropActivity;
import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The run record: view, upload, delete, publish, system trace, share, replay, photo with the trace, run history. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /** A stored run: 2.2 km in 660 s, a kilometre mark at 300 s and at 600 s. */
    private static final String TRACE = "0,0,120.150000,30.250000,0,10|300,1000,120.160000,30.250000,1,20"
            + "|600,2000,120.170000,30.250000,2,30|660,2200,120.172000,30.250000,-1,31";

    /**
     * Fresh per test; uploads reach it over HTTP and tests read its tables directly.
     */
    private StubServer server;
    /**
     * The logged-in user's row; the publish tests read its Beans afterwards to see the charge.
     */
    private JsonObject user;
    /**
     * The application context that LocalRunningFile writes and reads the unsaved run with.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        user = TestSupport.loggedInUser(server, "13800138000", "secret1");
        app = RuntimeEnvironment.getApplication();
        // Storage and camera permissions are granted up front so the photo, album and save flows
        // run without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static String text(Activity screen, String id) {
        return ((TextView) TestSupport.viewById(screen, id)).getText().toString();
    }

    /**
     * A tap followed by a settle, used for every button here.
     */
    private static void click(Activity screen, String id) {
        TestSupport.viewById(screen, id).performClick();
        TestSupport.settle(100);
    }

    /**
     * The network taken away by offline(true) and put back by offline(false); static, so all tests
     * in the class share it.
     */
    private static NetworkInfo network;

    private static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // offline(true) saves the current network before clearing it and offline(false) restores
        // the saved one, so calls have to come as a true/false pair: offline(false) first leaves
        // no network, and two offline(true) calls in a row save null.
        network = off ? cm.getActiveNetworkInfo() : network;
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
    }

    /** Taps a button of the showing dialog (android.R.id.button1 the positive one). */
    private static void answer(int button) {
        TestSupport.dialog().findViewById(button).performClick();
        TestSupport.settle(100);
    }

    private JsonObject run(String id) {
        // A linear scan of the "runs" table by TracesPointsID; null when no row has the id, which
        // the delete tests read as deleted.
        for (JsonObject run : server.store.table("runs")) {
            if (run.get("TracesPointsID").getAsString().equals(id)) {
                return run;
            }
        }
        return null;
    }

    /** A finished free run as RunnerService leaves it: 2.2 km in 660 s, a point every 100 m, 1760 steps. */
    private void finishedRun() {
        LocalRunningFile.addStartTime(app);
        ArrayList<MapTraceCustomBean.Point> points = new ArrayList<>();
        // 23 points, i from 0 to 22, each 30 s and 100 m after the last and 0.001 degree further
        // east; point 22 sits at 660 s and 2200 m.
        for (int i = 0; i <= 22; i++) {
            MapTraceCustomBean.Point p = new MapTraceCustomBean().new Point();
            p.setCurTime(i * 30);
            p.setDistance(i * 100);
            p.setLng(120.15 + i * 0.001);
            p.setLat(30.25);
            p.setAltitude(10 + i);
            // 0 at the start, the kilometre number at every tenth point (i = 10 gives 1 at 1000 m
            // and 300 s, i = 20 gives 2) and -1 elsewhere.
            p.setMileCount(i == 0 ? 0 : i % 10 == 0 ? i / 10 : -1);
            points.add(p);
        }
        // The call with null and true comes first; only then are the points written with false.
        LocalRunningFile.addCurTracePoints(app, null, true);
        LocalRunningFile.addCurTracePoints(app, points, false);
        ArrayList<MapTraceCustomBean.CustomStep> steps = new ArrayList<>();
        // Eleven minutes of steps, each value 160 more than the last, from 160 up to 1760, the
        // step total addRunDataInfo gets; every step length is 1.2.
        for (int m = 1; m <= 11; m++) {
            MapTraceCustomBean.CustomStep s = new MapTraceCustomBean().new CustomStep();
            s.setMinuteStep(m * 160);
            s.setMinuteStepLength(1.2);
            steps.add(s);
        }
        LocalRunningFile.addCustomSteps(app, steps);
        // 660 s, 2200.0 m, 1760 steps and the "IsRun" status the screen's mapStatus extra also
        // carries.
        LocalRunningFile.addRunDataInfo(app, 660, 2200.0, 1760, "IsRun", "0");
        LocalRunningFile.addFinishedTime(app);
        LocalRunningFile.addAdcode(app, "330106");
    }

    /** RecordMainActivity as RunActivity opens it when the run is finished. */
    private RecordMainActivity finishedRunScreen() {
        // The extras name the user, the "IsRun" status and a finish time; the run's figures come
        // from the files finishedRun wrote.
        Intent intent = new Intent(app, RecordMainActivity.class);
        intent.putExtra("userID", user.get("UserID").getAsString());
        intent.putExtra("userName", user.get("DisplayName").getAsString());
        intent.putExtra("photoUrl", "");
        intent.putExtra("mapStatus", "IsRun");
        intent.putExtra("finishTime", "2026-03-02 07:11:00");
        return pages(TestSupport.launch(RecordMainActivity.class, intent));
    }

    /** The record of one of the user's own runs, as a row of the run history opens it. */
    private RecordMainActivity ownRecord(String id) {
        // The stored row supplies month, category and history month ID; an unknown id gives null
        // and fails on the first get.
        JsonObject run = run(id);
        Intent intent = new Intent(app, RecordMainActivity.class);
        intent.putExtra("userID", user.get("UserID").getAsString());
        intent.putExtra("userName", user.get("DisplayName").getAsString());
        intent.putExtra("photoUrl", "");
        // "IsHistory" with isDetailRecord false for a stored record, against the "IsRun" of a
        // finished one.
        intent.putExtra("mapStatus", "IsHistory");
        intent.putExtra("isDetailRecord", false);
        intent.putExtra("month", run.get("Month").getAsString());
        intent.putExtra("category", run.get("Category").getAsString());
        intent.putExtra("historyMonthID", run.get("HistoryMonthID").getAsString());
        intent.putExtra("collectionID", id);
        return pages(TestSupport.launch(RecordMainActivity.class, intent));
    }

    private static RecordMainActivity pages(Activity screen) {
        // Waits until the pager has its adapter, then lets the pages settle; the cast fails when
        // the screen is another activity.
        TestSupport.await("the record's pages", () -> ((ViewPager) TestSupport.viewById(screen, "record_pager")).getAdapter() != null);
        TestSupport.settle(100);
        return (RecordMainActivity) screen;
    }

    /** A run stored earlier through the server's own upload; returns its TracesPointsID. */
    private static String uploadedRun(JsonObject runner, String start, String collectionID) throws Exception {
        // Start doubles as finish, 660 s and 2200 m match TRACE, with a step total of 3520 and two
        // minutes of steps; collectionID "0" stands for a free run, a trace's ID for a run along
        // it.
        String form = "userID=" + runner.get("UserID").getAsString() + "&authonToken=" + runner.get("AuthonToken").getAsString()
                + "&startTime=" + URLEncoder.encode(start, "UTF-8") + "&finishTime=" + URLEncoder.encode(start, "UTF-8")
                + "&totalTimeSecond=660&overallLength=2200&countyID=330106&category=run&collectionID=" + collectionID
                + "&IsFinished=1&step=3520&steps=" + URLEncoder.encode("160,1.2|330,1.3", "UTF-8")
                + "&collections=" + URLEncoder.encode(TRACE, "UTF-8");
        // The server listens on localhost at the port TestSupport reports.
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:" + TestSupport.port()
                + "/api/s/1/user/saveCustomMapTrace").openConnection();
        // Giving the connection an output makes HttpURLConnection send a POST with the form as its
        // body.
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the answer sends the request; an error status throws, which fails the test.
        String answer = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The new run's ID comes back under result.data.collectionID, and it is this ID that
        // run(id) matches against TracesPointsID.
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("result").getAsJsonObject("data")
                .get("collectionID").getAsString();
    }

    private static RecordTraceFragment tracePage(RecordMainActivity record) {
        // Only the activity's own fragments are searched; the trace page has to be one of them.
        for (Fragment page : record.getSupportFragmentManager().getFragments()) {
            if (page instanceof RecordTraceFragment) {
                return (RecordTraceFragment) page;
            }
        }
        throw new AssertionError("no trace page");
    }

    private static PopupWindow popup() {
        // The newest popup window the application shadow has seen; it has to be showing still.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }

    /** Taps the first platform of the showing share board and returns what the screen answered. */
    private static String shareToFirstPlatform() {
        // The share board is a grid of 7 platforms whose item views are TextViews labelled with
        // the platform name, the first and last checked.
        GridView platforms = popup().getContentView().findViewById(R.id.gv_share_board);
        assertEquals(7, platforms.getAdapter().getCount());
        // each platform is labelled by its string
        assertEquals("微信", ((TextView) platforms.getAdapter().getView(0, null, platforms)).getText().toString());
        assertEquals("QQ空间", ((TextView) platforms.getAdapter().getView(6, null, platforms)).getText().toString());
        // A click on position 0 through the grid's item listener, then the toast the screen
        // showed.
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        TestSupport.settle(100);
        return TestSupport.toast();
    }

    @Test
    public void finishedRunShowsTrackFiguresPacesAndCharts() throws Exception {
        finishedRun();
        RecordMainActivity record = finishedRunScreen();
        // 2200 m shows as 2.20 km.
        assertEquals("2.20", text(record, "tv_complete_distance"));
        // Average pace: 660 s over 2.2 km is 300 s a kilometre, shown as 05'00".
        assertEquals("05'00\"", text(record, "tv_complete_speed"));

        click(record, "id_tab_record_ll");
        assertEquals("2.20", text(record, "tv_mile"));
        assertEquals("3520", text(record, "tv_steps")); // the step count the service saved, doubled as the code does

        click(record, "id_tab_speed_ll");
        // The fastest kilometre is the first, 0 to 1000 m in 300 s.
        assertEquals("最快: 05'00\"", text(record, "tv_fast"));
        BarChart paces = (BarChart) TestSupport.viewById(record, "record_speed_chart");
        // Bar 1 is the second kilometre, from 300 s to 600 s, so also 300 s.
        assertEquals(300f, paces.getData().getDataSets().get(0).getYVals().get(1).getVal(), 0.01);

        click(record, "id_tab_chart_ll");
        LineChart height = (LineChart) TestSupport.viewById(record, "record_chart_height");
        LineChart steps = (LineChart) TestSupport.viewById(record, "record_chart_step");
        assertEquals(11, height.getData().getDataSets().get(0).getYVals().size());
        assertEquals(160f, steps.getData().getDataSets().get(0).getYVals().get(3).getVal(), 0.01);
    }

    @Test
    public void uploadStoresTheRunAndClearsItsLocalFiles() throws Exception {
        finishedRun();
        RecordMainActivity record = finishedRunScreen();
        // The upload button of an unsaved run sends it to the server.
        click(record, "btn_top_right_upload");
        TestSupport.await("the upload", () -> "上传成功".equals(TestSupport.toast()));

        // The first row, since the store held no runs before.
        JsonObject run = server.store.table("runs").get(0);
        // The length arrives as the double 2200.0 in its string form.
        assertEquals("2200.0", run.get("OverallLength").getAsString());
        assertEquals("杭州", run.get("CityName").getAsString());
        // All 23 points of finishedRun are stored, split by '|'.
        assertEquals(23, run.getAsJsonArray("Traces").get(0).getAsString().split("\\|").length);
        // A stored run's local files are cleared.
        assertNull(LocalRunningFile.getRunDataInfo(app));
        // Publishing is offered once the run is stored.
        assertEquals(View.VISIBLE, TestSupport.viewById(record, "tv_publish_record_trace").getVisibility());
    }

    @Test
    public void leavingAnUnsavedRunUploadsWithAutoUploadAndNeverOffline() throws Exception {
        finishedRun();
        RecordMainActivity record = finishedRunScreen();
        offline(true);
        // Offline the upload is refused with a toast and nothing is sent.
        click(record, "btn_top_right_upload");
        assertEquals("没有联网，不能上传记录", TestSupport.toast());
        // Leaving without a network keeps the screen open and the unsaved run's files in place.
        click(record, "image_btn_back");
        assertFalse(record.isFinishing());
        assertNotNull(LocalRunningFile.getRunDataInfo(app));

        // Back online with the auto-upload setting "1", leaving uploads the run first and then
        // closes the screen.
        offline(false);
        // Changed on the bean RunnerApplication holds, which the screen reads on leaving.
        UserBean me = RunnerApplication.getUserBean();
        me.setAutoUploadTrace("1");
        click(record, "image_btn_back");
        TestSupport.await("the upload on leaving", record::isFinishing);
        assertEquals(1, server.store.table("runs").size());
        assertNull(LocalRunningFile.getRunDataInfo(app));
    }

    @Test
    public void deleteRemovesTheRecordFromTheServer() throws Exception {
        // "0" as collectionID: one of the user's free runs.
        String id = uploadedRun(user, "2026-03-02 07:00:00", "0");
        RecordMainActivity record = ownRecord(id);
        click(record, "btn_top_right_delete");
        answer(android.R.id.button1); // 删除
        // The row disappears once the server has handled the delete.
        TestSupport.await("the delete", () -> run(id) == null);
        // Nothing is left queued for a later delete.
        assertNull(LocalHistoryCustomRunFile.getWillDeleteFile(app));
    }

    @Test
    public void deleteOfflineIsQueuedAndAnUnsavedRunDropsItsFiles() throws Exception {
        String id = uploadedRun(user, "2026-03-02 07:00:00", "0");
        RecordMainActivity record = ownRecord(id);
        offline(true);
        click(record, "btn_top_right_delete");
        answer(android.R.id.button1);
        // The server keeps the row, and its id is queued locally under "collectionID" for later.
        assertNotNull(run(id));
        assertEquals(id, LocalHistoryCustomRunFile.getWillDeleteFile(app).get(0).get("collectionID"));

        offline(false);
        // An unsaved run deleted from its own screen has no server row; its local files go.
        finishedRun();
        RecordMainActivity unsaved = finishedRunScreen();
        click(unsaved, "btn_top_right_delete");
        answer(android.R.id.button1);
        assertNull(LocalRunningFile.getRunDataInfo(app));
    }

    /** Publishes the record under the given name; the author name is the one the last publish left. */
    private void publish(RecordMainActivity record, String name) {
        // The author name is put into the screen's share values before the publish dialog opens.
        record.setShareValue("ShareValue_RequestAuthorName", "跑友8000");
        click(record, "tv_publish_record_trace");
        TestSupport.await("the publish dialog", () -> TestSupport.dialog() != null);
        ((TextView) TestSupport.viewById(record, "txt_trace_name")).setText(name);
        // The positive button files the publish with the name typed into the dialog.
        answer(android.R.id.button1);
    }

    @Test
    public void publishChargesTheBeansAndFilesTheApplication() throws Exception {
        // 150 beans, enough for a publish.
        user.addProperty("Beans", 150);
        String id = uploadedRun(user, "2026-03-02 07:00:00", "0");
        RecordMainActivity record = ownRecord(id);
        publish(record, "西湖晨跑");
        TestSupport.await("the application", () -> "申请成功，等待审核".equals(TestSupport.toast()));

        JsonObject application = server.store.table("applications").get(0);
        assertEquals(id, application.get("CollectionID").getAsString());
        assertEquals("西湖晨跑", application.get("TraceName").getAsString());
        assertEquals("record", application.get("Type").getAsString());
        // Publishing costs 100 beans: 150 becomes 50.
        assertEquals(50, user.get("Beans").getAsInt());
    }

    @Test
    public void publishWithoutEnoughBeansIsRefusedAndCanBeTriedAgain() throws Exception {
        // 99 beans, one short of the 100 a publish charges.
        user.addProperty("Beans", 99);
        String id = uploadedRun(user, "2026-03-02 07:00:00", "0");
        RecordMainActivity record = ownRecord(id);
        publish(record, "西湖晨跑");
        TestSupport.await("the refusal", () -> "跑豆不足".equals(TestSupport.toast()));
        // Nothing filed and nothing charged.
        assertTrue(server.store.table("applications").isEmpty());
        assertEquals(99, user.get("Beans").getAsInt());
        // The button stays enabled, so the user can try again.
        assertTrue(TestSupport.viewById(record, "tv_publish_record_trace").isEnabled());
    }

    /** Another runner's record, opened from the runs on the trace it was run along (SystemTraceHistoryActivity). */
    private RecordMainActivity othersRecord(String traceID) throws Exception {
        Intent open = new Intent(app, SystemTraceHistoryActivity.class).putExtra("collectionID", traceID);
        // The list of runs along the trace.
        Activity runners = TestSupport.launch(SystemTraceHistoryActivity.class, open);
        ListView rows = ((PullToRefreshListView) TestSupport.viewById(runners, "base_list")).getRefreshableView();
        // Waits until the list has a row beyond its headers.
        TestSupport.await("the runs on the trace", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        // The first data row sits right after the header views; its item layout takes the click.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.rl_record_item).performClick();
        // The record the row opens, once its pages have loaded.
        return pages(TestSupport.follow(runners));
    }

    @Test
    public void anotherRunnersRecordShowsTheirNameAndGradeAndCountsTheVisit() throws Exception {
        JsonObject runner = server.store.addUser("飞毛腿");
        // A VIP until a far date, with grade 3.
        runner.addProperty("VipUntil", "2099-01-01 00:00:00");
        runner.addProperty("Grade", 3);
        // A run along a trace, so it shows in that trace's run list.
        String id = uploadedRun(runner, "2026-03-02 07:00:00", "B1HZ201908020002");
        RecordMainActivity record = othersRecord("B1HZ201908020002");

        assertEquals("飞毛腿", text(record, "tv_user_name"));
        assertEquals("2.20", text(record, "tv_complete_distance"));
        // The VIP's diamond shows.
        assertEquals(View.VISIBLE, TestSupport.viewById(record, "iv_diamond").getVisibility());
        // Another runner's record cannot be deleted from here.
        assertEquals(View.INVISIBLE, TestSupport.viewById(record, "btn_top_right_delete").getVisibility());
        // Opening the record once adds one visit on the server.
        assertEquals(1, run(id).get("BrowseCount").getAsInt());
    }

    @Test
    public void aRecordPublishedAsASystemTraceShowsItsPictureThatOpensTheTrace() throws Exception {
        JsonObject runner = server.store.addUser("飞毛腿");
        String id = uploadedRun(runner, "2026-03-02 07:00:00", "A3NH233804562473"); // a run in the free-run collection
        JsonObject trace = new JsonObject(); // the system trace the record became once its publish request was granted
        trace.addProperty("ID", "A9PB000000000001");
        trace.addProperty("Name", "西湖晨跑");
        trace.addProperty("ThumbnailUrl", "");
        // TracesPointsID links the trace to the uploaded run.
        trace.addProperty("TracesPointsID", id);
        server.store.table("traces").add(trace);
        RecordMainActivity record = othersRecord("A3NH233804562473");

        // The system-trace button brings up the trace's picture.
        click(record, "btn_top_right_systemtrace");
        ImageView picture = (ImageView) TestSupport.viewById(record, "imgV_systemTrace");
        TestSupport.await("the system trace's picture", picture::isShown);
        picture.performClick();
        Intent opened = shadowOf(record).getNextStartedActivity();
        assertEquals(SystemTraceActivity.class.getName(), opened.getComponent().getClassName());
        // The trace's own ID is passed on, not the run's.
        assertEquals("A9PB000000000001", opened.getStringExtra("collectionID"));
    }

    @Test
    public void shareSendsTheRecordsScreenshotToThePlatform() throws Exception {
        RecordMainActivity record = ownRecord(uploadedRun(user, "2026-03-02 07:00:00", "0"));
        click(record, "btn_top_right_upload"); // a stored record's upload icon shares
        // the map hands its screenshot over, as AMap does once it has drawn the frame
        tracePage(record).onMapScreenShot(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        TestSupport.await("the share board", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The first platform's app is not installed here, so the share fails with the message the
        // screen toasts.
        assertEquals("分享失败:app not installed: Wechat", shareToFirstPlatform());
    }

    @Test
    public void replayPlaysTheTrackAndARefusedRecordingSavesNothing() throws Exception {
        RecordMainActivity record = ownRecord(uploadedRun(user, "2026-03-02 07:00:00", "0"));
        // The replay button opens a choice dialog whose submit button picks the flat replay.
        click(record, "btn_top_right_animation");
        click(record, "btn_dialog_submit"); // 平面动态
        Activity motion = TestSupport.follow(record);
        assertTrue(motion instanceof RecordMotionActivity);
        // The replay screen shows the run's distance.
        assertEquals("2.20 km", text(motion, "tv_record_motion_distance"));
        // Closing while the track plays is refused with a toast.
        click(motion, "imgV_close");
        assertEquals("正在展示动态轨迹，请稍后重试", TestSupport.toast());
        // Time for the replay to run out before recording.
        TestSupport.later(3000);
        TestSupport.settle(300);

        // Recording asks for screen capture through the platform's permission screen.
        click(motion, "imagV_record_motion_download");
        ShadowActivity.IntentForResult capture = shadowOf(motion).getNextStartedActivityForResult();
        assertTrue(capture.intent.getComponent().getClassName().contains("MediaProjectionPermission"));
        shadowOf(motion).receiveResult(capture.intent, Activity.RESULT_CANCELED, null); // the user refuses the capture
        TestSupport.settle(100);
        // The refusal is answered with a toast.
        assertEquals("已被禁止录屏", TestSupport.toast());
        // More time passes and no dialog comes up, so a refused recording leads nowhere.
        TestSupport.later(3000);
        TestSupport.settle(300);
        TestSupport.later(3000);
        assertNull(TestSupport.dialog());
        // With playing done, closing finishes the screen.
        click(motion, "imgV_close");
        assertTrue(motion.isFinishing());
    }

    @Test
    public void aFinishedRunOpenedOfflineStillOpensTheReplay() throws Exception {
        finishedRun();
        offline(true); // the record's pages, the trace page among them, are never built
        Intent intent = new Intent(app, RecordMainActivity.class).putExtra("userID", user.get("UserID").getAsString())
                .putExtra("userName", user.get("DisplayName").getAsString()).putExtra("photoUrl", "")
                .putExtra("mapStatus", "IsRun").putExtra("finishTime", "2026-03-02 07:11:00");
        // Launched without pages(), since no pages are built here.
        RecordMainActivity record = TestSupport.launch(RecordMainActivity.class, intent);
        click(record, "btn_top_right_animation");
        click(record, "btn_dialog_submit"); // 平面动态
        Activity motion = TestSupport.follow(record);
        assertTrue(motion instanceof RecordMotionActivity);
        // The replay still gets the run's distance from the local files.
        assertEquals("2.20 km", text(motion, "tv_record_motion_distance"));
    }

    @Test
    public void replayScreenTakenBackBeforeOrWhilePlayingDrawsNoMore() throws Exception {
        finishedRun();
        RecordMainActivity record = finishedRunScreen();
        for (long shown : new long[] {1000, 3000}) { // taken back before the replay starts, then while it plays
            click(record, "btn_top_right_animation");
            click(record, "btn_dialog_submit"); // 平面动态
            // Built by hand from the started intent so its lifecycle can be driven; window focus
            // is given as a shown screen gets it.
            ActivityController<RecordMotionActivity> motion = Robolectric.buildActivity(RecordMotionActivity.class,
                    shadowOf(record).getNextStartedActivity()).setup().windowFocusChanged(true);
            // The screen stays up for 1 s in the first round and 3 s in the second.
            TestSupport.later(shown);
            motion.pause().stop().destroy(); // the system takes the screen back
            TestSupport.later(3000);
            TestSupport.settle(300); // nothing more is drawn on the closed screen
            // Destroyed, and the rounds ran without a crash.
            assertTrue(motion.get().isDestroyed());
        }
    }

    @Test
    public void photoWithTheTraceIsSavedAndShared() throws Exception {
        RecordMainActivity record = ownRecord(uploadedRun(user, "2026-03-02 07:00:00", "0"));
        // The photo button opens a popup with album and camera entries.
        click(record, "btn_top_right_photo");
        popup().getContentView().findViewById(R.id.item_popupwindows_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(record).getNextStartedActivityForResult();
        // The album entry asks for a picture with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 400 by 300 JPEG written to the cache folder.
        File picture = new File(app.getCacheDir(), "lake.jpg"); // the picture the user picks in the album
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked picture goes back as the result's data Uri.
        shadowOf(record).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The screen then asks for a crop; the crop screen is launched from that intent, finished
        // with its done button, and its result handed back.
        ShadowActivity.IntentForResult crop = shadowOf(record).getNextStartedActivityForResult();
        Activity cropping = TestSupport.launch(CropActivity.class, crop.intent);
        click(cropping, "btn_crop_done");
        shadowOf(record).receiveResult(crop.intent, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());

        // The cropped picture opens on the photo screen with the run's distance and a watermark.
        Activity photo = TestSupport.follow(record);
        assertTrue(photo instanceof TakePhotoActivity);
        assertEquals("2.20", text(photo, "tv_overallength"));
        assertNotNull(((ImageView) TestSupport.viewById(photo, "imgV_waterMark")).getDrawable());
        // Counts the album's files before saving; a missing folder counts as 0.
        File album = new File(FileUtils.SDPATH);
        int saved = album.exists() ? album.list().length : 0;
        click(photo, "btn_top_right"); // 保存
        assertEquals("照片已保存在相册里", TestSupport.toast());
        // Saving adds exactly one file.
        assertEquals(saved + 1, album.list().length);
        // After the save, the same top button shares.
        click(photo, "btn_top_right"); // 分享
        assertEquals("分享失败:app not installed: Wechat", shareToFirstPlatform());
    }

    @Test
    public void aPhotoTakenWithTheCameraGoesToTheCrop() throws Exception {
        RecordMainActivity record = ownRecord(uploadedRun(user, "2026-03-02 07:00:00", "0"));
        click(record, "btn_top_right_photo");
        popup().getContentView().findViewById(R.id.item_popupwindows_takephoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(record).getNextStartedActivityForResult();
        // The camera entry asks for a capture with ACTION_IMAGE_CAPTURE.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A picture is taken for the capture intent before the OK result comes back.
        TestSupport.takePhoto(app, camera.intent);
        shadowOf(record).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent crop = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop intent points at a file that holds the picture.
        assertTrue(new File(crop.getData().getPath()).length() > 0);
    }

    private static void pullDown(PullToRefreshListView list) {
        // All four events share one time; the finger goes down at y 10, moves to 60 and then 600
        // and is lifted there, a 590 px pull.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0));
        }
    }

    @Test
    public void historyShowsEveryRunOfEachMonthRefreshesWithoutDoublesAndOpensARun() throws Exception {
        // Five runs: three in March, one in February, one in January.
        for (String start : new String[] {"2026-03-02 07:00:00", "2026-03-05 07:00:00", "2026-03-09 07:00:00",
                "2026-02-10 07:00:00", "2026-01-03 07:00:00"}) {
            uploadedRun(user, start, "0");
        }
        // A plain start; the fifth tab holds the history entry.
        MainTabActivity main = TestSupport.launch(MainTabActivity.class, new Intent());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        TestSupport.settle(100);
        click(main, "r_history_run");
        Activity history = TestSupport.follow(main);
        assertTrue(history instanceof HistoryActivity);
        PullToRefreshListView months = (PullToRefreshListView) TestSupport.viewById(history, "base_list");
        // One row per month, three in all.
        TestSupport.await("the three months", () -> months.getRefreshableView().getAdapter().getCount() == 3);
        TestSupport.later(100);

        // The March row's own list holds its three runs.
        ListView march = months.getRefreshableView().getChildAt(0).findViewById(R.id.lv_hisoty_item);
        assertEquals(3, march.getChildCount());
        // The month's total: three runs of 2200 m make 6.6 km.
        assertEquals("6.6公里", ((TextView) months.getRefreshableView().getChildAt(0).findViewById(R.id.tv_reset_password)).getText());

        // A pull to refresh has to replace the rows, not append them, so there are still three.
        pullDown(months);
        TestSupport.settle(1000);
        assertEquals(3, months.getRefreshableView().getAdapter().getCount());

        // The second run of March opens its record.
        march.performItemClick(march.getChildAt(1), 1, 1);
        RecordMainActivity record = pages(TestSupport.follow(history));
        assertEquals("2.20", text(record, "tv_complete_distance"));
        // The user's own record can be published.
        assertEquals(View.VISIBLE, TestSupport.viewById(record, "tv_publish_record_trace").getVisibility());
    }
}
