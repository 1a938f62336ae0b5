/*
 * Lets a user apply to publish a short text ad for a chosen future day, or close text ads, with
 * both actions gated on the user's runner-bean balance. initView wires the buttons and immediately
 * calls loadRunnerBeans; the balance arrives through notifyDataChanged (request code 10091), which
 * posts UI message 7030 so handleUIMessage can show the count and clear isAllRunnerBeansLoading.
 * publishTextAd and closeTextAd refuse to act while that flag is still set. Each server call
 * passes a request code, and notifyDataChanged switches on the same code to parse the reply.
 */
package com.lanbevex.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishTextAdActivity extends BaseActivity{
    private final static String TAG = "ChuangYiPaoBu-" + PublishTextAdActivity.class.getSimpleName();
    private TextView tv_all_beans;
    private EditText tv_content;
    private Button btn_date;
    private Button btn_close_advertise;
    private Button btn_ok;
    /**
     * Appended to "requestPublish" to form the publish endpoint name, so an "adCategory" intent
     * extra picks which server action receives the application.
     */
    public String adCategory = "AdSystemTrace";
    private int allRunnerBeans = 0;
    /**
     * Starts true and is cleared by the 7030 UI message that the 10091 reply posts; until then
     * allRunnerBeans still holds its initial 0 and must not be trusted for the 500-bean checks.
     */
    private boolean isAllRunnerBeansLoading = true;

    public PublishTextAdActivity() {
        layoutId = R.layout.activity_publish_text_ad;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("发布文字广告");
        // Reset on every initView so the bean checks wait for the fresh balance requested at the
        // end of this method.
        isAllRunnerBeansLoading = true;
        tv_all_beans = (TextView) findViewById(R.id.tv_all_beans);
        tv_content = (EditText) findViewById(R.id.tv_content);
        btn_date = (Button) findViewById(R.id.btn_date);
        btn_close_advertise = (Button) findViewById(R.id.btn_close_advertise);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        if (getIntent().hasExtra("adCategory")) adCategory = getIntent().getStringExtra("adCategory");

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishTextAd();
            }
        });
        btn_close_advertise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTextAd();
            }
        });

        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(PublishTextAdActivity.this, R.style.MyDatePickerDialogTheme,
                        new android.app.DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker arg0, int year,
                                                  int month, int dayOfMonth) {
                                // DatePicker months are zero-based, so month 0 is shown as 1;
                                // unpadded %d matches the "yyyy年M月d日" pattern used for today and
                                // for parsing in publishTextAd.
                                String selectDate = String.format("%d年%d月%d日", year, month+1, dayOfMonth);
                                String now = DateUtils.converToString(new Date(), "yyyy年M月d日");
                                // setMinDate below still allows today, so today is rejected here
                                // by comparing the two formatted strings.
                                if (selectDate.equals(now))
                                {
                                    showAlert("不能选择今天");
                                    return;
                                }
                                btn_date.setText(selectDate);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                // Blocks past days in the picker; together with the equality check above, only
                // days after today can reach btn_date.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        // Must run after the views are bound, because the reply writes into tv_all_beans.
        loadRunnerBeans();
    }

    protected void loadRunnerBeans()
    {
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams rp = UrlUtils.putSaveParam(null);

            // The reply comes back through notifyDataChanged with code 10091.
            httpClient.postRequest(10091, UrlUtils.formatUrl("user", "getUserRunnerBeansNoCache"), UrlUtils.encodeRP(rp), this);
        }
        else
        {
            ToastyUtils.toastNormal("没有网络");
        }
    }

    protected void closeTextAd()
    {
        if (RunnerApplication.isNetworkAvailable(this)) {
            // Paid users skip the bean checks and close ads via editPersonalInfo with closeAd=1
            // (code 10113); everyone else goes through closeTextAd (code 10099) and needs at least
            // 500 beans.
            if (!RunnerApplication.getIsPayedUser()) {
                // Checked after the network test here, whereas publishTextAd checks loading first,
                // so with no network this path shows the network warning instead.
                if (isAllRunnerBeansLoading) {
                    ToastyUtils.toastWarn("正在获取跑豆总数，请稍后再试");
                    return;
                }
                // Below 500 beans the dialog offers a jump to RunnerBeansActivity instead of
                // sending the request.
                if (allRunnerBeans < 500) {
                    showConfirmWithTitle("跑豆不足", "非VIP会员关闭文字广告需要500个跑豆", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(PublishTextAdActivity.this, RunnerBeansActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "赚跑豆", "放弃");
                    return;
                }
                final RequestParams rp = UrlUtils.putSaveParam(null);
                httpClient.postRequest(10099, UrlUtils.formatUrl("user", "closeTextAd"), UrlUtils.encodeRP(rp), this);
            }
            else
            {
                final RequestParams rp = UrlUtils.putSaveParam(null);
                rp.put("closeAd", "1");
                httpClient.postRequest(10113, UrlUtils.formatUrl("user", "editPersonalInfo"), UrlUtils.encodeRP(rp), this);
            }
        }
        else
        {
            ToastyUtils.toastWarn("没有网络");
        }
    }

    protected void publishTextAd()
    {
        // Guards run in order: balance loaded, network, at least 500 beans, non-empty text, at
        // most 18 characters, date chosen; the first failure shows a message and returns.
        if (isAllRunnerBeansLoading) {
            ToastyUtils.toastWarn("正在获取跑豆总数，请稍后再试");
            return;
        }

        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }

        if (allRunnerBeans < 500) {
            showConfirmWithTitle("跑豆不足", "发布文字广告需要500个跑豆", new DialogContext.OnDialogClickListener() {
                @Override
                public void onDialogSureClick() {
                    Intent intent = new Intent(PublishTextAdActivity.this, RunnerBeansActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onDialogCancelClick() {

                }
            }, "赚跑豆", "放弃");
            return;
        }

        final String content = tv_content.getText().toString();
        if (StringUtils.isEmpty(content))
        {
            showAlert("文字内容不能为空");
            return;
        }

        // String.length counts UTF-16 units, so each Chinese character counts as one and 18 of
        // them pass.
        if (content.length() > 18)
        {
            showAlert("文字内容不能多于18个字符");
            return;
        }

        String day = btn_date.getText().toString();
        // "选择发布日期" is treated as the unset button label, meaning no date was picked yet.
        if (StringUtils.isEmpty(day) || day.equals("选择发布日期"))
        {
            showAlert("请选择发布日期");
            return;
        }

        showConfirmWithTitle("提交发布申请", "将扣除500个跑豆", new DialogContext.OnDialogClickListener() {
            @Override
            public void onDialogSureClick() {
                // The date is read again when the user confirms rather than taken from the outer
                // check, while content is the final value captured before the dialog opened.
                String day = btn_date.getText().toString();
                String strDate = "";
                // Converts the displayed "yyyy年M月d日" text to "yyyy-MM-dd HH:mm:ss"; if parsing
                // throws, startDate is sent as an empty string rather than aborting.
                try {
                    Date date = DateUtils.converToDate(day, "yyyy年M月d日");
                    strDate = DateUtils.converToString(date, "yyyy-MM-dd HH:mm:ss");
                } catch (Exception e) {
                    e.printStackTrace();
                    strDate = "";
                }
                final RequestParams rp = UrlUtils.putSaveParam(null);
                rp.put("content", content);
                rp.put("startDate", strDate);

                // With the default adCategory the endpoint is "requestPublishAdSystemTrace"; the
                // reply is handled under code 10100.
                httpClient.postRequest(10100, UrlUtils.formatUrl("user", "requestPublish" + adCategory), UrlUtils.encodeRP(rp), PublishTextAdActivity.this);
            }

            @Override
            public void onDialogCancelClick() {

            }
        }, "发布", "我再想想");
    }

    @Override
    public void handleUIMessage(Message msg) {
        // 7030 is posted from the 10091 branch of notifyDataChanged once allRunnerBeans is set;
        // only after this does publishing or closing proceed.
        if (7030 == msg.what)
        {
            tv_all_beans.setText("您共有" + Integer.toString(allRunnerBeans) + "个跑豆");
            isAllRunnerBeansLoading = false;
        }

        super.handleUIMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void handleNormalMessage(Message msf) {
        super.handleNormalMessage(msf);
    }

    @Override
    public void notifyDataChanged(int reqCode, JSONObject jsonobj) {
        cancelProgress();
        // Each branch reads the "data" object under "result"; the 10099, 10100 and 10091 branches
        // do nothing if "data" is absent.
        JSONObject replyData = jsonobj.optJSONObject("result");
        //解析请求结果
        switch (reqCode) {
            // On Status 0 the cached user is marked closeAd "1" and stored back in
            // RunnerApplication before finishing; any other status shows the server's ErrorMsg and
            // keeps the screen open.
            case 10099: {
                JSONObject json = replyData.optJSONObject("data");
                if (json != null) {
                    try {
                        int status = json.getInt("Status");
                        if (status == 0)
                        {
                            ToastyUtils.toastSuccess("广告已关闭");

                            userBean.setCloseAd("1");
                            RunnerApplication.setUserBean(userBean);
                            finish();
                        }
                        else {
                            String msg = json.getString("ErrorMsg");
                            ToastyUtils.toastWarn(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
                break;
            // Success only means the application was accepted; the screen finishes and the result
            // is shown as pending review.
            case 10100: {
                JSONObject result = replyData.optJSONObject("data");
                if (result != null) {
                    try {
                        int status = result.getInt("Status");
                        if (status == 0)
                        {
                            ToastyUtils.toastSuccess("申请成功，请等待审核");
                            finish();
                        }
                        else {
                            String msg = result.getString("ErrorMsg");
                            ToastyUtils.toastWarn(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
                break;

            case 10091: {
                JSONObject json = replyData.optJSONObject("data");
                if (json != null) {
                    try {
                        allRunnerBeans = json.getInt("Beans");
                        // The view update and the flag change happen in handleUIMessage rather
                        // than here.
                        sendUIMessage(7030);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
                break;
            // Unlike 10099, this branch reads nothing from the reply and keeps the activity open
            // after marking closeAd locally.
            case 10113:
                userBean.setCloseAd("1");
                RunnerApplication.setUserBean(userBean);
                ToastyUtils.toastSuccessTop("修改成功!");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        super.onDestroy();

    }

}
