/*
 * Lets a user tip an author by watching a rewarded video ad from the com.qq.e SDK. onCreate starts
 * loading an ad, and the button shows it only if it is loaded, not yet shown and not near expiry.
 * The SDK callbacks drive the tipping: onReward and the first onADClick per ad both post
 * addRewardRunnerBean (code 10160), and onReward then loads a new ad. notifyDataChanged turns the
 * reply's bean count into UI message 5079, which handleUIMessage reports to the user.
 */
package com.lanbevex.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAuthorActivity extends BaseActivity implements RewardVideoADListener {
    private final static String TAG = "ChuangYiPaoBu-" + RewardAuthorActivity.class.getSimpleName();
    private String authorID = "";
    private String collectionID = "";
    private String authorName = "";
    private String userName = "";// 打赏者昵称
    private String traceName = "";//轨迹名称
    private RewardVideoAD rewardVideoAD;//激励视频广告
    private boolean adLoaded;//激励视频广告是否加载完毕
    private boolean videoCached;//激励视频广告是否缓存完毕

    private static final long CLICK_INTERVAL = 500;
    /**
     * Static, so the 500 ms throttle is shared by every instance of this activity in the process.
     */
    private static long mLastClickTime = 0;
    private Button btn_show_video;
    /**
     * Allows one click-triggered reward per ad; reset only in onReward.
     */
    private int adClickedTime = 0; //广告点击次数

    public RewardAuthorActivity() {
        layoutId = R.layout.activity_reward_author;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so the button listener set in initView can find adLoaded once onADLoad
        // fires.
        loadAd();
    }

    private String getPosID() {
        return "YOUR_REWARD_VIDEO_POS_ID";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        // Missing extras fall back to defaults: authorID and traceName "0", a generic authorName,
        // while collectionID stays "".
        if (intent.hasExtra("authorID")) {
            authorID = intent.getStringExtra("authorID");
        } else {
            authorID = "0";
        }
        if (intent.hasExtra("collectionID")) {
            collectionID = intent.getStringExtra("collectionID");
        }
        if (intent.hasExtra("authorName")) {
            authorName = intent.getStringExtra("authorName");
        } else {
            authorName = "原创者";
        }
        // Falls back to the application-wide user when the base class has not set userBean; the
        // display name is sent as the tipper's name.
        if (userBean == null) {
            userBean = RunnerApplication.getUserBean();
        }
        if (!StringUtils.isEmpty(userBean.getDisplayName())) {
            userName = userBean.getDisplayName();
        } else {
            userName = "来自火星的人";
        }
        if (intent.hasExtra("traceName")) {
            traceName = intent.getStringExtra("traceName");
        } else {
            traceName = "0";
        }
        setTitleText("为" + authorName + "打赏");

        btn_show_video = (Button) findViewById(R.id.btn_show_video);
        btn_show_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickTooFrequent()) {
                    return;
                }
                // All three failure paths (not loaded, already shown, about to expire) show the
                // same wait message.
                if (adLoaded && rewardVideoAD != null) {
                    if (!rewardVideoAD.hasShown()) {
                        long delta = 1000;//过期时间前留1秒余量
                        // The expiry stamp is compared with SystemClock.elapsedRealtime; with an
                        // expiry of 60000 and a current time of 59500, 59500 < 59000 is false, so
                        // the ad is not shown.
                        if (SystemClock.elapsedRealtime() < rewardVideoAD.getExpireTimestamp() - delta) {
                            rewardVideoAD.showAD();
                        } else {
                            ToastyUtils.toastWarn("广告正在加载中，请稍后再试");
                        }
                    } else {
                        ToastyUtils.toastWarn("广告正在加载中，请稍后再试");
                    }
                } else {
                    ToastyUtils.toastWarn("广告正在加载中，请稍后再试");
                }
            }
        });
    }

    /**
     * A rejected click does not move mLastClickTime: clicks at 1000 and 1300 ms reject the second,
     * and a click at 1600 ms passes because 600 ≥ 500.
     */
    protected static boolean isClickTooFrequent() {
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - mLastClickTime) < CLICK_INTERVAL) {
            return true;
        }
        mLastClickTime = currentClickTime;
        return false;
    }

    /**
     * 加载激励视频广告
     */
    private void loadAd() {
        // A new ad object replaces the previous one, and both flags are cleared before loadAD so
        // only the new ad's onADLoad sets adLoaded again.
        rewardVideoAD = new RewardVideoAD(this, getPosID(), this, false);
        adLoaded = false;
        videoCached = false;
        rewardVideoAD.loadAD();
    }

    //打赏
    protected void submitReward() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            final RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("authorID", authorID);
            rp.put("authorName", authorName);
            rp.put("userName", userName);
            rp.put("collectionID", collectionID);
            rp.put("traceName", traceName);

            // The same request code 10160 is used by submitRewardOnClick, so both replies go
            // through one branch of notifyDataChanged.
            httpClient.postRequest(10160, UrlUtils.formatUrl("user", "addRewardRunnerBean"), UrlUtils.encodeRP(rp), this);
        }
        else
        {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    //点击广告后打赏
    protected void submitRewardOnClick() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            final RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("authorID", authorID);
            rp.put("authorName", authorName);
            rp.put("userName", userName);
            rp.put("collectionID", collectionID);
            rp.put("traceName", traceName);

            httpClient.postRequest(10160, UrlUtils.formatUrl("user", "addRewardRunnerBean"), UrlUtils.encodeRP(rp), this);
        }
        else
        {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        if (5079 == msg.what)
        {
            int addBeans = msg.arg1;
            // arg1 carries the bean count from the 10160 reply; zero, including a missing "beans"
            // field, gets the daily-limit message.
            if (addBeans > 0) {
                ToastyUtils.toastSuccess("已打赏跑豆" + Integer.toString(addBeans) + "个");
            }
            else {
                ToastyUtils.toastWarn("没有打赏，每天最多可打赏100个豆");
            }
        }
        super.handleUIMessage(msg);
    }

    @Override
    public void notifyDataChanged(int reqCode, JSONObject jsonobj) {
        cancelProgress();
        JSONObject replyData = jsonobj.optJSONObject("result");
        //解析请求结果
        switch (reqCode) {
            case 10160: {
                JSONObject result = null;
                try {
                    // Unlike the opt lookup above, getJSONObject throws when "result" or "data" is
                    // missing, which lands in the catch and is reported.
                    result = jsonobj.getJSONObject("result");
                    JSONObject json = result.getJSONObject("data");
                    // optInt returns 0 if the field is absent or not numeric.
                    int beans = json.optInt("beans");
                    Message msg = Message.obtain();
                    msg.what = 5079;
                    msg.arg1 = beans;
                    sendUIMessage(msg);
                } catch (JSONException e) {
                    LogUtils.LogD(TAG, String.format("看广告赚跑豆异常:" + e.getLocalizedMessage()));
                    reportError("看广告赚跑豆异常：", e);
                }
            }
            break;
            case 10166: {
                JSONObject json = replyData.optJSONObject("data");
                if (json != null) {
                    Message msg = Message.obtain();
                    msg.what = 10166;
                    msg.obj = json;
                    sendUIMessage(msg);
                }
            }
            break;
        }
    }

    @Override
    protected void onTopRightClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onADLoad() {
        adLoaded = true;
        LogUtils.LogD(TAG, "eCPMLevel = " + rewardVideoAD.getECPMLevel());
    }

    @Override
    public void onVideoCached() {
        videoCached = true;
        LogUtils.LogD(TAG, "onVideoCached");
    }

    @Override
    public void onADShow() {
        LogUtils.LogD(TAG, "onADShow");
    }

    @Override
    public void onADExpose() {
        LogUtils.LogD(TAG, "onADExpose");
    }

    @Override
    public void onReward(Map<String, Object> map) {
        LogUtils.LogD(TAG, "onReward");
        LogUtils.LogD(TAG, "onReward-" + map.get("transId"));
        // The reward request goes out first, then the click counter is reset and a fresh ad is
        // loaded, so the button can show a new video and its first click can earn again.
        submitReward();
        adClickedTime = 0;//只有在观看完整后才能再点击
        loadAd();
    }

    @Override
    public void onVideoComplete() {
        LogUtils.LogD(TAG, "onVideoComplete");
    }

    @Override
    public void onADClick() {
        // Only the first click after each load cycle sends a reward; further clicks on the same ad
        // are ignored.
        if (adClickedTime < 1) {
            ++adClickedTime;
            submitRewardOnClick();
        }
    }

    @Override
    public void onADClose() {
        LogUtils.LogD(TAG, "onADClose");
    }

    @Override
    public void onError(AdError adError) {
        String error = String.format(Locale.getDefault(), "广告出错了, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg());
        // Every error other than code 102006 is shown to the user as a toast with its code and
        // message.
        if (adError.getErrorCode() != 102006) { // 此错误码不提示用户
            ToastyUtils.toastWarn(error);
        }
        String adErrorMessage = "onError, adError=" + error;
    }
}
