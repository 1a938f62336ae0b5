/*
 * One shared instance, reached through getInstanse, holds strong references to the listed
 * activities until each is removed, so every addActivity needs a matching removeActivity.
 */
package com.lanbevex.android.framework.context.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：应用内打开的activity栈
 *
 * The base activities add themselves in onCreate and remove themselves in onDestroy, so the list
 * holds the open screens in the order they were created.
 */
public class ActivityTack {

    private static final ActivityTack tack = new ActivityTack();

    private final List<Activity> activityList = new ArrayList<Activity>();

    private ActivityTack() {
    }

    public static ActivityTack getInstanse() {
        return tack;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Removing an activity that is not listed, or null, changes nothing.
     */
    public void removeActivity(Activity activity) {
        // List.remove drops only the first equal entry, so an activity added twice stays listed
        // once.
        activityList.remove(activity);
    }
}
