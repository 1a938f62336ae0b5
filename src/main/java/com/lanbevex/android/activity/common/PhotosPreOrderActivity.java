/*
 * Loads the price when the screen starts, checks the form and then creates a paid order, using two
 * server round trips. initData2 asks for the order info. That answer and the order answer both
 * pass from notifyDataChanged to handleUIMessage under their request code; the info answer sets
 * fee and enables the button. submitPreOrder checks the content, the phone number and the network,
 * and confirms the amount. After a WeChat check, generateOrder posts the order with the current
 * fee, and the returned data goes to WechatShareManager to start payment. mShareManager is created
 * in submitPreOrder before any order can be sent, so the 10183 branch finds it set.
 */
package com.lanbevex.android.activity.common;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.IPUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.lanbevex.android.wxapi.WechatShareManager;

import org.json.JSONObject;

/**
 * Pre-order of a "牛人跑画" picture, opened from PhotosActivity's subscribe button. The price and
 * description come from the server (order/getPictureOrderInfo, request 10182). The user says what
 * the picture should show and how to reach them; the order (order/generatePictureOrder, request
 * 10183) is paid through WeChat with extData "PlaygroundPictureFee", whose result
 * WXPayEntryActivity shows.
 */
public class PhotosPreOrderActivity extends BaseActivity {
    private TextView tv_pre_order_description;
    private TextView tv_pre_order_fee;
    private EditText et_pre_order_content;
    private EditText et_pre_order_phone;
    private Button btn_pre_order;

    private WechatShareManager mShareManager;
    /** The price in hundredths of a yuan, as the server gave it; 0 until it has arrived. */
    private int fee = 0;

    public PhotosPreOrderActivity() {
        layoutId = R.layout.activity_photos_pre_order;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("预订牛人跑画");

        tv_pre_order_description = (TextView) findViewById(R.id.tv_pre_order_description);
        tv_pre_order_fee = (TextView) findViewById(R.id.tv_pre_order_fee);
        et_pre_order_content = (EditText) findViewById(R.id.et_pre_order_content);
        et_pre_order_phone = (EditText) findViewById(R.id.et_pre_order_phone);
        // Prefilled from the account's phone number; the user may change it, and the number is
        // checked on submit.
        et_pre_order_phone.setText(userBean.getPhoneNo());
        btn_pre_order = (Button) findViewById(R.id.btn_pre_order);
        // Enabled once the price is known.
        btn_pre_order.setEnabled(false);
        btn_pre_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPreOrder();
            }
        });
    }

    @Override
    protected void initData2() {
        // With no network no request is sent, so fee stays 0 and the order button stays disabled.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        showBlankProgress();
        httpClient.postRequest(10182, UrlUtils.formatUrl("order", "getPictureOrderInfo"),
                UrlUtils.encodeRP(UrlUtils.putSaveParam(null)), this);
    }

    private void submitPreOrder() {
        final String content = et_pre_order_content.getText().toString().trim();
        final String phoneNo = et_pre_order_phone.getText().toString().trim();
        // Both fields are trimmed first, so content made only of spaces counts as empty.
        if (StringUtils.isEmpty(content)) {
            ToastyUtils.toastWarnTop("请填写想要的跑画内容");
            return;
        }
        // length counts UTF-16 chars, so 100 common Chinese characters pass and 101 are refused.
        if (content.length() > 100) {
            ToastyUtils.toastWarnTop("跑画内容最多可输入100个字符");
            return;
        }
        if (!StringUtils.isMobileNO(phoneNo)) {
            ToastyUtils.toastWarnTop("请填写正确的手机号码");
            return;
        }
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        if (mShareManager == null) {
            mShareManager = WechatShareManager.getInstance(this);
        }
        // fee is in hundredths of a yuan: 1990 is shown as "19.90".
        showConfirmWithTitle("微信支付 " + String.format("%.2f", fee / 100.0d) + "元", "预订牛人跑画",
                new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        // WeChat is checked only after the user confirms, so no order is created
                        // when it is missing.
                        if (!RunnerUtils.isWebchatAvaliable()) {
                            ToastyUtils.toastWarnTop("请先安装微信");
                            return;
                        }
                        generateOrder(content, phoneNo);
                    }

                    @Override
                    public void onDialogCancelClick() {
                    }
                }, "立即支付", "我再想想");
    }

    private void generateOrder(String content, String phoneNo) {
        showBlankProgress();
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("paymentType", "PlaygroundPictureFee");
        rp.put("paymentChannel", "WeiXin");
        // The amount sent is exactly the one the server gave in answer 10182.
        rp.put("fee", fee);
        rp.put("tradeType", "APP");
        rp.put("remark", "牛人跑画预订");
        rp.put("spbillCreateIp", IPUtils.getIPAddress(this));
        rp.put("content", content);
        rp.put("phoneNo", phoneNo);
        httpClient.postRequest(10183, UrlUtils.formatUrl("order", "generatePictureOrder"),
                UrlUtils.encodeRP(rp), this);
    }

    @Override
    public void notifyDataChanged(int requestCode, JSONObject result) {
        super.notifyDataChanged(requestCode, result);
        // Progress is closed for both answers before the data is checked, so an answer without
        // result.data just ends the spinner; for 10182 it also leaves the button disabled.
        cancelProgress();
        JSONObject data = result.optJSONObject("result") == null ? null
                : result.optJSONObject("result").optJSONObject("data");
        if (data == null) {
            return;
        }
        // Both answers are used on the UI thread.
        Message msg = Message.obtain();
        // The request code doubles as the message code, so handleUIMessage switches on 10182 and
        // 10183 directly.
        msg.what = requestCode;
        msg.obj = data;
        sendUIMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case 10182: {
                JSONObject data = (JSONObject) msg.obj;
                // optInt gives 0 when "Fee" is missing or not a number, and that keeps the button
                // disabled on the next lines.
                fee = data.optInt("Fee");
                tv_pre_order_description.setText(data.optString("Description"));
                tv_pre_order_fee.setText("预订价格：" + String.format("%.2f", fee / 100.0d) + "元");
                btn_pre_order.setEnabled(fee > 0);
            }
                break;
            case 10183:
                // mShareManager was set in submitPreOrder, which always runs before generateOrder
                // sends 10183.
                mShareManager.paymentByWechatWithExData((JSONObject) msg.obj, "PlaygroundPictureFee");
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    public int handleErrorMessage(int requestCode, Object obj) {
        // The error path only closes progress and leaves the button as it was, so a failed order
        // can be tried again.
        cancelProgress();
        return super.handleErrorMessage(requestCode, obj);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }
}
