/*
 * Drives the app's start-up screens under Robolectric, feeding each screen the intent the host
 * would send. Each test begins at a splash activity, and TestSupport.follow starts whatever screen
 * the previous one last requested. TestSupport.later advances the main looper's clock so delayed
 * hand-offs fire without real waiting. The setup gives every test an emptied stub server, and the
 * last test also stores a user, consent and permissions before launching.
 */
package com.lanbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TabHost;

import com.lanbevex.android.activity.center.LoginActivity;
import com.lanbevex.android.activity.main.MainTabActivity;
import com.lanbevex.android.activity.main.SplashActivity1;
import com.lanbevex.android.activity.main.SplashActivity2;
import com.lanbevex.android.activity.protocol.ProtocolActivity;
import com.lanbevex.android.utils.SharedInfoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launcher splash, consent and permissions, then the login screen or the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        // The returned server is unused here, but the call still empties its store and prepares
        // the simulated device before any screen starts.
        TestSupport.server();
    }

    private static Activity launcherSplash() {
        // Built from the package manager, so the splash receives the same launch intent the home
        // screen would send for this package.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return TestSupport.launch(SplashActivity2.class, intent);
    }

    @Test
    public void firstStartAsksConsentThenShowsLogin() throws Exception {
        Activity protocol = TestSupport.follow(launcherSplash());
        assertTrue(protocol instanceof ProtocolActivity);
        ((CheckBox) TestSupport.viewById(protocol, "prompt_check_box")).setChecked(true);
        TestSupport.viewById(protocol, "btn_protocol_confirm").performClick();
        // the user allows the permissions the screen asks for
        String[] asked = shadowOf(protocol).getLastRequestedPermission().requestedPermissions;
        shadowOf(protocol.getApplication()).grantPermissions(asked);
        // The int array starts filled with zeros, and zero is PackageManager.PERMISSION_GRANTED,
        // so every requested permission reports as granted.
        protocol.onRequestPermissionsResult(shadowOf(protocol).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        assertTrue(SharedInfoService.getInstance(protocol).getIsAgreeProtocol());

        Activity splash = TestSupport.follow(protocol);
        assertTrue(splash instanceof SplashActivity2);
        // Moves the clock ten seconds so the splash's delayed forward fires.
        TestSupport.later(10000);
        Activity login = TestSupport.follow(splash);
        assertTrue(login instanceof LoginActivity);
        assertTrue(TestSupport.viewById(login, "ed_invitation_code").isShown());
        assertTrue(TestSupport.viewById(login, "btn_login").isShown());
    }

    @Test
    public void refusingConsentLeaves() throws Exception {
        Activity protocol = TestSupport.follow(launcherSplash());
        TestSupport.viewById(protocol, "btn_protocol_cancel").performClick();
        assertTrue(protocol.isFinishing());
        // Refusing consent must start no screen at all; a login or splash intent here would fail
        // the test.
        assertNull(shadowOf(protocol).getNextStartedActivity());
    }

    @Test
    public void otherSplashForwardsToLoginAfterItsTime() throws Exception {
        // nothing in the app opens it: the host starts it from the manifest
        Activity splash = TestSupport.launch(SplashActivity1.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity1.class));
        TestSupport.later(5000);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedUserGoesToTheMainTabs() throws Exception {
        TestSupport.loggedInUser(TestSupport.server(), "13800138000", "secret1");
        FreshProcess.forgetAppState();
        // Consent and permissions are set before the launch, so the splash must forward straight
        // to the main tabs with no protocol step.
        SharedInfoService.getInstance(RuntimeEnvironment.getApplication()).setIsAgreeProtocl(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity splash = launcherSplash();
        TestSupport.later(10000);
        Activity main = TestSupport.follow(splash);
        assertTrue(main instanceof MainTabActivity);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals("首页", tabs.getCurrentTabTag());
        // Index 4 is the fifth tab, whose tag is expected to be "我".
        tabs.setCurrentTab(4);
        assertEquals("我", tabs.getCurrentTabTag());
    }
}
