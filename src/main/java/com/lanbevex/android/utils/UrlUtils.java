/*
 * Builds request URLs and the common request parameters sent with HTTP calls made through the
 * loopj RequestParams type. formatUrl feeds a sign key and the app version into the base URL as a
 * format string. putSaveParam appends device, channel and session fields to a parameter set.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.framework.context.application.FrameApplication;
import com.lanbevex.android.model.UserBean;

public class UrlUtils {
    private static final String TAG = "ChuangYiPaoBu-" + UrlUtils.class.getSimpleName();

    // 获取区域列表
    public static final String HTTP_URL_get_region_list = "" + AppConfig.BASE_URL;

    /**
     * AppConfig.BASE_URL is used as the String.format pattern, with the arguments filled
     * positionally: sign key, version name, the getorpost value, then the url.
     */
    public static String formatUrl(String getorpost, String url){
        String format =AppConfig.BASE_URL;

        //生成签名
        String keys = generateSign();
        //获得应用版本号
        String version = RunnerUtils.getVersionName();

        url = String.format(format,keys, version, getorpost, url);
        return url;
    }

    /**
     * 获得AndroidManifest.xml 配置的metadata
     * @param context
     * @param metaKey
     * @return
     */
    public static String getMetaDataValue(Context context,String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = ai.metaData;
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apiKey;
    }

    /**
     * Accepts null and then starts an empty RequestParams. It always adds machine code, client IP,
     * SDK level as text, the channel read from the "AndroidStoreChannel" metadata entry, and
     * encrypt "1".
     */
    public static RequestParams putSaveParam(RequestParams params){
        if(params == null)
            params = new RequestParams();
        params.add("machineCode",RunnerUtils.getUDID());
        params.add("clientIP",RunnerApplication.getClientIP());
        params.add("systemVersion", Build.VERSION.SDK_INT+"");
        params.add("channel",getMetaDataValue(FrameApplication.getApplication(),"AndroidStoreChannel"));
        UserBean userBean = RunnerApplication.getUserBean();
        // User id and token are added only while RunnerApplication holds a user.
        if(userBean != null){
            params.add("userID", userBean.getUserID());
            params.add("authonToken", userBean.getAuthonToken());
        }
        params.add("encrypt","1");
        return params;
    }

    /**
     * Returns the same object unchanged.
     */
    public static RequestParams encodeRP(RequestParams rp){
        return rp;
    }

    /**
     * Returns a fixed constant string on every call.
     */
    public static String generateSign(){
        String key = "";
        key = "YOUR_SIGN_KEY";
        return key;
    }
}
