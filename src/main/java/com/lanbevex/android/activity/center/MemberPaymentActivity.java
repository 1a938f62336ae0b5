/*
 * Sells a one-, three- or five-year membership through WeChat Pay. A button click goes to
 * generateMemberFeePaymentOrder, which stores the chosen term and fee in fields and asks the user
 * to confirm the price. On confirmation, buyNow posts an order request under code 10154.
 * notifyDataChanged takes result.data from the reply and sends it with sendUIMessage, and
 * handleUIMessage passes it to mShareManager to start payment. The fields are set before the
 * dialog appears, and both buyNow and handleUIMessage depend on that.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.IPUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.lanbevex.android.wxapi.WechatShareManager;

import org.json.JSONObject;

public class MemberPaymentActivity extends BaseActivity {

    private static final String TAG = "ChuangYiPaoBu-" + LoginActivity.class.getSimpleName();

    private Button btn_pay_year1, btn_pay_year3, btn_pay_year5;
    private WechatShareManager mShareManager;
    /**
     * Holds the last chosen term in years and its fee; buyNow reads both when the dialog is
     * confirmed.
     */
    private int selectedYear = 0;
    /**
     * The fee is kept undivided (12800 for one year), and only the dialog text divides it by 100.
     */
    private int selectedMemberFee = 0;

    public MemberPaymentActivity() {
        layoutId = R.layout.activity_memer_payment;
    }

    @Override
    public void onCreate(Bundle arg0) {
        LogUtils.LogD(TAG, "onCreate TaskId: " + getTaskId());
        super.onCreate(arg0);
    }

    @Override
    protected void initView() {
        super.initView();
        LogUtils.LogD(TAG, "initView");
        setTitleText("VIP会员服务");

        btn_pay_year1 = (Button) findViewById(R.id.btn_pay_year1);
        btn_pay_year3 = (Button) findViewById(R.id.btn_pay_year3);
        btn_pay_year5 = (Button) findViewById(R.id.btn_pay_year5);
        btn_pay_year1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateMemberFeePaymentOrder(1);
            }
        });
        btn_pay_year3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateMemberFeePaymentOrder(3);
            }
        });
        btn_pay_year5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateMemberFeePaymentOrder(5);
            }
        });
    }

    /**
     * Any memberType other than 3 or 5 gets the one-year price and title. Example: 3 gives
     * selectedMemberFee 19800, and the dialog shows 198元. Each price is a whole multiple of 100,
     * so the integer division loses nothing.
     */
    public void generateMemberFeePaymentOrder(int memberType) {
        // Returns before any field is touched, so the previous selection stays in place.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        selectedYear = memberType;
        int price = 12800;
        String title = "购买红钻会员（1年有效期）";
        if (memberType == 3) {
            price = 19800;
            title = "购买蓝钻会员（3年有效期）";
        } else if (memberType == 5) {
            price = 25800;
            title = "购买黄钻会员（5年有效期）";
        }
        selectedMemberFee = price;
        price = price/100;
        // The manager is created on the first order attempt; handleUIMessage uses it later without
        // a null check.
        if (mShareManager == null)
            mShareManager = WechatShareManager.getInstance(this);

        showConfirmWithTitle("微信支付 "+price+"元", title, new DialogContext.OnDialogClickListener() {

            @Override
            public void onDialogSureClick() {
                // The WeChat install check runs only when the user confirms, not before the dialog
                // appears.
                if (!RunnerUtils.isWebchatAvaliable()) {
                    ToastyUtils.toastWarnTop("请先安装微信");
                    return;
                }
                buyNow();
            }

            @Override
            public void onDialogCancelClick() {
            }
        }, "立即支付", "我再想想");
    }

    private void buyNow() {

        // Sends the undivided fee and the term in years; memberType carries the value 1, 3 or 5.
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("paymentType", "MembershipFee");
        rp.put("paymentChannel", "WeiXin");
        rp.put("fee", selectedMemberFee);
        rp.put("tradeType", "APP");
        rp.put("remark", "会员费");
        String ip = IPUtils.getIPAddress(this);
        rp.put("spbillCreateIp", ip);

        rp.put("memberType", selectedYear);
        // Request code 10154 links this call to the matching cases in notifyDataChanged and
        // handleUIMessage.
        httpClient.postRequest(10154, UrlUtils.formatUrl("user", "generateMemberFeeOrder2"),
                UrlUtils.encodeRP(rp), this);
    }


    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }

    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        LogUtils.LogD(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        LogUtils.LogD(TAG, "intent");
    }

    @Override
    public int handleErrorMessage(final int which, Object data) {
        cancelProgress();
        // Shows an alert only when the error object has a non-empty msg, and returns 1 in every
        // case.
        if (data != null) {
            LogUtils.LogD(TAG, "handleErrorMessage");
            JSONObject json = (JSONObject) data;
            String err_msg = json.optString("msg");
            if (!TextUtils.isEmpty(err_msg))
                showAlert(err_msg);
        }
        return 1;
    }

    @Override
    public void notifyDataChanged(int which, JSONObject result) {
        cancelProgress();
        Message msg;
        JSONObject resultObj = result.optJSONObject("result");
        switch (which) {
            case 10154:
                // Nothing is sent on to the UI when the reply has no data object, so no payment
                // starts.
                JSONObject jsonObject = resultObj.optJSONObject("data");
                if (jsonObject != null) {
                    msg = Message.obtain();
                    msg.what = 10154;
                    msg.obj = jsonObject;
                    sendUIMessage(msg);
                }
                break;

        }
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case 10154:
                JSONObject jsonObject = (JSONObject) msg.obj;
                if (jsonObject != null)
                    mShareManager.paymentByWechatWithExData(jsonObject, "MembershipFee");
                break;
        }
        super.handleUIMessage(msg);
    }

}
