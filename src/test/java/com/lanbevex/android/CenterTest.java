/*
 * Robolectric tests for the me tab and the screens reached from it. Each test seeds the
 * StubServer's store with rows tied to the logged-in user, then drives real activities by tapping
 * views found by resource-id name and following the activities they start. It then asserts on
 * texts, alerts, toasts and on the JSON the server holds. setUp gives every test a fresh server
 * and a user JsonObject; tests edit that object directly, and the screens' results show up in it.
 * mePage must run before any step that uses main. openForResult records the requestCode that
 * returnTo later needs to hand a result back.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanbevex.android.activity.center.AboutUsActivity;
import com.lanbevex.android.activity.center.AutoStartSettingsActivity;
import com.lanbevex.android.activity.center.EditNickNameActivity;
import com.lanbevex.android.activity.center.EditSignatureActivity;
import com.lanbevex.android.activity.center.EditUserInfoActivity;
import com.lanbevex.android.activity.center.FavoriteActivity;
import com.lanbevex.android.activity.center.InstructionsActivity;
import com.lanbevex.android.activity.center.LoginActivity;
import com.lanbevex.android.activity.center.LoginStepActivity;
import com.lanbevex.android.activity.center.MemberPaymentActivity;
import com.lanbevex.android.activity.center.MyApplicationActivity;
import com.lanbevex.android.activity.center.MyPublishedActivity;
import com.lanbevex.android.activity.center.RunnerBeansHistoryActivity;
import com.lanbevex.android.activity.center.SettingsActivity;
import com.lanbevex.android.activity.center.UserInfoActivity;
import com.lanbevex.android.activity.common.SaleRunnerBeansActivity;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.activity.main.SplashActivity2;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.SharedInfoService;
import com.lanbevex.server.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The me page, the profile and its edit screens, settings, help pages, favourites, applications, published traces, beans. */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {
    /**
     * Formatted once when the class loads, in the JVM's default time zone, with the same pattern
     * the check-in rows use for yesterday's date.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private StubServer server;
    private JsonObject user;
    /**
     * Null until mePage runs; it keeps the controller so a test can pause and resume the tabs.
     * Each mePage or vipMePage call replaces it with a newly built activity.
     */
    private ActivityController<MainTabActivity> main;
    /**
     * Overwritten by every openForResult call, so a test that opens nested screens copies it (as
     * toEdit does) before opening the next one.
     */
    private int requestCode;

    @Before
    public void setUp() throws Exception {
        // The tests treat the returned user as the server's live record: properties set here
        // change what the screens load, and edits the screens save are read back from it.
        server = TestSupport.server();
        user = TestSupport.loggedInUser(server, "13800138000", "secret1");
        user.addProperty("DisplayName", "小跑"); // the me page shows the server's user, not the stored one
    }

    /**
     * Casts whatever view the id names to TextView, so an id of another view type throws
     * ClassCastException instead of failing an assertion.
     */
    private static String text(Activity screen, String id) {
        return ((TextView) TestSupport.viewById(screen, id)).getText().toString();
    }

    /**
     * The click is followed by a settle so work the click schedules can run before the caller
     * reads the screen.
     */
    private static void tap(Activity screen, String id) {
        TestSupport.viewById(screen, id).performClick();
        TestSupport.settle(50);
    }

    /**
     * Waits until the alert's message view exists, then joins title and message with "|" so one
     * assertEquals checks both, as in "提示|打卡成功".
     */
    private static String alert(Activity screen) {
        TestSupport.await("an alert", () -> TestSupport.viewById(screen, "tv_alert_msg") != null);
        return text(screen, "tv_alert_title") + "|" + text(screen, "tv_alert_msg");
    }

    /**
     * Writes both membership fields on the user object; since the server reads that object, a
     * later load or request sees the new grade and end date.
     */
    private static void vip(JsonObject user, int grade, String until) {
        user.addProperty("VipUntil", until);
        user.addProperty("Grade", grade);
    }

    /**
     * Fields come as key/value pairs: row("runs", "StartTime", x, "CollectionID", "0") stores
     * {UserID, StartTime, CollectionID}. An odd count throws at fields[i + 1], and a "UserID" pair
     * would replace the owner set first.
     */
    private JsonObject row(String table, String... fields) {
        JsonObject row = new JsonObject();
        row.addProperty("UserID", user.get("UserID").getAsString());
        for (int i = 0; i < fields.length; i += 2) {
            row.addProperty(fields[i], fields[i + 1]);
        }
        // The stored row is the returned object, so a caller can still change it afterwards, as
        // the beans test does to give one row another owner.
        server.store.table(table).add(row);
        return row;
    }

    /** The main tabs on "我", the me page, once it shows the server's user. */
    private MainTabActivity mePage() {
        // setup() takes the tabs through create, start and resume, and window focus is given as a
        // shown screen would have it; tab index 4 is the me page.
        main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().windowFocusChanged(true);
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // setUp changed DisplayName only on the server's user, so this wait passes only once the
        // page shows data loaded from the server, not the stored user.
        TestSupport.await("the me page", () -> user.get("DisplayName").getAsString().equals(text(main.get(), "tv_DisplayName")));
        return main.get();
    }

    /** The screen that `from` started last for a result, started as the host does. */
    private Activity openForResult(Activity from) throws Exception {
        // Taking the entry off the shadow's queue means a second call sees the next started
        // screen, not this one.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(from.getClass().getSimpleName() + " started no screen for a result", asked);
        requestCode = asked.requestCode;
        return TestSupport.follow(from);
    }

    /** The finished screen's result handed back to the screen that asked for it. */
    private static void returnTo(Activity parent, Activity child, int requestCode) {
        assertTrue(child.isFinishing());
        shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        TestSupport.settle(50);
    }

    /**
     * The list lives inside the pull-to-refresh wrapper; the inner ListView is what holds the
     * rows, headers and footers.
     */
    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) TestSupport.viewById(screen, "base_list")).getRefreshableView();
    }

    /** Row n of the list as it shows on the screen. */
    private static View rowView(Activity screen, int n) {
        // Row n sits at adapter position n plus the header count. After scrolling it into view,
        // its child index is that position minus the first visible one. With one header, n = 5 and
        // first visible 4, that gives child 2.
        ListView list = list(screen);
        list.setSelection(n);
        // Gives the list time to lay out after setSelection, before children are read.
        TestSupport.later(50);
        return list.getChildAt(n + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static String rowText(Activity screen, int n, String id) {
        // The id is looked up by resource name inside that row's view, so the same id in other
        // rows is not matched.
        return ((TextView) rowView(screen, n).findViewById(id(screen, id))).getText().toString();
    }

    private static int id(Activity screen, String name) {
        // getIdentifier returns 0 for a name it does not know, and a view lookup with 0 finds
        // nothing.
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    /** A finger's tap on a view that reads its own touches. */
    private static void touch(View view) {
        // Down and up land on the same point 60 ms apart, a short tap for a view that decides
        // clicks from its own touch events; performClick would skip its touch handling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20, 20, 0));
        TestSupport.settle(50);
    }

    /** At the end of the list the finger pulls it up for the next page. */
    private static void pullUp(Activity screen) {
        // Scrolls to the last item first, so the drag happens at the end of the list where pulling
        // up asks for the next page.
        PullToRefreshListView pull = (PullToRefreshListView) TestSupport.viewById(screen, "base_list");
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        TestSupport.later(50);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 400, moves to 370 and then 100, and lifts at 100, a 300-pixel
        // upward drag. The events are stamped 20 ms apart: t, t+20, t+40, t+60.
        int[] ys = {400, 370, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 100, ys[i], 0));
        }
        TestSupport.settle(50);
    }

    private static int count(Activity screen) {
        // The adapter's count includes header and footer views, so they are subtracted to leave
        // data rows only: 22 with one header and one footer gives 20.
        return list(screen).getAdapter().getCount() - list(screen).getHeaderViewsCount() - list(screen).getFooterViewsCount();
    }

    // --- 1. the me page and the daily check-in

    @Test
    public void mePageShowsTheUserAndAVipChecksIn() throws Exception {
        // Check-in needs a VIP, a run dated today and, for the streak, yesterday's check-in; the
        // three lines below seed exactly that.
        vip(user, 2, "2099-01-01 00:00:00");
        row("runs", "StartTime", TODAY + " 07:00:00", "CollectionID", "0");
        // Yesterday is taken as now minus 24 hours, giving a streak of 1 before the tap and 2
        // after it, with a second daka row stored.
        row("daka", "Day", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
        MainTabActivity me = mePage();
        assertEquals("跑者ID: " + user.get("UserID").getAsString(), text(me, "tv_paodituid_text"));
        // The diamond appears only once the VIP user has loaded, so the streak text is read after
        // the server's data is on screen.
        TestSupport.await("the diamond", () -> TestSupport.viewById(me, "iv_diamond").getVisibility() == View.VISIBLE);
        assertEquals("已连续打卡 1天", text(me, "tv_dakaInfo"));

        tap(me, "tv_daka");
        assertEquals("提示|打卡成功", alert(me));
        assertEquals("已打卡", text(me, "tv_daka"));
        // A successful check-in leaves the button disabled and reading 已打卡, so it cannot be sent
        // twice in a day.
        assertFalse(TestSupport.viewById(me, "tv_daka").isEnabled());
        assertEquals("已连续打卡 2天", text(me, "tv_dakaInfo"));
        assertEquals(2, server.store.table("daka").size());
    }

    @Test
    public void checkInIsForVipsOnADayWithARunAndAFailureLeavesTheButtonUsable() throws Exception {
        // The default user from setUp has no membership, so the page answers with an alert and no
        // request result is checked.
        MainTabActivity me = mePage();
        tap(me, "tv_daka");
        assertEquals("提示|非VIP会员不需要打卡", alert(me));
        TestSupport.viewById(me, "btn_alert_submit").performClick();

        // Grade 1 with a future end date makes the user a VIP, but no run row exists today, so the
        // server's answer is the missing-run alert and the button stays enabled.
        vip(user, 1, "2099-01-01 00:00:00");
        MainTabActivity again = vipMePage();
        tap(again, "tv_daka");
        assertEquals("提示|没有找到今日的跑步记录", alert(again));
        TestSupport.viewById(again, "btn_alert_submit").performClick();
        assertTrue(TestSupport.viewById(again, "tv_daka").isEnabled());

        // the membership runs out after the page asked: the server refuses
        MainTabActivity last = vipMePage();
        vip(user, 1, "2020-01-01 00:00:00");
        tap(last, "tv_daka");
        TestSupport.await("the refusal", () -> "非VIP会员不需要打卡".equals(TestSupport.toast()));
        TestSupport.await("the button usable again", () -> TestSupport.viewById(last, "tv_daka").isEnabled());
        assertTrue(server.store.table("daka").isEmpty());
    }

    /**
     * Waiting for the diamond ensures the page has seen the VIP user before a test taps check-in
     * on it.
     */
    private MainTabActivity vipMePage() {
        MainTabActivity me = mePage();
        TestSupport.await("the diamond", () -> TestSupport.viewById(me, "iv_diamond").getVisibility() == View.VISIBLE);
        return me;
    }

    // --- 2. the profile

    @Test
    public void profileShowsTheAccountAndAVipGetsAnInvitationCode() throws Exception {
        // Money is stored in hundredths, so 12345 shows as 123.45元, and Beans 30 as 30个. The
        // deadline string shows unchanged on the profile but as 2099年03月04日 inside the alerts.
        vip(user, 2, "2099-03-04 00:00:00");
        user.addProperty("Money", 12345);
        user.addProperty("Beans", 30);
        mePage();
        tap(main.get(), "l_center");
        Activity profile = openForResult(main.get());
        assertTrue(profile instanceof UserInfoActivity);
        assertEquals("小跑", text(profile, "tv_userinfo_DisplayName"));
        // The account fields fill in after the profile opens, so the test waits for the bean count
        // before reading the rest.
        TestSupport.await("the account", () -> "30个".equals(text(profile, "tv_runner_bean")));
        assertEquals("2099-03-04 00:00:00", text(profile, "tv_member_deadline"));
        assertEquals("123.45元", text(profile, "tv_account"));
        assertEquals("点击获取", text(profile, "tv_invitation_code"));

        // Tapping the code row makes the server give the user an InvitationCode; the test then
        // reads that value back from the user object to compare with the alert and the row.
        tap(profile, "r_invitation_code");
        String code = user.get("InvitationCode").getAsString();
        assertEquals("邀请码立减20元：" + code + "|有效期至：2099年03月04日", alert(profile));
        assertEquals(code, text(profile, "tv_invitation_code"));
        TestSupport.viewById(profile, "btn_alert_submit").performClick();

        // Grade 2 is the grade this test expects to be shown as 蓝钻会员 in the deadline alert.
        tap(profile, "r_member_deadline");
        assertEquals("蓝钻会员|有效期至：2099年03月04日", alert(profile));
        TestSupport.viewById(profile, "btn_alert_submit").performClick();

        tap(profile, "ll_runner_bean");
        assertTrue(TestSupport.follow(profile) instanceof SaleRunnerBeansActivity);
    }

    @Test
    public void othersAreOfferedTheMembershipAndGetNoCode() throws Exception {
        TestSupport.installWechat();
        // Grade 3 with an end date in the past makes the profile show 会员已过期 instead of a date.
        vip(user, 3, "2020-01-01 00:00:00");
        mePage();
        tap(main.get(), "l_center");
        Activity profile = openForResult(main.get());
        TestSupport.await("the account", () -> "会员已过期".equals(text(profile, "tv_member_deadline")));

        tap(profile, "r_invitation_code");
        TestSupport.await("the offer", () -> TestSupport.dialog() != null);
        assertEquals("您还不是VIP会员", text(profile, "tv_dialog_msg"));
        TestSupport.viewById(profile, "btn_dialog_cancel").performClick();
        // Cancelling the offer dialog leaves the user with no InvitationCode at all on the server.
        assertFalse(user.has("InvitationCode"));

        tap(profile, "r_member_deadline");
        TestSupport.await("the offer", () -> TestSupport.dialog() != null);
        // Accepting the offer on the deadline row leads to the payment screen.
        TestSupport.viewById(profile, "btn_dialog_submit").performClick();
        TestSupport.settle(50);
        assertTrue(TestSupport.follow(profile) instanceof MemberPaymentActivity);
    }

    @Test
    public void latestRunOpensItsRecord() throws Exception { // needs RunApi's user/getLatestHistory
        // HistoryMonthID joins the user's ID and the month. The record screen expects
        // TracesPointsID as its collectionID extra and this HistoryMonthID as historyMonthID.
        row("runs", "TracesPointsID", "900001", "HistoryMonthID", user.get("UserID").getAsString() + "-202501", "Month", "2025-01",
                "CollectionID", "0", "Category", "run", "StartTime", "2025-01-05 07:30:00", "FinishTime", "2025-01-05 08:00:00",
                "OverallLength", "5000", "TotalTimeSecond", "1800");
        mePage();
        tap(main.get(), "l_center");
        Activity profile = openForResult(main.get());
        // The run's start time 2025-01-05 07:30:00 is shown reformatted as 2025年01月05日 07:30.
        assertEquals("2025年01月05日 07:30", text(profile, "tv_latest_run"));
        tap(profile, "r_history_run");
        // The record screen starts some time after the tap, so the test waits for it instead of
        // reading the queue at once.
        TestSupport.await("the record", () -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent record = shadowOf(profile).getNextStartedActivity();
        assertEquals(RecordMainActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("900001", record.getStringExtra("collectionID"));
        assertEquals(user.get("UserID").getAsString() + "-202501", record.getStringExtra("historyMonthID"));
    }

    @Test
    public void editedNameAndSignatureShowOnTheProfileAndTheMePage() throws Exception {
        mePage();
        tap(main.get(), "l_center");
        Activity profile = openForResult(main.get());
        // Pausing the me page lets main.resume() below bring it back, the point where it shows the
        // edited name.
        main.pause();
        tap(profile, "btn_top_right");
        Activity edit = openForResult(profile);
        // Saved because the nested openForResult calls below overwrite requestCode, and the edit
        // screen's result must go back under its own code.
        int toEdit = requestCode;
        assertTrue(edit instanceof EditUserInfoActivity);

        tap(edit, "rl_edit_nick_name");
        Activity nick = openForResult(edit);
        assertTrue(nick instanceof EditNickNameActivity);
        ((TextView) TestSupport.viewById(nick, "et_edit_nick_name")).setText("新名字");
        tap(nick, "btn_top_right");
        // The name screen finishes only after its save, so by then the server's user already
        // carries the new name.
        TestSupport.await("the saved name", nick::isFinishing);
        assertEquals("新名字", user.get("DisplayName").getAsString());
        // The edit screen gets the name screen's result and must show the new name from it.
        returnTo(edit, nick, requestCode);
        assertEquals("新名字", text(edit, "tv_edit_nick_name"));

        tap(edit, "rl_edit_signature");
        Activity signature = openForResult(edit);
        assertTrue(signature instanceof EditSignatureActivity);
        ((TextView) TestSupport.viewById(signature, "et_edit_signature")).setText("每天五公里");
        tap(signature, "btn_top_right");
        TestSupport.await("the saved signature", signature::isFinishing);
        returnTo(edit, signature, requestCode);

        // The edit screen is closed by hand, and the profile receives its result under the code
        // saved in toEdit.
        edit.finish();
        returnTo(profile, edit, toEdit);
        assertEquals("新名字", text(profile, "tv_userinfo_DisplayName"));
        assertEquals("每天五公里", text(profile, "tv_signature"));
        profile.finish();
        main.resume();
        TestSupport.settle(50);
        assertEquals("新名字", text(main.get(), "tv_DisplayName"));
        // a new process reads the saved user
        FreshProcess.forgetAppState();
        // Reading the signature from getUserBean shows it was saved locally, not only held by the
        // running screens.
        assertEquals("每天五公里", RunnerApplication.getUserBean().getSignature());
    }

    @Test
    public void editRulesKeepTheOldName() throws Exception {
        // Launched straight from an Intent without the me page, so only the name screen's own
        // rules are under test.
        Activity nick = TestSupport.launch(EditNickNameActivity.class, new Intent());
        ((TextView) TestSupport.viewById(nick, "et_edit_nick_name")).setText("一二三四五六七八九十一二三");
        tap(nick, "btn_top_right");
        assertEquals("最多可输入12个字符!", TestSupport.toast());
        // the server keeps its own rule
        server.store.user(user.get("UserID").getAsString()).addProperty("AuthonToken", "elsewhere");
        ((TextView) TestSupport.viewById(nick, "et_edit_nick_name")).setText("新名字");
        tap(nick, "btn_top_right");
        TestSupport.await("the refusal", () -> "登录已失效，请重新登录".equals(TestSupport.toast()));
        // On refusal the screen stays open, the server's name stays 小跑 and the locally stored name
        // keeps its earlier value.
        assertFalse(nick.isFinishing());
        assertEquals("小跑", user.get("DisplayName").getAsString());
        assertEquals("跑友8000", RunnerApplication.getUserBean().getDisplayName());
    }

    @Test
    public void offlineEditsWarnAndLeaveNoProgressShowing() throws Exception {
        // With no active network both edit screens must refuse at once, show 没有网络 and leave no
        // progress dialog open.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            Activity nick = TestSupport.launch(EditNickNameActivity.class, new Intent());
            ((TextView) TestSupport.viewById(nick, "et_edit_nick_name")).setText("新名字");
            tap(nick, "btn_top_right");
            assertEquals("没有网络", TestSupport.toast());
            assertNull(TestSupport.dialog());
            Activity signature = TestSupport.launch(EditSignatureActivity.class, new Intent());
            ((TextView) TestSupport.viewById(signature, "et_edit_signature")).setText("每天五公里");
            tap(signature, "btn_top_right");
            assertEquals("没有网络", TestSupport.toast());
            assertNull(TestSupport.dialog());
            assertFalse(nick.isFinishing() || signature.isFinishing());
        } finally {
            // The earlier network state is put back in finally, so it returns even when an
            // assertion above fails.
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    // --- 3. settings

    @Test
    public void settingsShowAboutAndAutoStartAndLogOut() throws Exception {
        mePage();
        tap(main.get(), "btn_top_right");
        Activity settings = TestSupport.follow(main.get());
        assertTrue(settings instanceof SettingsActivity);

        tap(settings, "rl_about");
        Activity about = TestSupport.follow(settings);
        assertTrue(about instanceof AboutUsActivity);
        // The About page must show the server's first about row's Content exactly as loaded into
        // the WebView.
        String content = server.store.table("about").get(0).get("Content").getAsString();
        TestSupport.await("the about text", () -> shadowOf((WebView) TestSupport.viewById(about, "wv_aboutus")).getLastLoadDataWithBaseURL() != null);
        assertEquals(content, shadowOf((WebView) TestSupport.viewById(about, "wv_aboutus")).getLastLoadDataWithBaseURL().data);

        tap(settings, "rl_instructions");
        Activity help = TestSupport.follow(settings);
        assertTrue(help instanceof InstructionsActivity);
        assertEquals("使用说明", text(help, "txt_top_title"));

        tap(settings, "rl_auto_start");
        assertTrue(TestSupport.follow(settings) instanceof AutoStartSettingsActivity);

        // Taken before logging out; the server's logout replaces the user's token, which the wait
        // below detects.
        String token = user.get("AuthonToken").getAsString();
        tap(settings, "btn_logout");
        TestSupport.await("the question", () -> TestSupport.dialog() != null);
        TestSupport.viewById(settings, "btn_dialog_submit").performClick();
        TestSupport.settle(100);
        assertTrue(settings.isFinishing());
        // The login screen is started through the application, so it is read from the
        // application's shadow, not the settings screen's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        TestSupport.await("the server's logout", () -> !token.equals(user.get("AuthonToken").getAsString()));

        // the next start shows the login screen
        FreshProcess.forgetAppState();
        // After the process state is cleared no user is stored, so logging out removed the saved
        // user too.
        assertNull(RunnerApplication.getUserBean());
        // The protocol is agreed and location and storage permissions granted first, so the test
        // checks only where a logged-out start goes.
        SharedInfoService.getInstance(RuntimeEnvironment.getApplication()).setIsAgreeProtocl(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = TestSupport.launch(SplashActivity2.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Ten seconds of time are given to the splash screen before its next screen is followed.
        TestSupport.later(10000);
        assertTrue(TestSupport.follow(splash) instanceof LoginActivity);
    }

    @Test
    public void aSwitchSavesItsFieldOrGoesBack() throws Exception {
        Activity settings = TestSupport.launch(SettingsActivity.class, new Intent());
        CompoundButton bright = (CompoundButton) TestSupport.viewById(settings, "sw_screen_bright");
        // The screen brightness switch starts off for this user.
        assertFalse(bright.isChecked());
        bright.performClick();
        // Switching it on saves ScreenBright "1" both in the local user and on the server's user.
        TestSupport.await("the saved setting", () -> "1".equals(RunnerApplication.getUserBean().getScreenBright()));
        assertEquals("1", user.get("ScreenBright").getAsString());

        // With the server's token changed, the voice switch's save is refused and the switch must
        // flip itself back.
        server.store.user(user.get("UserID").getAsString()).addProperty("AuthonToken", "elsewhere");
        // String.valueOf turns a missing property into "null", so the check also holds when the
        // user never had SoundVoice.
        String male = String.valueOf(user.get("SoundVoice"));
        CompoundButton voice = (CompoundButton) TestSupport.viewById(settings, "sw_sound_voice");
        voice.performClick();
        TestSupport.await("the switch back", () -> !voice.isChecked());
        assertEquals(male, String.valueOf(user.get("SoundVoice")));
    }

    // --- 4. help pages

    @Test
    public void publishingNotesShowTheirHelpText() throws Exception {
        mePage();
        tap(main.get(), "rl_publish_trace");
        Activity help = TestSupport.follow(main.get());
        assertTrue(help instanceof InstructionsActivity);
        assertEquals("注意事项", text(help, "txt_top_title"));
        // The help page's text is in a WebView added as the first child of lay_content, not a view
        // with its own id.
        WebView page = (WebView) ((ViewGroup) TestSupport.viewById(help, "lay_content")).getChildAt(0);
        TestSupport.await("the help text", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The expected text is the instructions row of type publishAttention; findFirst().get()
        // throws if the store has none.
        String content = server.store.table("instructions").stream().filter(r -> "publishAttention".equals(r.get("Type").getAsString()))
                .findFirst().get().get("Content").getAsString();
        assertEquals(content, shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    // --- 5. favourites

    @Test
    public void aTraceFavouredOnItsScreenIsListedMarkedPinnedDeletedAndOpened() throws Exception {
        user.addProperty("TraceLineWidth", "8"); // the user's map settings the trace screen reads
        // The trace screen is launched directly, so the app's user is set from the JSON by hand,
        // with the map setting added above.
        RunnerApplication.setUserBean(new Gson().fromJson(user, UserBean.class));
        JsonObject trace = server.store.table("traces").get(0);
        String traceID = trace.get("ID").getAsString();
        Activity traceScreen = TestSupport.launch(SystemTraceActivity.class, new Intent().putExtra("collectionID", traceID));
        View favour = TestSupport.viewById(traceScreen, "btn_top_right_favorite");
        TestSupport.await("the favourite button", () -> favour.getVisibility() == View.VISIBLE);
        favour.performClick();
        // The favourite button hides once the server has stored the favourite.
        TestSupport.await("the favourite", () -> favour.getVisibility() == View.GONE);
        // A second favourite is seeded for another trace, unmarked, unpinned and older than the
        // one just added.
        row("favorites", "ID", "800001", "CollectionID", server.store.table("traces").get(1).get("ID").getAsString(), "Name", "旧收藏",
                "OverallLength", "3000", "SourceFrom", "路跑", "Mark", "0", "IsTop", "0", "LastChangeTime", "2020-01-01 00:00:00");

        mePage();
        tap(main.get(), "rl_favorite_playground");
        Activity favorites = TestSupport.follow(main.get());
        assertTrue(favorites instanceof FavoriteActivity);
        TestSupport.await("the favourites", () -> count(favorites) == 2);
        assertEquals("共有 2 个跑图", text(favorites, "tv_search_total"));
        // Row 0 is the trace favoured on its screen, listed ahead of the older seeded favourite.
        assertEquals(trace.get("Name").getAsString(), rowText(favorites, 0, "tv_favorite_name"));

        rowView(favorites, 0).findViewById(id(favorites, "btn_favorite_mark")).performClick();
        TestSupport.await("the mark", () -> "操作成功".equals(TestSupport.toast()));
        // The favourite added through the trace screen is the first row in the server's table,
        // since the seeded one was added after it.
        JsonObject favourite = server.store.table("favorites").get(0);
        assertEquals("1", favourite.get("Mark").getAsString());

        // Pinning the older favourite in row 1 moves it to the top.
        rowView(favorites, 1).findViewById(id(favorites, "btn_favorite_top")).performClick();
        TestSupport.await("the pinned one first", () -> "旧收藏".equals(rowText(favorites, 0, "tv_favorite_name")));

        // After the pin, row 1 holds the marked favourite; deleting it removes it from the
        // server's table.
        rowView(favorites, 1).findViewById(id(favorites, "btn_favorite_delete")).performClick();
        TestSupport.await("the deletion", () -> count(favorites) == 1);
        assertFalse(server.store.table("favorites").contains(favourite));

        // The only row left is the pinned one, and tapping it opens its trace's screen with that
        // trace's ID.
        touch(rowView(favorites, 0).findViewById(id(favorites, "rl_favorite_item")));
        Intent open = shadowOf(favorites).getNextStartedActivity();
        assertEquals(SystemTraceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.store.table("traces").get(1).get("ID").getAsString(), open.getStringExtra("collectionID"));
    }

    // --- 6. my applications

    @Test
    public void myApplicationsPageDeleteAndOpenTheirCustomRun() throws Exception {
        // Makes 21 applications with IDs 700011 to 700031 and dates February 1 to 21. Only number
        // 21 has Status "2", the one with a refusal reason to show.
        for (int i = 1; i <= 21; i++) {
            row("applications", "ID", "7000" + (10 + i), "CollectionID", "C" + i, "TraceName", "申请" + i, "Type", "custom",
                    "Status", i == 21 ? "2" : "0", "RefusedReason", "图形不完整", "CreateTime", String.format("2025-02-%02d 10:00:00", i));
        }
        mePage();
        tap(main.get(), "l_center");
        Activity profile = openForResult(main.get());
        tap(profile, "rl_my_application");
        Activity applications = TestSupport.follow(profile);
        assertTrue(applications instanceof MyApplicationActivity);
        // A page holds 20 rows while the total line counts all 21, and the newest, 申请21, comes
        // first.
        TestSupport.await("the first page", () -> count(applications) == 20);
        assertEquals("共有 21 个申请", text(applications, "tv_search_total"));
        assertEquals("申请21", rowText(applications, 0, "tv_trace_name"));

        rowView(applications, 0).findViewById(id(applications, "btn_refused_reason")).performClick();
        assertEquals("审核未通过|图形不完整", alert(applications));
        TestSupport.viewById(applications, "btn_alert_submit").performClick();

        // Pulling up at the end loads the second page, which holds the last application.
        pullUp(applications);
        TestSupport.await("the second page", () -> count(applications) == 21);

        // Deleting the top row removes 申请21 from the list and the server, leaving 申请20 first.
        rowView(applications, 0).findViewById(id(applications, "btn_my_application_delete")).performClick();
        TestSupport.await("the deletion", () -> count(applications) == 20);
        assertEquals("申请20", rowText(applications, 0, "tv_trace_name"));
        assertEquals(20, server.store.table("applications").size());

        // The custom run screen is started for a result, carrying the application's CollectionID
        // as customTraceID.
        touch(rowView(applications, 0).findViewById(id(applications, "rl_my_application_item")));
        ShadowActivity.IntentForResult run = shadowOf(applications).getNextStartedActivityForResult();
        assertEquals(CustomSystemTraceActivity.class.getName(), run.intent.getComponent().getClassName());
        assertEquals("C20", run.intent.getStringExtra("customTraceID"));
    }

    // --- 7. my published traces

    @Test
    public void myPublishedTracesTakeASortNumberAndOpen() throws Exception {
        String me = user.get("UserID").getAsString();
        JsonObject first = server.store.table("traces").get(0);
        JsonObject second = server.store.table("traces").get(1);
        // Both seeded traces get this user as author, so the published list shows exactly two.
        first.addProperty("AuthorID", me);
        second.addProperty("AuthorID", me);
        mePage();
        tap(main.get(), "l_center");
        Activity profile = openForResult(main.get());
        tap(profile, "rl_published_trace");
        Activity published = TestSupport.follow(profile);
        assertTrue(published instanceof MyPublishedActivity);
        TestSupport.await("the traces", () -> count(published) == 2);
        assertEquals("共有 2 个跑图", text(published, "tv_search_total"));
        // The server's order of the two traces is not fixed, so the test finds which row shows the
        // first trace.
        int atFirst = first.get("Name").getAsString().equals(rowText(published, 0, "tv_trace_name")) ? 0 : 1;

        rowView(published, atFirst).findViewById(id(published, "btn_published_sort")).performClick();
        TestSupport.settle(50);
        TextView sort = (TextView) TestSupport.viewById(published, "txt_sort");
        // 10000 is one over the largest allowed number; the dialog stays open after the toast so a
        // new value can be entered.
        sort.setText("10000");
        TestSupport.dialog().findViewById(android.R.id.button1).performClick();
        TestSupport.settle(50);
        assertEquals("序号不能超过9999", TestSupport.toast());
        assertNotNull(TestSupport.dialog());
        sort.setText("5");
        TestSupport.dialog().findViewById(android.R.id.button1).performClick();
        TestSupport.settle(50);
        TestSupport.await("the sort number", () -> "设置成功".equals(TestSupport.toast()));
        // The number 5 is saved as the Sort of the trace whose row was tapped.
        assertEquals("5", first.get("Sort").getAsString());

        // The trace shown in row 0 before sorting is expected to still be there, so the tap opens
        // that trace's ID.
        touch(rowView(published, 0).findViewById(id(published, "rl_trace_item")));
        Intent open = shadowOf(published).getNextStartedActivity();
        assertEquals(SystemTraceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(atFirst == 0 ? first.get("ID").getAsString() : second.get("ID").getAsString(), open.getStringExtra("collectionID"));
    }

    // --- 8. the beans ledger

    @Test
    public void beansHistoryListsTheUsersLedger() throws Exception {
        // This row is created for the user, then given another owner on the same stored object, so
        // it must not appear in the ledger.
        row("beansHistory", "ID", "600000", "Beans", "9", "Status", "0", "Description", "别人的", "CreateTime", "2025-01-04 09:00:00")
                .addProperty("UserID", "other");
        row("beansHistory", "ID", "600001", "Beans", "20", "Status", "0", "Description", "打赏收入", "CreateTime", "2025-01-02 09:00:00");
        row("beansHistory", "ID", "600002", "Beans", "3", "Status", "1", "Description", "看图消耗", "CreateTime", "2025-01-03 09:00:00");
        mePage();
        tap(main.get(), "l_center");
        Activity profile = openForResult(main.get());
        tap(profile, "ll_runner_bean");
        Activity sale = TestSupport.follow(profile);
        tap(sale, "btn_top_right");
        Activity history = TestSupport.follow(sale);
        assertTrue(history instanceof RunnerBeansHistoryActivity);
        // Only the user's two rows are listed, with the 2025-01-02 income row shown first.
        TestSupport.await("the ledger", () -> count(history) == 2);
        assertEquals("共查询到 2 条记录", text(history, "tv_history_total_record"));
        assertEquals("打赏收入", rowText(history, 0, "tv_title"));
        // The row with Status "1" opens an alert that reads it as spending: 消耗了3个跑豆 with its
        // description.
        rowView(history, 1).findViewById(id(history, "rl_runner_beans_item")).performClick();
        assertEquals("消耗了3个跑豆|看图消耗", alert(history));
    }

    // --- 9. LoginStepActivity

    @Test
    public void loginStepOpensTheLoginAndLeavesWithItsResult() throws Exception {
        Activity step = TestSupport.launch(LoginStepActivity.class, new Intent());
        assertEquals("登录", text(step, "txt_top_title"));
        tap(step, "btn_login");
        // The login screen must be asked for with request code 10131.
        Activity login = openForResult(step);
        assertTrue(login instanceof LoginActivity);
        assertEquals(10131, requestCode);
        login.finish();
        // Once the login screen's result comes back, the step screen finishes as well.
        returnTo(step, login, requestCode);
        assertTrue(step.isFinishing());
    }
}
