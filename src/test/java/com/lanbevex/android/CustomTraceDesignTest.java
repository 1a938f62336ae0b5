package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanbevex.android.activity.center.CustomTraceActivity;
import com.lanbevex.android.activity.center.SaveCustomTraceActivity;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.activity.map.CustomMapPlaygroundActivity;
import com.lanbevex.android.activity.map.CustomMapTraceActivity;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;
import com.lanbevex.android.photo.CropActivity;
import com.lanbevex.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** My custom traces: the list, designing a road route or a playground shape, saving, cropping. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomTraceDesignTest.MapProjection.class)
public class CustomTraceDesignTest {
    private StubServer server;
    private JsonObject user;

    /**
     * Stand-in for the map renderer's projection, which has no drawn map here: the screen shows
     * the map around (39.9, 116.4) at about 1.8 m a pixel.
     */
    @Implements(value = Projection.class, isInAndroidSdk = false)
    public static class MapProjection {
        @Implementation
        protected LatLng fromScreenLocation(Point p) {
            return new LatLng(39.9 - p.y * 0.0000165, 116.4 + p.x * 0.0000215);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        user = TestSupport.loggedInUser(server, "13800138010", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /** A screen the app started, with the request code it asked for a result with (-1: none). */
    private static final class Screen {
        Activity activity;
        int requestCode;
    }

    private static Screen open(Activity from) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        Screen screen = new Screen();
        screen.requestCode = asked == null ? -1 : asked.requestCode;
        screen.activity = TestSupport.follow(from);
        return screen;
    }

    /** The finished screen's result goes back to the one that started it, as the host hands it. */
    private static void returnTo(Activity parent, Screen child) {
        assertTrue(child.activity.isFinishing());
        shadowOf(parent).callOnActivityResult(child.requestCode, shadowOf(child.activity).getResultCode(),
                shadowOf(child.activity).getResultIntent());
        TestSupport.settle(100);
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) TestSupport.viewById(activity, id)).getText().toString();
    }

    /** FragmentCenter (tab 我) → the list of the user's custom traces of that kind, loaded. */
    private CustomTraceActivity openList(String rowId) throws Exception {
        Activity main = TestSupport.launch(MainTabActivity.class, new Intent());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        TestSupport.settle(100);
        TestSupport.viewById(main, rowId).performClick();
        CustomTraceActivity list = (CustomTraceActivity) open(main).activity;
        TestSupport.await("the list", () -> TestSupport.dialog() == null);
        TestSupport.settle(200);
        return list;
    }

    /** The list's own rows (without the pull-to-refresh header and footer). */
    private static ListAdapter rows(Activity list) {
        ListView view = ((PullToRefreshListView) TestSupport.viewById(list, "base_list")).getRefreshableView();
        return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    /** Row n of the list as the adapter shows it. */
    private static View row(Activity list, int n) {
        return rows(list).getView(n, null, (ViewGroup) TestSupport.viewById(list, "base_list"));
    }

    /** A picture in the device's gallery. */
    private static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The map hands its screenshot to the screen that asked for it (the renderer's part). */
    private static void mapScreenShot(Activity editor, String mapId) {
        View map = TestSupport.viewById(editor, mapId);
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        if (editor instanceof CustomMapTraceActivity) {
            ((CustomMapTraceActivity) editor).onMapScreenShot(shot);
        } else {
            ((CustomMapPlaygroundActivity) editor).onMapScreenShot(shot);
        }
        TestSupport.await("the save screen", () -> shadowOf(editor).peekNextStartedActivity() != null);
    }

    /** The save screen crops the screenshot first; the user takes the crop, names it and submits. */
    private Screen saveAs(Activity editor, String name) throws Exception {
        Screen save = open(editor);
        assertTrue(save.activity instanceof SaveCustomTraceActivity);
        Screen crop = open(save.activity);
        assertTrue(crop.activity instanceof CropActivity);
        TestSupport.viewById(crop.activity, "btn_crop_done").performClick();
        returnTo(save.activity, crop);
        ((TextView) TestSupport.viewById(save.activity, "ed_custom_trace_name")).setText(name);
        TestSupport.viewById(save.activity, "btn_top_right").performClick();
        TestSupport.await("the upload", save.activity::isFinishing);
        return save;
    }

    private List<JsonObject> stored(String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.store.table("customTraces")) {
            if (row.get("Type").getAsString().equals(type)) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    public void designARoadRouteAndSaveIt() throws Exception {
        CustomTraceActivity list = openList("r_custom_map_trace");
        assertTrue(TestSupport.viewById(list, "tv_nodata_msg").isShown());
        TestSupport.viewById(list, "btn_top_right_plus").performClick();
        Screen editor = open(list);
        CustomMapTraceActivity map = (CustomMapTraceActivity) editor.activity;

        map.onMapLongClick(new LatLng(39.9000, 116.3000));
        map.onMapLongClick(new LatLng(39.9010, 116.3010));
        map.onMapLongClick(new LatLng(39.9020, 116.3000));
        map.onMapLongClick(new LatLng(39.9030, 116.3010));
        TestSupport.viewById(map, "imgB_revertPoint").performClick(); // the fourth point is taken back
        TestSupport.viewById(map, "imgB_custom_browse").performClick();
        // road snapping asks AMap's route server, which can't be had: the failed search's answer
        TestSupport.await("the route search's answer", () -> String.valueOf(toast()).startsWith("生成路跑自定义轨迹错误"));
        assertTrue(TestSupport.viewById(map, "tv_customTrace_distance").isShown());
        assertEquals("保存", text(map, "btn_top_right"));

        TestSupport.viewById(map, "btn_top_right").performClick();
        mapScreenShot(map, "map_custom_trace");
        Screen save = saveAs(map, "环湖一圈");
        assertEquals(10146, shadowOf(save.activity).getResultCode());

        returnTo(map, save);
        assertEquals("继续设计？", text(map, "tv_dialog_msg"));
        TestSupport.viewById(map, "btn_dialog_submit").performClick(); // 退出
        returnTo(list, editor);
        TestSupport.await("the list", () -> rows(list).getCount() == 1);
        assertEquals("环湖一圈", ((TextView) row(list, 0).findViewById(R.id.tv_homepage_item_artist_name)).getText().toString());

        JsonObject stored = stored("map").get(0);
        assertEquals(user.get("UserID").getAsString(), stored.get("UserID").getAsString());
        assertEquals("116.3,39.9|116.301,39.901|116.3,39.902", stored.get("OriginTraces").getAsString());
        assertEquals(stored.get("OriginTraces").getAsString(), stored.get("Traces").getAsString());
    }
}
