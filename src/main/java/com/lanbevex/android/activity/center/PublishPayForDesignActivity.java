/*
 * Lets the user apply for a paid track design that costs 10000 runner beans. Each onResume clears
 * the ready flag and posts request 10091 for the bean balance; the reply stores the count, sets
 * the flag and posts UI message 7030 to show it. The OK button runs createDesignOrder, which needs
 * a network, a loaded balance of at least 10000, a nickname of up to 15 characters and a
 * description of up to 255. It then asks for confirmation before createPaymentOrder posts request
 * 10171. The nickname comes from shared preferences, or else from the user's display name followed
 * by a server lookup (10054). That reply passes through message 5052 and is saved back to
 * preferences.
 */
package com.lanbevex.android.activity.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.RunnerBeansActivity;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.AlertContext;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.photo.util.PublicWay;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.SharedPreferencesUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishPayForDesignActivity extends BaseRunnerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "ChuangYiPaoBu-" + PublishPayForDesignActivity.class.getSimpleName();
    private EditText ed_pay_for_design_authorName;
    private EditText ed_pay_for_design_description;

    private LinearLayout ll_popup;
    private Button btn_top_right;
    private Button btn_ok;
    private TextView tv_all_beans_or_money;
    /**
     * Stays 0 until a 10091 reply arrives. The flag below keeps the 10000 check from running
     * against that default.
     */
    private int allRunnerBeans = 0;
    private boolean getUserRunnerBeasIsDone=false;

    public PublishPayForDesignActivity() {
        this.layoutId = R.layout.publish_pay_for_design_lay;
    }

    /**
     * The checks run in order: network, balance loaded, balance amount, then the text fields. With
     * 9999 beans, the shortfall dialog appears whatever was typed, and its confirm button opens
     * RunnerBeansActivity. Only when every check passes is the cost confirmation shown.
     */
    private void createDesignOrder() {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有联网，请稍后再试");
            return;
        }

        if(!getUserRunnerBeasIsDone){
            ToastyUtils.toastWarnTop("正在获取跑豆数量，请稍后再试");
            return;
        }
        if(allRunnerBeans<10000){
            showConfirmWithTitle("跑豆不足",String.format("您有%d个跑豆，不能完成本次交易",allRunnerBeans)
                    , new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent toRunnerBeansActivity = new Intent(PublishPayForDesignActivity.this, RunnerBeansActivity.class);
                            startActivity(toRunnerBeansActivity);
                        }
                        @Override
                        public void onDialogCancelClick() {
                        }
                    }, "获取跑豆", "放弃");
            return;
        }

        // Hidden only when a focused view with a window token exists, so there is a token to pass.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        String authorName=this.ed_pay_for_design_authorName.getText().toString();
        String requirement=this.ed_pay_for_design_description.getText().toString();
        if (StringUtils.isEmpty(authorName)) {
            ToastyUtils.toastWarnTop("请输入您的昵称!");
            return;
        }
        // length() counts UTF-16 units, so a 15-character Chinese nickname passes and a
        // 16-character one is refused.
        if (authorName.length() > 15) {
            ToastyUtils.toastWarnTop("昵称最多可输入15个字符!");
            return;
        }
        if (StringUtils.isEmpty(requirement)) {
            ToastyUtils.toastWarnTop("请输入详细说明及联系方式!");
            return;
        }
        if (requirement.length() > 255) {
            ToastyUtils.toastWarnTop("详细说明最多可输入255个字符!");
            return;
        }

        showConfirmWithTitle("申请设计跑图", "需要消耗10000个跑豆"
                ,new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        createPaymentOrder();
                    }

                    @Override
                    public void onDialogCancelClick() {
                    }
                }, "确认申请", "我再想想");
    }

    /**
     * Reads both fields again at confirmation time rather than reusing the validated strings. The
     * reply arrives in notifyDataChanged as 10171.
     */
    private void createPaymentOrder() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("name", this.ed_pay_for_design_authorName.getText().toString());
            params.put("requirement", this.ed_pay_for_design_description.getText().toString());
            httpClient.postRequest(10171,
                    UrlUtils.formatUrl("user", "createDesignOrder"),
                    UrlUtils.encodeRP(params), this);
        } else {
            cancelProgress();
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    public void Init() {
        this.btn_top_right = (Button) findViewById(R.id.btn_top_right);
        this.btn_top_right.setVisibility(View.VISIBLE);
        this.btn_top_right.setText("说明");

        this.ed_pay_for_design_description = (EditText) findViewById(R.id.ed_pay_for_design_description);

        this.ed_pay_for_design_authorName = (EditText) findViewById(R.id.ed_pay_for_design_authorName);
        // Set here first; loadAuthorName may replace it with a stored or server-supplied name.
        this.ed_pay_for_design_authorName.setText(userBean.getDisplayName());

        //初始化popup使用的子View
        View popupView = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        this.ll_popup = (LinearLayout) popupView.findViewById(R.id.ll_popup);
        this.tv_all_beans_or_money = (TextView) findViewById(R.id.tv_all_beans_or_money);
        this.btn_ok = (Button) findViewById(R.id.btn_ok);

        loadAuthorName();

        this.btn_ok.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                createDesignOrder();
            }

            @Override
            protected void onFastClick() {

            }
        });
    }

    /**
     * Consumes both the press and the release of the back key and calls onBackPressed only on
     * release, so each press finishes the activity once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 监控返回键
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Priority order: a stored name wins and skips everything else. Otherwise the display name is
     * shown, and if a network is available the server is asked for the latest name, which may
     * overwrite it.
     */
    protected void loadAuthorName() {
        String authorName = SharedPreferencesUtils.getShareValue(this, "requestAuthorName");
        if (!(StringUtils.isEmpty(authorName))) {
            this.ed_pay_for_design_authorName.setText(authorName);
            return;
        }

        authorName=userBean.getDisplayName();
        if (!(StringUtils.isEmpty(authorName))) {
            this.ed_pay_for_design_authorName.setText(authorName);
        }

        if(!RunnerApplication.isNetworkAvailable(this)){
            return;
        }
        //没有存储特定账号上次申请设计的作者昵称，从服务器上取最近申请的作者昵称
        RequestParams params = UrlUtils.putSaveParam(null);
        this.httpClient.postRequest(10054,
                UrlUtils.formatUrl("user", "getLatestPublishScreenshotAuthorName"),
                UrlUtils.encodeRP(params), this);
    }

    /**
     * Without a network the ready flag stays false, so createDesignOrder keeps refusing until a
     * later resume succeeds.
     */
    protected void loadRunnerBeans() {
        if(RunnerApplication.isNetworkAvailable(this)){
            RequestParams params = UrlUtils.putSaveParam(null);
            this.httpClient.postRequest(10091,
                    UrlUtils.formatUrl("user", "getUserRunnerBeansNoCache"),
                    UrlUtils.encodeRP(params), this);
        }else {
            ToastyUtils.toastNormal("没有网络");
        }
    }


    /**
     * Tries, in order, result.errorMsg when result has errorCode, then the top-level msg, then
     * result.errorMsg. Only the first branch that matches is used. If result has errorCode but an
     * empty errorMsg, msg is not checked and the base handler runs.
     */
    @Override
    public int handleErrorMessage(int paramInt, Object paramObject) {
        cancelProgress();
        if (paramObject != null) {
            JSONObject jsonObject = (JSONObject) paramObject;
            JSONObject result = jsonObject.optJSONObject("result");
            if (result != null && result.has("errorCode")) {
                String errorMsg = result.optString("errorMsg");
                if (!(TextUtils.isEmpty(errorMsg))) {
                    ToastyUtils.toastErrorTop(errorMsg);
                    return 1;
                }
            } else if (jsonObject.has("msg")) {
                String msg = jsonObject.optString("msg");
                if (!(TextUtils.isEmpty(msg))) {
                    ToastyUtils.toastErrorTop(msg);
                    return 1;
                }
            } else if (result != null && result.has("errorMsg")) {
                String errorMsg = result.optString("errorMsg");
                if (!(TextUtils.isEmpty(errorMsg))) {
                    ToastyUtils.toastErrorTop(errorMsg);
                    return 1;
                }
            }
        }
        return super.handleErrorMessage(paramInt, paramObject);
    }

    @Override
    public void handleNormalMessage(Message paramMessage) {
        cancelProgress();
        switch (paramMessage.what) {
            // Saving the name means later visits read it from preferences and skip the server
            // call. An empty name returns before super.handleNormalMessage.
            case 5052:
                String authorName = paramMessage.obj.toString();
                if (StringUtils.isEmpty(authorName)) {
                    return;
                }
                this.ed_pay_for_design_authorName.setText(authorName);
                SharedPreferencesUtils.setShareValue(this, "requestAuthorName", authorName);
                break;

            default:
                break;
        }
        super.handleNormalMessage(paramMessage);
    }

    @Override
    public void handleUIMessage(Message paramMessage) {
        if (paramMessage.what != 8021) cancelProgress(); // 8021 is the cancelling itself: answering it again never ends
        switch (paramMessage.what) {
            case 7030:
                // Shows the balance loaded by the 10091 reply, for example "您有12000个跑豆".
                this.tv_all_beans_or_money.setText("您有"+this.allRunnerBeans+"个跑豆");
                break;
            default:
        }
        super.handleUIMessage(paramMessage);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("申请有偿设计跑图");
        Init();
    }

    /**
     * The base notifyDataChanged runs after every case. Only 10171 and 10054 read result through
     * more than one step.
     */
    @Override
    public void notifyDataChanged(int paramInt, JSONObject paramJSONObject) {
        JSONObject result = paramJSONObject.optJSONObject("result");
        switch (paramInt) {
            case 10171:
                //申请结果
                showAlertWithTitleAndListener("申请成功","跑图设计将在两天内完成，并直接发布到图库中，请留意", new AlertContext.OnAlertClickListener() {
                    @Override
                    public void onAlertSureClick() {
                        PublishPayForDesignActivity.this.finish();
                    }
                });
                break;
            case 10091:
                //查询空间可用跑豆
                JSONObject  data=result.optJSONObject("data");
                if(data!=null){
                    try {
                        // If Beans is missing, getInt throws, the ready flag stays false and the
                        // balance is not shown.
                        this.allRunnerBeans = data.getInt("Beans");
                        this.getUserRunnerBeasIsDone = true;
                        sendUIMessage(7030);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 10054:
                //获取作者名成功
                String authorName = paramJSONObject.optJSONObject("result").optString("data");
                if (!StringUtils.isEmpty(authorName)) {
                    // The name is sent as message 5052, which handleNormalMessage applies to the
                    // field and saves.
                    Message msg = new Message();
                    msg.obj = authorName;
                    msg.what = 5052;
                    sendMessage(msg);
                }
                break;
            default:
                break;
        }
        super.notifyDataChanged(paramInt, paramJSONObject);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On back, every live activity in PublicWay.activityList is finished, then this one. It
     * returns true for every key, so no key reaches the base handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < PublicWay.activityList.size(); ++i) {
                if (PublicWay.activityList.get(i) == null || PublicWay.activityList.get(i).isFinishing()) {
                    continue;
                }
                PublicWay.activityList.get(i).finish();
            }
            finish();
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reloading on each resume picks up a new balance, for example after returning from
     * RunnerBeansActivity. The flag is cleared first so createDesignOrder waits for the fresh
     * value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserRunnerBeasIsDone=false;
        loadRunnerBeans();
    }

    @Override
    protected void onBackClick(View paramView) {
        this.onBackPressed();
    }

    /**
     * InstructionsActivity receives type "requestDesignTrace" to choose which instructions to
     * show.
     */
    @Override
    protected void onTopRightClick(View paramView) {
        Intent toPublishUseInstructionsActivity = new Intent(PublishPayForDesignActivity.this, InstructionsActivity.class);
        toPublishUseInstructionsActivity.putExtra("type", "requestDesignTrace");
        startActivity(toPublishUseInstructionsActivity);
    }
}
