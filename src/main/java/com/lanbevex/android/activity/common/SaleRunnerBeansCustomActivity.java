/*
 * Lets the user choose how many running beans to sell and a price in whole yuan, then submits the
 * sale. initView prefills the count from the saleCount extra and asks for the balance with code
 * 10091. notifyDataChanged stores that balance and posts message 7030, so handleUIMessage shows it
 * and enables the OK button. validateAndConfirmSale checks the network, then the count against 100
 * and the balance, then the price against 15 and 10000 yuan, before showing a confirmation dialog.
 * Confirming calls saleNow, which sends code 10167; a Status of 0 in that reply closes the screen.
 */
package com.lanbevex.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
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
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleRunnerBeansCustomActivity extends BaseActivity {

    private static final String TAG = "ChuangYiPaoBu-" + SaleRunnerBeansCustomActivity.class.getSimpleName();
    private EditText tv_price;
    private EditText tv_number;
    /**
     * Stays 0 until the 10091 reply arrives, so before then any count of 100 or more is refused as
     * more than the balance.
     */
    private int allRunnerBeans = 0;
    private TextView tv_all_beans_or_money;
    private Button btn_top_right;
    private Button btn_ok;
    /**
     * Count passed in by the caller; a value of 0 or a missing extra leaves the count field empty.
     */
    private int saleCount;

    /**
     * Reads both fields again instead of taking the values that were checked, so it relies on
     * validateAndConfirmSale having just accepted them.
     */
    private void saleNow() {

        String saleCount = tv_number.getText().toString();//转让数量
        String pricePerUnit = tv_price.getText().toString();

        int number = Integer.parseInt(saleCount);
        // Converts the price from yuan to units of 1/100 yuan: 20 yuan becomes a fee of 2000.
        int fee2 = Integer.parseInt(pricePerUnit) * 100;
        RequestParams rp = UrlUtils.putSaveParam(null);

        rp.put("fee", fee2);
        rp.put("saleCount", number);

        httpClient.postRequest(10167, UrlUtils.formatUrl("user", "saleRunnerBeans2"),
                UrlUtils.encodeRP(rp), this);
    }

    public SaleRunnerBeansCustomActivity() {
        layoutId = R.layout.activity_sale_runner_beans_custom;
    }

    protected void loadUserRunnerBeans() {

        if (RunnerApplication.isNetworkAvailable(this)) {

            RequestParams rp = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10091,
                    UrlUtils.formatUrl("user", "getUserRunnerBeansNoCache"), UrlUtils.encodeRP(rp), this);
        } else {
            ToastyUtils.toastNormal("没有网络");
        }
    }

    protected void validateAndConfirmSale() {

        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }

        String saleCount = tv_number.getText().toString();//转让数量
        if (StringUtils.isEmpty(saleCount)) {
            showAlert("转让数量不能为空");
            return;
        }
        int number = Integer.parseInt(saleCount);
        // Accepted counts run from 100 up to the balance, and 100 itself passes.
        if (number < 100) {
            showAlert("转让数量必须大于100");
            return;
        }

        if (number > allRunnerBeans) {
            showAlert("您的跑豆数量不足");
            return;
        }

        String pricePerUnit = tv_price.getText().toString();

        if (StringUtils.isEmpty(pricePerUnit)) {
            showAlert("转让价格不能为空");
            return;
        }

        int pricePerUnit2;
        try {
            // Text that is not a whole number, such as 15.5, lands in the catch branch and shows
            // its alert.
            pricePerUnit2 = Integer.parseInt(pricePerUnit);
        } catch (NumberFormatException e) {
            showAlert("转让价格不能多于10000元");
            return;
        }
        // Accepted prices are whole yuan from 15 to 10000 inclusive.
        if (pricePerUnit2 < 15) {
            showAlert("转让价格不能低于15元");
            return;
        }

        if (pricePerUnit2 > 10000) {
            showAlert("转让价格不能多于10000元");
            return;
        }

        // The dialog mentions a 10% commission, but nothing is deducted here: the fee sent is the
        // full price.
        showConfirmWithTitle("转让跑豆 " + number + "个", "转让价格 " + pricePerUnit2 + "元（平台将扣取10%的交易佣金）",
                new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        saleNow();
                    }

                    @Override
                    public void onDialogCancelClick() {

                    }
                }, "转让", "我再想想");
    }

    @Override
    public void handleNormalMessage(Message msg) {

        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {

        // notifyDataChanged posts 7030 once Beans has been read; only then is the balance shown
        // and the OK button enabled.
        if (msg.what == 7030) {

            tv_all_beans_or_money.setText("您有" + allRunnerBeans + "个跑豆");
            btn_ok.setEnabled(true);
        }
        super.handleUIMessage(msg);
    }

    @Override
    protected void initView() {

        super.initView();
        setTitleText("转让跑豆");
        tv_all_beans_or_money = (TextView) findViewById(R.id.tv_all_beans_or_money);
        tv_number = (EditText) findViewById(R.id.tv_number);
        tv_price = (EditText) findViewById(R.id.tv_price);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        // Read once in initView; onNewIntent updates getIntent but does not prefill the field
        // again.
        this.saleCount = getIntent().getIntExtra("saleCount", 0);
        if (saleCount > 0) {
            tv_number.setText("" + saleCount);
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                validateAndConfirmSale();
            }
        });

        loadUserRunnerBeans();
    }

    @Override
    public void notifyDataChanged(int req, JSONObject jo) {

        cancelProgress();
        JSONObject res = jo.optJSONObject("result");
        switch (req) {
            case 10091:
                JSONObject data = res.optJSONObject("data");
                if (data != null) {
                    try {
                        allRunnerBeans = data.getInt("Beans");
                        // Only the value is stored here; the text view and button are updated in
                        // handleUIMessage.
                        sendUIMessage(7030);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 10167:
                // 售卖跑豆
                JSONObject data2 = res.optJSONObject("data");
                if (data2 != null) {
                    try {
                        int status = data2.getInt("Status");
                        // Status 0 closes the screen after the toast; any other value shows the
                        // server's ErrorMsg and keeps the form open for changes.
                        if (status == 0) {
                            ToastyUtils.toastSuccess("跑豆转让订单已提交");
                            finish();
                        } else {
                            String errorMsg = data2.getString("ErrorMsg");
                            ToastyUtils.toastWarn(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the intent that
        // started the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

}
