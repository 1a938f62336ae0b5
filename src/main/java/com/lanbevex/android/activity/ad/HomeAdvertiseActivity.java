/*
 * Shows an ad overlay on top of a design-order form, then takes the user's contact details and
 * chosen option and starts a WeChat payment for the design fee. onCreate finishes at once below
 * Android M; otherwise it adds the overlay through WindowManager. The radio group sets isPayedFee
 * and designType, which the confirm dialog and generatePaymentOrder read. The submit button is
 * disabled on tap and re-enabled on failed validation, dialog cancel, missing WeChat, missing
 * network, or the 10119 success response. That response passes result.data to paymentByWechat.
 */
package com.lanbevex.android.activity.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.character.ClearEditText;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.utils.IPUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.lanbevex.android.wxapi.WechatShareManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdvertiseActivity extends BaseRunnerActivity {
    private static final String TAG = "ChuangYiPaoBu-" + HomeAdvertiseActivity.class.getSimpleName();
    private ClearEditText et_adUserName;
    private ClearEditText et_adPhone;
    private EditText et_adRequirement;
    private RadioGroup rg_adOption;
    private Button btn_adSubmit;
    private ImageView imgV_AD;

    /**
     * Fee in yuan, 1 to 3, matching rb_ad1 to rb_ad3; it is sent to the server multiplied by 100.
     */
    private int isPayedFee = 1;// 默认为 1 块
    /**
     * These defaults match rb_ad1, so submitting without touching the radio group orders MainCity
     * at 1 yuan.
     */
    private String designType = "MainCity";
    private WindowManager winManager;
    private WechatShareManager mShareManager;

    public HomeAdvertiseActivity() {
        layoutId = R.layout.activity_home_advertise;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 23 the screen closes without showing anything, and return skips the WeChat
        // manager and overlay setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        mShareManager = WechatShareManager.getInstance(HomeAdvertiseActivity.this);

        showAdDetail();
    }

    private void showAdDetail() {
        winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Inflated with the application context and no parent, because it is attached to the
        // window manager rather than to the activity's view tree.
        final RelativeLayout adView = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.ad_view_detail, null, false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // TYPE_TOAST with FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL lets touches outside the
        // overlay reach the windows behind it and keeps key focus away from it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Tapping anywhere on the overlay removes it and closes the form as well.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                winManager.removeView(adView);
                finish();
            }
        });

        View iv_ad = adView.findViewById(R.id.imgB_registerPlan);
        // The inner button removes only the overlay, leaving the form underneath usable.
        iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                winManager.removeView(adView);
            }
        });

        // If adding as TYPE_TOAST throws, it is retried as TYPE_SYSTEM_ALERT. If the retry also
        // throws, the overlay is not shown and the form stays open.
        try {
            winManager.addView(adView, layoutParams);
        } catch (Exception e) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            try {
                winManager.addView(adView, layoutParams);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }


    }

    @Override
    protected void initView() {
        super.initView();

        setTitleText("计划详情");

        et_adUserName = (ClearEditText)findViewById(R.id.et_adUserName);
        et_adPhone = (ClearEditText)findViewById(R.id.et_adPhone);
        et_adRequirement = (EditText) findViewById(R.id.et_adRequirement);
        rg_adOption = (RadioGroup) findViewById(R.id.rg_adOption);
        btn_adSubmit = (Button) findViewById(R.id.btn_adSubmit);


        // Only the three known ids change the fields; any other id keeps the previous choice.
        rg_adOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                if (checkedId == R.id.rb_ad1) {
                    isPayedFee = 1;
                    designType = "MainCity";
                } else if (checkedId == R.id.rb_ad2) {
                    isPayedFee = 2;
                    designType = "OtherArea";
                } else if (checkedId == R.id.rb_ad3) {
                    isPayedFee = 3;
                    designType = "AuthorNamed";
                }
            }
        });

        btn_adSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot submit twice; each early return below
                // re-enables it before leaving.
                btn_adSubmit.setEnabled(false);

                String name = et_adUserName.getText().toString();
                String phone = et_adPhone.getText().toString();
                String requirement = et_adRequirement.getText().toString();

                // Only empty text is rejected, so a name or phone made of spaces passes.
                if (name.isEmpty()) {
                    ToastyUtils.toastWarnTop("姓名不能为空");
                    btn_adSubmit.setEnabled(true);
                    return;
                }

                if (phone.isEmpty()) {
                    ToastyUtils.toastWarnTop("手机号不能为空");
                    btn_adSubmit.setEnabled(true);
                    return;
                }

                if (requirement.isEmpty()) {
                    ToastyUtils.toastWarnTop("需求不能为空");
                    btn_adSubmit.setEnabled(true);
                    return;
                }

                // The button stays disabled while the dialog is open; the dialog callbacks or the
                // order request re-enable it.
                showWeixinPayDialog();

            }
        });
    }

    /**
     * 微信支付
     */
    private void showWeixinPayDialog() {
        // The fee shown is the current isPayedFee: with rb_ad3 chosen the text reads 微信支付 3元.
        showConfirmWithTitle("设计费用", "微信支付 " + isPayedFee + "元",
                new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        // 微信支付
                        if (!RunnerUtils.isWebchatAvaliable()) {
                            ToastyUtils.toastWarnTop("请先安装微信");
                            btn_adSubmit.setEnabled(true);
                            return;
                        }
                        generatePaymentOrder();
                    }

                    @Override
                    public void onDialogCancelClick() {
                        btn_adSubmit.setEnabled(true);
                    }
                }, "立即支付", "残忍拒绝");
    }

    /**
     * 产生支付订单
     */
    public void generatePaymentOrder() {
        // Without a network the request is not sent and the button is re-enabled for a retry.
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("paymentType", "TraceDesign");
            params.put("paymentChannel", "WeiXin");
            // The fee goes from yuan to fen: option 2 sends 200.
            params.put("fee", isPayedFee * 100);
            params.put("tradeType", "APP");
            params.put("remark", "轨迹设计费");

            // 设计相关信息
            params.put("UserName", et_adUserName.getText().toString());
            params.put("PhoneNo", et_adPhone.getText().toString());
            params.put("DesignType", designType);
            params.put("Requirement", et_adRequirement.getText().toString());

            String ip = IPUtils.getIPAddress(getApplicationContext());
            params.put("spbillCreateIp", ip);
            // Request id 10119 is how handleSuccessMessage recognises this response.
            httpClient.postRequest(10119, UrlUtils.formatUrl("user", "generatePaymentOrder"), UrlUtils.encodeRP(params), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
            btn_adSubmit.setEnabled(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when the activity is reused for a new launch.
        setIntent(intent);
    }

    @Override
    public int handleSuccessMessage(int apiId, Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            json = json.optJSONObject("result");
            switch (apiId) {
                case 10119:
                    JSONObject arrJson = json.optJSONObject("data");
                    // Payment starts only when result.data is present; the button is re-enabled
                    // either way.
                    if (arrJson != null) {
                        mShareManager.paymentByWechat(arrJson);
                    }
                    btn_adSubmit.setEnabled(true);
                    break;
            }
        } catch (JSONException e) {
            // A response that is not valid JSON is logged and still passed to the base handler
            // below.
            e.printStackTrace();
        }
        return super.handleSuccessMessage(apiId, obj);
    }
}
