/*
 * Edits the user's personal signature with the same request flow as the nickname editor. initView
 * fills the et_edit_signature field from the user bean. The top-right "提交" button requires
 * non-empty trimmed text of at most 50 characters, then posts it as "signature" to
 * user/editPersonalInfo under request code 10113. On ret 0, notifyDataChanged stores the text in
 * the bean, sets result 5003 and finishes. Otherwise it sends the error text as UI message 7032,
 * which handleUIMessage shows as a toast. The view is looked up by id each time rather than kept
 * in a field.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class EditSignatureActivity extends BaseRunnerActivity {
    private static final String TAG = "ChuangYiPaoBu-" + EditSignatureActivity.class.getSimpleName();

    public EditSignatureActivity() {
        layoutId = R.layout.edit_user_info_signature;
    }

    /**
     * @description 更新用户信息
     */
    private void updateSignature(String signature) {
        // When there is no network, cancelProgress hides the progress that onTopRightClick has
        // already shown, and a warning toast appears.
        if (RunnerApplication.isNetworkAvailable(this)) {
            showBlankProgress();

            String url = UrlUtils.formatUrl("user", "editPersonalInfo");
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("userID", userBean.getUserID());
            rp.put("authonToken", userBean.getAuthonToken());
            rp.put("signature", signature);
            // encodeRP returns the object that is actually posted, so all fields must be added
            // before this line.
            rp = UrlUtils.encodeRP(rp);
            httpClient.postRequest(10113, url, rp, this);
        } else {
            cancelProgress();
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    @Override
    protected void onBackClick(View v) {
        // Finishes each non-null, not-yet-finishing activity in the shared list, then this one.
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
        EditText et = ((EditText) findViewById(R.id.et_edit_signature));
        String signature = et.getText().toString().trim();
        if (StringUtils.isEmpty(signature)) {
            ToastyUtils.toastWarnTop("个性签名不能为空!");
        } else if (signature.length() > 50) {
            ToastyUtils.toastWarnTop("最多可输入50个字符!");
        } else {
            // Progress is shown here before updateSignature, which shows it again on the network
            // path.
            showBlankProgress();
            updateSignature(signature);
        }
    }

    @Override
    public void handleUIMessage(Message msg) {
        // Only 7032 is handled here; every message is then also passed on to the base class.
        switch (msg.what) {
            case 7032:
                ToastyUtils.toastErrorTop("修改个性签名信息失败! errorMsg:" + msg.obj);
                break;
        }

        super.handleUIMessage(msg);
    }

    /**
     * @description 初始化view
     */
    @Override
    protected void initView() {
        super.initView();
        setTitleText("个性签名");

        // Unlike the nickname editor, the bean is loaded only when none is set yet.
        if (userBean == null) {
            userBean = RunnerApplication.getUserBean();
        }

        ((Button) findViewById(R.id.btn_top_right)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_top_right)).setText("提交");

        ((EditText) findViewById(R.id.et_edit_signature)).setText(userBean.getSignature());
    }

    /**
     * @description 返回内容处理
     */
    @Override
    public void notifyDataChanged(int requestCode, JSONObject resultData) {
        super.notifyDataChanged(requestCode, resultData);

        if (requestCode == 10113) {
            // Defaulting to 1 makes a missing or malformed "ret" count as a failure.
            int ret = 1;
            try {
                ret = resultData.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ret == 0) {
                // Result code 5003 tells the caller that the signature changed; the text is read
                // from the field again, trimmed.
                setResult(5003);
                // The bean takes the new signature only once the server saved it.
                userBean.setSignature(((EditText) findViewById(R.id.et_edit_signature)).getText().toString().trim());

                // Stores the updated bean back in the application.
                RunnerApplication.setUserBean(userBean);

                this.finish();

            } else {
                JSONObject result = resultData.optJSONObject("result");
                String errorMsg = "";
                try {
                    // When "errorMsg" cannot be read as a string, the exception's message is shown
                    // instead.
                    errorMsg = result.getString("errorMsg");
                } catch (JSONException e) {
                    errorMsg = e.getMessage();
                    e.printStackTrace();
                }
                // The error text travels as the message obj and is read back in handleUIMessage
                // under what 7032.
                sendUIMessage(7032, errorMsg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((EditText) findViewById(R.id.et_edit_signature)).requestFocus();

        // Clears any progress indicator left over when the activity is created.
        cancelProgress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the most recent intent delivered to this activity.
        setIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

}
