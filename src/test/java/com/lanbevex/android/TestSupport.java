package com.lanbevex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.common.StorageConst;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.photo.util.FileUtils;
import com.lanbevex.android.service.TalScreenRecordService;
import com.lanbevex.android.wxapi.WXEntryActivity;
import com.lanbevex.android.wxapi.WXPayEntryActivity;
import com.lanbevex.server.StubServer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** What the tests and the launcher share: the server, waiting for answers, WeChat's part. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * The server replacement, in-process, as a fresh install finds it: on the port the manifest's
     * setting names, or on -Dlanbevex.port=N, which then replaces the setting's port.
     */
    public static StubServer server() throws Exception {
        device();
        StubServer server = StubServer.start(port());
        server.store.reset();
        return server;
    }

    public static int port() {
        return Integer.getInteger("lanbevex.port", StubServer.DEFAULT_PORT);
    }

    /**
     * What a real device has and Robolectric's lacks (its ANDROID_ID, mounted storage, the host
     * creating the screen-recording service the app binds); the server setting's port.
     */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2468");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileUtils names its photo folder once a process: on this test's external storage, not the first test's
        FileUtils.SDPATH = new File(Environment.getExternalStorageDirectory(), StorageConst.LanbeVex) + File.separator;
        Intent record = new Intent(app, TalScreenRecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(record, record.getComponent(),
                Robolectric.buildService(TalScreenRecordService.class, record).create().get().onBind(record));
        // the device's media player plays the sound files the app hands it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (port() != StubServer.DEFAULT_PORT) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("ServerUrl", "http://localhost:" + port() + "/");
            AppConfig.init();
        }
    }

    /**
     * Feeds one GPS fix as the device's receiver would, to the real AMap location SDK
     * (shared/notes/location.md): waits until the SDK listens to GPS, moves the clock on and
     * lets the fix cross the SDK's thread.
     */
    public static void gpsFix(double latitude, double longitude, float speed) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        await("the location SDK listening to GPS", () -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        later(1100);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        fix.setAltitude(12);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        gps.simulateLocation(fix);
        settle(150);
    }


    /** Runs the main looper until the condition holds (answers come back from worker threads). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** WeChat on the device: a package under its name, not signed by it, which the app finds and the WeChat SDK does not take. */
    public static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0a0b0c0d")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** The phone swings with the runner's steps, one swing each 520 ms (the detector's gap is 500 ms). */
    public static void swing(Sensor accelerometer, int swings) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < swings * 2; i++) {
            float a = i % 2 == 0 ? 5 : -5;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {a, a, a}).build());
            settle(260);
        }
    }

    /** Lets the app's threads and the looper run for a while of real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Moves the app's clock on (delayed messages, timeouts). */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A user the server knows, logged in on this device as a login would leave it. */
    public static JsonObject loggedInUser(StubServer server, String phone, String password) {
        JsonObject user = server.store.addUser("跑友" + phone.substring(phone.length() - 4));
        user.addProperty("PhoneNo", phone);
        user.addProperty("Password", password);
        RunnerApplication.setUserBean(new Gson().fromJson(user, UserBean.class));
        return user;
    }

    /** Starts a screen as the host does: created, shown and focused. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the screen that the activity asked for last, as the host would. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Shows a fragment that no screen holds as the host would: added to a FragmentActivity of its own. */
    public static ActivityController<FragmentActivity> hostFragment(Class<? extends Fragment> fragment) throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment.getDeclaredConstructor().newInstance()).commitNow();
        host.start().postCreate(null).resume().visible().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** A custom message as the push service hands it to the app's push receiver (manifest). */
    public static void push(Context context, String message, String title, String extras) {
        context.sendBroadcast(new Intent(JPushInterface.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_OPERATION, JPushInterface.OPERATION_MESSAGE).putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The camera app's part: takes a photo into the file the camera intent names (EXTRA_OUTPUT, a
     * uri of the app's file provider), written through the provider as the camera app writes it.
     */
    public static void takePhoto(Context context, Intent camera) throws IOException {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF1E88E5);
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();
    /** The service each connection of the app is bound to, as the host keeps it. */
    private static final Map<ServiceConnection, String> BINDINGS = new HashMap<>();
    private static final Deque<Intent> STARTS = new ArrayDeque<>();

    /**
     * Does the host's part for the services the app started or stopped since the last call:
     * creates each one (or hands the new start to the running one) and runs onStartCommand,
     * destroys the stopped ones (stopService or stopSelf) and tells the connections bound to a
     * destroyed one that it is gone; a bind connects to the running service's own binder. Returns
     * the running services by class name, which ActivityManager also reports.
     */
    public static Map<String, ServiceController<? extends Service>> runServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        boolean moved = true;
        while (moved) {
            STARTS.addAll(shadowOf(app).getAllStartedServices());
            shadowOf(app).clearStartedServices();
            moved = !STARTS.isEmpty();
            while (!STARTS.isEmpty()) {
                Intent started = STARTS.poll();
                if (app.getPackageManager().resolveService(started, 0) == null) {
                    continue; // not in the manifest: the host starts no such service
                }
                String name = started.getComponent().getClassName();
                ServiceController<? extends Service> service = SERVICES.get(name);
                if (service == null) {
                    ServiceController<? extends Service> created = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started);
                    SERVICES.put(name, created);
                    host(created::create);
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(started.getComponent()),
                            started.getComponent(), created.get().onBind(started));
                    service = created;
                }
                ServiceController<? extends Service> s = service;
                host(() -> s.withIntent(started).startCommand(0, 1));
            }
            Intent stopped;
            while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
                moved |= end(stopped.getComponent().getClassName());
            }
            for (String name : new ArrayList<>(SERVICES.keySet())) {
                if (SERVICES.containsKey(name) && shadowOf(SERVICES.get(name).get()).isStoppedBySelf()) {
                    moved |= end(name);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : SERVICES.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        return SERVICES;
    }

    /** The host ends a running service of the app, as the system does when it takes it back. */
    public static void killService(Class<? extends Service> service) throws ClassNotFoundException {
        end(service.getName());
        runServices();
    }

    private static boolean end(String name) {
        ServiceController<? extends Service> service = SERVICES.remove(name);
        if (service == null) {
            return false;
        }
        host(service::destroy);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, null);
        for (Map.Entry<ServiceConnection, String> binding : new ArrayList<>(BINDINGS.entrySet())) {
            ServiceConnection connection = binding.getKey();
            if (binding.getValue().equals(name) && BINDINGS.remove(connection) != null
                    && shadowOf(app).getBoundServiceConnections().contains(connection)
                    && !shadowOf(app).getUnboundServiceConnections().contains(connection)) {
                host(() -> connection.onServiceDisconnected(component));
            }
        }
        return true;
    }

    /**
     * Runs a call into a service and sorts what it asked for: Robolectric lists a bindService
     * among the started services too. The app binds after it starts within a call, so of the
     * entries for its own services the last ones, one for each new connection of the app, are
     * binds, which the host keeps. (The location SDK binds its own service from its threads.)
     */
    private static void host(Runnable call) {
        Application app = RuntimeEnvironment.getApplication();
        int bound = shadowOf(app).getBoundServiceConnections().size();
        call.run();
        List<ServiceConnection> connections = new ArrayList<>();
        List<ServiceConnection> all = shadowOf(app).getBoundServiceConnections();
        for (int i = bound; i < all.size(); i++) {
            if (all.get(i).getClass().getName().startsWith(app.getPackageName())) {
                connections.add(all.get(i));
            }
        }
        List<Intent> added = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (app.getPackageManager().resolveService(intent, 0) != null) {
                added.add(intent);
            }
        }
        shadowOf(app).clearStartedServices();
        int binds = Math.min(connections.size(), added.size());
        for (int i = 0; i < binds; i++) {
            BINDINGS.put(connections.get(connections.size() - binds + i), added.get(added.size() - binds + i).getComponent().getClassName());
        }
        STARTS.addAll(added.subList(0, added.size() - binds));
    }

    /** The process dies: its services end with it, and no connection hears of it. */
    public static void processDies() {
        for (ServiceController<? extends Service> service : SERVICES.values()) {
            service.destroy();
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        forgetServices();
    }

    /** A new process has none of the last one's services. */
    static void forgetServices() {
        SERVICES.clear();
        BINDINGS.clear();
        STARTS.clear();
    }

    /** The text of the last toast shown (ToastyUtils re-shows its toasts with a new text). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View text = toast.getView() == null ? null : toast.getView().findViewById(com.lanbevex.android.R.id.toast_text);
        return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** A finger pulls the view down by dy pixels and lets go (dy 0: a tap its touch listener sees). */
    public static void drag(View view, float dy) {
        drag(view, dy, MotionEvent.ACTION_UP);
    }

    /** A drag that ends with the finger lifted (ACTION_UP) or taken away by the system (ACTION_CANCEL). */
    public static void drag(View view, float dy, int end) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, end, 10, 10 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog, if any. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static View viewById(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog d = dialog();
        View v = d != null ? d.findViewById(id) : null;
        return v != null ? v : activity.findViewById(id);
    }

    /**
     * The intent WeChat starts WXEntryActivity with after a sign-in request: the user agreed and
     * WeChat hands over its code, or (code null) the user cancelled.
     */
    public static Intent wechatAuthIntent(Context context, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "login";
        return fromWechat(context, WXEntryActivity.class, resp, ConstantsAPI.COMMAND_SENDAUTH);
    }

    /**
     * The intent WeChat starts WXPayEntryActivity with after a payment request: its PayResp for
     * the order's prepayId with errCode (ERR_USER_CANCEL, ERR_COMM...) and the request's extData.
     */
    public static Intent wechatPayIntent(Context context, int errCode, String prepayId, String extData) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        resp.extData = extData;
        return fromWechat(context, WXPayEntryActivity.class, resp, ConstantsAPI.COMMAND_PAY_BY_WX);
    }

    static Intent fromWechat(Context context, Class<?> entry, BaseResp resp, int command) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + com.lanbevex.android.common.RunnerConstants.WECHAT_APP_ID;
        int sdkVersion = 0x27000D41;
        String wechat = "com.tencent.mm";
        Intent intent = new Intent(context, entry);
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", wechat);
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wechat));
        intent.putExtra("_wxapi_command_type", command);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
