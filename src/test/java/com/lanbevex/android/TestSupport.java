package com.lanbevex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.wxapi.WXEntryActivity;
import com.lanbevex.server.StubServer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests and the launcher share: the server, waiting for answers, WeChat's part. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The server replacement, in-process on the port the manifest's setting names, as a fresh install finds it. */
    public static StubServer server() throws Exception {
        device();
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        server.store.reset();
        return server;
    }

    /** What a real device has and Robolectric's lacks: its ANDROID_ID. */
    public static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2468");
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
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + com.lanbevex.android.common.RunnerConstants.WECHAT_APP_ID;
        int sdkVersion = 0x27000D41;
        String wechat = "com.tencent.mm";
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", wechat);
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wechat));
        intent.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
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
