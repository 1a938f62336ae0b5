/*
 * Lets a signed-in user write a comment for the collection whose ID arrives in the launching
 * Intent, then posts it to the server. The top-right button validates the trimmed text, shows a
 * progress view and hands the text to submitComment. The reply to request 10105 comes back through
 * notifyDataChanged. On success the input is cleared through clearInputHandler, result 5001 is set
 * so the caller can refresh, and the screen closes; on failure the server's errorMsg is shown.
 */
package com.lanbevex.android.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.photo.util.PublicWay;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentActivity extends BaseRunnerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EditText) findViewById(R.id.et_add_comment)).requestFocus();
        initData2();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored Intent means submitComment reads collectionID from the newest
        // launch rather than the first one.
        setIntent(intent);
    }
    public AddCommentActivity() {
        super();
        layoutId = R.layout.add_comment;
    }
    /**
     * Message 0 empties the comment box; it is sent after a successful post and when leaving with
     * the back button.
     */
    Handler clearInputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ((EditText) findViewById(R.id.et_add_comment)).setText("");
            }
        }
    };


    private void submitComment(String tomment){
        // The post is sent only when login(0) returns false; when it returns true the request is
        // skipped and the 没有网络 toast is shown instead.
        if (!RunnerApplication.getContext().login(0)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            // getExtras() must be non-null here; the collectionID extra is the one CommentFragment
            // puts on the Intent when opening this screen.
            rp.put("collectionID", getIntent().getExtras().getString("collectionID"));
            rp.put("comment",tomment);
            httpClient.postRequest(10105, UrlUtils.formatUrl("user", "submitComment"), UrlUtils.encodeRP(rp), this);
            return;
        }
        showToast("没有网络");
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("添加评论");
        ((Button) findViewById(R.id.btn_top_right)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_top_right)).setText("提交");
    }

    @Override
    protected void onTopRightClick(View btn) {
        String strTomment = ((EditText) findViewById(R.id.et_add_comment)).getText().toString().trim();
        // Validation runs on trimmed text, so input made only of spaces counts as empty, and a
        // 256-character comment is rejected by the length check.
        if(StringUtils.isEmpty(strTomment)){
            showToast("评论不能为空!");
            return ;
        }
        if(strTomment.length() > 255){
            showToast("最多可输入255个字符!");
            return ;
        }
        showBlankProgress();
        submitComment(strTomment);
    }

    @Override
    protected void onBackClick(View btn) {
        // Finishes every live activity held in PublicWay.activityList, skipping null entries and
        // ones already finishing, before closing this screen.
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)
                    && !PublicWay.activityList.get(i).isFinishing()) {
                PublicWay.activityList.get(i).finish();
            }
        }
        finish();
        clearInputHandler.sendEmptyMessage(0);
    }

    @Override
    public void notifyDataChanged(int request, JSONObject response) {
        super.notifyDataChanged(request, response);

        switch (request) {
            case 10105:
                // optError starts at 1, so a reply without an integer ret is treated as a failure.
                int optError = 1;
                try {
                    optError = response.getInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(optError == 0){
                    clearInputHandler.sendEmptyMessage(0);
                    setResult(5001);
                    finish();
                }else{
                    String strError = "";
                    JSONObject result = response.optJSONObject("result");
                    try {
                        // If errorMsg is missing, the JSONException message is shown in its place.
                        strError = result.getString("errorMsg");
                    } catch (JSONException e) {
                        strError = e.getMessage();
                        e.printStackTrace();
                    }
                    showToast("提交评论信息失败! errorMsg:"+strError);
                    Toast.makeText(this,"提交评论信息失败! errorMsg:"+strError, Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

}
