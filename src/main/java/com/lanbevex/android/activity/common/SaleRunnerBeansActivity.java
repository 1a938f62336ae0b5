/*
 * Runs the screen where a user turns running beans into money or membership. initView wires up a
 * tile for each fixed amount, an "other" tile, and buttons for a 30-day membership card, full
 * membership and the trading hall; the title-bar button opens the history screen. initView then
 * asks the server for the bean balance with request code 10091. notifyDataChanged receives each
 * server reply by request code, stores the balance and sets getUserRunnerBeasIsDone, which
 * openCustomSale and showVip30ExchangeDialog check before acting. The 30-day card is bought with
 * 4000 beans (code 10173) or, when the balance is lower, by WeChat payment (code 10172), whose
 * order data is passed to handleUIMessage to start the payment.
 */
package com.lanbevex.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.MemberPaymentActivity;
import com.lanbevex.android.activity.center.RunnerBeansHistoryActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.IPUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.lanbevex.android.wxapi.WechatShareManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleRunnerBeansActivity extends BaseActivity {

    /**
     * Used only by the debug log in onDestroy.
     */
    private static final String TAG = "ChuangYiPaoBu-" + SaleRunnerBeansActivity.class.getSimpleName();

    private Button btn_goto_trade;
    private Button btn_vip30_register;
    private Button btn_vip_register;
    private LinearLayout ll_sale100;
    private LinearLayout ll_sale300;
    private LinearLayout ll_sale500;
    private LinearLayout ll_sale800;
    private LinearLayout ll_sale1000;
    private LinearLayout ll_sale3000;
    private LinearLayout ll_sale5000;
    private LinearLayout ll_sale10000;
    private LinearLayout ll_sale30000;
    private LinearLayout ll_saleOther;
    private Button btn_top_right;
    /**
     * Bean balance from the last 10091 reply; it stays 0 until that reply arrives, and every
     * amount check compares against it.
     */
    private int allRunnerBeans = 0;

    /**
     * False until a 10091 reply with a readable Beans field arrives, so taps are answered with a
     * wait message instead of being checked against the initial 0.
     */
    private boolean getUserRunnerBeasIsDone = false;

    /**
     * Created lazily in showVip30ExchangeDialog, and only on the path that offers WeChat payment;
     * handleUIMessage uses it for the 10172 reply, which is only requested from that path.
     */
    private WechatShareManager mShareManager;

    /**
     * The layout is chosen by assigning layoutId in the constructor, before any lifecycle callback
     * of the base activity runs.
     */
    public SaleRunnerBeansActivity() {
        layoutId = R.layout.activity_sale_runner_beans;
    }

    /**
     * 用跑豆购买30天会员
     */

    private void buyVip30NowByBeans() {
        // Sends only the common parameters from putSaveParam, with no amount; the reply returns to
        // notifyDataChanged under code 10173.
        RequestParams rp = UrlUtils.putSaveParam(null);
        httpClient.postRequest(10173,
                UrlUtils.formatUrl("user", "generateMemberFeeOrderVip30ByBeans"), UrlUtils.encodeRP(rp), this);
    }

    /**
     * Builds a WeChat app-payment order for the membership fee; the reply comes back to
     * notifyDataChanged under code 10172.
     */
    private void buyVip30NowByMoney() {
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("paymentType", "MembershipFee");
        rp.put("paymentChannel", "WeiXin");
        // 3000 matches the 30 yuan shown in the confirmation dialog at 100 units per yuan, the
        // same scale saleNow in SaleRunnerBeansCustomActivity uses for its fee.
        rp.put("fee", 3000);
        rp.put("tradeType", "APP");
        rp.put("remark", "会员费");
        // The device IP address is sent with the order as spbillCreateIp.
        rp.put("spbillCreateIp", IPUtils.getIPAddress(SaleRunnerBeansActivity.this));

        httpClient.postRequest(10172,
                UrlUtils.formatUrl("user", "generateMemberFeeOrderVip30ByMoney"), UrlUtils.encodeRP(rp), this);
    }

    /**
     * 打开自定义售卖界面
     */
    protected void openCustomSale(int saleCount) {
        // Checks run in order: network, then loaded balance, then amount. A tap before the balance
        // arrives is therefore never compared against the initial 0.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }
        if (!getUserRunnerBeasIsDone) {
            ToastyUtils.toastWarn("正在加载，请稍后再试");
            return;
        }
        // Example: with 250 beans, the 300 tile shows the shortage alert, while the other tile
        // passes 0 and gets through for any balance of 0 or more.
        if (allRunnerBeans < saleCount) {
            showAlert("跑豆数量不足");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(SaleRunnerBeansActivity.this, SaleRunnerBeansCustomActivity.class);
        // The custom screen prefills its count field only when this extra is above 0, so passing 0
        // opens an empty form.
        intent.putExtra("saleCount", saleCount);
        startActivity(intent);
    }

    /**
     * 显示兑换30天会员的对话框
     */
    protected void showVip30ExchangeDialog() {

        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }
        if (!getUserRunnerBeasIsDone) {
            ToastyUtils.toastWarn("正在加载，请稍后再试");
            return;
        }
        // The balance picks the dialog: 3999 beans offers WeChat payment of 30 yuan, while 4000 or
        // more offers paying with beans.
        if (allRunnerBeans < 4000) {
            if (mShareManager == null) {
                mShareManager = WechatShareManager.getInstance(this);
            }
            showConfirmWithTitle("兑换30天红钻会员体验卡？", "跑豆不足，使用微信支付 30元",
                    new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {

                            // WeChat must be installed before any order is created, so no 10172
                            // request is sent when it is missing.
                            if (!RunnerUtils.isWebchatAvaliable()) {
                                ToastyUtils.toastWarnTop("请先安装微信");
                                return;
                            }

                            buyVip30NowByMoney();

                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "立即兑换", "我再想想");
        } else {
            showConfirmWithTitle("兑换30天红钻会员体验卡？", "使用跑豆 4000个", new DialogContext.OnDialogClickListener() {
                @Override
                public void onDialogSureClick() {
                    buyVip30NowByBeans();
                }

                @Override
                public void onDialogCancelClick() {

                }
            }, "立即兑换", "我再想想");
        }
    }

    /**
     * 加载用户的跑豆数量 成功,到达售卖界面 然后才可以进行售卖
     */
    protected void loadUserRunnerBeans() {

        // Without a network no request is sent and getUserRunnerBeasIsDone stays false. Because
        // only initView calls this method, sale and exchange taps keep showing the loading message
        // even after the network returns.
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10091,
                    UrlUtils.formatUrl("user", "getUserRunnerBeansNoCache"), UrlUtils.encodeRP(rp), this);
        } else {
            ToastyUtils.toastNormal("没有网络");
        }
    }

    @Override
    public void handleNormalMessage(Message msg) {

        super.handleNormalMessage(msg);
    }

    @Override
    public void handleUIMessage(Message msg) {

        // Receives the order data that notifyDataChanged posted for code 10172, so the payment
        // starts from the UI thread rather than from the network callback.
        if (msg.what == 10172) {
            JSONObject res = (JSONObject) msg.obj;
            if (res != null) {
                // mShareManager is already set here, because it is created on the under-4000 path
                // of showVip30ExchangeDialog, the only path that leads to buyVip30NowByMoney.
                mShareManager.paymentByWechatWithExData(res, "BuyRunnerBeansFee");
            }
        }
        super.handleUIMessage(msg);
    }

    @Override
    protected void initView() {

        super.initView();
        setTitleText("跑豆兑现");

        // The shared title-bar button is relabelled and shown; taps on it open the history screen
        // through onTopRightClick.
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        btn_top_right.setText("历史");
        btn_top_right.setVisibility(View.VISIBLE);
        btn_vip30_register = (Button) findViewById(R.id.btn_vip30_register);
        btn_vip_register = (Button) findViewById(R.id.btn_vip_register);

        ll_sale100 = (LinearLayout) findViewById(R.id.ll_sale100);
        ll_sale300 = (LinearLayout) findViewById(R.id.ll_sale300);
        ll_sale500 = (LinearLayout) findViewById(R.id.ll_sale500);
        ll_sale800 = (LinearLayout) findViewById(R.id.ll_sale800);
        ll_sale1000 = (LinearLayout) findViewById(R.id.ll_sale1000);
        ll_sale3000 = (LinearLayout) findViewById(R.id.ll_sale3000);
        ll_sale5000 = (LinearLayout) findViewById(R.id.ll_sale5000);
        ll_sale10000 = (LinearLayout) findViewById(R.id.ll_sale10000);
        ll_sale30000 = (LinearLayout) findViewById(R.id.ll_sale30000);
        ll_saleOther = (LinearLayout) findViewById(R.id.ll_saleOther);

        btn_goto_trade = (Button) findViewById(R.id.btn_goto_trade);

        // onFastClick is empty, so quick repeated taps are ignored and do not open several
        // dialogs.
        btn_vip30_register.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                showVip30ExchangeDialog();
            }

            @Override
            protected void onFastClick() {

            }
        });
        btn_vip_register.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                Intent intent = new Intent(SaleRunnerBeansActivity.this, MemberPaymentActivity.class);
                startActivity(intent);
            }

            @Override
            protected void onFastClick() {

            }
        });
        // The fixed tiles use a plain OnClickListener, so every tap calls openCustomSale with that
        // tile's amount.
        ll_sale100.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomSale(100);
            }
        });
        ll_sale300.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomSale(300);
            }
        });

        ll_sale500.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomSale(500);
            }
        });

        ll_sale800.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomSale(800);
            }
        });

        ll_sale1000.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomSale(1000);
            }
        });

        ll_sale3000.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomSale(3000);
            }
        });

        ll_sale5000.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomSale(5000);
            }
        });

        ll_sale10000.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomSale(10000);
            }
        });

        ll_sale30000.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomSale(30000);
            }
        });

        // Passing 0 skips the count prefill in the custom screen and passes the balance check for
        // any balance of 0 or more.
        ll_saleOther.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                openCustomSale(0);
            }

            @Override
            protected void onFastClick() {
            }
        });

        btn_goto_trade.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                Intent intent = new Intent();
                intent.setClass(SaleRunnerBeansActivity.this, TradingHallActivity.class);
                startActivity(intent);
            }

            @Override
            protected void onFastClick() {
            }
        });

        // Reset before loading so that taps are refused until the fresh balance reply arrives.
        getUserRunnerBeasIsDone = false;
        loadUserRunnerBeans();
    }

    @Override
    public void notifyDataChanged(int req, JSONObject jo) {

        // Each reply first dismisses the progress indicator, whatever its code.
        cancelProgress();
        // Replies nest their payload under result and then data.
        JSONObject res = jo.optJSONObject("result");

        switch (req) {

            case 10091:
                JSONObject data = res.optJSONObject("data");
                if (data != null) {
                    try {
                        // If Beans is missing, getInt throws before the flag is set, so the screen
                        // stays in the loading state.
                        allRunnerBeans = data.getInt("Beans");
                        getUserRunnerBeasIsDone = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 10172:
                JSONObject data1 = res.optJSONObject("data");
                if (data1 != null) {
                    // 交给界面线程发起微信支付

                    Message msg = Message.obtain();
                    msg.what = 10172;
                    msg.obj = data1;
                    sendUIMessage(msg);

                }
                break;

            case 10173:

                JSONObject data2 = res.optJSONObject("data");
                if (data2 != null) {

                    try {
                        int status = data2.getInt("Status");
                        // Status 0 means the exchange succeeded and the screen closes; any other
                        // value shows the server's ErrorMsg and leaves the screen open.
                        if (status == 0) {
                            ToastyUtils.toastSuccess("兑换成功");
                            finish();
                        } else {
                            String errorMsg = data2.getString("ErrorMsg");
                            ToastyUtils.toastWarn(errorMsg);
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed shows the parser's error text to the user.
                        ToastyUtils.toastWarn(e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                }

                break;

            // Code 10167 is the same code the custom sale screen uses for its sale; here success
            // only shows a toast and leaves this screen open.
            case 10167:
                // 售卖跑豆
                JSONObject data3 = res.optJSONObject("data");
                if (data3 != null) {
                    try {
                        int status = data3.getInt("Status");
                        if (status == 0) {
                            ToastyUtils.toastSuccess("跑豆已出售");
                        } else {
                            String errorMsg = data3.getString("ErrorMsg");
                            ToastyUtils.toastWarn(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:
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

    @Override
    protected void onTopRightClick(View v) {
        // Runs the base handling first, then opens the bean history screen.
        super.onTopRightClick(v);
        Intent intent = new Intent(SaleRunnerBeansActivity.this, RunnerBeansHistoryActivity.class);
        this.startActivity(intent);
    }

}
