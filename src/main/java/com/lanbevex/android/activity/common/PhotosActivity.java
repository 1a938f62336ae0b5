/*
 * Hosts a WebView that loads the picture page from the HTML5 service and lets the user share that
 * page to social platforms. initView wires the share and subscribe buttons and then calls
 * initWebView, which registers the jsObj bridge, tunes WebSettings and loads the page; the
 * lifecycle overrides pause, resume and tear down that same WebView. Sharing is a chain: the
 * top-right button opens a lazily built ShareBoard, picking a platform stores it in the platform
 * field and posts request 10056, notifyDataChanged reads title, description and thumbnail from the
 * reply, and shareContent downloads the thumbnail on a worker thread before handing everything to
 * JShareInterface, whose listener reports the outcome.
 */
package com.lanbevex.android.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.jshare.ShareBoard;
import com.lanbevex.android.jshare.ShareBoardlistener;
import com.lanbevex.android.jshare.SnsPlatform;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 牛人跑画页面
 */
public class PhotosActivity extends BaseRunnerActivity {

    private static final String TAG = "ChuangYiPaoBu-" + PhotosActivity.class.getSimpleName();

    private ImageView btn_top_right_share;
    private TextView tv_subscribe;

    /**
     * Created from the layout in initView and set to null in onDestroy; onKeyDown, onPause and
     * onResume use it without a null check, so they rely on initView having run.
     */
    private WebView webView;

    public PhotosActivity() {
        // Set in the constructor so the layout id is in place before any lifecycle callback runs.
        layoutId = R.layout.activity_photos;
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        super.handleUIMessage(msg);
    }

    @Override
    protected void initView() {
        super.initView();

        // 设置标题
        this.setTitleText("\u725b\u4eba\u8dd1\u753b");

        LogUtils.LogD(TAG, "initView");

        webView = (WebView) findViewById(R.id.web_view);
        btn_top_right_share = (ImageView) findViewById(R.id.btn_top_right_share);
        btn_top_right_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the board is already on screen, so repeated taps cannot stack
                // a second show() on the same board.
                if (mShareBoard != null && mShareBoard.isShowing()) {
                    return;
                }

                showShareView();
            }
        });

        tv_subscribe = (TextView) findViewById(R.id.tv_subscribe);
        // Only onSingleClick opens the pre-order screen; onFastClick is left empty, so taps routed
        // there do nothing.
        tv_subscribe.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                startActivity(new Intent(PhotosActivity.this, PhotosPreOrderActivity.class));
            }

            @Override
            protected void onFastClick() {
            }
        });

        // Must come after the findViewById above, because initWebView dereferences webView
        // straight away.
        initWebView();
    }

    @Override
    public void notifyDataChanged(int command, JSONObject result) {
        // 10056 is the request code posted by shareLinkWithPlatform, so this branch only handles
        // the share-info reply; every other command goes straight to the superclass.
        if (command == 10056) {
            if (!result.has("result")) {
                return;
            }

            JSONObject subjectResult = result.optJSONObject("result");
            JSONObject data = subjectResult == null ? null : subjectResult.optJSONObject("data");
            if (data == null) {
                return;
            }

            try {
                // getString throws JSONException if any of the three keys is missing, so a reply
                // without title, description or thumbnailUrl logs a stack trace and shares
                // nothing.
                String title = data.getString("title");
                String description = data.getString("description");
                String thumbnailUrl = data.getString("thumbnailUrl");
                // platform is the field saved in shareLinkWithPlatform when the request went out;
                // if the user picks again before the reply arrives, the newer choice is the one
                // used.
                shareContent(platform, title, description, thumbnailUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Reached for every command, including 10056 after the share has been started or skipped.
        super.notifyDataChanged(command, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.LogD(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.LogD(TAG, "onDestroy");

        // Null check guards against a second call, since the last step below clears the field.
        if (webView != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The name must match the one registered in initWebView; on API 18 and lower the
                // removal is skipped and the bridge is only dropped when the view is destroyed.
                webView.removeJavascriptInterface("jsObj");
            }
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page's own history; only when there is nothing to go back to does
        // the key reach the superclass and leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the one that re-delivered this
        // activity rather than the first.
        this.setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        webView.onPause();
        // pauseTimers affects JavaScript timers for every WebView in the process, not just this
        // one, which is why onResume must call resumeTimers to undo it.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();
        webView.resumeTimers();
    }


    // 在当前 WebView 中打开链接
    WebViewClient MyWebViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    WebChromeClient MyWebViewChromeClient = new WebChromeClient() {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUser, Message resultMsg) {
            WebView child = view;
            //将child的地址传递给resultMsg
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(child);
            resultMsg.sendToTarget();

            return true;
        }


        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            boolean result= true;
            //同意应用程序使用定位GPS
            callback.invoke(origin,result,false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

    };

    //禁止打开新窗口.
    private void newWin(WebSettings mWebSettings) {
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private  void saveData(WebSettings mWebSettings) {
        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
    }

    //注入给Html调用的Js对象
    class InsertObj {
        //js传入字符串给java调用
        @JavascriptInterface
        public String jsToAppWithParams(String historyMonthID) {
            return "Html call Java : " + historyMonthID;
        }

        //js传入参数,打开历史记录详情
        @JavascriptInterface
        public String jsToAppWithParams(String userID, String historyMonthID, String collectionID) {
            Intent i = new Intent(PhotosActivity.this, RecordMainActivity.class);
            i.putExtra("mapStatus", "IsHistory");
            i.putExtra("isDetailRecord", true);
            i.putExtra("historyMonthID", historyMonthID);
            i.putExtra("collectionID", collectionID);
            i.putExtra("userID", userID);
            // Bridge methods are invoked on a WebView background thread rather than the UI thread;
            // starting an activity from a Context works from there.
            PhotosActivity.this.startActivity(i);

            return "yes";
        }

        //js调用java
        @JavascriptInterface
        public String jsToAppNoParams() {
            return "Html call Java";
        }

        @JavascriptInterface
        public void appToJsWithParams(String content) {
            PhotosActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void appToJsNoParams() {
            PhotosActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    protected void initWebView() {
        //用于Html调用注入的Js方法
        webView.addJavascriptInterface(new InsertObj(), "jsObj");

        WebSettings webSettings = webView.getSettings();
        String origUA = webSettings.getUserAgentString(); // 原有UA;
        // The marker and version name are appended with no separating space, so they run straight
        // on from the last token of the original user agent.
        String ua = origUA.concat("chuangyipaobuApp/android/" +  RunnerUtils.getVersionName()); // 在原有UA中增加自定义UA;
        webSettings.setUserAgentString(ua);

        webSettings.setJavaScriptEnabled(true);  // 设置支持 JavaScript 执行
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 设置允许 JS 弹窗
        webSettings.setUseWideViewPort(true); // 支持 viewport
        webSettings.setLoadWithOverviewMode(true); // 内容缩放至屏幕大小
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Chosen once when the page is set up: with a network the normal policy is used, offline
        // the cached copy is preferred; connectivity changes after this point do not switch the
        // mode.
        int cacheMode = WebSettings.LOAD_DEFAULT;
        if (RunnerApplication.isNetworkAvailable(getApplicationContext())) {
            cacheMode = WebSettings.LOAD_DEFAULT; // 默认，有网时偏向于网络加载
        } else {
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK; // 没有网络时加载本地缓存，离线页面加载
        }
        webSettings.setCacheMode(cacheMode);
        webSettings.setAllowFileAccess(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setStandardFontFamily("sans-serif");
        webSettings.setFixedFontFamily("monospace");
        webSettings.setSansSerifFontFamily("sans-serif");
        webSettings.setSerifFontFamily("sans-serif");
        webSettings.setCursiveFontFamily("cursive");
        webSettings.setFantasyFontFamily("fantasy");
        webSettings.setTextZoom(100);

        webSettings.setMinimumFontSize(8); // 设置最小的文字显示 (范围：1~72)
        webSettings.setDefaultFontSize(16); // 设置默认的文字显示 (范围：1~72)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //排布的方式。单列布局

        webSettings.setLoadsImagesAutomatically(true); // 设置可以自动加载图片
        webSettings.setDefaultTextEncodingName("UTF-8"); // 设置编码格式
        webSettings.setNeedInitialFocus(true);
        webSettings.setGeolocationEnabled(false);//关闭地理定位
        webSettings.setBlockNetworkLoads(false);//允许从网络上加载资源

        webView.setWebViewClient(MyWebViewClient);

        // The same address is reused in shareContent as the shared link, so the page loaded here
        // and the page shared always match.
        String url = AppConfig.SERVICE_URL_html5 + "?Action=Picture&Index=index";
        webView.loadUrl(url);
    }

    private ShareBoard mShareBoard;

    private String platform;

    private void showShareView() {
        // The board is built on first use only, so the platform list is read from JShareInterface
        // once and reused for every later show.
        if (mShareBoard == null) {
            mShareBoard = new ShareBoard(this);

            List<String> platformList = JShareInterface.getPlatformList();
            // A null list leaves an empty board that still shows.
            if (platformList != null) {
                for (String platformName : platformList) {
                    SnsPlatform snsPlatform = createSnsPlatform(platformName);
                    mShareBoard.addPlatform(snsPlatform);
                }
            }

            mShareBoard.setShareboardclickCallback(mShareBoardlistener);
        }

        mShareBoard.show();
    }

    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, String platform) {
            // Hands on only the platform name; the SnsPlatform argument is not used.
            shareLinkWithPlatform(platform);
        }
    };

    private void shareLinkWithPlatform(String platform) {
        // Bails out with a warning toast before touching the platform field, so an offline tap
        // leaves any earlier choice unchanged.
        if (!RunnerApplication.isNetworkAvailable(PhotosActivity.this)) {
            ToastyUtils.toastWarnTop("\u6ca1\u6709\u7f51\u7edc");
            return;
        }

        // Kept in a field because the reply comes back later through notifyDataChanged, which has
        // no other way to know which platform was picked.
        this.platform = platform;

        // Starts from a null base, so the request carries only what UrlUtils.putSaveParam
        // supplies.
        RequestParams requestParams = UrlUtils.putSaveParam(null);
        httpClient.postRequest(10056, UrlUtils.formatUrl("order", "getPhotosShareInfo"), UrlUtils.encodeRP(requestParams), this);
    }

    protected void shareContent(final String platform, final String title, final String text, final String thumbnail) {
        // Runs on a new thread because opening the thumbnail URL is a blocking network read, which
        // Android does not allow on the main thread.
        new Thread() {
            public void run() {
                try {
                    ShareParams mShareParams = new ShareParams();
                    mShareParams.setShareType(3);

                    mShareParams.setTitle(title);
                    mShareParams.setText(text);

                    mShareParams.setShareType(3);
                    mShareParams.setUrl(AppConfig.SERVICE_URL_html5 + "?Action=Picture&Index=index");
                    // 下载缩略图作为分享图片
                    mShareParams.setImageData(BitmapFactory.decodeStream(new URL(thumbnail).openStream()));

                    JShareInterface.share(platform, mShareParams, mShareListener);
                } catch (IOException e) {
                    ToastyUtils.toastErrorTop(e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private PlatActionListener mShareListener = new PlatActionListener() {

        // All three outcomes show a toast and call hideProgress, so whichever way the share ends,
        // the progress indicator is cleared.
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            ToastyUtils.toastSuccessTop("\u5206\u4eab\u6210\u529f");
            hideProgress();
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            // Logs both the numeric error code and the throwable, while the toast shows only the
            // throwable's message.
            LogUtils.LogE(TAG, "\u521b\u610f\u8dd1\u6b65\u5206\u4eab-error:" + errorCode + ",msg:" + error);
            ToastyUtils.toastErrorTop("\u5206\u4eab\u5931\u8d25:" + error.getMessage());
            hideProgress();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            ToastyUtils.toastWarnTop("\u5206\u4eab\u53d6\u6d88");
            hideProgress();
        }

    };
    /**
     * Maps a JShare platform name to the resource names the share board uses for its label and
     * icons, for example Wechat.Name gives the label key jiguang_socialize_text_weixin_key and
     * jiguang_socialize_wechat for both icons.
     */
    public static SnsPlatform createSnsPlatform(String platform) {
        String tmpPlatform = platform;
        String mHiddenWord = platform;
        String mIcon = "";
        String mGrayIcon = "";
        int mValue = 0;

        // In each branch the gray icon is the same resource as the normal icon, and both Weibo
        // entries share the sina icon.
        if(platform.equals(Wechat.Name)){
            tmpPlatform = Wechat.Name;
            mHiddenWord = "jiguang_socialize_text_weixin_key";
            mIcon = "jiguang_socialize_wechat";
            mGrayIcon = "jiguang_socialize_wechat";
        }else if(platform.equals(WechatMoments.Name)){
            tmpPlatform = WechatMoments.Name;
            mHiddenWord = "jiguang_socialize_text_weixin_circle_key";
            mIcon = "jiguang_socialize_wxcircle";
            mGrayIcon = "jiguang_socialize_wxcircle";
        }else if(platform.equals(WechatFavorite.Name)){
            tmpPlatform = WechatFavorite.Name;
            mHiddenWord = "jiguang_socialize_text_weixin_favorite_key";
            mIcon = "jiguang_socialize_wxfavorite";
            mGrayIcon = "jiguang_socialize_wxfavorite";
        }else if(platform.equals(SinaWeibo.Name)){
            tmpPlatform = SinaWeibo.Name;
            mHiddenWord = "jiguang_socialize_text_sina_key";
            mIcon = "jiguang_socialize_sina";
            mGrayIcon = "jiguang_socialize_sina";
        }else if(platform.equals(SinaWeiboMessage.Name)){
            tmpPlatform = SinaWeiboMessage.Name;
            mHiddenWord = "jiguang_socialize_text_sina_msg_key";
            mIcon = "jiguang_socialize_sina";
            mGrayIcon = "jiguang_socialize_sina";
        }else if(platform.equals(QQ.Name)){
            tmpPlatform = QQ.Name;
            mHiddenWord = "jiguang_socialize_text_qq_key";
            mIcon = "jiguang_socialize_qq";
            mGrayIcon = "jiguang_socialize_qq";
        }else if(platform.equals(QZone.Name)){
            tmpPlatform = QZone.Name;
            mHiddenWord = "jiguang_socialize_text_qq_zone_key";
            mIcon = "jiguang_socialize_qzone";
            mGrayIcon = "jiguang_socialize_qzone";
        }

        // A name matching no branch falls through with the raw platform name as its label and
        // empty icon names; mValue is always 0.
        return ShareBoard.createSnsPlatform(mHiddenWord, tmpPlatform, mIcon, mGrayIcon, mValue);
    }
}
