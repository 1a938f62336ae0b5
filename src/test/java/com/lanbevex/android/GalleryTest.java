/*
 * Robolectric tests that drive the gallery, the home feed's themed lists, the runner and artist
 * rankings, shared custom traces, author rewards and paid trace opening, all against StubServer.
 * setUp takes the shared server from TestSupport and logs a user in. Each test seeds server tables
 * (traces, runs, customTraces, rewards, provinces) through the private helpers. It then starts the
 * app through the splash screen or launches one screen with a built intent. TestSupport.await
 * waits for lists to load, and each tap's result is read from the intent it started. Rows are
 * checked by binding adapter views directly, without scrolling.
 */
package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbevex.android.activity.ChooseCityActivity;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.activity.common.RewardAuthorActivity;
import com.lanbevex.android.activity.gallery.GalleryLocalCityActivity;
import com.lanbevex.android.activity.gallery.GalleryNearbyActivity;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.activity.main.SplashActivity2;
import com.lanbevex.android.activity.gallery.SharedTracesActivity;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.activity.map.PlaygroundRunActivity;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.activity.map.SystemTraceHistoryActivity;
import com.lanbevex.android.character.SideBar;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.utils.SharedInfoService;
import com.lanbevex.android.utils.SharedPreferencesUtils;
import com.lanbevex.server.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The gallery, the trace lists, the runners on a trace, rewarding an author and the paywall on opening a trace. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFocus.class)
public class GalleryTest {
    /**
     * Every screen in these tests loads its data from this server's store. The helpers add rows to
     * its tables before a screen opens.
     */
    private StubServer server;
    /**
     * The logged-in user's server record. Tests change its Beans and VipUntil in place and read
     * its UserID.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        // By the time this runs, FreshProcess has already cleared static state, because
        // Robolectric calls the plugin before the application is set up.
        server = TestSupport.server();
        user = TestSupport.loggedInUser(server, "13800138006", "secret6");
    }

    @Test
    public void galleryPagesSearchesSwitchesToPlaygroundAndOpensATrace() throws Exception {
        // Ids end in the two-digit i, so all ids have the same length. Creation dates run from
        // 2025-06-10 to 2025-06-30, and row 25 is asserted to be 河边10.
        for (int i = 10; i < 31; i++) { // 21 more road traces: 26 in all, two pages of 20
            addTrace("C1XX0000000000" + i, "河边" + i, "路跑", "0", "创意跑步", "2025-06-" + i + " 08:00:00");
        }
        Activity main = galleryTab();
        // Waits on the header text, which reports all 26 matches while the grid holds only the
        // first 20.
        TestSupport.await("the road list", () -> text(main, "tv_total").equals("共查询到 26 个轨迹图形"));
        AbsListView grid = grid(main, "base_list");
        assertEquals(20, grid.getCount());
        assertEquals("为梦想奔跑", nameAt(grid, 0));

        // pullUp scrolls to the last row and drags past it to ask for page two. After it, the grid
        // holds all 26 rows.
        pullUp(main, "base_list");
        TestSupport.await("the second page", () -> grid.getCount() == 26);
        assertEquals("河边10", nameAt(grid, 25));

        // btn_top_right opens the keyword bar. Searching 爱心 narrows the list to the one trace
        // whose name contains it, and the total follows.
        TestSupport.viewById(main, "btn_top_right").performClick();
        ((TextView) TestSupport.viewById(main, "et_keyword")).setText("爱心");
        TestSupport.viewById(main, "imgV_keywordSearch").performClick();
        TestSupport.await("the search", () -> grid.getCount() == 1);
        assertEquals("共查询到 1 个轨迹图形", text(main, "tv_total"));
        assertEquals("西湖爱心", nameAt(grid, 0));
        // Closes the keyword bar so the category switch below acts on the unfiltered list.
        TestSupport.viewById(main, "imgV_closeKeyWordSearchView").performClick();

        // tv_pic_category switches between road and playground traces. While playground traces
        // show, the label reads 路跑, the category a second tap returns to.
        TestSupport.viewById(main, "tv_pic_category").performClick();
        TestSupport.await("the playground list", () -> text(main, "tv_total").equals("共查询到 2 个轨迹图形"));
        assertEquals("路跑", text(main, "tv_pic_category"));
        assertEquals("操场圆环", nameAt(grid, 0));
        // A playground trace opens PlaygroundRunActivity rather than SystemTraceActivity, with
        // only its id in collectionID.
        tapRow(grid, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaygroundRunActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("B2PG000000000002", opened.getStringExtra("collectionID"));

        TestSupport.viewById(main, "tv_pic_category").performClick();
        TestSupport.await("the road list again", () -> grid.getCount() == 20);
        // Row 4 of the first road page is the seeded 西湖爱心. It opens SystemTraceActivity with both
        // its id and its name.
        tapRow(grid, 4);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SystemTraceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("B1HZ201907150001", opened.getStringExtra("collectionID"));
        assertEquals("西湖爱心", opened.getStringExtra("collection_name"));
    }

    @Test
    public void galleryFiltersByCityFromThePickerAndByCategory() throws Exception {
        // Eleven more provinces bring the server's list to 15 groups, enough to check the pinyin
        // sort and the side-bar jump.
        String[] more = {"安徽省", "重庆市", "福建省", "甘肃省", "河北省", "湖南省", "江苏省", "辽宁省", "四川省", "天津市", "云南省"};
        for (int i = 0; i < more.length; i++) {
            // Province i gets id 9i0000 and one city 9i0100 named like the province. For example,
            // i=3 gives 930000 and 930100 for 甘肃省.
            server.store.table("provinces").add(JsonParser.parseString(String.format(
                    "{ProvinceID:'9%d0000',Province:'%s',Cities:[{CityID:'9%d0100',City:'%s'}]}", i, more[i], i, more[i])).getAsJsonObject());
        }
        Activity main = galleryTab();
        AbsListView grid = grid(main, "base_list");
        TestSupport.await("the road list", () -> grid.getCount() == 5);

        TestSupport.viewById(main, "linear_chooseCity").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The default of 0 makes this assert fail if the extra is missing. A gallery with no
        // province chosen sends -1.
        assertEquals(-1, pick.intent.getIntExtra("provinceSelection", 0));
        // Robolectric only records the start, so the picker is launched here from the recorded
        // intent.
        Activity picker = TestSupport.launch(ChooseCityActivity.class, pick.intent);
        ExpandableListView provinces = (ExpandableListView) TestSupport.viewById(picker, "listView");
        // 15 groups: the four seeded provinces plus the eleven added above.
        TestSupport.await("the provinces from the server", () -> provinces.getExpandableListAdapter().getGroupCount() == 15);
        // sorted by the pinyin initial of the province (重庆 under C), each letter heading its first province
        assertEquals("[A安徽省, B北京市, C重庆市, F福建省, G广东省, 甘肃省, H河北省, 湖南省, J江苏省, L辽宁省, S上海市, 四川省, T天津市, Y云南省, Z浙江省]",
                groupTitles(provinces));
        // sliding over "Z" on the side bar jumps to 浙江省
        SideBar sideBar = (SideBar) TestSupport.viewById(picker, "sidebar");
        // Letters take equal bands of the bar's height. A y of 25.5 bands touches the middle of
        // band index 25, away from its edges. For example, with a 27-entry letters array and a 540
        // px bar, that is y = 510.
        float zRow = sideBar.getHeight() * (25.5f / SideBar.letters.length);
        long t = SystemClock.uptimeMillis();
        // The touch-down alone already shows the letter in the picker's "dialog" TextView. The up
        // event follows 50 ms later.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, zRow, 0));
        assertEquals("Z", text(picker, "dialog"));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, zRow, 0));
        // Lets the list's jump to the last letter run before its visible positions are read.
        TestSupport.settle(50);
        assertTrue(provinces.getFirstVisiblePosition() > 0);
        // Group 14, 浙江省, is the last group, and it is now on screen.
        assertEquals(14, provinces.getLastVisiblePosition());
        provinces.expandGroup(14);
        // Expanding group 14 turns its first child into a flat-list row. getFlatListPosition
        // converts the packed (group 14, child 0) position into the index performItemClick needs.
        int hangzhou = provinces.getFlatListPosition(ExpandableListView.getPackedPositionForChild(14, 0));
        provinces.performItemClick(provinces.getAdapter().getView(hangzhou, null, provinces), hangzhou, 0);
        // Choosing a city finishes the picker at once, with its result already set.
        assertTrue(picker.isFinishing());
        // The picker's result code and data are delivered to the gallery by hand, as if the picker
        // had returned them.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.await("the traces in 杭州", () -> text(main, "tv_total").equals("共查询到 2 个轨迹图形"));
        assertEquals("浙江省", text(main, "tv_province"));
        assertEquals("杭州", text(main, "tv_city"));

        TestSupport.viewById(main, "r_chooseCategory").performClick();
        TestSupport.await("the category chooser", () -> popup() != null && popup().isShowing());
        View chooser = popup().getContentView();
        // The first main category and the second sub-category together give 图形-星星 once submitted.
        tapRow((AbsListView) chooser.findViewById(id(main, "lv_choose_category")), 0);
        tapRow((AbsListView) chooser.findViewById(id(main, "lv_choose_subCategory")), 1);
        chooser.findViewById(id(main, "btn_submit")).performClick();
        TestSupport.await("the 星星 traces in 杭州", () -> text(main, "tv_total").equals("共查询到 1 个轨迹图形"));
        assertEquals("图形-星星", text(main, "tv_categoryName"));
        assertEquals("钱塘之星", nameAt(grid, 0));

        // back to the whole country: the picker is told no province is chosen when opened again
        TestSupport.viewById(main, "linear_chooseCity").performClick();
        pick = shadowOf(main).getNextStartedActivityForResult();
        // Reopening after 浙江省 was chosen sends its group index 14. The default of -1 makes a
        // missing extra fail.
        assertEquals(14, pick.intent.getIntExtra("provinceSelection", -1));
        picker = TestSupport.launch(ChooseCityActivity.class, pick.intent);
        // The whole-country choice clears the region but keeps the 星星 category, so the count rises
        // from 1 to 2.
        TestSupport.viewById(picker, "tv_whole_country").performClick();
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.await("the 星星 traces of the country", () -> text(main, "tv_total").equals("共查询到 2 个轨迹图形"));
        assertEquals("全国", text(main, "tv_province"));
        TestSupport.viewById(main, "linear_chooseCity").performClick();
        // After the whole country is chosen, the picker is again sent -1, as when nothing had been
        // chosen.
        assertEquals(-1, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("provinceSelection", 0));
    }

    /**
     * 附近: the gallery asks the AMap SDK for one Battery_Saving fix. That mode uses no GPS (a fed
     * fix never reaches the SDK) and locates from cell and WiFi data through AMap's server, which
     * can't be had here: the SDK answers error 13 with no coordinates, so the screen warns and
     * neither opens the nearby list nor reports a missing adcode.
     */
    @Test
    public void nearbyWithoutAmapsNetworkLocationWarnsAndStays() throws Exception {
        Activity main = galleryTab();
        TestSupport.await("the road list", () -> grid(main, "base_list").getCount() == 5);
        TestSupport.viewById(main, "ll_nearby").performClick();
        TestSupport.await("the SDK's answer", () -> {
            // Each poll advances the clock 500 ms so the SDK's delayed callback can fire. await
            // keeps polling until the failure toast shows.
            TestSupport.later(500);
            return toasted("定位失败，没有获取到经纬度");
        });
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // An empty listener list for GPS_PROVIDER shows that the fix request never registered with
        // GPS.
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // No nearby screen was started, and nothing was reported to the server's noAdcodeInfo
        // table.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(server.store.table("noAdcodeInfo").isEmpty());
    }

    /** The nearby list as the gallery opens it for a fix with an adcode: road traces within the chosen distance. */
    @Test
    public void nearbyListShowsTheRoadTracesWithinTheChosenDistance() throws Exception {
        // The extras carry what the gallery passes after a fix: city name, coordinates as strings
        // and the adcode. At this point only one seeded road trace is within the default 5 km.
        Intent fix = new Intent(RuntimeEnvironment.getApplication(), GalleryNearbyActivity.class)
                .putExtra("cityName", "杭州市").putExtra("longitude", "120.15").putExtra("latitude", "30.252")
                .putExtra("adcode", "330106");
        Activity nearby = TestSupport.launch(GalleryNearbyActivity.class, fix);
        AbsListView grid = grid(nearby, "base_list");
        TestSupport.await("the traces within 5 km", () -> text(nearby, "tv_nearby_total").equals("共查询到 1 个轨迹图形"));
        assertEquals("西湖爱心", nameAt(grid, 0));

        TestSupport.viewById(nearby, "linear_chooseNearby").performClick();
        ListView distances = ((AlertDialog) TestSupport.dialog()).getListView();
        // Item 3 of the distance dialog is the 10 km choice, as the tv_nearby label asserts below.
        distances.performItemClick(distances.getAdapter().getView(3, null, distances), 3, 3);
        TestSupport.await("the traces within 10 km", () -> grid.getCount() == 2);
        assertEquals("10公里内", text(nearby, "tv_nearby"));
        // Within 10 km, 西湖爱心 (B1HZ201907150001) is row 1, behind the trace the wider radius
        // brought in.
        tapRow(grid, 1);
        Intent opened = shadowOf(nearby).getNextStartedActivity();
        assertEquals(SystemTraceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("B1HZ201907150001", opened.getStringExtra("collectionID"));
    }

    @Test
    public void themedTraceListsFromTheHomeFeedOpenTheirTraces() throws Exception {
        // Runs: A twice on 钱塘之星 (B1HZ201908020002), then B once on it, then B on 西湖爱心 last. So the
        // latest list leads with 西湖爱心, and the hot list counts 3 runs for 钱塘之星.
        JsonObject a = runner("跑友A");
        JsonObject b = runner("跑友B");
        addRun(a, "B1HZ201908020002", "2026-03-01 07:00:00");
        addRun(a, "B1HZ201908020002", "2026-03-02 07:00:00");
        addRun(b, "B1HZ201908020002", "2026-03-03 07:00:00");
        addRun(b, "B1HZ201907150001", "2026-03-04 07:00:00");
        Activity main = mainTabs();

        // 最新跑友记录: the traces last run on, newest run first
        TestSupport.viewById(main, "tv_more_recordNew").performClick();
        // TestSupport.follow is used throughout to get the screen the last tap started.
        Activity recordNew = TestSupport.follow(main);
        AbsListView grid = grid(recordNew, "base_list");
        TestSupport.await("the latest runs", () -> grid.getCount() == 2);
        assertEquals("共查询到 2 个轨迹图形", text(recordNew, "tv_recordNew_total"));
        assertEquals("西湖爱心", nameAt(grid, 0));
        tapRow(grid, 1);
        assertEquals("B1HZ201908020002", opens(recordNew, SystemTraceHistoryActivity.class).getStringExtra("collectionID"));

        // 热门 from there: ranked by runs
        TestSupport.viewById(recordNew, "btn_top_right").performClick();
        Activity hot = TestSupport.follow(recordNew);
        AbsListView hotList = grid(hot, "base_list");
        TestSupport.await("the hot list", () -> hotList.getAdapter().getCount() == 2);
        assertEquals("共查询到 2 个跑图", text(hot, "tv_search_total"));
        assertEquals(View.GONE, TestSupport.viewById(hot, "ll_bannerContainer").getVisibility());
        // row 0 is bound fresh. Its tv_no shows 3, the runs on 钱塘之星: A's two plus B's one.
        View first = row(hotList, 0);
        assertEquals("钱塘之星", ((TextView) first.findViewById(id(hot, "tv_trace_name"))).getText().toString());
        assertEquals("3", ((TextView) first.findViewById(id(hot, "tv_no"))).getText().toString());
        // The row body opens the trace's runners list, while the image opens the trace itself.
        first.findViewById(id(hot, "rl_trace_item")).performClick();
        assertEquals("B1HZ201908020002", opens(hot, SystemTraceHistoryActivity.class).getStringExtra("collectionID"));
        first.findViewById(id(hot, "imgV_trace_img")).performClick();
        assertEquals("B1HZ201908020002", opens(hot, SystemTraceActivity.class).getStringExtra("collectionID"));

        // 系列图排行榜 → one series → its traces
        TestSupport.viewById(main, "tv_more_series").performClick();
        Activity allSeries = TestSupport.follow(main);
        AbsListView seriesGrid = grid(allSeries, "base_list");
        TestSupport.await("the series", () -> seriesGrid.getCount() == 4);
        assertEquals("共查询到 4 个系列图", text(allSeries, "tv_series_total"));
        // 星星（2）: the series with two traces heads the series ranking.
        assertEquals("星星（2）", nameAt(seriesGrid, 0));
        tapRow(seriesGrid, 0);
        Activity series = TestSupport.follow(allSeries);
        assertEquals("星星系列", text(series, "txt_top_title"));
        AbsListView seriesTraces = grid(series, "base_list");
        TestSupport.await("the series' traces", () -> seriesTraces.getCount() == 2);
        // Row 1 of the 星星 series is 钱塘之星, whose id the trace screen receives.
        tapRow(seriesTraces, 1);
        assertEquals("B1HZ201908020002", opens(series, SystemTraceActivity.class).getStringExtra("collectionID"));

        // 本地城市: the feed hands over its local city
        TestSupport.viewById(main, "tv_more_localCity").performClick();
        Intent localCity = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryLocalCityActivity.class.getName(), localCity.getComponent().getClassName());
        // The feed's intent carries no city in this test, so cityID 330100 and cityName 杭州 are
        // added here before launching.
        Activity city = TestSupport.launch(GalleryLocalCityActivity.class,
                localCity.putExtra("cityID", "330100").putExtra("cityName", "杭州"));
        AbsListView cityGrid = grid(city, "base_list");
        TestSupport.await("the traces of 杭州", () -> cityGrid.getCount() == 2);
        tapRow(cityGrid, 0);
        assertEquals("B1HZ201908020002", opens(city, SystemTraceActivity.class).getStringExtra("collectionID"));
    }

    @Test
    public void runnersOnATraceOpenTheTraceARecordAndTheReward() throws Exception {
        JsonObject a = runner("跑友A");
        // The run is kept so the record screen's extras can be compared with its generated ids.
        JsonObject run = addRun(a, "B1HZ201908020002", "2026-03-01 07:00:00");
        addRun(runner("跑友B"), "B1HZ201908020002", "2026-03-02 07:00:00");
        Activity main = mainTabs();
        TestSupport.viewById(main, "tv_more_recordNew").performClick();
        Activity recordNew = TestSupport.follow(main);
        AbsListView grid = grid(recordNew, "base_list");
        TestSupport.await("the latest runs", () -> grid.getCount() == 1);
        tapRow(grid, 0);
        Activity runners = TestSupport.follow(recordNew);
        assertTrue(runners instanceof SystemTraceHistoryActivity);
        ListView rows = (ListView) grid(runners, "base_list");
        TestSupport.await("the runners", () -> rows.getAdapter().getCount() == 2);
        assertEquals("共有记录2条", text(runners, "tv_system_trace_total_record"));
        TestSupport.await("the trace's header", () -> "钱塘之星".equals(text(runners, "tv_traceName")));
        assertEquals("原创: 创意跑步", text(runners, "tv_author"));
        // Row 1 is A's older run, since B's later run comes first. It shows 5.20km and 00:30:00,
        // from addRun's OverallLength 5200 m and TotalTimeSecond 1800.
        View older = row(rows, 1);
        assertEquals("跑友A", ((TextView) older.findViewById(id(runners, "tv_recordDisplayName"))).getText().toString());
        assertEquals("5.20km", ((TextView) older.findViewById(id(runners, "tv_overallLength"))).getText().toString());
        assertEquals("00:30:00", ((TextView) older.findViewById(id(runners, "tv_TotalTime"))).getText().toString());

        TestSupport.viewById(runners, "ll_system_trace_record_trace").performClick();
        assertEquals("B1HZ201908020002", opens(runners, SystemTraceActivity.class).getStringExtra("collectionID"));
        older.findViewById(id(runners, "rl_record_item")).performClick();
        Intent record = opens(runners, RecordMainActivity.class);
        // The record screen opens in history mode, keyed by the run's HistoryMonthID, its
        // TracesPointsID and the runner's UserID.
        assertEquals("IsHistory", record.getStringExtra("mapStatus"));
        assertEquals(run.get("HistoryMonthID").getAsString(), record.getStringExtra("historyMonthID"));
        assertEquals(run.get("TracesPointsID").getAsString(), record.getStringExtra("collectionID"));
        assertEquals(a.get("UserID").getAsString(), record.getStringExtra("userID"));
        TestSupport.viewById(runners, "tv_top_right_action").performClick();
        Intent reward = opens(runners, RewardAuthorActivity.class);
        // authorID 0 is the seeded trace's AuthorID. The author name, trace name and id also come
        // from the trace.
        assertEquals("0", reward.getStringExtra("authorID"));
        assertEquals("创意跑步", reward.getStringExtra("authorName"));
        assertEquals("钱塘之星", reward.getStringExtra("traceName"));
        assertEquals("B1HZ201908020002", reward.getStringExtra("collectionID"));
    }

    @Test
    public void artistListsOpenAnAuthorsTracesAndTheirRunners() throws Exception {
        JsonObject painter = runner("画家C");
        String painterID = painter.get("UserID").getAsString();
        // The painter's one trace with A's two runs makes the painter an artist with one picture
        // and the only popular artist.
        addTrace("C2AR000000000001", "画家之心", "路跑", painterID, "画家C", "2026-02-01 08:00:00");
        JsonObject a = runner("跑友A");
        addRun(a, "C2AR000000000001", "2026-03-01 07:00:00");
        addRun(a, "C2AR000000000001", "2026-03-02 07:00:00");
        Activity main = mainTabs();

        // 艺术家排行榜: authors by their number of traces
        TestSupport.viewById(main, "tv_more_artist").performClick();
        Activity artists = TestSupport.follow(main);
        ListView artistList = (ListView) grid(artists, "base_list");
        TestSupport.await("the artists", () -> artistList.getAdapter().getCount() == 2);
        assertEquals("共查询到 2 位艺术家", text(artists, "tv_search_total"));
        View painterRow = row(artistList, 1);
        // Name and picture count are joined by two tabs. Row 1 puts the painter after the seeded
        // author.
        assertEquals("画家C\t\t(1个图)", ((TextView) painterRow.findViewById(id(artists, "tv_user_name"))).getText().toString());
        painterRow.findViewById(id(artists, "rl_user_item")).performClick();
        Activity author = TestSupport.follow(artists);
        AbsListView authorGrid = grid(author, "base_list");
        TestSupport.await("the author's traces", () -> authorGrid.getCount() == 1);
        tapRow(authorGrid, 0);
        assertEquals("C2AR000000000001", opens(author, SystemTraceActivity.class).getStringExtra("collectionID"));
        TestSupport.viewById(author, "btn_top_right_reward").performClick();
        assertEquals(painterID, opens(author, RewardAuthorActivity.class).getStringExtra("authorID"));

        // 人气 from there: authors whose traces are run
        TestSupport.viewById(artists, "tv_top_right_action").performClick();
        Activity popular = TestSupport.follow(artists);
        ListView popularList = (ListView) grid(popular, "base_list");
        TestSupport.await("the popular artists", () -> popularList.getAdapter().getCount() == 1);
        row(popularList, 0).findViewById(id(popular, "rl_user_item")).performClick();
        Activity history = TestSupport.follow(popular);
        ListView traces = (ListView) grid(history, "base_list");
        TestSupport.await("the artist's traces", () -> traces.getAdapter().getCount() == 1);
        View trace = row(traces, 0);
        // Two runs, the latest on 2026-03-02, summarise the trace in the popular artist's history
        // row.
        assertEquals("跑友记录: 2条", ((TextView) trace.findViewById(id(history, "tv_total"))).getText().toString());
        assertEquals("最新记录: 2026-03-02", ((TextView) trace.findViewById(id(history, "tv_startTime"))).getText().toString());
        trace.findViewById(id(history, "rl_record_popularArtist_history_item")).performClick();
        assertEquals("C2AR000000000001", opens(history, SystemTraceHistoryActivity.class).getStringExtra("collectionID"));
        TestSupport.viewById(history, "btn_top_right").performClick();
        assertEquals(painterID, opens(history, RewardAuthorActivity.class).getStringExtra("authorID"));
    }

    @Test
    public void runnerListsOpenTheirRunsOnTracesAndForDreams() throws Exception {
        JsonObject a = runner("跑友A");
        JsonObject b = runner("跑友B");
        addRun(a, "B1HZ201908020002", "2026-03-01 07:00:00");
        addRun(a, "B1HZ201908020002", "2026-03-02 07:00:00");
        addRun(a, "B1HZ201907150001", "2026-03-03 07:00:00");
        addRun(b, "A4TK232995073320", "2026-03-04 07:00:00");
        // B's run with CollectionID "0" is the free run. It is kept to compare its generated
        // TracesPointsID later.
        JsonObject freeRun = addRun(b, "0", "2026-03-05 07:00:00");
        Activity main = mainTabs();

        // 跑图达人榜: runners by the number of traces they ran
        TestSupport.viewById(main, "tv_more_superman").performClick();
        Activity supermen = TestSupport.follow(main);
        ListView supermanList = (ListView) grid(supermen, "base_list");
        TestSupport.await("the supermen", () -> supermanList.getAdapter().getCount() == 2);
        assertEquals("共查询到 2 位达人", text(supermen, "tv_search_total"));
        View first = row(supermanList, 0);
        // A ran 钱塘之星 twice and 西湖爱心 once, but counts 2 pictures: repeated runs on one trace count
        // once.
        assertEquals("跑友A\t\t(2个图)", ((TextView) first.findViewById(id(supermen, "tv_user_name"))).getText().toString());
        first.findViewById(id(supermen, "rl_user_item")).performClick();
        Activity history = TestSupport.follow(supermen);
        ListView runs = (ListView) grid(history, "base_list");
        TestSupport.await("A's traces", () -> runs.getAdapter().getCount() == 2);
        // Newest first: row 0 is 西湖爱心, A's most recent run. Its row opens A's record.
        View latest = row(runs, 0);
        assertEquals("西湖爱心", ((TextView) latest.findViewById(id(history, "tv_recordTraceName"))).getText().toString());
        latest.findViewById(id(history, "rl_record_superman_history_item")).performClick();
        assertEquals(a.get("UserID").getAsString(), opens(history, RecordMainActivity.class).getStringExtra("userID"));
        // Row 1 is 钱塘之星; tapping its image opens the trace, not a record.
        row(runs, 1).findViewById(id(history, "iv_trace_record")).performClick();
        assertEquals("B1HZ201908020002", opens(history, SystemTraceActivity.class).getStringExtra("collectionID"));

        // 梦想 from there: the runners of 为梦想奔跑 and of free runs
        TestSupport.viewById(supermen, "tv_top_right_action").performClick();
        Activity dreams = TestSupport.follow(supermen);
        ListView dreamers = (ListView) grid(dreams, "base_list");
        TestSupport.await("the dreamers", () -> dreamers.getAdapter().getCount() == 1);
        row(dreamers, 0).findViewById(id(dreams, "rl_user_item")).performClick();
        Activity dreamRuns = TestSupport.follow(dreams);
        ListView dreamList = (ListView) grid(dreamRuns, "base_list");
        TestSupport.await("B's dream runs", () -> dreamList.getAdapter().getCount() == 2);
        // The free run is B's newest, so it is row 0. It shows as 自由奔跑 and opens its record by
        // TracesPointsID.
        View free = row(dreamList, 0);
        assertEquals("自由奔跑", ((TextView) free.findViewById(id(dreamRuns, "tv_recordTraceName"))).getText().toString());
        free.findViewById(id(dreamRuns, "rl_record_superman_history_item")).performClick();
        assertEquals(freeRun.get("TracesPointsID").getAsString(),
                opens(dreamRuns, RecordMainActivity.class).getStringExtra("collectionID"));
    }

    @Test
    public void sharedTracesListTheCustomTracesFriendsSharedWithTheUser() throws Exception {
        JsonObject friend = runner("画家C");
        // Only the first custom trace is shared with the logged-in user. The second, shared with
        // nobody, must not be listed.
        addCustomTrace(friend, "心形小路", "map", "[\"" + user.get("UserID").getAsString() + "\"]");
        addCustomTrace(friend, "没分享的", "map", "[]");
        // the name the friend typed when sharing it (trace/shareCustomTrace) is the one listed
        JsonObject names = new JsonObject();
        names.addProperty(user.get("UserID").getAsString(), "送你的心");
        // get(0) is the trace added first here, which holds only if the customTraces table starts
        // empty.
        server.store.table("customTraces").get(0).add("SharedNames", names);
        // no screen opens it: the host starts it (manifest)
        Activity shared = TestSupport.launch(SharedTracesActivity.class, new Intent());
        ListView list = (ListView) grid(shared, "base_list");
        TestSupport.await("the shared traces", () -> list.getAdapter().getCount() == 1);
        View trace = row(list, 0);
        assertEquals("送你的心", ((TextView) trace.findViewById(id(shared, "tv_homepage_item_artist_name"))).getText().toString());
        // 3.2KM comes from the OverallLength of 3200 m that addCustomTrace stores.
        assertEquals("距离: 3.2KM    原创: 画家C",
                ((TextView) trace.findViewById(id(shared, "tv_customTrace_create_time"))).getText().toString());
        trace.findViewById(id(shared, "rl_customTrace_item")).performClick();
        Intent opened = opens(shared, CustomSystemTraceActivity.class);
        assertEquals("送你的心", opened.getStringExtra("trace_name"));
        assertEquals(friend.get("UserID").getAsString(), opened.getStringExtra("authorID"));
    }

    /** 打赏 without a reward video: the ad stand-in has none, so nothing is given. */
    @Test
    public void rewardingAnAuthorWithoutAVideoGivesNothing() throws Exception {
        addRun(runner("跑友A"), "B1HZ201908020002", "2026-03-01 07:00:00");
        // The count before the test lets the end assert that nothing was added.
        int rewards = server.store.table("rewards").size();
        Activity main = mainTabs();
        TestSupport.viewById(main, "tv_more_recordNew").performClick();
        Activity recordNew = TestSupport.follow(main);
        AbsListView grid = grid(recordNew, "base_list");
        TestSupport.await("the latest runs", () -> grid.getCount() == 1);
        tapRow(grid, 0);
        Activity runners = TestSupport.follow(recordNew);
        TestSupport.await("the trace's author", () -> text(runners, "tv_author").equals("原创: 创意跑步"));
        TestSupport.viewById(runners, "tv_top_right_action").performClick();
        Activity reward = TestSupport.follow(runners);
        assertEquals("为创意跑步打赏", text(reward, "txt_top_title"));
        // Loading the ad fails as the reward screen opens, so its error toast has already shown.
        assertTrue(toasted("广告出错了, error code: 5004, error msg: no ad"));
        TestSupport.viewById(reward, "btn_show_video").performClick();
        assertTrue(toasted("广告正在加载中，请稍后再试"));
        // After 200 ms of posted work, the rewards table still holds the count taken at the start.
        TestSupport.settle(200);
        assertEquals(rewards, server.store.table("rewards").size());
    }

    /** Once a reward video was watched (the ad SDK's onReward) the author gets beans, at most 100 a day from one user. */
    @Test
    public void aWatchedRewardVideoGivesTheAuthorBeansUpToADailyLimit() throws Exception {
        JsonObject painter = runner("画家C");
        int rewards = server.store.table("rewards").size();
        JsonObject earlier = new JsonObject();
        earlier.addProperty("UserID", user.get("UserID").getAsString());
        earlier.addProperty("AuthorID", painter.get("UserID").getAsString());
        // 90 beans today from this user to the painter leaves 10 of the 100-bean daily limit.
        earlier.addProperty("Beans", 90);
        earlier.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        server.store.table("rewards").add(earlier);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RewardAuthorActivity.class)
                .putExtra("authorID", painter.get("UserID").getAsString()).putExtra("authorName", "画家C")
                .putExtra("collectionID", "").putExtra("traceName", "");
        RewardAuthorActivity reward = TestSupport.launch(RewardAuthorActivity.class, open);

        // Calling onReward directly acts as the ad SDK's callback after a watched video; the empty
        // map is its argument.
        reward.onReward(new HashMap<>());
        TestSupport.await("the reward", () -> toasted("已打赏跑豆10个"));
        // The painter gets the remaining 10 beans, and the day's total reaches 100.
        assertEquals(10, painter.get("Beans").getAsInt());
        reward.onReward(new HashMap<>());
        TestSupport.await("the day's limit", () -> toasted("没有打赏，每天最多可打赏100个豆"));
        assertEquals(10, painter.get("Beans").getAsInt());
        // Two rows beyond the starting count: the seeded 90 and the granted 10. The refused second
        // reward adds none.
        assertEquals(rewards + 2, server.store.table("rewards").size());
    }

    /**
     * A trace tapped on the home feed opens for a VIP; a user without VIP pays 3 beans for it, or
     * with fewer is led to the beans page. The feed is the one the app saved at an earlier start
     * (it starts offline, so the feed is drawn from what it saved), then the network is back.
     */
    @Test
    public void aTraceOnTheHomeFeedOpensForVipOrThreeBeansElseLeadsToTheBeansPage() throws Exception {
        // 4 beans: one 3-bean payment leaves 1, too few for a second trace.
        user.addProperty("Beans", 4);
        Context app = RuntimeEnvironment.getApplication();
        // The home page draws these saved JSON lists under these keys while it has no network.
        SharedPreferencesUtils.setShareValue(app, "HomePage_TraceRecommended",
                "[{\"ID\":\"B1HZ201907150001\",\"Alias\":\"赚跑豆\"},{\"ID\":\"B1SH201909110003\",\"Alias\":\"外滩长跑\"}]");
        SharedPreferencesUtils.setShareValue(app, "HomePage_Latest", "[{\"ID\":\"B1HZ201908020002\",\"Alias\":\"钱塘之星\"}]");
        SharedPreferencesUtils.setShareValue(app, "HomePage_LocalCity",
                "[{\"CityID\":\"330100\",\"CityName\":\"杭州\",\"ID\":\"B1HZ201907150001\",\"Name\":\"西湖爱心\"}]");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network at start, the app shows the saved feed. The connection is
        // restored after the feed shows, so the later taps reach the server.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity main = mainTabs();
        AbsListView recommended = (AbsListView) TestSupport.viewById(main, "gv_homepage_recommended");
        AbsListView latest = (AbsListView) TestSupport.viewById(main, "gv_homepage_latest");
        AbsListView localCity = (AbsListView) TestSupport.viewById(main, "gv_homepage_localCity");
        TestSupport.await("the saved feed", () -> recommended.getCount() == 2 && latest.getCount() == 1 && localCity.getCount() == 1);
        shadowOf(network).setActiveNetworkInfo(online);

        // Row 1 of the recommended list is 外滩长跑 (B1SH201909110003). Paying 3 beans takes the user
        // from 4 to 1.
        row(recommended, 1).findViewById(id(main, "ll_homepage_list_item")).performClick();
        TestSupport.await("the trace paid with beans", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("B1SH201909110003", opens(main, SystemTraceActivity.class).getStringExtra("collectionID"));
        assertEquals(1, user.get("Beans").getAsInt());

        // With 1 bean, 钱塘之星 cannot be paid. The dialog opens and nothing starts until submit leads
        // to NotpayedLimitedActivity.
        row(latest, 0).findViewById(id(main, "ll_homepage_list_item")).performClick();
        TestSupport.await("the 跑豆不足 dialog", () -> TestSupport.viewById(main, "tv_dialog_title") != null
                && "跑豆不足".equals(text(main, "tv_dialog_title")));
        assertNull(shadowOf(main).getNextStartedActivity());
        TestSupport.viewById(main, "btn_dialog_submit").performClick();
        opens(main, NotpayedLimitedActivity.class);
        assertEquals(1, user.get("Beans").getAsInt());

        // A VipUntil far in the future makes the user a VIP, so the local-city trace opens without
        // spending the last bean.
        user.addProperty("VipUntil", "2999-01-01 00:00:00");
        row(localCity, 0).findViewById(id(main, "ll_homepage_local_city_item")).performClick();
        TestSupport.await("the trace opened for the VIP", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("B1HZ201907150001", opens(main, SystemTraceActivity.class).getStringExtra("collectionID"));
        assertEquals(1, user.get("Beans").getAsInt());
    }

    // ---------------------------------------------------------------- helpers

    /** A custom trace as CustomTraceApi stores one, shared with the users listed. */
    private void addCustomTrace(JsonObject owner, String name, String type, String sharedWith) {
        JsonObject custom = new JsonObject();
        // The id is "D", a fresh store id and ten zeros, so each custom trace gets its own id.
        custom.addProperty("ID", "D" + server.store.newId() + "0000000000");
        custom.addProperty("UserID", owner.get("UserID").getAsString());
        custom.addProperty("Type", type);
        custom.addProperty("TraceName", name);
        custom.addProperty("OverallLength", "3200");
        custom.addProperty("Traces", "120.15,30.25|120.16,30.26");
        custom.addProperty("ThumbnailSmallUrl", "");
        custom.addProperty("Mark", "0");
        custom.addProperty("IsTop", "0");
        custom.addProperty("CreateTime", "2026-03-01 08:00:00");
        custom.addProperty("DisplayName", owner.get("DisplayName").getAsString());
        // sharedWith is parsed as JSON, so callers pass an array of user ids written as text.
        custom.add("SharedWith", JsonParser.parseString(sharedWith));
        server.store.table("customTraces").add(custom);
    }

    /** The screen the activity started last, which must be of the given class. */
    private static Intent opens(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen is checked
        // once. A null gives a null class name and a plain assert failure instead of a
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** A row of a list as the screen binds it. */
    private static View row(AbsListView list, int position) {
        // A ListView's adapter lists header views first, so position is shifted past them. With
        // one header, row 0 is adapter index 1; grids have no headers.
        int header = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        return list.getAdapter().getView(position + header, null, list);
    }

    private JsonObject runner(String name) {
        JsonObject runner = server.store.addUser(name);
        // The phone number is 1390000 followed by the UserID from its third character, so runners
        // with different ids get different numbers.
        runner.addProperty("PhoneNo", "1390000" + runner.get("UserID").getAsString().substring(2));
        return runner;
    }

    /** A finished run of 5.2 km in 30 minutes, stored as user/saveCustomMapTrace stores one. */
    private JsonObject addRun(JsonObject runner, String collectionID, String startTime) {
        // The run id is "R", the start time's first 12 digits (yyyyMMddHHmm) and the new store id
        // without its first three characters. For example, 2026-03-01 07:00:00 gives R202603010700
        // followed by that suffix.
        String id = "R" + startTime.replaceAll("\\D", "").substring(0, 12) + server.store.newId().substring(3);
        JsonObject run = new JsonObject();
        run.addProperty("TracesPointsID", id);
        // HistoryMonthID joins UserID and yyyyMM, e.g. UserID-202603 for a run in March 2026.
        run.addProperty("HistoryMonthID", runner.get("UserID").getAsString() + "-" + startTime.substring(0, 7).replace("-", ""));
        run.addProperty("UserID", runner.get("UserID").getAsString());
        run.addProperty("Month", startTime.substring(0, 7));
        run.addProperty("CollectionID", collectionID);
        run.addProperty("Category", "1");
        run.addProperty("StartTime", startTime);
        // The finish time is 07:30 on the start day. That fits TotalTimeSecond 1800 for the 07:00
        // starts every caller uses.
        run.addProperty("FinishTime", startTime.substring(0, 11) + "07:30:00");
        run.addProperty("TotalTimeSecond", "1800");
        run.addProperty("OverallLength", "5200");
        run.addProperty("CityID", "330100");
        run.addProperty("CityName", "杭州市");
        run.addProperty("ProvinceName", "浙江省");
        run.addProperty("Traces", "[]");
        run.addProperty("IsFinished", "1");
        run.addProperty("CreateTime", startTime);
        server.store.table("runs").add(run);
        return run;
    }

    /** Whether a toast (the app's Toasty ones carry their text in their view) showed the text. */
    private static boolean toasted(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Only a toast whose view is a TextView can match. The text must equal the whole text
            // the toast shows.
            if (toast.getView() instanceof TextView && text.equals(((TextView) toast.getView()).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int id(Activity activity, String name) {
        // Resolves an id name at run time; a name with no id gives 0.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String groupTitles(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            View row = list.getExpandableListAdapter().getGroupView(g, false, null, list);
            TextView letter = row.findViewById(id((Activity) list.getContext(), "catalog"));
            // Each group view is bound fresh. The catalog letter is prepended only when visible,
            // which is how one letter heads only the first province of its letter.
            titles.add((letter.getVisibility() == View.VISIBLE ? letter.getText() : "")
                    + ((TextView) row.findViewById(id((Activity) list.getContext(), "textTitle"))).getText().toString());
        }
        return titles.toString();
    }

    /** The app started from the launcher by the logged-in user, on its main tabs. */
    private static Activity mainTabs() throws Exception {
        // Clears the in-memory app fields, marks the protocol agreed and grants location and
        // storage permissions, so the splash screen has nothing to ask.
        FreshProcess.forgetAppState();
        SharedInfoService.getInstance(RuntimeEnvironment.getApplication()).setIsAgreeProtocl(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = TestSupport.launch(SplashActivity2.class, launch);
        // 10 s of clock time lets the splash screen's delayed start of MainTabActivity run before
        // follow reads it.
        TestSupport.later(10000);
        Activity main = TestSupport.follow(splash);
        assertTrue(main instanceof MainTabActivity);
        return main;
    }

    private static Activity galleryTab() throws Exception {
        Activity main = mainTabs();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        TestSupport.await("the gallery tab", () -> TestSupport.viewById(main, "base_list") != null);
        return main;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) TestSupport.viewById(activity, id)).getText().toString();
    }

    /** The list inside a pull-to-refresh view. */
    private static AbsListView grid(Activity activity, String id) {
        // The id must name a PullToRefreshBase; any other view fails the cast.
        return ((PullToRefreshBase<?>) TestSupport.viewById(activity, id)).getRefreshableView();
    }

    /** The Name shown by a row of a list, laid out as the screen shows it. */
    private static String nameAt(AbsListView list, int position) {
        // Binds a fresh row at the position, with no header offset, unlike row().
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(row.getResources().getIdentifier("tv_Name", "id", row.getContext().getPackageName())))
                .getText().toString();
    }

    private static void tapRow(AbsListView list, int position) {
        // The position is passed as both position and id. settle then lets 50 ms of posted work,
        // such as a started screen, run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.settle(50);
    }

    /** The user scrolls a list to its end and drags it further up: the next page. */
    private static void pullUp(Activity activity, String id) {
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) TestSupport.viewById(activity, id);
        AbsListView list = pull.getRefreshableView();
        // Selecting the last row puts the list at its end, where a further upward drag counts as a
        // pull.
        list.setSelection(list.getCount() - 1);
        TestSupport.settle(50);
        int x = pull.getWidth() / 2;
        int y = pull.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 60 px each, 10 ms apart, drag from 10 px above the bottom to 600 px
            // higher. The up event comes at that point after 120 ms.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
        TestSupport.settle(50);
    }

    private JsonObject addTrace(String id, String name, String sourceFrom, String authorID, String authorName, String createTime) {
        // Each new trace is a deep copy of the first stored trace, so it has every field the
        // screens read, and changing it leaves the original untouched.
        JsonObject trace = server.store.table("traces").get(0).deepCopy();
        trace.addProperty("ID", id);
        trace.addProperty("Name", name);
        trace.addProperty("SourceFrom", sourceFrom);
        trace.addProperty("AuthorID", authorID);
        trace.addProperty("AuthorName", authorName);
        trace.addProperty("CreateTime", createTime);
        server.store.table("traces").add(trace);
        return trace;
    }
}
