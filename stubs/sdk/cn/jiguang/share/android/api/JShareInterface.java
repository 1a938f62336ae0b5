// Stand-in for the JShare SDK's JShareInterface, which no registry serves: the share service is
// not rebuilt. It lists the platforms the app names and answers every share as a device without
// those apps installed does: onError with code 40001, posted to the main looper.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

public class JShareInterface {
    /** Error code of a share to a platform whose app is not installed. */
    public static final int ERROR_APP_NOT_INSTALLED = 40001;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static List<String> getPlatformList() {
        return new ArrayList<>(Arrays.asList(Wechat.Name, WechatMoments.Name, WechatFavorite.Name,
                SinaWeibo.Name, SinaWeiboMessage.Name, QQ.Name, QZone.Name));
    }

    /**
     * Always reports error 40001 on the main looper in this stub and sends nothing, unlike JShare,
     * which hands the share to the platform's app.
     */
    public static void share(String platformName, ShareParams params, final PlatActionListener listener) {
        final Platform platform = new Platform(platformName);
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(platform, Platform.ACTION_SHARE,
                ERROR_APP_NOT_INSTALLED, new Throwable("app not installed: " + platform.getName())));
    }
}
