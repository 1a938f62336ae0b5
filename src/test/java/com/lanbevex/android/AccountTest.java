/*
 * Drives the account screens against the in-process stub server and checks both what the screens
 * show and what the server's store holds afterwards. Each test seeds or reads `server.store`,
 * launches a screen with `TestSupport.launch`, types and taps by id name, and waits on a
 * condition, because the server answers from other threads. `TestSupport.launch` does not link
 * screens to each other. So a test reads a started-for-result intent from the shadow, launches
 * that screen itself, and hands its result back through `receiveResult`.
 */
package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanbevex.android.activity.center.FindPasswordActivity;
import com.lanbevex.android.activity.center.LoginActivity;
import com.lanbevex.android.activity.center.RegisterActivity;
import com.lanbevex.android.activity.gallery.SharedTracesActivity;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.wxapi.WXEntryActivity;
import com.lanbevex.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Register, log in, reset the password, sign in with WeChat, and the login a screen asks for. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Typed into the login screen's `ed_invitation_code` field and stored as the user's `PhoneNo`
     * on the server, so both sides must use this same value.
     */
    private static final String PHONE = "13800138000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test reads and seeds the store of the server that `TestSupport.server()` hands
        // back.
        server = TestSupport.server();
    }

    /**
     * Resolves the id by its name through `TestSupport.viewById` and casts it to `TextView`, so it
     * also fills `EditText` fields.
     */
    private static void type(Activity screen, String id, String text) {
        ((TextView) TestSupport.viewById(screen, id)).setText(text);
    }

    /**
     * `settle(50)` runs the main-thread work the click posted. Replies that come from the server
     * still need an `await`.
     */
    private static void tap(Activity screen, String id) {
        TestSupport.viewById(screen, id).performClick();
        TestSupport.settle(50);
    }

    private LoginActivity loginScreen() {
        return TestSupport.launch(LoginActivity.class, new Intent());
    }

    /**
     * Fills phone and password, ticks `checkBox`, then taps `btn_login`. The result arrives later,
     * so callers wait on an alert, a started screen or the stored user.
     */
    private void logIn(LoginActivity login, String password) {
        type(login, "ed_invitation_code", PHONE);
        type(login, "ed_login_pass", password);
        ((CheckBox) TestSupport.viewById(login, "checkBox")).setChecked(true);
        tap(login, "btn_login");
    }

    /**
     * Creates the account straight in the server's store, without the register screen. `PhoneNo`
     * and `Password` are the fields the login request is matched against.
     */
    private void registerOnServer(String password) {
        JsonObject user = server.store.addUser("跑友8000");
        user.addProperty("PhoneNo", PHONE);
        user.addProperty("Password", password);
    }

    /**
     * Waits until a dialog shows, then reads its `tv_alert_msg` view, whose id is resolved by name
     * in the app's package.
     */
    private static String alertText(Activity screen) {
        TestSupport.await("an alert", () -> TestSupport.dialog() != null);
        return ((TextView) TestSupport.dialog().findViewById(
                screen.getResources().getIdentifier("tv_alert_msg", "id", screen.getPackageName()))).getText().toString();
    }

    @Test
    public void registerWithTheTextedCode() throws Exception {
        LoginActivity login = loginScreen();
        tap(login, "btn_top_right");
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(10132, toRegister.requestCode);
        RegisterActivity register = TestSupport.launch(RegisterActivity.class, toRegister.intent);
        type(register, "ed_register_phone", PHONE);
        type(register, "ed_register_pass", "secret1");
        tap(register, "btn_register_verifycode");
        TestSupport.await("the verify code", () -> server.store.verifyCodes.containsKey(PHONE));

        // Picks a code that can't match the texted one. If the server texted "000000", the test
        // types "111111"; for any other code it types "000000".
        type(register, "ed_register_verifycode", "000000".equals(server.store.verifyCodes.get(PHONE)) ? "111111" : "000000");
        tap(register, "btn_register");
        TestSupport.await("the refusal", () -> "验证码错误".equals(TestSupport.toast()));
        // A refused code must not create the account.
        assertNull(server.store.userByField("PhoneNo", PHONE));

        type(register, "ed_register_verifycode", server.store.verifyCodes.get(PHONE));
        tap(register, "btn_register");
        // The register screen finishes itself on success.
        TestSupport.await("registered", register::isFinishing);
        assertEquals(10132, shadowOf(register).getResultCode());
        // The result is passed back by hand, as no real activity stack links the two screens. The
        // login screen then fills in the registered phone.
        shadowOf(login).receiveResult(toRegister.intent, 10132, shadowOf(register).getResultIntent());
        assertEquals(PHONE, ((TextView) TestSupport.viewById(login, "ed_invitation_code")).getText().toString());
        assertNotNull(server.store.userByField("PhoneNo", PHONE));
    }

    @Test
    public void logInStoresTheUserAndOpensTheMainTabs() throws Exception {
        registerOnServer("secret1");
        LoginActivity login = loginScreen();
        logIn(login, "secret1");
        // The main tabs start asynchronously after the server answers, so the test peeks until an
        // intent is queued and only then takes it.
        TestSupport.await("the main tabs", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // a restart finds the stored user
        FreshProcess.forgetAppState();
        // After `forgetAppState` the user is read back from what the login stored, not from the
        // in-memory field.
        assertEquals(PHONE, RunnerApplication.getUserBean().getPhoneNo());
    }

    @Test
    public void logInRefusalsAndChecks() throws Exception {
        registerOnServer("secret1");
        LoginActivity login = loginScreen();
        // A wrong password is reported in an alert dialog, and no user is kept.
        logIn(login, "wrong12");
        assertEquals("手机号或密码错误", alertText(login));
        assertNull(RunnerApplication.getUserBean());

        // The alert must be dismissed, or the dialog lookup would keep finding it.
        ShadowDialog.getLatestDialog().dismiss();
        type(login, "ed_login_pass", "");
        tap(login, "btn_login");
        // This toast is read right after the tap, without an `await`.
        assertEquals("请输入密码!", TestSupport.toast());
    }

    @Test
    public void resetThePassword() throws Exception {
        registerOnServer("secret1");
        LoginActivity login = loginScreen();
        tap(login, "tv_findpassword");
        ShadowActivity.IntentForResult toFind = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(10133, toFind.requestCode);
        FindPasswordActivity find = TestSupport.launch(FindPasswordActivity.class, toFind.intent);
        type(find, "ed_findpassword_phone", PHONE);
        type(find, "ed_findpassword_pass", "newpass1");
        tap(find, "btn_findpassword_verifycode");
        TestSupport.await("the verify code", () -> server.store.verifyCodes.containsKey(PHONE));
        type(find, "ed_findpassword_verifycode", server.store.verifyCodes.get(PHONE));
        tap(find, "btn_find_password");
        TestSupport.await("reset", find::isFinishing);
        assertEquals(10133, shadowOf(find).getResultCode());

        // The old password is refused after the reset, and the new one signs in.
        logIn(login, "secret1");
        assertEquals("手机号或密码错误", alertText(login));
        ShadowDialog.getLatestDialog().dismiss();
        logIn(login, "newpass1");
        TestSupport.await("logged in", () -> RunnerApplication.getUserBean() != null);
    }

    @Test
    public void weChatSignIn() throws Exception {
        LoginActivity login = loginScreen();
        tap(login, "btn_weixin_login");
        // With no WeChat app installed on the device, tapping the button only shows this toast.
        assertEquals("请先安装微信", TestSupport.toast());

        // WeChat hands its answer to the app's entry screen, which tells the login screen
        TestSupport.launch(WXEntryActivity.class, TestSupport.wechatAuthIntent(login, server.store.issueWechatCode("微信跑友")));
        // The sign-in goes on from the entry screen to the server, so the user appears later.
        TestSupport.await("the WeChat login", () -> RunnerApplication.getUserBean() != null);
        assertEquals("微信跑友", RunnerApplication.getUserBean().getDisplayName());
        // `getNextStartedActivity` is read without an `await`: the stored user is set by then, and
        // the main tabs have already been started.
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatSignInCancelledOrWithAStaleCode() throws Exception {
        LoginActivity login = loginScreen();
        int users = server.store.users.size();
        // A null code builds the answer WeChat gives when the user cancels.
        TestSupport.launch(WXEntryActivity.class, TestSupport.wechatAuthIntent(login, null));
        assertEquals("您取消了微信登录授权", alertText(login));
        ShadowDialog.getLatestDialog().dismiss();
        // the cancel is reported to the server, which keeps it
        TestSupport.await("the report", () -> server.store.table("errorReports").size() == 1);
        // The stored report's `Info` must begin with the cancel's error name.
        assertTrue(server.store.table("errorReports").get(0).get("Info").getAsString().startsWith("onResp ERR_USER_CANCEL"));

        String code = server.store.issueWechatCode("微信跑友");
        TestSupport.launch(WXEntryActivity.class, TestSupport.wechatAuthIntent(login, code));
        TestSupport.await("the first login", () -> RunnerApplication.getUserBean() != null);
        // Clears the in-memory user before the same code is sent a second time. The server refuses
        // a code it has already exchanged.
        RunnerApplication.userBean = null;
        TestSupport.launch(WXEntryActivity.class, TestSupport.wechatAuthIntent(login, code));
        // `String.valueOf` turns a missing toast into "null", so the condition stays false instead
        // of throwing.
        TestSupport.await("the refusal", () -> String.valueOf(TestSupport.toast()).contains("invalid code"));
        // The first exchange created exactly one account. The refused second one added none.
        assertEquals(users + 1, server.store.users.size());
    }

    @Test
    public void aScreenThatNeedsALoginAsksForOne() throws Exception {
        registerOnServer("secret1");
        MainTabActivity main = TestSupport.launch(MainTabActivity.class, new Intent());
        // The user exists only on the server, so the main tabs find no logged-in user and open the
        // login screen for a result.
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(10131, toLogin.requestCode);

        LoginActivity login = TestSupport.launch(LoginActivity.class, toLogin.intent);
        logIn(login, "secret1");
        TestSupport.await("logged in", () -> RunnerApplication.getUserBean() != null);
        // The login hands the caller's request code back as its result code, and it also opens the
        // main tabs.
        assertEquals(10131, shadowOf(login).getResultCode());
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // a screen the host opens with no stored user asks for the login too, without its banner
        RunnerApplication.userBean = null;
        // The stored user was cleared above, so this screen starts with no one logged in.
        SharedTracesActivity shared = TestSupport.launch(SharedTracesActivity.class, new Intent());
        Intent next, last = null;
        while ((next = shadowOf(shared).getNextStartedActivity()) != null) last = next;
        assertEquals(LoginActivity.class.getName(), last.getComponent().getClassName());
    }
}
