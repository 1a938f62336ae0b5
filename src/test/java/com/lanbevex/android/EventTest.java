/*
 * Exercises the events pages, the trace detail screens with their line, record, comment and
 * nearby-picture pages, the old home page, and push handling against a StubServer. Helpers fill
 * the server's tables first, with rows shaped as the server's own calls store them, so screens
 * read them through the app's usual requests. Tests then poll the UI with TestSupport.await,
 * because lists refill asynchronously. Likes are checked both on screen and by counting rows in
 * the likes table.
 */
package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.lanbevex.android.activity.ActDetailActivity;
import com.lanbevex.android.activity.ActResultActivity;
import com.lanbevex.android.activity.detail.AddCommentActivity;
import com.lanbevex.android.activity.detail.CommentFragment;
import com.lanbevex.android.activity.detail.DetailMainActivity;
import com.lanbevex.android.activity.detail.DetailMainPlaygroundActivity;
import com.lanbevex.android.activity.detail.LineDetailFragment;
import com.lanbevex.android.activity.detail.NearbyFragment;
import com.lanbevex.android.activity.detail.RecordFargment;
import com.lanbevex.android.activity.main.FragmentActive;
import com.lanbevex.android.activity.main.FragmentHome;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.photo.activity.UploadPicActivity;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.server.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Events, the trace detail with its records, comments and pictures, likes, the old home page, push messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFocus.class)
public class EventTest {
    private StubServer server;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // setUp grants no permissions, so the nearby picture test first meets the camera
        // permission request.
        user = TestSupport.loggedInUser(server, "13800138013", "secret13");
    }

    @Test
    public void eventsAreListedOpenedAndRegisteredFor() throws Exception {
        // Clearing the table leaves only these two events. 9101 started a day ago, ends in 7 days
        // and takes registrations for 8; 9102 ran from 30 to 29 days ago. The status tabs
        // therefore split them into under way and finished.
        server.store.table("events").clear();
        addEvent("9101", "春季爱心跑", -1, 7, 8);
        addEvent("9102", "秋季长跑", -30, -29, -31);
        FragmentActivity host = TestSupport.hostFragment(FragmentActive.class).get();
        AbsListView list = list(host, "base_list");
        TestSupport.await("the events", () -> texts(list, R.id.tv_Name).equals("[春季爱心跑, 秋季长跑]"));
        assertEquals("共查询到 2 个活动", text(host, "tv_activities_total"));
        ViewGroup tabs = (ViewGroup) TestSupport.viewById(host, "linear_menu");
        tabs.getChildAt(3).performClick(); // 已完成
        TestSupport.await("the finished events", () -> texts(list, R.id.tv_Name).equals("[秋季长跑]"));
        tabs.getChildAt(2).performClick(); // 进行中
        TestSupport.await("the events under way", () -> texts(list, R.id.tv_Name).equals("[春季爱心跑]"));

        // tapRow passes the row as the ListView's listener sees it, with header rows counted in
        // the position.
        tapRow(list, 0);
        Activity detail = TestSupport.follow(host);
        TestSupport.await("the event", () -> text(detail, "tv_Name").equals("春季爱心跑"));
        // A PlayerCountLimit of "0" shows the no-limit text, and the event has no registrations
        // yet.
        assertEquals("无限制", text(detail, "tv_PlayerCountLimit"));
        assertEquals("0 (人)", text(detail, "tv_RegisteredPlayerCount"));
        TestSupport.viewById(detail, "btn_CanRegister").performClick();
        Activity register = TestSupport.follow(detail);
        assertEquals("春季爱心跑", text(register, "txt_top_title"));
        ((TextView) TestSupport.viewById(register, "ed_registe_name")).setText("张三");
        ((TextView) TestSupport.viewById(register, "ed_registe_age")).setText("30");
        // radioW gives the registration the gender that the people screen shows as 女.
        TestSupport.viewById(register, "radioW").performClick();
        ((TextView) TestSupport.viewById(register, "ed_phoneNumber")).setText("13800138013");
        TestSupport.viewById(register, "btn_act_register").performClick();
        // The registration screen finishes once the server answers, and its success toast is
        // looked for among all toasts shown.
        TestSupport.await("the registration", register::isFinishing);
        assertTrue(toasted("报名成功！"));

        TestSupport.viewById(detail, "btn_progress").performClick();
        Activity people = TestSupport.follow(detail);
        assertEquals("春季爱心跑", text(people, "tv_Name"));
        ListView registered = (ListView) TestSupport.viewById(people, "lv_register_info");
        // The people list fills asynchronously; its adapter appearing marks the server's answer.
        TestSupport.await("the registered users", () -> registered.getAdapter() != null);
        assertEquals("报名人数(1)", text(people, "tv_Total"));
        assertEquals("报名中", text(people, "tv_StatusText"));
        View person = registered.getAdapter().getView(0, null, registered);
        assertEquals("张三", ((TextView) person.findViewById(R.id.tv_register_nickname)).getText().toString());
        assertEquals("女", ((TextView) person.findViewById(R.id.tv_register_gender)).getText().toString());
    }

    /** After an event: its registrants who finished a run on its trace while it was under way, fastest first. */
    @Test
    public void anEventsResultRanksItsRegistrantsFinishedRuns() throws Exception {
        // The event ran from 30 to 29 days ago, so only runs inside that window can count.
        JsonObject event = addEvent("9103", "秋季长跑", -30, -29, -31);
        JsonObject fast = runner("跑友A");
        JsonObject late = runner("跑友B");
        register(event, user, "张三", "1");
        register(event, fast, "李四", "1");
        register(event, late, "王五", "2");
        // The user and fast run at the event's start, taking 2400 s and 1800 s. late's run was 20
        // days ago, after the finish, and 跑友C never registered, so only two runs count.
        addRun(user, "B1HZ201907150001", event.get("StartTime").getAsString(), 2400);
        addRun(fast, "B1HZ201907150001", event.get("StartTime").getAsString(), 1800);
        addRun(late, "B1HZ201907150001", inDays(-20), 1500); // after the event: not counted
        addRun(runner("跑友C"), "B1HZ201907150001", event.get("StartTime").getAsString(), 1200); // not registered
        Activity result = TestSupport.launch(ActResultActivity.class, new Intent().putExtra("actID", "9103"));
        ExpandableListView groups = (ExpandableListView) TestSupport.viewById(result, "listView");
        TestSupport.await("the result", () -> groups.getExpandableListAdapter().getGroupCount() == 2);
        // All three registrants count toward the total. Gender "1" forms group 0, while late,
        // gender "2", has no counted run, leaving group 1 empty.
        assertEquals("参赛人数(3)", text(result, "tv_Total"));
        assertEquals("已完成", text(result, "tv_StatusText"));
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        assertEquals("男子组", ((TextView) adapter.getGroupView(0, true, null, groups).findViewById(R.id.tv_Scence)).getText().toString());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(0, adapter.getChildrenCount(1));
        View first = adapter.getChildView(0, 0, false, null, groups);
        assertEquals("李四", ((TextView) first.findViewById(R.id.tv_UserName)).getText().toString());
        // 1800 s is shown as 00:30:00 and ranks first, ahead of the user's 2400 s.
        assertEquals("00:30:00", ((TextView) first.findViewById(R.id.tv_ActivityScore)).getText().toString());
        assertEquals("张三", ((TextView) adapter.getChildView(0, 1, true, null, groups).findViewById(R.id.tv_UserName)).getText().toString());
    }

    /** Registration closes at its deadline and when the event is full; a user registers once. */
    @Test
    public void registrationIsRefusedWhenClosedFullOrDoneBefore() throws Exception {
        // 9104 starts tomorrow but its registration closed a day ago; 9105 has a limit of 1 that
        // the one registration below already reaches.
        addEvent("9104", "已截止", 1, 2, -1);
        JsonObject full = addEvent("9105", "已满员", 3, 4, 2);
        full.addProperty("PlayerCountLimit", "1");
        register(full, runner("跑友A"), "李四", "1");
        for (String closed : new String[] {"9104", "9105"}) {
            Activity detail = TestSupport.launch(ActDetailActivity.class, new Intent().putExtra("actID", closed));
            TestSupport.await("the event", () -> !text(detail, "tv_Name").isEmpty());
            // Each closed event hides the register button once its detail has loaded.
            assertFalse(TestSupport.viewById(detail, "btn_CanRegister").isShown());
        }
        addEvent("9106", "可报名", 3, 4, 2);
        Activity detail = TestSupport.launch(ActDetailActivity.class, new Intent().putExtra("actID", "9106"));
        TestSupport.await("the event", () -> text(detail, "tv_Name").equals("可报名"));
        // Two identical attempts are made: the first registers, and the second is refused with a
        // toast, so the table keeps one row for 9106. settle gives each answer time to arrive.
        for (int attempt = 0; attempt < 2; attempt++) {
            TestSupport.viewById(detail, "btn_CanRegister").performClick();
            Activity register = TestSupport.follow(detail);
            ((TextView) TestSupport.viewById(register, "ed_registe_name")).setText("张三");
            ((TextView) TestSupport.viewById(register, "ed_phoneNumber")).setText("13800138013");
            TestSupport.viewById(register, "btn_act_register").performClick();
            TestSupport.settle(300);
        }
        assertTrue(toasted("您已报名"));
        assertEquals(1, server.store.table("registrations").stream().filter(r -> r.get("ActID").getAsString().equals("9106")).count());
    }

    @Test
    public void traceDetailLikesCountOncePerUser() throws Exception {
        // Two runs on the trace make its use count 2. 跑友A's 1800 s run becomes the best record on
        // the line page, and the comment built below is the comment shown there.
        JsonObject runner = runner("跑友A");
        JsonObject best = addRun(runner, "B1HZ201907150001", "2026-03-01 07:00:00", 1800);
        JsonObject own = addRun(user, "B1HZ201907150001", "2026-03-02 07:00:00", 2400);
        JsonObject comment = new JsonObject(); // as user/submitComment stores one
        comment.addProperty("ID", server.store.newId());
        comment.addProperty("CollectionID", "B1HZ201907150001");
        comment.addProperty("UserID", runner.get("UserID").getAsString());
        comment.addProperty("Content", "风景很美");
        comment.addProperty("PublishTime", "2026-03-01 08:00:00");
        server.store.table("comments").add(comment);
        FragmentActivity detail = TestSupport.launch(DetailMainActivity.class, new Intent()
                .putExtra("collectionID", "B1HZ201907150001").putExtra("collection_name", "西湖爱心"));
        View line = page(detail, LineDetailFragment.class);
        TestSupport.await("the trace's line", () -> text(line, R.id.tv_OverallLength).equals("4.25km"));
        assertEquals("2", text(line, R.id.tv_UseCount));
        assertEquals("00:35:00", text(line, R.id.tv_EstimateTime));
        assertEquals("环西湖东北角跑出一颗爱心", text(line, R.id.tv_LineInfoSummary));
        assertEquals("跑友A", text(line, R.id.tv_recordDisplayName));
        assertEquals("风景很美", text(line, R.id.tv_content));

        // A second like from the same user is refused, and the count stays at 1.
        line.findViewById(R.id.linear_likeTraceLine).performClick();
        TestSupport.await("the like", () -> text(line, R.id.tv_LikeCount).equals("1"));
        line.findViewById(R.id.linear_likeTraceLine).performClick();
        TestSupport.await("the refusal", () -> toasted("您已经赞过了"));
        assertEquals("1", text(line, R.id.tv_LikeCount));
        // linear_record likes the best record and linear_comment the shown comment; ll_record_item
        // then opens that record with its month, run and user IDs.
        line.findViewById(R.id.linear_record).performClick();
        TestSupport.await("the best record's like", () -> text(line, R.id.tv_recordLikeCount).equals("1"));
        line.findViewById(R.id.linear_comment).performClick();
        TestSupport.await("the best comment's like", () -> text(line, R.id.tv_likeCount).equals("1"));
        line.findViewById(R.id.ll_record_item).performClick();
        Intent record = shadowOf(detail).getNextStartedActivity();
        assertEquals(best.get("HistoryMonthID").getAsString(), record.getStringExtra("historyMonthID"));
        assertEquals(best.get("TracesPointsID").getAsString(), record.getStringExtra("collectionID"));
        assertEquals(runner.get("UserID").getAsString(), record.getStringExtra("userID"));

        // the records page: the user likes their own run, then the best one again
        TestSupport.viewById(detail, "id_tab_record_ll").performClick();
        AbsListView list = list(page(detail, RecordFargment.class));
        TestSupport.await("the records", () -> texts(list, R.id.tv_recordDisplayName).equals("[跑友8013, 跑友A]"));
        // Row 0 is the user's own run. Row 1 is 跑友A's, which was already liked through the line
        // page, so a second like leaves one likes row for it.
        row(list, 0).findViewById(R.id.linear_zan).performClick();
        TestSupport.await("the record's like", () -> likes("record", own.get("TracesPointsID").getAsString()) == 1);
        row(list, 1).findViewById(R.id.linear_zan).performClick();
        TestSupport.settle(300);
        assertEquals(1, likes("record", best.get("TracesPointsID").getAsString()));
    }

    @Test
    public void commentsAreAddedAndLiked() throws Exception {
        FragmentActivity detail = TestSupport.launch(DetailMainPlaygroundActivity.class, new Intent()
                .putExtra("collectionID", "B2PG000000000001").putExtra("collection_name", "操场爱心"));
        // The playground detail's comment tab starts empty, showing its no-comments note.
        TestSupport.viewById(detail, "id_tab_playground_comment_ll").performClick();
        View comments = page(detail, CommentFragment.class);
        TestSupport.await("no comments yet", () -> comments.findViewById(R.id.tv_comment_new_NoSour).isShown());
        comments.findViewById(R.id.iv_comment_new).performClick();
        // The add-comment request is taken off the host and launched by hand. Its result goes back
        // through receiveResult with the same intent, so the fragment's result handling sees its
        // own request.
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        Activity add = TestSupport.launch(AddCommentActivity.class, asked.intent);
        TestSupport.viewById(add, "btn_top_right").performClick();
        // An empty comment is refused with a toast and the screen stays open.
        assertTrue(toasted("评论不能为空!"));
        ((TextView) TestSupport.viewById(add, "et_add_comment")).setText("跑完很开心");
        TestSupport.viewById(add, "btn_top_right").performClick();
        TestSupport.await("the comment sent", add::isFinishing);
        shadowOf(detail).receiveResult(asked.intent, shadowOf(add).getResultCode(), null);
        AbsListView list = list(comments);
        TestSupport.await("the new comment", () -> texts(list, R.id.tv_content).equals("[跑完很开心]"));
        assertFalse(comments.findViewById(R.id.tv_comment_new_NoSour).isShown());
        View comment = row(list, 0);
        assertEquals("跑友8013", ((TextView) comment.findViewById(R.id.tv_DisplayName)).getText().toString());
        // The first like counts and the second is refused, which leaves one likes row for that
        // comment.
        comment.findViewById(R.id.linear_comment).performClick();
        TestSupport.await("the like", () -> ((TextView) row(list, 0).findViewById(R.id.tv_likeCount)).getText().toString().equals("1"));
        row(list, 0).findViewById(R.id.linear_comment).performClick();
        TestSupport.await("the refusal", () -> toasted("您已经赞过了"));
        assertEquals(1, likes("comment", server.store.table("comments").get(0).get("ID").getAsString()));

        // a second comment refreshes the page: the liked one is ranked, and a like on the new one is its own
        comments.findViewById(R.id.iv_comment_new).performClick();
        ShadowActivity.IntentForResult again = shadowOf(detail).getNextStartedActivityForResult();
        Activity second = TestSupport.launch(AddCommentActivity.class, again.intent);
        ((TextView) TestSupport.viewById(second, "et_add_comment")).setText("再跑一圈");
        TestSupport.viewById(second, "btn_top_right").performClick();
        TestSupport.await("the second comment sent", second::isFinishing);
        shadowOf(detail).receiveResult(again.intent, shadowOf(second).getResultCode(), null);
        // The newest comment is listed first. Once a comment has a like, the ranking list shows
        // and its empty note is gone.
        TestSupport.await("both comments", () -> texts(list, R.id.tv_content).equals("[再跑一圈, 跑完很开心]"));
        TestSupport.await("the ranking", () -> comments.findViewById(R.id.lv_comment_ranking).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, comments.findViewById(R.id.tv_comment_ranking_NoSour).getVisibility());
        // Row 0 is now the new comment; its like is a separate likes row keyed by the second
        // stored comment's ID.
        row(list, 0).findViewById(R.id.linear_comment).performClick();
        TestSupport.await("the new comment's like", () -> likes("comment", server.store.table("comments").get(1).get("ID").getAsString()) == 1);
        TestSupport.settle(300);
        assertEquals("1", text(row(list, 0), R.id.tv_likeCount));
    }

    @Test
    public void aPictureNearTheTraceIsUploadedShownAndLiked() throws Exception {
        FragmentActivity detail = TestSupport.launch(DetailMainActivity.class, new Intent()
                .putExtra("collectionID", "B1HZ201907150001").putExtra("collection_name", "西湖爱心"));
        TestSupport.viewById(detail, "id_tab_around_ll").performClick();
        View nearby = page(detail, NearbyFragment.class);
        nearby.findViewById(R.id.iv_camera_new).performClick();
        // Without the camera permission, the first click only requests it; after the grant, the
        // second click starts the upload screen for a result.
        assertEquals(Manifest.permission.CAMERA, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        nearby.findViewById(R.id.iv_camera_new).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        Activity upload = TestSupport.launch(UploadPicActivity.class, asked.intent);
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        // TestSupport.takePhoto writes the photo for the camera intent, and receiveResult then
        // delivers RESULT_OK to the upload screen.
        TestSupport.takePhoto(upload, camera.intent);
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ((TextView) TestSupport.viewById(upload, "et_upload_pic_description")).setText("湖边的日出");
        TestSupport.viewById(upload, "btn_top_right").performClick();
        TestSupport.await("the upload", upload::isFinishing);
        // The upload's result goes back to the detail, which reloads the nearby list with the new
        // picture.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(upload).getResultCode(), null);
        AbsListView list = list(nearby);
        TestSupport.await("the picture", () -> texts(list, R.id.tv_Description).equals("[湖边的日出]"));
        assertFalse(nearby.findViewById(R.id.tv_nearby_new_NoSour).isShown());
        View picture = row(list, 0);
        picture.findViewById(R.id.linear_zan).performClick();
        TestSupport.await("the like", () -> ((TextView) row(list, 0).findViewById(R.id.tv_likeCount)).getText().toString().equals("1"));
        // a tap on the picture opens it
        ((ViewGroup) picture.findViewById(R.id.linear_images)).getChildAt(0).performClick();
        Activity viewer = TestSupport.follow(detail);
        assertEquals("1/1", text(viewer, "tv_image_dialog_index"));
        ViewPager pager = (ViewPager) TestSupport.viewById(viewer, "vp_image_dialog");
        // For a 4:3 shape, 3 * width == 4 * height; for example, 800x600 gives 2400 == 2400. The
        // wait passes only once the viewer's ImageView holds a BitmapDrawable of that shape.
        TestSupport.await("the 4:3 photo taken, as the server serves it", () -> {
            Drawable shown = ((ImageView) pager.getChildAt(0)).getDrawable();
            return shown instanceof BitmapDrawable && 3 * ((BitmapDrawable) shown).getBitmap().getWidth() == 4 * ((BitmapDrawable) shown).getBitmap().getHeight();
        });
    }

    @Test
    public void oldHomePageShowsTheNoticeAndRecommendedTraces() throws Exception {
        FragmentActivity host = TestSupport.hostFragment(FragmentHome.class).get();
        TestSupport.await("the notice", () -> text(host, "tv_notice").equals("跑前热身，跑后拉伸，快乐跑步每一天"));
        ViewPager pager = (ViewPager) TestSupport.viewById(host, "mViewPager");
        TestSupport.await("the recommended traces", () -> pager.getAdapter() != null);
        // settle lets the pager and gallery finish filling after the adapter is first set.
        TestSupport.settle(300);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((AdapterView<?>) TestSupport.viewById(host, "gallery_index")).getAdapter().getCount());
        View page = pager.getChildAt(0);
        page.findViewById(R.id.iv_ThumbnailUrl).performClick();
        Intent trace = shadowOf(host).getNextStartedActivity();
        assertEquals(SystemTraceActivity.class.getName(), trace.getComponent().getClassName());
        // The tapped page's name must match the traces row whose ID the intent carries as
        // collectionID.
        String name = ((TextView) page.findViewById(R.id.tv_Name)).getText().toString();
        assertEquals(name, server.store.table("traces").stream()
                .filter(t -> t.get("ID").getAsString().equals(trace.getStringExtra("collectionID"))).findFirst().get().get("Name").getAsString());
    }

    @Test
    public void pushBindsTheUsersAliasAndItsMessagesOpenTheTrace() throws Exception {
        // Privacy consent is set before launch. The main screen then binds the user's ID as the
        // push alias, read back from the preferences file named here.
        RunnerApplication.setIsAgreePrivacy(true);
        Activity main = TestSupport.launch(MainTabActivity.class, new Intent());
        TestSupport.settle(200);
        SharedPreferences push = main.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        assertEquals(user.get("UserID").getAsString(), push.getString("alias", null));

        // A PublishTrace message with Ret "0" shows a dialog whose submit opens
        // SystemTraceActivity for the trace ID in the extras.
        TestSupport.push(main, "PublishTrace", "跑图发布成功", "{\"Ret\":\"0\",\"ID\":\"B1HZ201907150001\"}");
        Dialog published = TestSupport.dialog();
        assertEquals("跑图发布成功", ((TextView) published.findViewById(R.id.tv_dialog_msg)).getText().toString());
        published.findViewById(R.id.btn_dialog_submit).performClick();
        Intent trace = shadowOf(main).getNextStartedActivity();
        assertEquals(SystemTraceActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals("B1HZ201907150001", trace.getStringExtra("collectionID"));

        // A ShareTrace message shows a fixed dialog text and opens CustomSystemTraceActivity with
        // the shared custom trace's ID.
        TestSupport.push(main, "ShareTrace", "好友分享", "{\"ID\":\"100099\"}");
        Dialog shared = TestSupport.dialog();
        assertEquals("来自好友的跑图分享", ((TextView) shared.findViewById(R.id.tv_dialog_msg)).getText().toString());
        shared.findViewById(R.id.btn_dialog_submit).performClick();
        Intent custom = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomSystemTraceActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("100099", custom.getStringExtra("customTraceID"));
    }

    /** A user who takes no notices stops push; a refused publication and a run in progress show no dialog. */
    @Test
    public void pushStopsWithoutNoticesAndStaysQuietWhenNothingIsToOpen() throws Exception {
        // Turning notices off on the user bean before launch makes the main screen stop push and
        // bind no alias.
        RunnerApplication.getUserBean().setReceiveNotifyMsg("0");
        RunnerApplication.setIsAgreePrivacy(true);
        Activity main = TestSupport.launch(MainTabActivity.class, new Intent());
        TestSupport.settle(200);
        assertTrue(JPushInterface.isPushStopped(main));
        assertNull(main.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null));

        // Ret "1" marks a refused publication, and no dialog follows.
        TestSupport.push(main, "PublishTrace", "跑图发布失败", "{\"Ret\":\"1\",\"ID\":\"B1HZ201907150001\"}");
        assertNull(TestSupport.dialog());
        // runStatus is static, so the finally block puts it back to IsNormal for the tests that
        // run later.
        RunnerUtils.runStatus = RunnerUtils.RunStatus.IsRunRunning;
        try {
            TestSupport.push(main, "ShareTrace", "好友分享", "{\"ID\":\"100099\"}");
            assertNull(TestSupport.dialog());
        } finally {
            RunnerUtils.runStatus = RunnerUtils.RunStatus.IsNormal;
        }
    }

    // ---- helpers

    private JsonObject runner(String name) {
        JsonObject runner = server.store.addUser(name);
        // The phone number is "1390000" plus the UserID without its first two characters, so each
        // added runner gets its own number.
        runner.addProperty("PhoneNo", "1390000" + runner.get("UserID").getAsString().substring(2));
        return runner;
    }

    /** A finished run of 5.2 km, stored as user/saveCustomMapTrace stores one. */
    private JsonObject addRun(JsonObject runner, String collectionID, String startTime, int seconds) {
        JsonObject run = new JsonObject();
        run.addProperty("TracesPointsID", "R" + server.store.newId());
        // HistoryMonthID is "<UserID>-yyyyMM" and Month is "yyyy-MM", both cut from the start
        // time's first 7 characters.
        run.addProperty("HistoryMonthID", runner.get("UserID").getAsString() + "-" + startTime.substring(0, 7).replace("-", ""));
        run.addProperty("UserID", runner.get("UserID").getAsString());
        run.addProperty("Month", startTime.substring(0, 7));
        run.addProperty("CollectionID", collectionID);
        run.addProperty("StartTime", startTime);
        // seconds * 1000L is a long product; FinishTime is the start plus the run time, formatted
        // back in the same pattern.
        run.addProperty("FinishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time(startTime) + seconds * 1000L)));
        run.addProperty("TotalTimeSecond", String.valueOf(seconds));
        run.addProperty("OverallLength", "5200");
        run.addProperty("Traces", "[]");
        run.addProperty("IsFinished", "1");
        run.addProperty("CreateTime", startTime);
        server.store.table("runs").add(run);
        return run;
    }

    /** The likes the server counts for a thing. */
    private long likes(String type, String id) {
        // Counts rows in the likes table that match both the Type and the TargetID.
        return server.store.table("likes").stream()
                .filter(l -> l.get("Type").getAsString().equals(type) && l.get("TargetID").getAsString().equals(id)).count();
    }

    private static long time(String text) {
        try {
            // The text is parsed in the default time zone, the same zone inDays formats in; a
            // ParseException becomes an unchecked IllegalArgumentException carrying the text.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(text);
        }
    }

    /**
     * Offsets are whole days from now. Every event uses the same trace, and a PlayerCountLimit of
     * "0" means no limit until a test overrides it.
     */
    private JsonObject addEvent(String id, String name, int startInDays, int finishInDays, int registerUntilInDays) {
        JsonObject event = new JsonObject();
        event.addProperty("ID", id);
        event.addProperty("Name", name);
        event.addProperty("CollectionID", "B1HZ201907150001");
        event.addProperty("CollectionName", "西湖爱心");
        event.addProperty("CollectionType", "0");
        event.addProperty("City", "杭州");
        event.addProperty("CityID", "330100");
        event.addProperty("ProvinceID", "330000");
        event.addProperty("PublishTime", inDays(-10));
        event.addProperty("StartTime", inDays(startInDays));
        event.addProperty("FinishTime", inDays(finishInDays));
        event.addProperty("RegisterFinishTime", inDays(registerUntilInDays));
        event.addProperty("PlayerCountLimit", "0");
        event.addProperty("Description", "<p>介绍</p>");
        event.addProperty("ParticipationNotes", "<p>须知</p>");
        event.addProperty("ThumbnailUrl", "");
        server.store.table("events").add(event);
        return event;
    }

    /** A registration as user/registerActivity stores one. */
    private void register(JsonObject event, JsonObject who, String name, String gender) {
        JsonObject registration = new JsonObject();
        registration.addProperty("ID", server.store.newId());
        registration.addProperty("ActID", event.get("ID").getAsString());
        registration.addProperty("UserID", who.get("UserID").getAsString());
        registration.addProperty("UserName", name);
        registration.addProperty("Age", "30");
        registration.addProperty("Gender", gender);
        // Registrations date from 40 days ago, before any event built here opens.
        registration.addProperty("CreateTime", inDays(-40));
        server.store.table("registrations").add(registration);
    }

    private static String inDays(int days) {
        // days * 86400000L is a long product; negative days give past times in the same format
        // that time parses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) TestSupport.viewById(activity, id)).getText().toString();
    }

    /** The view of a detail screen's page. */
    private static View page(FragmentActivity detail, Class<? extends Fragment> page) {
        // Takes the first fragment of the given class that the support fragment manager holds; it
        // throws an AssertionError if that page has not been added yet.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static AbsListView list(View page) {
        return ((PullToRefreshBase<?>) page.findViewById(R.id.base_list)).getRefreshableView();
    }

    /** A row of a list as the screen binds it. */
    private static View row(AbsListView list, int position) {
        // The ListView's own adapter includes header rows, so the header count is added; a list
        // that is not a ListView makes the cast throw.
        int header = ((ListView) list).getHeaderViewsCount();
        return list.getAdapter().getView(position + header, null, list);
    }

    /** The texts a view shows in each row; the app refills its lists on a worker thread, so a read may find one half done. */
    private static String texts(AbsListView list, int id) {
        List<String> names = new ArrayList<>();
        try {
            // rows is read on every pass, so a list that shrinks mid-read throws instead of
            // repeating stale rows.
            for (int i = 0; i < rows(list); i++) {
                names.add(((TextView) row(list, i).findViewById(id)).getText().toString());
            }
        } catch (IndexOutOfBoundsException refilling) {
            // An empty string never equals a bracketed list, so an await on texts keeps polling
            // until the refill is finished.
            return "";
        }
        return names.toString();
    }

    private static AbsListView list(Activity activity, String id) {
        return ((PullToRefreshBase<?>) TestSupport.viewById(activity, id)).getRefreshableView();
    }

    /** The rows a list shows, headers and footers left out. */
    private static int rows(AbsListView list) {
        ListView listView = (ListView) list;
        // getCount includes header and footer views, which are subtracted to give the data rows;
        // the cast needs a ListView.
        return listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    private static void tapRow(AbsListView list, int position) {
        int header = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        // The clicked position and id are both offset by the header count, as the ListView itself
        // would pass them.
        list.performItemClick(list.getAdapter().getView(position + header, null, list), position + header, position + header);
        TestSupport.settle(50);
    }

    private static boolean toasted(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Scans every toast shown so far in the test, not only the latest, and matches only
            // toasts whose view is a plain TextView.
            if (toast.getView() instanceof TextView && text.equals(((TextView) toast.getView()).getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
