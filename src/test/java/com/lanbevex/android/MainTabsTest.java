/*
 * Robolectric tests that launch MainTabActivity against a StubServer built fresh in setUp, whose
 * store tables are edited directly so each screen shows known rows. Helpers read what the adapters
 * bind by calling getView on every position, find views by id name or by predicate, send back keys
 * and touch drags, and run main-looper tasks by hand. restart() sits between two launches in one
 * test, so what outlives it (privacy consent, the cached feed, the day of the last update check)
 * is checked across starts. Assertions compare ordered text lists built from those bound views.
 */
package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.lanbevex.android.activity.center.InstructionsActivity;
import com.lanbevex.android.activity.gallery.GalleryAllSeriesActivity;
import com.lanbevex.android.activity.gallery.GalleryArtistActivity;
import com.lanbevex.android.activity.gallery.GalleryHotActivity;
import com.lanbevex.android.activity.gallery.GalleryLocalCityActivity;
import com.lanbevex.android.activity.gallery.GalleryPopularArtistActivity;
import com.lanbevex.android.activity.gallery.GalleryRecordNewActivity;
import com.lanbevex.android.activity.gallery.GallerySupermanActivity;
import com.lanbevex.android.activity.main.FragmentForbesListMoney;
import com.lanbevex.android.activity.main.FragmentForbesListReward;
import com.lanbevex.android.activity.main.FragmentForbesListRunnerBeans;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;
import com.lanbevex.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs: the shell, privacy consent, the home feed, the update prompt, the leaderboards. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Built per test; rows added to server.store before a launch, or before a refresh, are what
     * the app's next request reads.
     */
    private StubServer server;
    /**
     * The logged-in user's row in the store; tests set Money, Beans or VipUntil on it in place and
     * expect the server to see the change, so it has to stay that very row.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        // The server comes first because loggedInUser registers the account in it.
        server = TestSupport.server();
        user = TestSupport.loggedInUser(server, "13800138000", "secret1");
    }

    /** The main tabs as the login or the splash opens them, the privacy policy agreed before or not. */
    private static MainTabActivity mainTabs(boolean agreed) {
        // With false the stored flag is left alone, so the consent dialog comes up unless an
        // earlier launch in the same test recorded agreement.
        if (agreed) {
            RunnerApplication.setIsAgreePrivacy(true);
        }
        // An explicit intent from the application context with no extras, a plain start of the
        // shell.
        return TestSupport.launch(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
    }

    /** A process that died and is started again (memory gone, files kept). */
    private static void restart() {
        // Used between two launches in one test; the second launch then has to rebuild its state
        // from what the first wrote to storage.
        FreshProcess.forgetAppState();
        // Clears Robolectric's record of shown dialogs, so a dialog left from the first launch is
        // not taken for one the next launch shows.
        ShadowDialog.reset();
    }

    private static void tab(MainTabActivity main, int index) {
        // a tap on the tab's indicator (Robolectric's TabHost keeps the indicators itself)
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // The fifth tab gets a capped run of looper tasks instead of a settle, because of the
        // never-draining queue steps describes; 500 tasks is the cap.
        if (index == 4) {
            steps(500);
        } else {
            TestSupport.settle(100);
        }
    }

    /**
     * Runs the main looper's tasks, at most so many (FragmentCenter's handleUIMessage posts a
     * message for each it handles, so its looper never runs dry).
     */
    private static void steps(int most) {
        // The idle check before each task stops early on an empty queue, and the count bounds a
        // queue that refills itself: with most = 500 and a queue that never drains, exactly 500
        // tasks run.
        for (int i = 0; i < most && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static String text(Activity activity, String idName) {
        // Looks the id up by its resource name; a view that is not a TextView fails on the cast.
        return ((TextView) TestSupport.viewById(activity, idName)).getText().toString();
    }

    private static String toast() {
        // Reads only the most recent toast and takes its view to be a single TextView; any other
        // view fails on the cast.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static void back(Activity activity) {
        // Down and up are both sent, so a handler on either event sees one complete press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The texts a grid's items show (each item bound as the grid binds it). */
    private static List<String> items(Activity activity, String gridId, String textId) {
        // Works on any AdapterView, grid or list; the adapter has to be set already.
        AdapterView<?> grid = (AdapterView<?>) TestSupport.viewById(activity, gridId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A fresh item for each position with no recycled view, so every row is bound even
            // when off screen; the text view is then found by resource name.
            View item = grid.getAdapter().getView(i, null, grid);
            texts.add(((TextView) item.findViewById(activity.getResources()
                    .getIdentifier(textId, "id", activity.getPackageName()))).getText().toString());
        }
        // Empty when the adapter has no items, which the await conditions read as not loaded yet.
        return texts;
    }

    /** The views under root that match, in layout order. */
    private static List<View> views(View root, Predicate<View> which) {
        // Depth-first with the root tested before its children, so the list follows the order the
        // layout declares the views in.
        List<View> found = new ArrayList<>();
        if (which.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), which));
            }
        }
        return found;
    }

    private static View textView(Dialog dialog, String text) {
        // The first matching TextView in the dialog's window; get(0) throws when none matches, so
        // calling it alone asserts that the text is shown.
        return views(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).get(0);
    }

    /**
     * Adds a finished run row straight to the "runs" table and returns it.
     */
    private JsonObject run(String traceID, String userID, String time) {
        JsonObject run = new JsonObject();
        run.addProperty("TracesPointsID", server.store.newId());
        run.addProperty("UserID", userID);
        run.addProperty("CollectionID", traceID);
        // CityID is copied from the trace with the given ID; with no such trace the run has no
        // CityID, and with several the last one wins.
        server.store.table("traces").stream().filter(t -> traceID.equals(t.get("ID").getAsString()))
                .forEach(t -> run.addProperty("CityID", t.get("CityID").getAsString()));
        // One time for start, finish and creation, so the given time alone orders runs against one
        // another.
        run.addProperty("StartTime", time);
        run.addProperty("FinishTime", time);
        run.addProperty("CreateTime", time);
        run.addProperty("IsFinished", "1");
        server.store.table("runs").add(run);
        return run;
    }

    @Test
    public void tabsShowTheirScreensAndBackTwiceLeaves() throws Exception {
        MainTabActivity main = mainTabs(true);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Indexed like the tabs: entry i is the title the top bar shows on tab i and the art
        // prefix of tab i's icon.
        String[] titles = {"首页", "图库", "跑步", "财富榜", "我"};
        String[] icons = {"tab_home", "tab_pic", "tab_map", "tab_forbes_list", "tab_my"};
        for (int i = 0; i < titles.length; i++) {
            tab(main, i);
            assertEquals(i, tabs.getCurrentTab());
            assertEquals(titles[i], text(main, "txt_top_title"));
            // isShown also needs every parent visible, so the title bar has to be on screen on
            // each tab, not just hold the text.
            assertTrue(TestSupport.viewById(main, "txt_top_title").isShown());
        }
        // After the loop the fifth tab is current, and its display name view has to be on screen.
        assertTrue(TestSupport.viewById(main, "tv_DisplayName").isShown());
        // each tab's icon: the selected state (which the tab bar sets on its tab) shows the "on" art
        List<View> indicators = views(tabs, v -> v.getId() == R.id.iv_home_tab);
        // One indicator per tab, all with the same id, found in the tab bar's layout order, which
        // matches the titles.
        assertEquals(titles.length, indicators.size());
        for (int i = 0; i < titles.length; i++) {
            // Selection is set on the indicator's parent, the view the tab bar selects, and the
            // icon's drawable follows it through its state.
            for (boolean selected : new boolean[] {true, false}) {
                ((View) indicators.get(i).getParent()).setSelected(selected);
                // getCurrent picks the drawable for the present state, whose source resource name
                // has to be the tab's art plus "_on" or "_off"; tab 2 selected gives "tab_map_on".
                assertEquals(icons[i] + (selected ? "_on" : "_off"), main.getResources().getResourceEntryName(
                        shadowOf(((ImageView) indicators.get(i)).getDrawable().getCurrent()).getCreatedFromResId()));
            }
        }

        // The first back only shows the exit hint and keeps the activity; a second back right
        // after it finishes the activity.
        back(main);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void privacyConsentShowsTheTextsAndIsRemembered() throws Exception {
        // Consent not given, so the launch shows the consent dialog.
        MainTabActivity main = mainTabs(false);
        Dialog consent = TestSupport.dialog();
        // Each pair holds the link text inside the dialog and the title the opened page has to
        // show.
        String[][] links = {{"《用户协议》", "用户协议"}, {"《隐私政策》", "隐私政策"}};
        for (String[] link : links) {
            textView(consent, link[0]).performClick();
            Activity instructions = TestSupport.follow(main);
            // The link opens InstructionsActivity, titled by the link's name.
            assertTrue(instructions instanceof InstructionsActivity);
            assertEquals(link[1], text(instructions, "txt_top_title"));
            WebView page = (WebView) views(instructions.getWindow().getDecorView(), WebView.class::isInstance).get(0);
            // The page gets its text asynchronously, so the test waits until the WebView has been
            // given data.
            TestSupport.await("the " + link[1], () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            // The link's title picks the row in the "instructions" table: the first link's gives
            // "protocol", the second's "privacy".
            String type = link[1].equals("用户协议") ? "protocol" : "privacy";
            String stored = server.store.table("instructions").stream().filter(r -> type.equals(r.get("Type").getAsString()))
                    .findFirst().get().get("Content").getAsString();
            // The loaded HTML has to be the stored Content unchanged.
            assertEquals(stored, shadowOf(page).getLastLoadDataWithBaseURL().data);
            // Finished so the next link is clicked from the dialog again.
            instructions.finish();
        }
        // button1 is the positive button, the one that agrees.
        consent.findViewById(android.R.id.button1).performClick();
        TestSupport.settle(50);
        // Agreeing closes the dialog and keeps the shell open.
        assertFalse(consent.isShowing());
        assertFalse(main.isFinishing());

        // Agreement has to outlive the restart: the second launch, with the flag not set by the
        // test, shows no dialog.
        restart();
        mainTabs(false);
        assertNull("no dialog on the next start", TestSupport.dialog());
    }

    @Test
    public void refusingPrivacyLeavesAndAsksAgainNextStart() throws Exception {
        MainTabActivity main = mainTabs(false);
        // button2, the negative button, refuses, which finishes the shell.
        TestSupport.dialog().findViewById(android.R.id.button2).performClick();
        TestSupport.settle(50);
        assertTrue(main.isFinishing());

        // A refusal is not remembered: the next start asks again.
        restart();
        mainTabs(false);
        assertTrue(TestSupport.dialog().isShowing());
    }

    @Test
    public void homeFeedShowsTheServersDataAndKeepsItOffline() throws Exception {
        // A second runner whose two runs on one trace, against the user's single run on another,
        // give the hot and record lists a known order.
        JsonObject runner = server.store.addUser("飞毛腿");
        run("B1SH201909110003", runner.get("UserID").getAsString(), "2026-02-01 08:00:00");
        run("B1SH201909110003", runner.get("UserID").getAsString(), "2026-02-02 08:00:00");
        // The user's own run, dated after the other two, so its trace's city is the user's latest.
        run("A3NH233804562473", user.get("UserID").getAsString(), "2026-02-03 08:00:00");
        MainTabActivity main = mainTabs(true);
        // The feed arrives after launch, so the test waits for the first grid to have items.
        TestSupport.await("the home feed", () -> !items(main, "gv_homepage_recommended", "tv_homepage_item_trace_name").isEmpty());

        List<List<String>> shown = new ArrayList<>();
        // Grid id paired with the id of the text each item shows; the people and artist grids use
        // their own item layouts, so their text ids differ.
        String[][] grids = {
                {"gv_homepage_recommended", "tv_homepage_item_trace_name"},
                {"gv_homepage_series", "tv_homepage_item_trace_name"},
                {"gv_homepage_latest", "tv_homepage_item_trace_name"},
                {"gv_homepage_hot", "tv_homepage_item_trace_name"},
                {"gv_homepage_recordNew", "tv_homepage_item_trace_name"},
                {"gv_homepage_superman", "tv_homepage_item_superman_name"},
                {"gv_homepage_popularArtist", "tv_homepage_item_popular_artist_name"},
                {"gv_homepage_artist", "tv_homepage_item_artist_name"},
                {"gv_homepage_localCity", "tv_homepage_item_local_city_name"}};
        for (String[] grid : grids) {
            // Kept so the offline start at the end can be compared grid by grid.
            shown.add(items(main, grid[0], grid[1]));
        }
        // road traces only, the ones run most first; series from the traces' sub-categories; newest first
        assertEquals(List.of("外滩长跑", "自由奔跑", "西湖爱心", "钱塘之星", "为梦想奔跑"), shown.get(0));
        assertEquals(List.of("爱心", "星星", "城市地标", "操场图形"), shown.get(1));
        assertEquals(List.of("为梦想奔跑", "自由奔跑", "外滩长跑", "钱塘之星", "西湖爱心"), shown.get(2));
        assertEquals(List.of("外滩长跑", "自由奔跑"), shown.get(3));
        assertEquals(List.of("自由奔跑", "外滩长跑"), shown.get(4));
        assertEquals(List.of("飞毛腿", "跑友8000"), shown.get(5));
        assertEquals(List.of("创意跑步"), shown.get(6));
        assertEquals(List.of("创意跑步"), shown.get(7));
        // the city of the user's latest run
        assertEquals(List.of("自由奔跑", "为梦想奔跑"), shown.get(8));
        assertEquals("北京", text(main, "tv_localCity"));
        ViewGroup ad = (ViewGroup) TestSupport.viewById(main, "ad_container");
        assertEquals("the ad stand-in has no ad", 0, ad.getChildCount());
        // the day's ad texts for the trace and record screens
        assertEquals(server.store.table("ads").get(0).get("Content").getAsString(), RunnerApplication.getAdSystemTrace().getContent());
        assertEquals(server.store.table("ads").get(1).get("Content").getAsString(), RunnerApplication.getAdRecord().getContent());

        // each "more" opens its list
        Object[][] more = {{"tv_more_recordNew", GalleryRecordNewActivity.class}, {"tv_more_superman", GallerySupermanActivity.class},
                {"tv_more_series", GalleryAllSeriesActivity.class}, {"tv_more_hot", GalleryHotActivity.class},
                {"tv_more_popularArtist", GalleryPopularArtistActivity.class}, {"tv_more_localCity", GalleryLocalCityActivity.class},
                {"tv_more_artist", GalleryArtistActivity.class}};
        // Each link is tapped and its intent popped with getNextStartedActivity, so each round
        // reads only its own intent.
        for (Object[] link : more) {
            TestSupport.viewById(main, (String) link[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            // Only the local-city list gets extras: the city's ID and the same name the header
            // shows.
            if (link[1] == GalleryLocalCityActivity.class) {
                assertEquals("110100", next.getStringExtra("cityID"));
                assertEquals("北京", next.getCharSequenceExtra("cityName").toString());
            }
        }

        // a trace of the feed goes through the member check: a VIP's opens
        user.addProperty("VipUntil", "2099-01-01 00:00:00");
        // VipUntil is set after the feed loaded, so the member check has to read the user's row as
        // it is at click time.
        AdapterView<?> latest = (AdapterView<?>) TestSupport.viewById(main, "gv_homepage_latest");
        // The item is bound afresh by the adapter and its inner layout clicked, so the tap reaches
        // the listener the adapter set.
        latest.getAdapter().getView(0, null, latest).findViewById(R.id.ll_homepage_list_item).performClick();
        // peek leaves the intent queued, so the next line can still take it.
        TestSupport.await("the member check", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent trace = shadowOf(main).getNextStartedActivity();
        assertEquals(SystemTraceActivity.class.getName(), trace.getComponent().getClassName());
        // Position 0 of the newest-first grid; its trace ID travels as collectionID.
        assertEquals("A4TK232995073320", trace.getStringExtra("collectionID"));

        // restarted without a network, the feed comes from the cache
        restart();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ConnectivityManager then reports no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainTabActivity offline = mainTabs(true);
        // Gives the offline launch time to fill the grids from what it stored.
        TestSupport.settle(200);
        // Every grid has to show exactly what it showed online, in the same order.
        for (int i = 0; i < grids.length; i++) {
            assertEquals(shown.get(i), items(offline, grids[i][0], grids[i][1]));
        }
    }

    /** A server without road traces has no local-city traces: the home tab shows the rest of its feed. */
    @Test
    public void homeFeedWithoutRoadTracesStillShows() throws Exception {
        // Every trace whose SourceFrom holds the road value is removed before the launch, leaving
        // the others.
        server.store.table("traces").removeIf(t -> "路跑".equals(t.get("SourceFrom").getAsString()));
        MainTabActivity main = mainTabs(true);
        // Waits on the series grid, which still has an item here.
        TestSupport.await("the home feed", () -> !items(main, "gv_homepage_series", "tv_homepage_item_trace_name").isEmpty());
        // Only one sub-category is left among the remaining traces.
        assertEquals(List.of("操场图形"), items(main, "gv_homepage_series", "tv_homepage_item_trace_name"));
        assertTrue(items(main, "gv_homepage_localCity", "tv_homepage_item_local_city_name").isEmpty());
        // The title still reads the home tab's, so the empty grid did not break the tab.
        assertEquals("首页", text(main, "txt_top_title"));
    }

    @Test
    public void aChangedFeedReachesTheCachedHome() throws Exception {
        MainTabActivity main = mainTabs(true);
        // Either grid having items means the first load is done; the hot grid alone would keep
        // this waiting, since it starts empty.
        TestSupport.await("the home feed", () -> !items(main, "gv_homepage_hot", "tv_homepage_item_trace_name").isEmpty()
                || !items(main, "gv_homepage_recommended", "tv_homepage_item_trace_name").isEmpty());
        // No run has been added yet, so the hot grid starts empty.
        assertTrue(items(main, "gv_homepage_hot", "tv_homepage_item_trace_name").isEmpty());

        // A run added on the server after the first load.
        run("B1HZ201908020002", user.get("UserID").getAsString(), "2026-03-01 08:00:00");
        // Leaving for the fourth tab and coming back has to load the feed again, or the new run
        // would never reach the home tab.
        tab(main, 3);
        tab(main, 0);
        TestSupport.await("the changed feed", () -> !items(main, "gv_homepage_hot", "tv_homepage_item_trace_name").isEmpty());
        assertEquals(List.of("钱塘之星"), items(main, "gv_homepage_hot", "tv_homepage_item_trace_name"));
    }

    @Test
    public void updatePromptOnceADayWhenTheServerHoldsANewerVersion() throws Exception {
        MainTabActivity main = mainTabs(true);
        TestSupport.await("the home feed", () -> !items(main, "gv_homepage_recommended", "tv_homepage_item_trace_name").isEmpty());
        // Extra time after the feed, so a version check has finished before asserting that no
        // dialog came.
        TestSupport.settle(300);
        assertNull("1.0 is the newest", TestSupport.dialog());

        // A version row newer than the app's, not forced.
        JsonObject version = new JsonObject();
        version.addProperty("Version", "1.10");
        version.addProperty("DownloadUrl", "http://localhost/app-1.10.apk");
        version.addProperty("ForceInstall", "0");
        server.store.table("versions").add(version);
        // Restarted on the same day: the check the first launch made still counts, so no prompt.
        restart();
        MainTabActivity sameDay = mainTabs(true);
        TestSupport.settle(500);
        assertNull("asked once a day", TestSupport.dialog());

        restart();
        // An old date for the last check, so this launch counts as a new day and asks.
        RunnerApplication.setOldDate("2000-01-01 08:00:00");
        MainTabActivity nextDay = mainTabs(true);
        TestSupport.await("the update prompt", () -> TestSupport.dialog() != null);
        // Fails unless the message names the version the server holds.
        textView(TestSupport.dialog(), "检测到新版本(v1.10)，是否更新?");
        // Registers an activity for the view intent of the download link, so the package manager
        // can resolve it when the app opens the link.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/app-1.10.apk"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(nextDay.getPackageManager()).addResolveInfoForIntent(browser, info);
        // Tapping update starts an intent whose data is the download link.
        textView(TestSupport.dialog(), "更新").performClick();
        assertEquals("http://localhost/app-1.10.apk", shadowOf(nextDay).getNextStartedActivity().getDataString());
    }

    private static PullToRefreshListView list(FragmentActivity main, Class<? extends Fragment> page) {
        // Searches one level down, each top-level fragment's child fragments, where the
        // leaderboard pages sit.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
                if (page.isInstance(fragment)) {
                    // The page's base_list; an AssertionError follows when no such page is found.
                    return fragment.getView().findViewById(R.id.base_list);
                }
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private static List<String> rows(PullToRefreshListView list) {
        List<String> rows = new ArrayList<>();
        AdapterView<?> view = list.getRefreshableView();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            // All three leaderboards bind the same row ids; number, title and count are joined by
            // single spaces, e.g. "2 富翁25 已兑现: 250元    次数: 0次".
            rows.add(((TextView) row.findViewById(R.id.tv_no)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_countTime)).getText());
        }
        return rows;
    }

    /** A finger drags over the list (positive dy pulls down). */
    private static void drag(View view, int dy) {
        // All events share one downTime.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10 each, 10 ms apart, then the up at 120 ms; for dy = -400 the finger
        // goes 40 px up per step and is lifted 400 px above the middle.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void scrollToEnd(PullToRefreshListView list) {
        // Selects the last row, so the next upward drag starts at the list's end.
        list.getRefreshableView().setSelection(list.getRefreshableView().getAdapter().getCount() - 1);
        TestSupport.later(100);
    }

    @Test
    public void leaderboardsRankTheStoredUsersAndPage() throws Exception {
        // 25 users with Money 1000 to 25000, i times 1000.
        for (int i = 1; i <= 25; i++) {
            JsonObject rich = server.store.addUser("富翁" + i);
            rich.addProperty("Money", i * 1000);
        }
        // The user's Money is the highest, 100000.
        user.addProperty("Money", 100000);
        // A sale record for the user with Status "1", which the money list counts beside the
        // amount as 1次.
        JsonObject sale = new JsonObject();
        sale.addProperty("UserID", user.get("UserID").getAsString());
        sale.addProperty("Status", "1");
        sale.addProperty("Description", "出售跑豆");
        server.store.table("beansHistory").add(sale);
        // Beans of 30 for the user and 50 for 富翁3, ranked among the seeded runners' beans.
        user.addProperty("Beans", 30);
        server.store.userByField("DisplayName", "富翁3").addProperty("Beans", 50);
        // AuthorID, AuthorName and Beans per row; 富翁4 has two rows, 5 and 4, which the reward list
        // sums to 9.
        String[][] rewards = {{"100005", "富翁4", "5"}, {"100003", "富翁2", "3"}, {"100005", "富翁4", "4"}};
        for (String[] reward : rewards) {
            JsonObject row = new JsonObject();
            row.addProperty("AuthorID", reward[0]);
            row.addProperty("AuthorName", reward[1]);
            row.addProperty("Beans", Integer.parseInt(reward[2]));
            server.store.table("rewards").add(row);
        }

        MainTabActivity main = mainTabs(true);
        // The fourth tab holds the leaderboards.
        tab(main, 3);
        PullToRefreshListView money = list(main, FragmentForbesListMoney.class);
        // The first page holds 20 rows.
        TestSupport.await("the money list", () -> money.getRefreshableView().getAdapter().getCount() == 20);
        List<String> firstPage = rows(money);
        // The money column is Money divided by 100: 100000 shows as 1000元 and 富翁25's 25000 as
        // 250元.
        assertEquals("1 跑友8000 已兑现: 1000元    次数: 1次", firstPage.get(0));
        assertEquals("2 富翁25 已兑现: 250元    次数: 0次", firstPage.get(1));

        // Scrolling to the end and dragging up loads the next page.
        scrollToEnd(money);
        drag(money, -400);
        // the seed's runners are ranked with them
        TestSupport.await("the second page", () -> money.getRefreshableView().getAdapter().getCount() == 29);
        // 29 rows after the second page; 富翁2's Money of 2000 shows as 20元 in 26th place.
        assertEquals("26 富翁2 已兑现: 20元    次数: 0次", rows(money).get(25));
        assertEquals("29 夜跑小雨 已兑现: 6元    次数: 0次", rows(money).get(28));
        // A third load finds nothing: the list answers with a toast and keeps its 29 rows.
        scrollToEnd(money);
        drag(money, -400);
        TestSupport.settle(300);
        assertEquals("没有了～", toast());
        assertEquals(29, money.getRefreshableView().getAdapter().getCount());

        // Back at the top, 富翁1 gets the largest Money, then a downward drag refreshes.
        money.getRefreshableView().setSelection(0);
        TestSupport.later(100);
        server.store.userByField("DisplayName", "富翁1").addProperty("Money", 500000);
        drag(money, 400);
        // A refresh replaces the rows with the first page again, 20 rows, now led by 富翁1's 500000
        // shown as 5000元.
        TestSupport.await("the refreshed list", () -> money.getRefreshableView().getAdapter().getCount() == 20);
        assertEquals("1 富翁1 已兑现: 5000元    次数: 0次", rows(money).get(0));

        // The beans tab ranks by Beans, largest first, with the user's 30 and 富翁3's 50 among the
        // seed's.
        TestSupport.viewById(main, "ll_tab_runner_beans").performClick();
        TestSupport.settle(100);
        assertEquals(List.of("1 晨跑的阿杰 共有跑豆: 320个", "2 西湖跑者 共有跑豆: 180个", "3 夜跑小雨 共有跑豆: 75个",
                "4 富翁3 共有跑豆: 50个", "5 跑友8000 共有跑豆: 30个"),
                rows(list(main, FragmentForbesListRunnerBeans.class)));
        // The reward tab sums Beans per author, so 富翁4 shows 9 from two rows and 富翁2 shows 3.
        TestSupport.viewById(main, "ll_tab_reward").performClick();
        TestSupport.settle(100);
        assertEquals(List.of("1 晨跑的阿杰 获得打赏: 40个跑豆", "2 夜跑小雨 获得打赏: 20个跑豆", "3 创意跑步 获得打赏: 15个跑豆",
                "4 富翁4 获得打赏: 9个跑豆", "5 富翁2 获得打赏: 3个跑豆"),
                rows(list(main, FragmentForbesListReward.class)));
    }
}
