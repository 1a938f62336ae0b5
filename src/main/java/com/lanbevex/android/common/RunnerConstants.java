/*
 * Holds the app's display name and the WeChat and Twitter id strings as mutable static fields.
 */
package com.lanbevex.android.common;

public class RunnerConstants {

    public static String APP_NAME = "创意跑步";
    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static String TWITTER_APP_ID = "";

}
