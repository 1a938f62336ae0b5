package com.lanbevex.android;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric keeps the app's classes loaded from one test to the next; a real start is a new
 * process. Before each test's application is created, the static state that a new process would
 * not have is cleared (SystemConfigService and ImageDownloadUtils may be initialized only once per process; ToastyUtils keeps the last toasts; FileProvider keeps the folders of the first test's storage).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            set("com.lanbevex.android.framework.service.SystemConfigService", "systemConfigService", null);
            set("com.lanbevex.android.utils.ImageDownloadUtils", "imageDownloadUtil", null);
            for (String toast : new String[] {"mToastTop", "mToastBottom", "mToastMiddle"}) {
                set("com.lanbevex.android.utils.ToastyUtils", toast, null);
            }
            Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        forgetAppState();
        TestSupport.forgetServices();
    }

    /** What the app keeps in memory only, as a process that was killed and started again loses it. */
    public static void forgetAppState() {
        try {
            String app = "com.lanbevex.android.base.RunnerApplication";
            set(app, "userBean", null);
            set(app, "settingsBean", null);
            set(app, "oldDate", null);
            set(app, "isAutoStart", false);
            set(app, "isAgreePrivacy", false);
            set(app, "isPayedUser", false);
            set(app, "isPayedUserGrade", 0);
            set(app, "clientIP", "");
            set(app, "provinceAndCityListData", null);
            set(app, "categoryListData", null);
            set(app, "isWifiConnected", true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String className, String field, Object value) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
