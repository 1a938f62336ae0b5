/*
 * Runs a splash screen that shows the app version and then closes itself, handing a result back to
 * the caller based on the adType extra. onCreate starts a 5000 ms timer that calls jump while
 * isAdShowOrFailed is still false. jump and jumpWhenCanClick build the same result: code 10163
 * with the collection ID for adType 2, or 10164 with the map and trace fields for adType 3. Both
 * then finish. onPause and onResume share canJumpImmediately, Back and Home presses are swallowed,
 * and a bean count from API 10160 becomes a toast through UI message 5079.
 */
package com.lanbevex.android.activity.ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.AboutUsActivity;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;

import org.json.JSONObject;

public class AdHubSplashActivity1 extends BaseRunnerActivity {
    private static final String TAG = "ChuangYiPaoBu-" + AboutUsActivity.class.getSimpleName();
    private FrameLayout adsParent;
    /**
     * Timeout in milliseconds for the delayed Runnable in onCreate: at 5000 the screen closes five
     * seconds after creation unless isAdShowOrFailed has become true.
     */
    private int showTime = 5000; // 毫秒
    /**
     * Read by the timeout Runnable and reset to false in onCreate, so a recreated activity starts
     * with the timeout armed.
     */
    private boolean isAdShowOrFailed;

    public AdHubSplashActivity1() {
        // Set in the constructor, so the layout resource is in place before onCreate is called.
        layoutId = R.layout.activity_splash1;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isAdShowOrFailed = false;

        String versionName = RunnerUtils.getVersionName();
        // The label is only set when a version name exists; otherwise the layout's own text stays.
        if (!StringUtils.isEmpty(versionName)) {
            TextView tv_bottomText = this.findViewById(R.id.tv_bottomText);
            tv_bottomText.setText("创意跑步 " + versionName);
        }

        adsParent = (FrameLayout) this.findViewById(R.id.adsFl);
        // The Runnable is the fallback exit: after showTime it calls jump unless isAdShowOrFailed
        // is true.
        new Handler().postDelayed(new Runnable() {  //手工控制超时
            @Override
            public void run() {
                if (!isAdShowOrFailed) {
                    //广告没有正常加载
                    LogUtils.LogD(TAG, "广告没有正常加载");
                    jump();
                }
            }
        }, showTime);
    }

    private void jump() {
        // adType is read with default 0, so a missing or unknown value, such as 0 or 4, sets no
        // result and only finishes.
        Intent intent = getIntent();
        int adType = getIntent().getIntExtra("adType", 0);
        if (adType == 1) {
            //不用返回信息
        } else if (adType == 2) {
            //我的收藏
            String collectionID = intent.getStringExtra("collectionID");
            Intent intent_result = new Intent();
            intent_result.putExtra("collectionID", collectionID);
            // Result code 10163 returns only collectionID; a missing extra is passed back as null.
            this.setResult(10163, intent_result);
        } else if (adType == 3) {
            String mapStatus = intent.getStringExtra("mapStatus");
            // isDetailRecord defaults to true when the caller did not send it, and that default is
            // what goes back in the result.
            boolean isDetailRecord = intent.getBooleanExtra("isDetailRecord", true);
            String historyMonthID = intent.getStringExtra("historyMonthID");
            String collectionTraceID = intent.getStringExtra("collectionTraceID");
            String userID = intent.getStringExtra("userID");
            String userName = intent.getStringExtra("userName");
            String photoUrl = intent.getStringExtra("photoUrl");
            Intent intent_result = new Intent();
            intent_result.putExtra("mapStatus", mapStatus);
            intent_result.putExtra("isDetailRecord", isDetailRecord);
            intent_result.putExtra("historyMonthID", historyMonthID);
            intent_result.putExtra("collectionTraceID", collectionTraceID);
            intent_result.putExtra("userID", userID);
            intent_result.putExtra("userName", userName);
            intent_result.putExtra("photoUrl", photoUrl);
            // Result code 10164 echoes the seven adType 3 extras unchanged, so the caller gets
            // back the same values it passed in.
            this.setResult(10164, intent_result);
        }
        // finish runs for every adType after setResult, so any result is attached before the
        // activity closes.
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.LogD(TAG, "onPause:" + canJumpImmediately);

        // The flag is false on the first resume after onCreate, so no jump happens there. It is
        // then set true, and onPause sets it false again, so a jump here needs two onResume calls
        // with no onPause between them.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        canJumpImmediately = true;
    }

    /**
     * Shared by onResume, onPause and jumpWhenCanClick; starts false.
     */
    public boolean canJumpImmediately = false;

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.LogD(TAG, "onPause:" + canJumpImmediately);
        canJumpImmediately = false;
    }

    /**
     * Builds the same result as jump, but only finishes when canJumpImmediately is true; when it
     * is false it just sets the flag, so a second call would finish.
     */
    private void jumpWhenCanClick() {
        LogUtils.LogD(TAG, "canJumpImmediately:" + canJumpImmediately);

        if (canJumpImmediately) {
            Intent intent = getIntent();
            int adType = intent.getIntExtra("adType", 0);
            if (adType == 1) {
                //不用返回信息
            } else if (adType == 2) {
                //我的收藏
                String collectionID = intent.getStringExtra("collectionID");
                Intent intent_result = new Intent();
                intent_result.putExtra("collectionID", collectionID);
                this.setResult(10163, intent_result);
            } else if (adType == 3) {
                String mapStatus = intent.getStringExtra("mapStatus");
                boolean isDetailRecord = intent.getBooleanExtra("isDetailRecord", true);
                String historyMonthID = intent.getStringExtra("historyMonthID");
                String collectionTraceID = intent.getStringExtra("collectionTraceID");
                String userID = intent.getStringExtra("userID");
                String userName = intent.getStringExtra("userName");
                String photoUrl = intent.getStringExtra("photoUrl");
                Intent intent_result = new Intent();
                intent_result.putExtra("mapStatus", mapStatus);
                intent_result.putExtra("isDetailRecord", isDetailRecord);
                intent_result.putExtra("historyMonthID", historyMonthID);
                intent_result.putExtra("collectionTraceID", collectionTraceID);
                intent_result.putExtra("userID", userID);
                intent_result.putExtra("userName", userName);
                intent_result.putExtra("photoUrl", photoUrl);
                this.setResult(10164, intent_result);
            }
            this.finish();
        } else {
            canJumpImmediately = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the key, so Back does not close the splash screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            //按下 back 禁止
            //按下 home 禁止
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored Intent, so a later jump reads adType and the other extras
        // from the newest launch rather than the first.
        setIntent(intent);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // 5079 is the message code sent by notifyDataChanged; any other message goes straight to
        // the base handler.
        if (msg.what == 5079) {
            int beans = msg.arg1;
            // A zero count produces no toast, including the fallback 0 when the response has no
            // result.data.
            if (beans > 0)
                ToastyUtils.toastSuccess("已奖励跑豆" + beans + "个");
        }
        super.handleUIMessage(msg);
    }

    @Override
    public void notifyDataChanged(int apiId, JSONObject data) {
        // cancelProgress runs for every apiId, before the id is checked.
        cancelProgress();
        if (apiId == 10160) {
            JSONObject jsonObject = data.optJSONObject("result");
            // Each step tolerates a missing object: no result or no data leaves beans at 0.
            jsonObject = jsonObject == null ? null : jsonObject.optJSONObject("data");
            int beans = jsonObject == null ? 0 : jsonObject.optInt("beans");

            // The count travels in arg1 of a Message, so the toast is shown from handleUIMessage
            // rather than from this callback.
            Message msg = Message.obtain();
            msg.what = 5079;
            msg.arg1 = beans;
            sendUIMessage(msg);
        }
    }
}
