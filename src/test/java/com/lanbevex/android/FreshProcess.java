/*
 * Resets static fields of the app and of the libraries it loads to what a freshly started process
 * would hold, so one Robolectric test's leftovers never reach the next. Robolectric calls
 * onSetupApplicationState for every test, and that runs newProcess. newProcess clears the image,
 * picture, toast, step and location fields, then calls forgetAppState for the application's
 * in-memory fields, and last TestSupport.forgetServices. Every field is reached through get and
 * set by class and field name, so a renamed or missing field makes the whole reset fail with an
 * IllegalStateException.
 */
package com.lanbevex.android;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric keeps the app's classes loaded from one test to the next; a real start is a new
 * process. Before each test's application is created, the static state that a new process would
 * not have is cleared (SystemConfigService and ImageDownloadUtils may be initialized only once per process; ToastyUtils keeps the last toasts).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        newProcess();
    }

    /** Leaves the app's classes as a new process has them (the launcher's restart too). */
    public static void newProcess() {
        // Naming classes by string keeps this file free of compile-time references to them.
        // Class.forName also initializes a class that is not yet loaded, so its static
        // initializers run before the field is overwritten.
        try {
            set("com.lanbevex.android.framework.service.SystemConfigService", "systemConfigService", null);
            set("com.lanbevex.android.utils.ImageDownloadUtils", "imageDownloadUtil", null);
            // the pictures picked in the last test, and FileProvider's roots of its folders
            ((java.util.List<?>) get("com.lanbevex.android.photo.util.Bimp", "tempSelectBitmap")).clear();
            set("com.lanbevex.android.photo.util.Bimp", "max", 0);
            // the picture folder the class works out when it loads, on this test's storage
            set("com.lanbevex.android.photo.util.FileUtils", "SDPATH", android.os.Environment.getExternalStorageDirectory()
                    + java.io.File.separator + "lanbevex" + java.io.File.separator);
            ((java.util.Map<?, ?>) get("androidx.core.content.FileProvider", "sCache")).clear();
            // Each of the three toast fields is nulled by name; if one is missing,
            // NoSuchFieldException aborts the reset here.
            for (String toast : new String[] {"mToastTop", "mToastBottom", "mToastMiddle"}) {
                set("com.lanbevex.android.utils.ToastyUtils", toast, null);
            }
            // the step counts and the last fix of a run
            set("com.lanbevex.android.utils.StepDetector", "CURRENT_SETP", 0);
            set("com.lanbevex.android.utils.StepDetector", "isPause", true);
            set("com.lanbevex.android.utils.StepDetector", "start", 0L);
            set("com.lanbevex.android.sensor.StepSensorBase", "CURRENT_SETP", 0);
            set("com.lanbevex.android.sensor.StepSensorBase", "isPause", false);
            set("com.lanbevex.android.common.RunningInfo", "aMapLocation", null);
            set("com.lanbevex.android.service.RunnerService", "curPoint", null);
            set("com.lanbevex.android.activity.map.RunActivity", "curPoint", null);
            // the last fixes the location SDK (5.5.0) keeps in its static fields
            set("com.loc.g", "j", null);
            set("com.loc.g", "y", null);
            set("com.loc.g", "k", 0L);
            set("com.loc.g", "q", 0L);
            set("com.loc.fk", "g", null);
            set("com.loc.i", "b", null); // its last-location manager, with the database it opened
            set("com.lanbevex.android.service.RunnerSystemTraceService", "curPoint", null);
            set("com.lanbevex.android.service.RunnerPlaygroundService", "curPoint", null);
            set("com.loc.i", "e", null);
            set("com.loc.i", "g", 0L);
        } catch (ReflectiveOperationException e) {
            // The failure is rethrown unchecked so the plugin hook and the static callers need no
            // throws clause. Because it is thrown, forgetAppState and forgetServices never run
            // after a failed lookup.
            throw new IllegalStateException(e);
        }
        // The application's own fields are cleared after the class statics. GalleryTest also calls
        // forgetAppState on its own before it simulates a launcher start.
        forgetAppState();
        TestSupport.forgetServices();
    }

    /** What the app keeps in memory only, as a process that was killed and started again loses it. */
    public static void forgetAppState() {
        try {
            // The reset values are the starting state this reset uses. Note that clientIP becomes
            // an empty string, not null, and isWifiConnected starts true.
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

    /**
     * Reads a static field by name. setAccessible lets private fields through. f.get(null) works
     * only because the field is static; on an instance field it throws NullPointerException.
     */
    private static Object get(String className, String field) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Writes a static field. A primitive field takes a boxed value that reflection unwraps and may
     * widen: an Integer goes into a long field, but a Long into an int field throws
     * IllegalArgumentException. A static final field throws IllegalAccessException even after
     * setAccessible.
     */
    private static void set(String className, String field, Object value) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
