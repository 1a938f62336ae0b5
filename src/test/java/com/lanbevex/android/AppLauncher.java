/*
 * Runs the whole app on Robolectric from its launcher intent and plays a `-Dscript` of user and
 * device steps, with a stub server in the same process. It prints each screen's visible text after
 * every step. `stack` models the back stack: `start` pushes a screen, and `settle` follows what
 * screens start, finish and ask for until nothing changes. Started-for-result request codes are
 * kept on each `Screen`, so a finishing screen's result goes to the one below it. Intents that
 * leave the app are kept in `outside` and `outsideRequest`, so the later `camera`, `album` and
 * `cancel` steps can answer them. `current()` expects the stack to hold a screen, which the
 * launcher start in `run` gives it.
 */
package com.lanbevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.lanbevex.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app from its manifest as a user would, with the server replacement in-process;
 * excluded from the normal `mvn test` (README).
 *   mvn -q test -Dtest=AppLauncher#launch [-Dscript='text:ed_phone=13800000000;click:btn_login']
 *   mvn -q test -Dtest=AppLauncher#screenshot -Dpng=target/shot.png [-Dscript=...]
 * Steps (';'-separated): click:ID  text:ID=TEXT  item:ID=N (tap row N of a list)  tab:ID=INDEX
 * wait:MS  back  dump  restart (the process dies, the app is started again)
 * smscode:ID=PHONE (types the verify code the server texted to PHONE)
 * wxauth:NICKNAME / wxcancel (WeChat hands its sign-in answer to WXEntryActivity)
 * gps:LAT,LON[,SPEED] (the device's GPS reports a fix to the location SDK)
 * open:.CLASS[?NAME=VALUE&...] (the host starts a screen the manifest declares, as `am start -n` would, with string extras)
 * fragment:.CLASS (the host shows a fragment that no screen holds, in an activity of its own)
 * push:MESSAGE=TITLE=EXTRAS (the push service delivers a custom message)
 * camera (the camera app that a screen opened takes a photo)  album (the album the screen opened hands back a picked picture)
 * cancel (the other app's screen the app opened for a result is left with Back)
 * drag:ID=DY (drags a view DY pixels down)  broadcast:ACTION (a system broadcast, e.g. screen off)
 * kill:CLASS (the system ends a running service, e.g. service.RunnerService)
 * wxpay:ERRCODE[=EXTDATA] (WeChat hands its failed/cancelled payment answer for the newest order to WXPayEntryActivity)
 * wechat (WeChat is installed on the device)  service:.CLASS[?NAME=VALUE&...] (the host starts a service the manifest declares)
 * steps:N (the device's step counter and accelerometer report N steps, one each 520 ms)
 * mappress:LAT,LON (a long press on the map)  mapdraw:X,Y,X,Y... (a finger stroke on the map)
 * mapshot (the map hands the screenshot the screen, or one of its pages, asked for)
 * drag:ID=DY (a finger pulls the view down DY pixels; drag:ID=0 taps a view that handles touches)
 * where ID is an id name of the app or of android (button1 ...). A showing dialog takes Back and taps first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFocus.class)
public class AppLauncher {
    /**
     * The top is the current screen. Screens are pushed by `start` and the `fragment` step, and
     * popped by `settle` and `restart`.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();

    private static class Screen {
        ActivityController<? extends Activity> controller;
        /**
         * This is -1 for a screen started without a result, and then `settle` delivers nothing
         * when the screen finishes.
         */
        int requestCode;
    }
    private StubServer server;
    /**
     * The set of running services last printed, as text. The first set that differs from "[]" is
     * printed.
     */
    private String services = "[]";
    /** The permission requests the user answered (a screen shown again still holds its last one). */
    private final java.util.Set<ShadowActivity.PermissionsRequest> answered = new java.util.HashSet<>();
    /** The last intent that left the app (another app's screen), and its request code. */
    private Intent outside;
    private int outsideRequest;
    private String lastToast;
    /** The device's step sensors, and the steps its counter has counted since it booted. */
    private Sensor stepCounter, accelerometer;
    /**
     * The counter's starting total. The `steps` step reports it first and then raises it.
     */
    private int stepTotal = 1000;

    @Test public void launch() throws Exception { run(); }

    /**
     * `NATIVE` graphics mode makes `draw` paint real pixels into the bitmap.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshot() throws Exception {
        run();
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) { // a dialog is a window of its own: draw it centred on top
            View d = dialog.getWindow().getDecorView();
            // The dialog's window isn't laid out inside the decor, so its offset is half the size
            // difference. A 1080x1920 screen with a 900x600 dialog draws it at (90, 660).
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        String path = System.getProperty("png", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + path + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private void run() throws Exception {
        // The device and its step sensors are set up before the server and the app start, so
        // screens that read sensors when created find them.
        TestSupport.device();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        shadowOf(sensors).addSensor(accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        server = StubServer.start(TestSupport.port());
        System.out.println("server: http://localhost:" + TestSupport.port() + "/ (its log lines start with [server])");
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The manifest's launcher intent starts the first screen, with no request code.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
        for (String step : System.getProperty("script", "").split(";")) {
            if (step.isBlank()) continue;
            System.out.println("> " + step);
            // "text:ed_phone=138" splits into kv ["text", "ed_phone=138"] and arg ["ed_phone",
            // "138"]. A bare step such as "back" gets arg [""].
            String[] kv = step.split(":", 2);
            String[] arg = kv.length > 1 ? kv[1].split("=", 2) : new String[] {""};
            switch (kv[0]) {
                case "click": {
                    View view = find(arg[0]);
                    // A view that isn't shown could not take a real tap, so it is only reported.
                    if (view.isShown()) view.performClick();
                    else System.out.println("not shown, a tap can't reach it: " + arg[0]);
                    break;
                }
                case "text": ((TextView) find(arg[0])).setText(arg[1]); break;
                // Types the code the server recorded for that phone. If no code was texted, the
                // field gets null.
                case "smscode": ((TextView) find(arg[0])).setText(server.store.verifyCodes.get(arg[1])); break;
                case "item": {
                    View found = find(arg[0]); // a pull-to-refresh list: the list inside it
                    // The list's row views may not be laid out, so the row is built from the
                    // adapter and passed to `performItemClick` with its position and id.
                    AdapterView<?> list = (AdapterView<?>) (found instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) found).getRefreshableView() : found);
                    int n = Integer.parseInt(arg[1]);
                    list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
                    break;
                }
                case "tab": ((TabHost) find(arg[0])).setCurrentTab(Integer.parseInt(arg[1])); break;
                case "wait": idle(Long.parseLong(arg[0])); break;
                case "back": { // the system hands Back to a showing dialog first
                    Dialog dialog = dialog();
                    // A key press is a DOWN and then an UP. Both go to the showing dialog if there
                    // is one, and otherwise to the activity.
                    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                        if (dialog != null) dialog.dispatchKeyEvent(key);
                        else current().dispatchKeyEvent(key);
                    }
                    break;
                }
                case "dump": dump(); break;
                case "restart": restart(app); break;
                case "wxauth": start(TestSupport.wechatAuthIntent(app, server.store.issueWechatCode(arg[0])), -1); break;
                case "gps": { // the device's GPS reports a fix: gps:LAT,LON[,SPEED]
                    String[] v = arg[0].split(",");
                    TestSupport.gpsFix(Double.parseDouble(v[0]), Double.parseDouble(v[1]), v.length > 2 ? Float.parseFloat(v[2]) : 3f);
                    break;
                }
                case "mappress": { // the map's long-press listener: the screen
                    String[] v = arg[0].split(",");
                    ((AMap.OnMapLongClickListener) current()).onMapLongClick(new LatLng(Double.parseDouble(v[0]), Double.parseDouble(v[1])));
                    break;
                }
                case "mapdraw": { // the map's touch listener: the screen
                    String[] v = arg[0].split(",");
                    long t = android.os.SystemClock.uptimeMillis();
                    for (int i = 0; i < v.length; i += 2) {
                        // Reads the numbers as x,y pairs: the first pair is DOWN, the last pair is
                        // UP and any pair between is MOVE. For "10,10,50,60,90,90" that gives DOWN
                        // at t, MOVE at t+40 and UP at t+80. A single pair sends only DOWN.
                        int action = i == 0 ? MotionEvent.ACTION_DOWN : i == v.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                        ((AMap.OnMapTouchListener) current()).onTouch(MotionEvent.obtain(t, t + i * 20, action, Float.parseFloat(v[i]), Float.parseFloat(v[i + 1]), 0));
                    }
                    break;
                }
                case "mapshot": {
                    View decor = current().getWindow().getDecorView();
                    Object screen = current();
                    if (!(screen instanceof AMap.OnMapScreenShotListener)) { // a page of the screen took the map
                        for (Fragment page : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
                            // The last fragment in the manager's list that listens wins.
                            if (page instanceof AMap.OnMapScreenShotListener) screen = page;
                        }
                    }
                    ((AMap.OnMapScreenShotListener) screen).onMapScreenShot(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
                    break;
                }
                case "drag": TestSupport.drag(find(arg[0]), Float.parseFloat(arg[1])); break;
                case "wxcancel": start(TestSupport.wechatAuthIntent(app, null), -1); break;
                // Takes all of `kv[1]`, not `arg`, because the extras after '?' hold '=' signs of
                // their own.
                case "open": start(component(app, kv[1]), -1); break; // with string extras: open:.CLASS?NAME=VALUE&NAME=VALUE
                // The intent is only queued here. The service runs when `settle` calls
                // `runServices`.
                case "service": app.startService(component(app, kv[1])); break; // the host runs it in settle
                case "wechat": TestSupport.installWechat(); break;
                case "steps": { // the step counter reports its total as a listener registers and as it counts on
                    // The first total is what a listener sees when it registers. The second
                    // carries the new steps: with the total at 1000, "steps:30" reports 1000 and
                    // then 1030, with 30 swings of the accelerometer between them.
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[] {stepTotal}).build());
                    stepTotal += Integer.parseInt(arg[0]);
                    TestSupport.swing(accelerometer, Integer.parseInt(arg[0]));
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[] {stepTotal}).build());
                    break;
                }
                case "fragment": { // the host shows a fragment that no screen holds
                    if (!stack.isEmpty()) stack.peek().controller.pause();
                    Screen screen = new Screen();
                    screen.requestCode = -1;
                    // The class name is the package plus the step's ".CLASS", so the argument must
                    // start with a dot.
                    screen.controller = TestSupport.hostFragment(Class.forName(app.getPackageName() + arg[0]).asSubclass(androidx.fragment.app.Fragment.class));
                    stack.push(screen);
                    break;
                }
                case "push": { // the push service delivers a custom message: push:MESSAGE=TITLE=EXTRAS
                    // Splits into exactly three parts, so any further '=' stays in the extras.
                    String[] message = kv[1].split("=", 3);
                    TestSupport.push(app, message[0], message[1], message[2]);
                    break;
                }
                case "album": { // the album the screen opened hands back the picture the user picked
                    File picked = new File(app.getCacheDir(), "album.jpg");
                    try (FileOutputStream out = new FileOutputStream(picked)) {
                        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    // Answers the intent that left the app, with its request code, through the
                    // current screen's result callback.
                    shadowOf(current()).callOnActivityResult(outsideRequest, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
                    break;
                }
                case "cancel": shadowOf(current()).callOnActivityResult(outsideRequest, Activity.RESULT_CANCELED, null); break;
                case "camera": // the camera app the screen opened takes a photo
                    TestSupport.takePhoto(app, outside);
                    // `takePhoto` is given the camera intent (where the app asked for the
                    // picture), and the result carries no data.
                    shadowOf(current()).callOnActivityResult(outsideRequest, Activity.RESULT_OK, null);
                    break;
                case "broadcast": app.sendBroadcast(new Intent(arg[0])); break; // the system's, e.g. android.intent.action.SCREEN_OFF
                // Unlike `open` and `fragment`, this adds the dot itself, so the argument is
                // written without one.
                case "kill": TestSupport.killService(Class.forName(app.getPackageName() + "." + arg[0]).asSubclass(android.app.Service.class)); break;
                case "wxpay": { // only a failure: WeChat's success can't be had here
                    // An error code of 0 is refused.
                    if (Integer.parseInt(arg[0]) == 0) throw new IllegalArgumentException("no WeChat payment succeeds here");
                    java.util.List<com.google.gson.JsonObject> orders = server.store.table("orders");
                    // Uses the `PrepayID` of the newest stored order, or "" when there are no
                    // orders.
                    String prepayId = orders.isEmpty() ? "" : orders.get(orders.size() - 1).get("PrepayID").getAsString();
                    start(TestSupport.wechatPayIntent(app, Integer.parseInt(arg[0]), prepayId, arg.length > 1 ? arg[1] : ""), -1);
                    break;
                }
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            // Every step ends with `settle`, so the next step acts on the screen the app ended up
            // on.
            settle();
        }
        dump();
    }

    /** Lets the app's worker threads and the server answer, then follows started and finished screens. */
    private void settle() throws Exception {
        // Rounds are capped at 20, so screens that keep starting one another can't hang the run. A
        // round that changes nothing ends it early.
        idle(300);
        for (int round = 0; round < 20; round++) {
            boolean moved = false;
            String services = TestSupport.runServices().keySet().toString();
            if (!services.equals(this.services)) {
                System.out.println("services: " + (this.services = services));
            }
            Activity top = current();
            ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
            // `getLastRequestedPermission` keeps returning the same request. The `answered` set
            // makes sure each request is granted and delivered only once.
            if (asked != null && answered.add(asked)) { // the user allows what the app asks for
                shadowOf(top.getApplication()).grantPermissions(asked.requestedPermissions);
                // A new `int[]` is all zeros, and 0 is `PERMISSION_GRANTED`, so every permission
                // is reported as granted.
                int[] granted = new int[asked.requestedPermissions.length];
                top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                moved = true;
            }
            // A for-result start also appears among the started intents, so its request code is
            // read first and passed along with the intent. A plain start gets -1.
            ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                start(next, forResult != null ? forResult.requestCode : -1);
                moved = true;
            } else if (top.isFinishing() && stack.size() > 1) {
                ShadowActivity finished = shadowOf(top);
                Screen done = stack.pop();
                done.controller.pause().stop().destroy();
                // The result goes only to a screen that asked for one, and it is read from the
                // shadow taken before the screen was destroyed.
                if (done.requestCode >= 0) {
                    shadowOf(current()).callOnActivityResult(done.requestCode, finished.getResultCode(), finished.getResultIntent());
                }
                // Resuming the screen below and giving it focus mirrors what the system does on
                // Back.
                stack.peek().controller.resume().windowFocusChanged(true);
                moved = true;
            }
            if (!moved) return;
            idle(300);
        }
    }

    private void idle(long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        do {
            // Each pass runs what the worker threads posted to the main looper, while real time
            // passes for the server and those threads. 300 ms gives about 15 passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Then moves the looper clock forward by the same span, so delayed messages and timers
        // come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(realMillis));
    }

    private void start(Intent intent, int requestCode) throws Exception {
        android.content.pm.ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        // Permission dialogs are answered by `settle` from the shadow, so no screen is started for
        // them.
        if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // answered in settle
        // An intent that no screen of this app answers stands for another app. Only the newest
        // such intent is kept, for the `camera`, `album` and `cancel` steps.
        if (info == null || !info.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("leaves the app (no screen of this app answers): " + intent);
            outside = intent;
            outsideRequest = requestCode;
            return;
        }
        String name = info.name;
        if (!stack.isEmpty()) stack.peek().controller.pause();
        Screen screen = new Screen();
        screen.requestCode = requestCode;
        // `setup()` takes the screen through create, start, resume and visible. Focus follows, as
        // on a device.
        screen.controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().windowFocusChanged(true);
        // screens that finished while starting this one are gone from the back stack
        for (java.util.Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
            Screen gone = it.next();
            if (gone.controller.get().isFinishing()) {
                gone.controller.stop().destroy();
                it.remove();
            }
        }
        stack.push(screen);
        System.out.println("started " + name);
        idle(300);
    }

    /** A component of the app named .CLASS?NAME=VALUE&..., with those string extras. */
    private static Intent component(Context app, String target) {
        String[] parts = target.split("\\?", 2);
        Intent intent = new Intent().setClassName(app, app.getPackageName() + parts[0]);
        // Each extra is split at its first '='. "?id=7&name=a=b" gives id "7" and name "a=b". An
        // extra without '=' throws.
        for (String extra : parts.length > 1 ? parts[1].split("&") : new String[0]) intent.putExtra(extra.split("=", 2)[0], extra.split("=", 2)[1]);
        return intent;
    }

    private void restart(Context app) throws Exception {
        while (!stack.isEmpty()) stack.pop().controller.pause().stop().destroy();
        TestSupport.processDies();
        FreshProcess.newProcess();
        ((Application) app).onCreate(); // the new process creates its application
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
    }

    private Activity current() {
        return stack.peek().controller.get();
    }

    private View find(String idName) {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // `getIdentifier` returns 0 for an unknown name, and then the framework's ids such as
        // `button1` are tried.
        if (id == 0) id = activity.getResources().getIdentifier(idName, "id", "android");
        // Looks in the showing dialog first, then the showing popup, then the activity, the order
        // in which they cover each other.
        View v = dialog() != null ? dialog().findViewById(id) : null;
        if (v == null && popup() != null) v = popup().getContentView().findViewById(id);
        if (v == null) v = activity.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName);
        return v;
    }

    private void dump() {
        Activity activity = current();
        View decor = activity.getWindow().getDecorView();
        // Draws up to 10 frames, moving the clock 50 ms after each, so scrolls and page changes
        // come to rest. A window with no width yet is skipped.
        for (int frame = 0; frame < 10 && decor.getWidth() > 0; frame++) { // the display draws frames: scrolls (a pager's page change) come to rest
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView());
        if (dialog() != null) {
            System.out.println("dialog: " + dialog().getClass().getName());
            print(dialog().getWindow().getDecorView());
        }
        if (popup() != null) {
            System.out.println("popup:");
            print(popup().getContentView());
        }
        String toast = TestSupport.toast();
        // A toast is printed only when it differs from the last one printed, so one toast isn't
        // repeated by every dump.
        if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + (lastToast = toast));
    }

    private PopupWindow popup() { // the showing popup window (a share board, a photo source menu), if any
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the newest popup is looked at, and only while it is showing.
        return p != null && p.isShowing() ? p : null;
    }

    private void print(View v) { // visible TextViews (also Buttons, EditTexts) with their id names
        if (!v.isShown()) return;
        // Prints text views that hold text or a hint and have some part on screen. `isShown` above
        // already skips hidden branches of the tree.
        if (v instanceof TextView && (((TextView) v).length() > 0 || ((TextView) v).getHint() != null)
                && v.getGlobalVisibleRect(new Rect())) {
            String id = "no-id";
            try { if (v.getId() != View.NO_ID) id = v.getResources().getResourceName(v.getId()); }
            catch (RuntimeException e) { id = "#" + v.getId(); }
            TextView t = (TextView) v;
            System.out.println("  " + id + " [" + v.getClass().getSimpleName() + "] \"" + t.getText() + "\""
                    + (t.length() == 0 && t.getHint() != null ? " (hint: " + t.getHint() + ")" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    private Dialog dialog() { // the newest dialog still showing on the current activity, if any
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && c != current()) c = ((ContextWrapper) c).getBaseContext();
            // Goes from the newest dialog to the oldest and skips dismissed ones, so the newest
            // dialog still showing wins.
            if (c == current() && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }
}
