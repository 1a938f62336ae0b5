/*
 * Edits the user's display name. initView fills the field from the application's user bean, and
 * the top-right "提交" button checks the trimmed text and posts it to user/editPersonalInfo with
 * request code 10113. notifyDataChanged handles the reply: on ret 0 it updates and stores the
 * bean, sets result 5002 and finishes. Otherwise it sends the server's error text through
 * messageHandler as message 5044, which shows it in a toast. The back button finishes every live
 * activity in PublicWay.activityList as well as this one.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.photo.util.PublicWay;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNickNameActivity extends BaseRunnerActivity {
    private static final String TAG = "ChuangYiPaoBu-" + EditNickNameActivity.class.getSimpleName();

    private EditText et_edit_nick_name;
    private Button btn_top_right;

    public EditNickNameActivity() {
        layoutId = R.layout.edit_user_info_nick_name;
    }

    /**
     * @description 更新用户信息
     */
    private void updateNickName(String nickName) {
        // Without a network no request is made and no progress is shown; only a warning toast
        // appears.
        if (RunnerApplication.isNetworkAvailable(this)) {
            showBlankProgress();

            String url = UrlUtils.formatUrl("user", "editPersonalInfo");
            // The fields must all be added before encodeRP, whose returned object replaces rp and
            // is what gets posted.
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("userID", userBean.getUserID());
            rp.put("authonToken", userBean.getAuthonToken());
            rp.put("displayName", nickName);
            rp = UrlUtils.encodeRP(rp);
            // Request code 10113 is the value notifyDataChanged checks to recognise this reply.
            httpClient.postRequest(10113, url, rp, this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    /**
     * Only message 5044 is handled; its obj carries the error text that notifyDataChanged
     * extracted.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 5044) {
                ToastyUtils.toastErrorTop("修改昵称信息失败! errorMsg:" + msg.obj.toString());
            }
        }
    };

    @Override
    protected void onBackClick(View v) {
        // Walks the shared activity list and finishes each entry that is non-null and not already
        // finishing, then finishes this activity too.
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)) {
                if (!PublicWay.activityList.get(i).isFinishing()) {
                    PublicWay.activityList.get(i).finish();
                }
            }
        }
        finish();
    }

    @Override
    protected void onTopRightClick(View v) {
        // Length is checked after trimming. For example, "  Runner  " becomes "Runner" (6 chars)
        // and is sent, while a 13-character name is rejected.
        String nickName = et_edit_nick_name.getText().toString().trim();
        if (StringUtils.isEmpty(nickName)) {
            ToastyUtils.toastWarnTop("昵称不能为空!");
        } else if (nickName.length() > 12) {
            ToastyUtils.toastWarnTop("最多可输入12个字符!");
        } else {
            updateNickName(nickName);
        }
    }

    /**
     * @description 初始化view
     */
    @Override
    protected void initView() {
        super.initView();
        setTitleText("编辑昵称");

        // The bean is always reloaded from the application before use, so the field shows the
        // latest stored name.
        userBean = RunnerApplication.getUserBean();

        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        btn_top_right.setVisibility(View.VISIBLE);
        btn_top_right.setText("提交");

        et_edit_nick_name = (EditText) findViewById(R.id.et_edit_nick_name);
        et_edit_nick_name.setText(userBean.getDisplayName());
    }

    /**
     * @description 返回内容处理
     */
    @Override
    public void notifyDataChanged(int requestCode, JSONObject resultData) {
        super.notifyDataChanged(requestCode, resultData);

        if (requestCode == 10113) {
            // ret defaults to 1, so a missing or non-integer "ret" is treated as a failure.
            int ret = 1;
            try {
                ret = resultData.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ret == 0) {
                // Result code 5002 tells the calling activity that the nickname changed.
                setResult(5002);
                // The bean takes the new name only once the server saved it.
                userBean.setDisplayName(et_edit_nick_name.getText().toString().trim());

                // Writes the updated bean back to the application so later getUserBean calls
                // return the new name.
                RunnerApplication.setUserBean(userBean);

                finish();

            } else {
                // If "errorMsg" is missing or not a string, the JSONException's own message
                // becomes the text shown in the toast.
                JSONObject result = resultData.optJSONObject("result");
                String errorMsg = "";
                try {
                    errorMsg = result.getString("errorMsg");
                } catch (JSONException e) {
                    errorMsg = e.getMessage();
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 5044;
                msg.obj = errorMsg;
                messageHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs et_edit_nick_name to have been assigned in initView by the time super.onCreate
        // returns.
        et_edit_nick_name.requestFocus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the status bar is reset to white each time this screen returns.
        setStatusBarColor2(Color.WHITE);
    }

}
