/*
 * Holds the server address and the URL strings built from it as static fields. The static block
 * fills them when the class loads, and init rebuilds them all, so calling it again after the
 * application exists picks up the manifest setting.
 */
package com.lanbevex.android.common;

import com.lanbevex.android.framework.context.application.FrameApplication;
import com.lanbevex.android.utils.UrlUtils;

/**
 * 应用公共配置参数
 * The server address is the setting <meta-data android:name="ServerUrl"> of the manifest (ending
 * in "/"); every URL below is built from it by init().
 */
public class AppConfig {

    public static String SERVER_URL = "";

    /**
     * Filled by UrlUtils.formatUrl with the sign, the version name, the group and the name.
     */
    public static String BASE_URL;

    public static String SERVICE_URL_html5;

    public static String SAVE_CUSTOM_TRACE_BY_SCREENSHOT_URL;

    public static String PUBLISH_TRACE_BY_SCREENSHOT_URL;

    public static String PUBLISH_PLAYGROUND_TRACE_URL;

    /**
     * Filled with the app ID, the app secret and the code.
     */
    public static String WEIXIN_TOKEN_URL;

    /**
     * Filled with the access token and the open ID.
     */
    public static String WEIXIN_USER_INFO;

    /**
     * DES key shared with the server for the "encryped" answers.
     */
    public static final String AppSecretKey = "Lb7x2Qe9";

    static {
        // Runs at class load, which can happen before the application object exists.
        init();
    }

    /**
     * Reads the setting again and rebuilds the URLs. Before the application exists the last
     * address read is kept.
     */
    public static void init() {
        FrameApplication application = FrameApplication.getApplication();
        // Without an application, or without the setting, SERVER_URL keeps its current value,
        // which is empty before the first successful read.
        if (application != null) {
            String serverUrl = UrlUtils.getMetaDataValue(application, "ServerUrl");
            if (serverUrl != null) {
                SERVER_URL = serverUrl;
            }
        }
        // Every URL is SERVER_URL plus a fixed path, so the URLs change only when init runs again.
        // While SERVER_URL is still empty, they are bare paths.
        BASE_URL = SERVER_URL + "api/%s/%s/%s/%s";
        SERVICE_URL_html5 = SERVER_URL + "html5/photos";
        SAVE_CUSTOM_TRACE_BY_SCREENSHOT_URL = SERVER_URL + "upload/saveCustomTraceByScreenshot";
        PUBLISH_TRACE_BY_SCREENSHOT_URL = SERVER_URL + "upload/publishTraceByScreenshot";
        PUBLISH_PLAYGROUND_TRACE_URL = SERVER_URL + "upload/publishPlaygroundTrace";
        // The WEIXIN templates keep their %s slots for the caller to fill, in the order of the
        // query parameters.
        WEIXIN_TOKEN_URL = SERVER_URL + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
        WEIXIN_USER_INFO = SERVER_URL + "sns/userinfo?access_token=%s&openid=%s";
    }
}
