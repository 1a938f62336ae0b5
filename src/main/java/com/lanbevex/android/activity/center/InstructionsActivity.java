/*
 * Shows an HTML text chosen by the "type" intent extra. initView builds a WebView, sets the title
 * from the type and requests the text with service code 10111. notifyDataChanged takes the Content
 * of the first element of result.data into instructions and sends message 5046. messageHandler
 * then loads that HTML into the WebView. onDestroy detaches and destroys the WebView, and
 * needLogin returns false for every code.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InstructionsActivity extends BaseRunnerActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "ChuangYiPaoBu-" + InstructionsActivity.class.getSimpleName();
    private WebView wv_instructions;
    private String instructions = "";

    public InstructionsActivity() {
        super();
        layoutId = R.layout.instructions_lay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // The WebView is created with the application context and added to contentLayout in code
        // rather than from the layout.
        wv_instructions = new WebView(getApplicationContext());
        contentLayout.addView(wv_instructions);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        String mtitle = "";
        // The type extra must be present, because a switch on a null String throws
        // NullPointerException. An unknown type leaves the title empty.
        switch (type) {
            case "settings":
                mtitle = "使用说明";
                break;
            case "vipPrivilege":
                mtitle = "VIP服务说明";
                break;
            case "privacy":
                mtitle = "隐私政策";
                break;
            case "customMap":
                mtitle = "操作说明";
                break;
            case "customPlayground":
                mtitle = "操作说明";
                break;
            case "protocol":
                mtitle = "用户协议";
                break;
            case "publishAttention":
                mtitle = "注意事项";
                break;
        }
        setTitleText(mtitle);

        // The same type string that picked the title is sent to the server to pick the content.
        getInstructionsData(type);
    }

    /**
     * This field is initialised when the activity is constructed, so the handler is bound to that
     * thread's looper, and the WebView is touched only there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 5046:
                    wv_instructions.loadDataWithBaseURL(null,
                            instructions, "text/html", "utf-8", null);

                    break;

            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the text and then removes and destroys the WebView after the base teardown has
        // run.
        instructions = null;
        contentLayout.removeView(wv_instructions);
        wv_instructions.removeAllViews();
        wv_instructions.destroy();
    }

    @Override
    public void notifyDataChanged(int serviceCode, JSONObject returnObj) {
        super.notifyDataChanged(serviceCode, returnObj);
        switch (serviceCode) {
            case 10111:// 获取说明内容
                cancelProgress();
                JSONObject jsonObject1 = returnObj.optJSONObject("result");

                try {
                    // If parsing fails, the exception is ignored and instructions keeps its
                    // earlier value, at first the empty string. Message 5046 is still sent, so the
                    // WebView loads that value.
                    instructions = ((JSONObject) jsonObject1.getJSONArray("data").get(0)).getString("Content");
                } catch (JSONException e) {
                }

                messageHandler.sendEmptyMessage(5046);
                break;
        }
    }

    public void getInstructionsData(String type) {
        if (RunnerApplication.isNetworkAvailable(this)) {
            showBlankProgress();
            RequestParams rp = null;
            rp = UrlUtils.putSaveParam(rp);
            rp.put("type", type);
            httpClient.postRequest(10111,
                    UrlUtils.formatUrl("index", "getInstructionsInfo2"),
                    UrlUtils.encodeRP(rp), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }

    }

    @Override
    protected boolean needLogin(int code) {
        // Returns false whatever the service code.
        return false;
    }
}
