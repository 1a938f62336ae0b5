/*
 * Drives the custom-trace screens under Robolectric against a stub server. Each test logs a user
 * in, opens the list from the 我 tab, presses buttons and hands back activity results, then checks
 * what the screens show and which rows the server stored. The helpers model the start-for-result
 * handoff: open reads the next result request and moves into the started screen, and returnTo
 * feeds a finished child's result code and intent back to its parent under that request code. open
 * and asked consume Robolectric's started-activity queues, so a test must call them in the same
 * order the screens start things. storedTrace seeds the server's customTraces table, and stored
 * reads it back.
 */
package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanbevex.android.activity.center.CustomTraceActivity;
import com.lanbevex.android.activity.center.SaveCustomTraceActivity;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.activity.map.CustomMapPlaygroundActivity;
import com.lanbevex.android.activity.map.CustomMapTraceActivity;
import com.lanbevex.android.framework.view.CropImageActivity;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;
import com.lanbevex.android.photo.CropActivity;
import com.lanbevex.android.utils.StorageManager;
import com.lanbevex.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** My custom traces: the list, designing a road route or a playground shape, saving, cropping. */
@RunWith(RobolectricTestRunner.class)
public class CustomTraceDesignTest {
    /**
     * A fresh stub server for each test, set in setUp; tests both seed its store and read it back.
     */
    private StubServer server;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        // Every test runs as this freshly logged-in user; stored and storedTrace match rows on its
        // UserID.
        server = TestSupport.server();
        user = TestSupport.loggedInUser(server, "13800138010", "secret1");
        // Granted before any screen opens, so location and camera checks pass; the folder test
        // denies location again to see a request made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /** A screen the app started, with the request code it asked for a result with (-1: none). */
    private static final class Screen {
        /**
         * The running child activity, as produced by TestSupport.follow.
         */
        Activity activity;
        /**
         * The code the parent passed to startActivityForResult, or -1 when the last start was a
         * plain startActivity; returnTo delivers under this code.
         */
        int requestCode;
    }

    private static Screen open(Activity from) throws Exception {
        // Removes the entry from the shadow's for-result queue, so the next open sees the next
        // request; null when nothing was started for a result.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        Screen screen = new Screen();
        screen.requestCode = asked == null ? -1 : asked.requestCode;
        // The request code is read before following, so the Screen pairs the child with the code
        // its parent expects back.
        screen.activity = TestSupport.follow(from);
        return screen;
    }

    /** What the screen asked another app for (the album, the camera, a crop), taken off the host's lists. */
    private static ShadowActivity.IntentForResult asked(Activity from) {
        // A start for a result is also recorded as a plain start; dropping that plain entry keeps
        // it from being taken later by open or peekNextStartedActivity.
        shadowOf(from).getNextStartedActivity();
        // Null when the screen asked for nothing, which is what the recreate check relies on.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** The finished screen's result goes back to the one that started it, as the host hands it. */
    private static void returnTo(Activity parent, Screen child) {
        // The child must already be finishing; a screen still open would have no final result to
        // hand back.
        assertTrue(child.activity.isFinishing());
        // The result intent may be null when the child set only a code; it is passed on as it is.
        shadowOf(parent).callOnActivityResult(child.requestCode, shadowOf(child.activity).getResultCode(),
                shadowOf(child.activity).getResultIntent());
        // Gives the parent's result handling time to run.
        TestSupport.settle(100);
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The app's toasts use a custom view, so the text is read from R.id.toast_text. This
        // returns null before any toast, and callers wrap it in String.valueOf, so startsWith sees
        // "null" and returns false instead of throwing.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) TestSupport.viewById(activity, id)).getText().toString();
    }

    /** FragmentCenter (tab 我) → the list of the user's custom traces of that kind, loaded. */
    private CustomTraceActivity openList(String rowId) throws Exception {
        // Starts from the main tabs, as a user would, instead of launching the list screen
        // directly.
        Activity main = TestSupport.launch(MainTabActivity.class, new Intent());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Lets the fragment behind the switched tab build its views before the row is looked up.
        TestSupport.settle(100);
        // rowId picks the list: r_custom_map_trace opens road routes and r_custom_playground_trace
        // opens playground shapes.
        TestSupport.viewById(main, rowId).performClick();
        CustomTraceActivity list = (CustomTraceActivity) open(main).activity;
        // the count of the rows shown, or the empty list's note
        TestSupport.await("the list", () -> text(list, "tv_custom_trace_total_record").endsWith("个跑图")
                || TestSupport.viewById(list, "tv_nodata_msg") != null && TestSupport.viewById(list, "tv_nodata_msg").isShown());
        // Returned only after the server's answer has filled in either the total line or the
        // empty-list note.
        return list;
    }

    /** The list's own rows (without the pull-to-refresh header and footer). */
    private static ListAdapter rows(Activity list) {
        // PullToRefreshListView wraps a plain ListView, and its adapter is a HeaderViewListAdapter
        // because of the header and footer.
        ListView view = ((PullToRefreshListView) TestSupport.viewById(list, "base_list")).getRefreshableView();
        // The wrapped adapter counts only data rows, so index 0 is the first trace and not the
        // pull header.
        return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    /** Row n of the list as the adapter shows it. */
    private static View row(Activity list, int n) {
        // Builds a new row view each time, without a convertView, so a view kept in a variable
        // (like marked) shows only what its own listeners change.
        return rows(list).getView(n, null, (ViewGroup) TestSupport.viewById(list, "base_list"));
    }

    /** A picture in the device's gallery. */
    private static Uri picture(String name) throws Exception {
        // Writes a 600x400 JPEG to the cache folder and returns a file Uri, which stands in for an
        // album pick.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any decodable image works here, since the tests check only where it goes and that
            // the crop produces something.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The map hands its screenshot to the screen that asked for it (the renderer's part). */
    private static void mapScreenShot(Activity editor, String mapId) {
        View map = TestSupport.viewById(editor, mapId);
        // A blank bitmap the size of the map view; the save flow uses whatever shot it is handed.
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // Both editors expose the same callback, and the cast picks the right one.
        if (editor instanceof CustomMapTraceActivity) {
            ((CustomMapTraceActivity) editor).onMapScreenShot(shot);
        } else {
            ((CustomMapPlaygroundActivity) editor).onMapScreenShot(shot);
        }
        // peekNextStartedActivity leaves the intent in the queue, so the open(editor) in saveAs
        // can still take it.
        TestSupport.await("the save screen", () -> shadowOf(editor).peekNextStartedActivity() != null
                && String.valueOf(shadowOf(editor).peekNextStartedActivity().getComponent()).contains("SaveCustomTraceActivity"));
    }

    /** The save screen crops the screenshot first; the user takes the crop, names it and submits. */
    private Screen saveAs(Activity editor, String name) throws Exception {
        // The editor started the save screen for a result, so the request code is kept for
        // returnTo.
        Screen save = open(editor);
        assertTrue(save.activity instanceof SaveCustomTraceActivity);
        // The save screen opens the crop screen straight away for the screenshot.
        Screen crop = open(save.activity);
        assertTrue(crop.activity instanceof CropActivity);
        TestSupport.viewById(crop.activity, "btn_crop_done").performClick();
        // Hands the crop back so the save screen has a picture before it is named and submitted.
        returnTo(save.activity, crop);
        ((TextView) TestSupport.viewById(save.activity, "ed_custom_trace_name")).setText(name);
        TestSupport.viewById(save.activity, "btn_top_right").performClick();
        // The save screen finishes only once the upload is answered, so the server row exists
        // after this.
        TestSupport.await("the upload", save.activity::isFinishing);
        return save;
    }

    /**
     * Rows come back in table order, and storedTrace inserts at index 0, so the row seeded last
     * comes first.
     */
    private List<JsonObject> stored(String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.store.table("customTraces")) {
            // Compares the JSON UserID elements by value, which leaves out rows seeded for another
            // user.
            if (row.get("Type").getAsString().equals(type) && row.get("UserID").equals(user.get("UserID"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    public void designARoadRouteAndSaveIt() throws Exception {
        // With nothing stored yet, the empty list shows its no-data note.
        CustomTraceActivity list = openList("r_custom_map_trace");
        assertTrue(TestSupport.viewById(list, "tv_nodata_msg").isShown());
        TestSupport.viewById(list, "btn_top_right_plus").performClick();
        Screen editor = open(list);
        CustomMapTraceActivity map = (CustomMapTraceActivity) editor.activity;

        // The four long clicks add points in order.
        map.onMapLongClick(new LatLng(39.9000, 116.3000));
        map.onMapLongClick(new LatLng(39.9010, 116.3010));
        map.onMapLongClick(new LatLng(39.9020, 116.3000));
        map.onMapLongClick(new LatLng(39.9030, 116.3010));
        // Undo drops the last point, so three points are saved. LatLng(39.9000, 116.3000) is
        // stored longitude first, as "116.3,39.9".
        TestSupport.viewById(map, "imgB_revertPoint").performClick(); // the fourth point is taken back
        TestSupport.viewById(map, "imgB_custom_browse").performClick();
        // road snapping asks AMap's route server, which can't be had: the failed search's answer
        TestSupport.await("the route search's answer", () -> String.valueOf(toast()).startsWith("生成路跑自定义轨迹错误"));
        assertTrue(TestSupport.viewById(map, "tv_customTrace_distance").isShown());
        assertEquals("保存", text(map, "btn_top_right"));

        // 保存 asks the map for a screenshot, and mapScreenShot then supplies that shot.
        TestSupport.viewById(map, "btn_top_right").performClick();
        mapScreenShot(map, "map_custom_trace");
        Screen save = saveAs(map, "环湖一圈");
        // The save screen reports success with result code 10146.
        assertEquals(10146, shadowOf(save.activity).getResultCode());

        returnTo(map, save);
        // Back in the editor, a dialog asks whether to keep designing.
        assertEquals("继续设计？", text(map, "tv_dialog_msg"));
        // The submit button leaves the editor, so its own result can go back to the list.
        TestSupport.viewById(map, "btn_dialog_submit").performClick(); // 退出
        returnTo(list, editor);
        // The list reloads from the server after the editor returns; the loop waits until the new
        // row is there.
        TestSupport.await("the list", () -> rows(list).getCount() == 1);
        assertEquals("环湖一圈", ((TextView) row(list, 0).findViewById(R.id.tv_homepage_item_artist_name)).getText().toString());

        JsonObject stored = stored("map").get(0);
        assertEquals(user.get("UserID").getAsString(), stored.get("UserID").getAsString());
        assertEquals("116.3,39.9|116.301,39.901|116.3,39.902", stored.get("OriginTraces").getAsString());
        // No snapped road route came back, so Traces equals the points as drawn.
        assertEquals(stored.get("OriginTraces").getAsString(), stored.get("Traces").getAsString());
    }

    /** A custom trace the user saved earlier, as the server keeps it. */
    private JsonObject storedTrace(String type, String name, String originTraces) {
        JsonObject row = new JsonObject();
        // A fresh ID, so the list's rename, mark, pin and delete requests each affect exactly one
        // row.
        row.addProperty("ID", server.store.newId());
        row.addProperty("UserID", user.get("UserID").getAsString());
        row.addProperty("Type", type);
        row.addProperty("TraceName", name);
        row.addProperty("Remark", "");
        // The list shows 2345 metres as "2.3公里".
        row.addProperty("OverallLength", "2345");
        row.addProperty("Traces", originTraces);
        row.addProperty("OriginTraces", originTraces);
        row.addProperty("ThumbnailSmallUrl", "");
        row.addProperty("Mark", "0");
        row.addProperty("IsTop", "0");
        row.addProperty("CreateTime", "2026-05-01 08:00:00");
        row.addProperty("Source", "自定义");
        row.addProperty("DisplayName", user.get("DisplayName").getAsString());
        row.add("SharedWith", new JsonArray());
        // Inserted at the front, so among one user's rows of one type, the row seeded last is
        // listed first.
        server.store.table("customTraces").add(0, row);
        // Returned so the caller can change fields, as the test does to give one row to another
        // user.
        return row;
    }

    private static String name(Activity list, int n) {
        // Tolerates a list that is between loads, so an await keeps polling.
        try {
            return ((TextView) row(list, n).findViewById(R.id.tv_homepage_item_artist_name)).getText().toString();
        } catch (IndexOutOfBoundsException e) { // the list is being reloaded
            // Null instead of a name, so the await condition is false and it polls again.
            return null;
        }
    }

    /** A tap on the row (a touch that does not move). */
    private static void tap(View row) {
        // The touch goes to the row's inner layout, which handles the touch.
        View item = row.findViewById(R.id.rl_customTrace_item);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP land at the same spot, so the gesture counts as a tap and not a drag.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void myCustomTracesListRenameMarkPinDeleteAndRun() throws Exception {
        // Four rows in all. The playground row and the other user's row must not count, so the
        // list total is 2.
        storedTrace("map", "老城墙", "116.3,39.9|116.301,39.901|116.3,39.902");
        storedTrace("map", "河堤", "116.31,39.91|116.311,39.911|116.31,39.912");
        storedTrace("playground", "操场爱心", "116.32,39.92|116.321,39.921|116.32,39.922");
        // addUser makes a second account, and this row is moved to its UserID.
        storedTrace("map", "别人的路线", "116.33,39.93|116.331,39.931|116.33,39.932")
                .addProperty("UserID", server.store.addUser("别人").get("UserID").getAsString());
        CustomTraceActivity list = openList("r_custom_map_trace");
        assertEquals("路跑自定义", text(list, "txt_top_title"));
        // Counts only this user's road routes: 老城墙 and 河堤.
        assertEquals("共有 2 个跑图", text(list, "tv_custom_trace_total_record"));
        assertEquals(View.GONE, TestSupport.viewById(list, "ll_bannerContainer").getVisibility()); // no ad to show
        // 河堤 was seeded after 老城墙, so it sits first.
        assertEquals("河堤", name(list, 0));
        // 2345 metres becomes 2.3公里, and only the day part of CreateTime is shown.
        assertEquals("全长: 2.3公里    时间: 2026-05-01",
                ((TextView) row(list, 0).findViewById(R.id.tv_customTrace_create_time)).getText().toString());

        row(list, 0).findViewById(R.id.btn_customTrace_modifyName).performClick();
        ((TextView) TestSupport.viewById(list, "txt_new_trace_name")).setText("河堤夜跑");
        ((AlertDialog) TestSupport.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await("the renamed trace", () -> "河堤夜跑".equals(name(list, 0)));

        // Row 1 is 老城墙. This view is kept so the mark icon set by its own listener can be checked.
        View marked = row(list, 1);
        marked.findViewById(R.id.btn_customTrace_mark).performClick();
        TestSupport.await("the mark", () -> "操作成功".equals(toast()));
        assertEquals(View.VISIBLE, marked.findViewById(R.id.imgV_customTrace_mark).getVisibility());
        // In table order the own road routes are 河堤 and then 老城墙, so index 1 is the row just
        // marked.
        assertEquals("1", stored("map").get(1).get("Mark").getAsString());

        row(list, 1).findViewById(R.id.btn_customTrace_top).performClick();
        // Pinning row 1 (老城墙) moves it to the top, so 河堤夜跑 drops to row 1.
        TestSupport.await("the pinned trace", () -> "老城墙".equals(name(list, 0)));

        row(list, 1).findViewById(R.id.btn_customTrace_delete).performClick();
        // Deletes row 1, 河堤夜跑, which leaves one row in the list.
        TestSupport.await("the deletion", () -> rows(list).getCount() == 1);
        assertEquals("共有 1 个跑图", text(list, "tv_custom_trace_total_record"));
        // Four rows were seeded and one was deleted; the other user's row and the playground row
        // remain.
        assertEquals(3, server.store.table("customTraces").size());

        // A tap runs the trace instead of opening the editor.
        tap(row(list, 0)); // a row starts its run
        ShadowActivity.IntentForResult run = asked(list);
        // The run screen is started for the same result code 10146 as the save screen.
        assertEquals(10146, run.requestCode);
        assertEquals("com.lanbevex.android.activity.map.CustomSystemTraceActivity", run.intent.getComponent().getClassName());
        // After the deletion, the only own road route is 老城墙, and its ID is passed to the run
        // screen.
        assertEquals(stored("map").get(0).get("ID").getAsString(), run.intent.getStringExtra("customTraceID"));
        assertEquals("老城墙", run.intent.getStringExtra("trace_name"));
    }

    /** A finger stroke on the map through the screen's own map-touch listener. */
    private static void stroke(CustomMapPlaygroundActivity editor, int... xy) {
        // The coordinates come in x,y pairs. Eight numbers give four events: DOWN, MOVE, MOVE and
        // UP.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are timed 40 ms apart per point, and all share the same down time.
            editor.onTouch(MotionEvent.obtain(t, t + i * 20, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void designAPlaygroundShapeOverAnImportedPictureAndSaveIt() throws Exception {
        CustomTraceActivity list = openList("r_custom_playground_trace");
        assertEquals("场地跑自定义", text(list, "txt_top_title"));
        TestSupport.viewById(list, "btn_top_right_plus").performClick();
        Screen editor = open(list);
        CustomMapPlaygroundActivity playground = (CustomMapPlaygroundActivity) editor.activity;
        // Gives the playground editor time to finish setting up before the import button is used.
        TestSupport.later(2000);

        // the outline to trace: a picture from the album, cropped
        TestSupport.viewById(playground, "btn_import_image").performClick();
        // The import button opens a popup offering album or camera.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_album).performClick();
        // Choosing the album sends ACTION_PICK for a result.
        ShadowActivity.IntentForResult pick = asked(playground);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album's answer is handed back by hand, carrying the file Uri of a generated picture.
        shadowOf(playground).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picture("playground.jpg")));
        Screen crop = open(playground);
        TestSupport.viewById(crop.activity, "btn_crop_done").performClick();
        // Once the crop is returned, the picture sits over the map as the outline to trace.
        returnTo(playground, crop);
        View outline = TestSupport.viewById(playground, "imgV_custom_playground_pic_import");
        assertTrue(outline.isShown());
        assertNotNull(((ImageView) outline).getDrawable());

        TestSupport.viewById(playground, "imgB_startDrawCustomPlayground").performClick();
        // Four corners spaced 100 px apart.
        stroke(playground, 100, 100, 100, 200, 200, 200, 200, 100);
        assertEquals("保存", text(playground, "btn_top_right"));
        // The editor shows 0.6公里 for this stroke, and the saved OverallLength below is 550, so the
        // label rounds metres to one decimal place of a kilometre.
        assertEquals("里程: 0.6公里", text(playground, "tv_customTrace_distance"));

        TestSupport.viewById(playground, "btn_top_right").performClick();
        mapScreenShot(playground, "map_custom_playground_trace");
        Screen save = saveAs(playground, "操场爱心");
        returnTo(playground, save);
        returnTo(list, editor);
        TestSupport.await("the list", () -> "操场爱心".equals(name(list, 0)));
        JsonObject stored = stored("playground").get(0);
        // Each touch point is saved as one "|"-separated entry.
        assertEquals(4, stored.get("Traces").getAsString().split("\\|").length);
        assertEquals("550", stored.get("OverallLength").getAsString());
    }

    @Test
    public void editASavedRoadRoute() throws Exception {
        // "#" separates two segments of three points each; editing must keep the string whole.
        String origin = "116.3,39.9|116.301,39.901|116.3,39.902#116.31,39.91|116.311,39.911|116.31,39.912";
        storedTrace("map", "老城墙", origin);
        CustomTraceActivity list = openList("r_custom_map_trace");
        tap(row(list, 0));
        // A tap on the row opens the run screen, and its edit button opens the editor.
        Screen run = open(list);
        TestSupport.viewById(run.activity, "btn_top_right_edit").performClick();
        Screen editor = open(run.activity);
        CustomMapTraceActivity map = (CustomMapTraceActivity) editor.activity;
        // the saved points come back from the server: undo turns active
        TestSupport.await("the route's points", () -> shadowOf(TestSupport.viewById(map, "imgB_revertPoint").getBackground())
                .getCreatedFromResId() == R.drawable.custom_revert2);
        TestSupport.viewById(map, "imgB_custom_browse").performClick();
        TestSupport.await("the route search's answer", () -> String.valueOf(toast()).startsWith("生成路跑自定义轨迹错误"));
        TestSupport.viewById(map, "btn_top_right").performClick();
        mapScreenShot(map, "map_custom_trace");
        // Taken with a peek, without opening the save screen, since only its extras are checked.
        Intent save = shadowOf(map).peekNextStartedActivity();
        // The saved origin, both segments included, goes to the save screen unchanged.
        assertEquals(origin, save.getStringExtra("originTraces"));
        assertEquals("map", save.getStringExtra("type"));
    }

    @Test
    public void cropAPicture() throws Exception {
        // nothing in the app opens this screen: the host starts it from the manifest for a picture
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // CropImageActivity is started here by a plain activity, with the photo type in the
        // intent.
        caller.startActivityForResult(new Intent(caller, CropImageActivity.class)
                .putExtra(CropImageActivity.CROP_TYPE_KEY, CropImageActivity.CROP_TYPE_VALUE_PHOTO), 1);
        Screen cropper = open(caller);

        // the album answers with a content Uri of the picture it offers
        ShadowActivity.IntentForResult pick = asked(cropper.activity);
        // For a photo, the cropper asks the album through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File offered = new File(picture("album.jpg").getPath());
        // The answer is a content Uri from the app's FileProvider, not a file path.
        Uri shared = FileProvider.getUriForFile(cropper.activity, "com.lanbevex.android.fileProvider", offered);
        shadowOf(cropper.activity).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(shared));

        // the system crop screen gets a readable copy and writes 500x500 to the output it was given
        ShadowActivity.IntentForResult crop = asked(cropper.activity);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request points at a copy of the shared picture with the same byte length, so
        // the crop app reads a file it can open.
        assertTrue(new File(crop.intent.getData().getPath()).length() == offered.length());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the crop app, writing a 500x500 picture to the output Uri the cropper
        // gave.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // A crop answer with no data intent; the cropper reads the output file itself.
        shadowOf(cropper.activity).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(cropper.activity).getResultCode());
        String path = shadowOf(cropper.activity).getResultIntent().getStringExtra(CropImageActivity.CROPED_IMAGE_PATH);
        // The result path is that same output file.
        assertEquals(output.getPath(), path);
        // The picture handed back is at most 100 KB and keeps the 500 px width.
        assertTrue(new File(path).length() <= 100 * 1024);
        assertEquals(500, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void folderGrantAnswerIsKeptAndLocationIsAskedNext() throws Exception {
        // Denied here, so the editor has to ask for location, and the test can see the order of
        // its requests.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        CustomTraceActivity list = openList("r_custom_map_trace");
        TestSupport.viewById(list, "btn_top_right_plus").performClick();
        CustomMapTraceActivity map = (CustomMapTraceActivity) open(list).activity;
        // Kept so the request made after the folder grant can be told apart from this one.
        ShadowActivity.PermissionsRequest first = shadowOf(map).getLastRequestedPermission();
        // where the cache folder can't be written the screen asks for it with request 10063
        // (showOpenDocumentTree); the picker answers with the tree the user granted
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid");
        // Answers request 10063 with the granted tree Uri, just as the document picker would.
        shadowOf(map).callOnActivityResult(10063, Activity.RESULT_OK, new Intent().setData(tree));
        TestSupport.settle(100);
        String folder = StorageManager.getExternalCacheDir(map, "customTraceCache");
        // The grant is kept in the "DocumentsUtils" preferences, keyed by the cache folder's path.
        assertEquals(tree.toString(), map.getSharedPreferences("DocumentsUtils", 0).getString(folder, null));
        ShadowActivity.PermissionsRequest next = shadowOf(map).getLastRequestedPermission();
        assertNotSame(first, next);
        // Once the folder is handled, location is asked for with request code 5.
        assertEquals(5, next.requestCode);
    }

    @Test
    public void cameraPhotoIsCroppedFromWhereItWasWrittenAndACancelCloses() throws Exception {
        // Opens the cropper straight into camera mode, with no caller activity.
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                        .putExtra(CropImageActivity.CROP_TYPE_KEY, CropImageActivity.CROP_TYPE_VALUE_CAMER)).setup();
        ShadowActivity.IntentForResult shot = asked(cropper.get());
        // The camera is asked with ACTION_IMAGE_CAPTURE, and EXTRA_OUTPUT names where it must
        // write.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the screen is recreated (a rotation) while the camera is open: it asks no second time
        cropper.recreate();
        // The recreated screen starts nothing new, so it does not open the camera a second time.
        assertNull(asked(cropper.get()));
        // Stands in for the camera, writing an 800x600 JPEG to the Uri the cropper gave.
        try (OutputStream out = cropper.get().getContentResolver().openOutputStream(
                (Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(cropper.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = asked(cropper.get());
        // The crop request reads the same 800-pixel-wide picture the camera wrote.
        assertEquals(800, BitmapFactory.decodeFile(crop.intent.getData().getPath()).getWidth());
        // the user cancels the crop: the screen closes without a picture
        shadowOf(cropper.get()).callOnActivityResult(crop.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled crop closes the screen and returns RESULT_CANCELED.
        assertTrue(cropper.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper.get()).getResultCode());
    }

    @Test
    public void saveScreenShotCanBeReplacedAndIsNeeded() throws Exception {
        CustomTraceActivity list = openList("r_custom_playground_trace");
        TestSupport.viewById(list, "btn_top_right_plus").performClick();
        CustomMapPlaygroundActivity playground = (CustomMapPlaygroundActivity) open(list).activity;
        TestSupport.viewById(playground, "imgB_startDrawCustomPlayground").performClick();
        // Three points are enough for the editor to offer 保存.
        stroke(playground, 100, 100, 100, 200, 200, 200);
        TestSupport.viewById(playground, "btn_top_right").performClick();
        mapScreenShot(playground, "map_custom_playground_trace");
        Activity save = open(playground).activity;
        Screen crop = open(save);
        TestSupport.viewById(crop.activity, "btn_crop_done").performClick();
        returnTo(save, crop);

        // the cropped screenshot opens in the preview, where it is deleted
        GridView pictures = (GridView) TestSupport.viewById(save, "select_custom_trace_image");
        // A tap on the first grid cell, which holds the cropped screenshot, opens the preview.
        pictures.performItemClick(null, 0, 0);
        Activity preview = open(save).activity;
        // The preview's title "1/1" shows it holds one picture.
        assertEquals("1/1", text(preview, "txt_top_title"));
        // The top-right button in the preview deletes the picture and closes the preview.
        TestSupport.viewById(preview, "btn_top_right").performClick();
        assertTrue(preview.isFinishing());
        ((TextView) TestSupport.viewById(save, "ed_custom_trace_name")).setText("操场一圈");
        TestSupport.viewById(save, "btn_top_right").performClick();
        // Without a screenshot, the save is refused with a toast and nothing is uploaded.
        assertEquals("请上传轨迹截图!", toast());

        // a photo from the camera takes its place, and is deleted in turn
        pictures.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_takephoto).performClick();
        ShadowActivity.IntentForResult shot = asked(save);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        try (OutputStream out = save.getContentResolver().openOutputStream((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera answer with no data; the screen reads the picture from its EXTRA_OUTPUT Uri.
        shadowOf(save).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        crop = open(save);
        TestSupport.viewById(crop.activity, "btn_crop_done").performClick();
        returnTo(save, crop);
        // The camera photo takes the cell, and the preview deletes it the same way.
        pictures.performItemClick(null, 0, 0);
        preview = open(save).activity;
        assertEquals("1/1", text(preview, "txt_top_title"));
        TestSupport.viewById(preview, "btn_top_right").performClick();

        // another picture from the album takes its place
        pictures.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_album).performClick();
        ShadowActivity.IntentForResult pick = asked(save);
        // An album pick is handed back with a data Uri, then goes through the same crop step.
        shadowOf(save).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picture("own.jpg")));
        crop = open(save);
        TestSupport.viewById(crop.activity, "btn_crop_done").performClick();
        returnTo(save, crop);
        TestSupport.viewById(save, "btn_top_right").performClick();
        // With a picture in place, the submit goes through, and the screen finishes once the
        // upload is answered.
        TestSupport.await("the upload", save::isFinishing);
        // Only the name is checked, which shows the upload reached the server with this user's
        // row.
        assertEquals("操场一圈", stored("playground").get(0).get("TraceName").getAsString());
    }
}
