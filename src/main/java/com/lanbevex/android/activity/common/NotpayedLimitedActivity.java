/*
 * Presents a non-VIP user with ways to get runner beans or membership: a rewarded video ad that
 * earns beans, a 30-day VIP card paid through WeChat, fixed bean packages, and links to the custom
 * purchase, trading and member screens. Each server call goes through httpClient.postRequest with
 * a numeric request code. notifyDataChanged switches on that code, and for replies that need a
 * dialog or a payment it posts a Message that handleUIMessage handles. Buying a package is a
 * chain: selectBeanPackage stores the choice and asks for the balance, the balance reply picks
 * message 5090 (pay from balance) or 5089 (pay by WeChat), and the confirm dialog sends the order.
 * The ad is loaded in onCreate and again after every reward.
 */
package com.lanbevex.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.MemberPaymentActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.utils.CustomClickListener;
import com.lanbevex.android.utils.IPUtils;
import com.lanbevex.android.utils.LogUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.lanbevex.android.wxapi.WechatShareManager;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非VIP会员限制使用的功能页面
 */
public class NotpayedLimitedActivity extends BaseActivity implements
        RewardVideoADListener {
    /**
     * Created on first use, only on the WeChat paths: buyVip30NowByMoney and message 5089. Both
     * run before the order request whose reply reaches handleUIMessage, so the 10172 and 10166
     * handlers find it set.
     */
    private WechatShareManager mShareManager;// 微信shareManager

    private static final String TAG = "ChuangYiPaoBu-"
            + NotpayedLimitedActivity.class.getSimpleName();
    /**
     * Replaced by a new instance on every loadAd call, so callbacks and the show button always
     * refer to the most recently requested ad.
     */
    private RewardVideoAD rewardVideoAD;
    /**
     * Cleared in loadAd and set in onADLoad. The show-video button refuses to play while it is
     * false.
     */
    private boolean adLoaded;// 广告是否加载完成？
    private boolean videoCached;// 广告是否已经缓存，可以播放？

    private int allRunnerBeans = 0;//用户全部跑豆
    /**
     * Reset in onCreate before the bean request and set only after the 10091 reply yields a
     * "Beans" value, so a failed parse leaves it false.
     */
    private boolean getUserRunnerBeasIsDone = false;// 获取用户全部跑豆是否完成？

    private Button btn_top_right;//右上角求购按钮

    /**
     * 看广告赚跑豆
     */
    private Button btn_show_video;
    /**
     * 点击兑换30天会员体验卡
     */
    private Button btn_vip30_register;
    /**
     * 点击会员注册
     */
    private Button btn_vip_register;
    /**
     * 购买1000个跑豆
     */
    private LinearLayout ll_buy1000;
    /**
     * 购买3000个跑豆
     */
    private LinearLayout ll_buy3000;
    /**
     * 购买5000个跑豆
     */
    private LinearLayout ll_buy5000;
    /**
     * 购买10000个跑豆
     */
    private LinearLayout ll_buy10000;
    private Button btn_buyOther;//购买其他数量跑豆
    private Button btn_goto_trade;//转到交易

    /**
     * Set together with selectedFee by selectBeanPackage and read later by the balance check, both
     * confirm dialogs and buyNow, so these steps must follow a package selection.
     */
    private int selectedCount;//选中的跑豆数量
    /**
     * In fen (hundredths of a yuan), as the dialogs divide it by 100. For example 3000 beans gives
     * 30 × 100 = 3000.
     */
    private int selectedFee;//选中的金额
    /**
     * Limits the click reward to one request per loaded ad. onADClick proceeds only while this is
     * 0, and onReward sets it back to 0 as it reloads the ad.
     */
    private int adClickedTime;//广告点击次数

    /**
     * Sets the inherited layoutId before any lifecycle call runs, and starts the click counter at
     * zero.
     */
    public NotpayedLimitedActivity() {
        layoutId = R.layout.activity_notpayed_limited;
        adClickedTime = 0;
    }


    /**
     * 购买跑豆
     */
    private void buyNow() {
        // The amount and count come from the last selectBeanPackage call. The reply comes back
        // tagged 10166, and notifyDataChanged forwards its data to handleUIMessage to start the
        // WeChat payment.
        RequestParams rp = UrlUtils.putSaveParam(null);

        rp.put("paymentType", "BuyRunnerBeansFee");//购买跑豆费
        rp.put("paymentChannel", "WeiXin");
        rp.put("fee", this.selectedFee);
        rp.put("tradeType", "APP");//APP：APP支付
        rp.put("remark", "购买跑豆费");
        rp.put("spbillCreateIp", IPUtils.getIPAddress(this));
        rp.put("buyCount", selectedCount);

        httpClient.postRequest(10166, UrlUtils.formatUrl("user", "buyRunnerBeansOrder"), UrlUtils.encodeRP(rp), this);
    }


    /**
     * Static, so one debounce timestamp is shared by every instance of this activity and every
     * caller of isFastClick.
     */
    private static long mLastClickTime = 0;
    private static final long CLICK_INTERVAL = 500;//点击间隔时间（毫秒）

    /**
     * 判断是否快速点击（避免被误认为多次点击）
     */
    protected static boolean isFastClick() {
        // A rejected click does not move mLastClickTime, so the window counts from the last
        // accepted click. With clicks at 0, 300 and 600 ms, the one at 300 is rejected and the one
        // at 600 is accepted.
        if (System.currentTimeMillis() - mLastClickTime < CLICK_INTERVAL) { //快速点击
            return true;
        }
        mLastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        // Discards any previous ad and clears both flags before loading. onADLoad and
        // onVideoCached set them again as the new ad progresses.
        rewardVideoAD = new RewardVideoAD(this, getPosID(), this, false);
        adLoaded = false;
        videoCached = false;
        rewardVideoAD.loadAD();//加载广告
    }

    /**
     * 微信支付购买30天VIP体验卡
     */
    protected void buyVip30NowByMoney() {
        //微信支付
        if (!RunnerUtils.isWebchatAvaliable()) {
            // Returning here means no membership order is created when WeChat cannot complete the
            // payment.
            ToastyUtils.toastWarnTop("请先安装微信");
            return;
        }

        //创建WechatShareManager对象
        if (mShareManager == null) {
            mShareManager = WechatShareManager.getInstance(this);
        }

        //提交会员费订单
        RequestParams rp = UrlUtils.putSaveParam(null);

        rp.put("paymentType", "MembershipFee");//购买会员费
        rp.put("paymentChannel", "WeiXin");
        // 4000 fen is the 40 yuan shown in the exchangeVip30Card confirm dialog.
        rp.put("fee", 4000);//单位：分
        rp.put("tradeType", "APP");//APP：APP支付
        rp.put("remark", "会员费");
        rp.put("spbillCreateIp", IPUtils.getIPAddress(this));//设备IP

        // The reply is tagged 10172. notifyDataChanged passes its data to handleUIMessage, which
        // hands it to mShareManager for the WeChat payment.
        httpClient.postRequest(10172, UrlUtils.formatUrl("user", "generateMemberFeeOrderVip30ByMoney"), UrlUtils.encodeRP(rp), this);
    }
    /**
     * 点击广告后请求奖励跑豆
     */
    protected void addRunnerBeanByDownload() {
        // Uses the same request code 10160 as addRunnerBeanByWatchingAd, so both rewards end in
        // the same reply branch and the same 5079 toast. Only the description differs.
        if (RunnerApplication.isNetworkAvailable(this)) {

            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("status", "0");
            rp.put("type", "7");
            rp.put("description", "非VIP会员点击下载赚跑豆");
            rp.put("data", "Android");

            httpClient.postRequest(10160, UrlUtils.formatUrl("user", "addRunnerBeanBySelf"), UrlUtils.encodeRP(rp), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    /**
     * 非会员购买30天VIP体验卡
     */
    protected void exchangeVip30Card() {
        //执行兑换设置的会员体验卡
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }

        // Nothing is sent until the user confirms. Cancelling leaves no order behind.
        showConfirmWithTitle("兑换30天红钻会员体验卡？", "微信支付 40元", new DialogContext.OnDialogClickListener() {
            @Override
            public void onDialogSureClick() {
                buyVip30NowByMoney();
            }

            @Override
            public void onDialogCancelClick() {

            }
        }, "立即兑换", "我再想想");
    }


    @Override
    public void handleNormalMessage(Message msg) {
        super.handleNormalMessage(msg);
    }


    @Override
    public void handleUIMessage(Message msg) {
        int what = msg.what;
        switch (what) {

            // Reached only when the 10172 reply carried data. mShareManager was created in
            // buyVip30NowByMoney before that request.
            case 10172:
                JSONObject exDataObj = (JSONObject) msg.obj;
                if (exDataObj != null) {
                    //启动微信支付流程
                    mShareManager.paymentByWechatWithExData(exDataObj, "MembershipFee");
                }
                break;

            // Reached only when the 10166 reply carried data. mShareManager was created in the
            // 5089 branch before buyNow sent the order.
            case 10166:
                JSONObject exDataObj_transaction = (JSONObject) msg.obj;
                if (exDataObj_transaction != null) {
                    //启动微信支付流程
                    mShareManager.paymentByWechatWithExData(exDataObj_transaction, "BuyRunnerBeansFee");
                }
                break;
            case 5079:
                // 奖励跑豆
                int beans = msg.arg1;
                // Zero or a negative count from the server shows the daily-limit warning instead
                // of a success toast.
                if (beans > 0) {
                    ToastyUtils.toastSuccess("已奖励跑豆" + beans + "个");
                } else {
                    ToastyUtils.toastWarn("没有奖励，每天最多可奖励100个豆");
                }


                break;

            // Chosen by the 10097 reply when the balance does not exceed selectedFee. The share
            // manager is created here so the later 10166 reply can use it.
            case 5089://直接微信支付购买跑豆
                if (null == mShareManager) {
                    mShareManager = WechatShareManager.getInstance(this);
                }
                // Converts fen to yuan with two decimals. For example 1500 becomes "15.00".
                String feeStr = String.format("%.2f", ((double) selectedFee / 100));
                showConfirmWithTitle("购买跑豆 "+selectedCount+"个", "微信支付 "+feeStr + "元",
                        new DialogContext.OnDialogClickListener() {
                            @Override
                            public void onDialogSureClick() {
                                //执行请求
                                if (!RunnerUtils.isWebchatAvaliable()) {
                                    ToastyUtils.toastWarnTop("请先安装微信");
                                    return;
                                }
                                buyNow();//购买跑豆
                            }
                            @Override
                            public void onDialogCancelClick() {

                            }
                        } ,"立即支付","我再想想");
                break;
            // Chosen by the 10097 reply when the balance exceeds selectedFee. Confirming posts
            // buyRunnerBeans, and its reply comes back as 10098.
            case 5090://从账户余额中扣除购买跑豆
                String priceStr = String.format("%.2f", ((double) selectedFee / 100));
                showConfirmWithTitle("是否购买"+this.selectedCount+"个跑豆？",priceStr + "元将从您的账户中扣除",  new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        RequestParams rp = UrlUtils.putSaveParam(null);
                        rp.put("fee", selectedFee);//跑豆费，单位：分
                        rp.put("buyCount", selectedCount);//跑豆数量，单位：个
                        // NotpayedLimitedActivity.this is needed because inside the anonymous
                        // listener "this" is the listener and not the activity receiving the
                        // reply.
                        httpClient.postRequest(10098, UrlUtils.formatUrl("user", "buyRunnerBeans"), UrlUtils.encodeRP(rp), NotpayedLimitedActivity.this);
                    }

                    @Override
                    public void onDialogCancelClick() {

                    }
                },"同意", "离开");
                break;


            default:
                break;
        }
        // The superclass gets every message after the local switch, including codes this class
        // does not handle.
        super.handleUIMessage(msg);
    }

    /**
     * 获取用户跑豆数量
     */
    protected void loadRunnerBeans() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            // The reply comes back tagged 10091 and fills allRunnerBeans.
            httpClient.postRequest(10091, UrlUtils.formatUrl("user", "getUserRunnerBeansNoCache"), UrlUtils.encodeRP(rp), this);
        } else {
            ToastyUtils.toastNormal("没有网络");
        }
    }


    @Override
    protected void initView() {
        super.initView();
        setTitleText("非VIP会员");
    }




    @Override
    public void notifyDataChanged(int requestCode, JSONObject responseObj) {
        // The progress indicator is dismissed for every reply before any parsing or branching.
        cancelProgress();
        // Every branch below reads its payload from the "result" object's "data" member.
        JSONObject result = responseObj.optJSONObject("result");
        switch (requestCode) {
            case 10091://获取用户有多少跑豆
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    try {
                        // getInt throws when "Beans" is missing or not numeric, which skips the
                        // done flag and only prints the stack trace.
                        allRunnerBeans = data.getInt("Beans");
                        getUserRunnerBeasIsDone = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 10160://看广告赚跑豆
                try {
                    JSONObject data00 = result.getJSONObject("data");
                    int beant = data00.optInt("beans");
                    // The reward count travels in arg1 as message 5079, so the toast is shown by
                    // handleUIMessage and not here.
                    Message msg = Message.obtain();
                    msg.what = 5079;
                    msg.arg1 = beant;
                    sendUIMessage(msg);
                } catch (JSONException e) {
                    LogUtils.LogD(TAG, String.format("看广告赚跑豆异常:" + e.getLocalizedMessage()));
                    reportError("看广告赚跑豆异常：", e);
                }

                break;

            case 10166://购买跑豆时返回交易单号

                JSONObject data_ = result.optJSONObject("data");
                if (data_ != null) {
                    Message message = Message.obtain();
                    message.what = 10166;
                    message.obj = data_;
                    sendUIMessage(message);
                }
                break;

            case 10172://提交会员费信息后，返回信息
                JSONObject exData = result.optJSONObject("data");
                if (exData != null) {
                    Message msg = Message.obtain();
                    msg.what = 10172;
                    msg.obj = exData;
                    sendUIMessage(msg);
                }
                break;

            case 10097://获得用户余额
                JSONObject dataOf_UserAccount = result.optJSONObject("data");
                if (dataOf_UserAccount != null) {
                    try {
                        int fee = dataOf_UserAccount.getInt("Money");
                        // The comparison is strict, so an equal balance takes the WeChat route.
                        // With selectedFee 3000, a balance of 3000 sends 5089 and a balance of
                        // 3001 sends 5090.
                        if (selectedFee < fee) {//余额足够
                            sendUIMessage(5090);
                        } else {
                            sendUIMessage(5089, "" + fee);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 10098:
                dataOf_UserAccount = result.optJSONObject("data");
                if (dataOf_UserAccount != null) {
                    try {
                        int status = dataOf_UserAccount.getInt("Status");
                        // Status 0 means success. Otherwise the server's ErrorMsg is shown, or a
                        // fixed failure text when it is empty.
                        if (status == 0) {
                            showAlert("跑豆购买成功");
                        } else {
                            String errmsg = dataOf_UserAccount.getString("ErrorMsg");
                            if (!StringUtils.isEmpty(errmsg)) {
                                showAlert(errmsg);
                            } else {
                                showAlert("跑豆求购订单提交失败");
                            }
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

    /**
     * 点击广告开始
     */
    @Override
    public void onADClick() {
        // Only the first click on the current ad requests a reward. Later clicks do nothing until
        // onReward resets the counter.
        if (adClickedTime < 1) {
            adClickedTime++;

            addRunnerBeanByDownload();//奖励跑豆
        }
    }

    /**
     * 广告加载
     */
    @Override
    public void onADLoad() {
        // Unlocks the show-video button. Until this runs, clicks only get the loading toast.
        adLoaded = true;
        String msg = "eCPMLevel = " + rewardVideoAD.getECPMLevel();
    }

    /**
     * 激励视频播放页关闭时触发该事件
     */
    @Override
    public void onADClose() {
    }

    /**
     * 广告显示
     */
    @Override
    public void onADShow() {

    }

    /**
     * 广告曝光时触发该事件
     */
    @Override
    public void onADExpose() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btn_top_right = (Button) findViewById(R.id.btn_top_right);//右上角求购按钮
        btn_top_right.setText("求购");
        btn_top_right.setVisibility(View.VISIBLE);

        btn_show_video = (Button) findViewById(R.id.btn_show_video);//看广告赚跑豆
        btn_vip30_register = (Button) findViewById(R.id.btn_vip30_register);//点击兑换30天会员体验卡
        btn_vip_register = (Button) findViewById(R.id.btn_vip_register);//点击会员注册
        ll_buy1000 = (LinearLayout) findViewById(R.id.ll_buy1000);//购买1000个跑豆
        ll_buy3000 = (LinearLayout) findViewById(R.id.ll_buy3000);//购买3000个跑豆
        ll_buy5000 = (LinearLayout) findViewById(R.id.ll_buy5000);//购买5000个跑豆
        ll_buy10000 = (LinearLayout) findViewById(R.id.ll_buy10000);//购买10000个跑豆
        btn_buyOther = (Button) findViewById(R.id.btn_buyOther);//购买其他跑豆
        btn_goto_trade = (Button) findViewById(R.id.btn_goto_trade);//转到交易


        /**
         * 看广告赚跑豆
         */
        btn_show_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) { //防止快速重复点击
                    return;
                }
                // 1. 展示广告
                if (adLoaded && rewardVideoAD != null) {
                    if (!rewardVideoAD.hasShown()) {
                        //在过期之后调用 showAD() 会展示广告失败，所以加一个过期验证。
                        long delta = 1000;
                        // Both sides use the elapsedRealtime clock. The ad plays only if at least
                        // 1000 ms remain before its expire timestamp, so one with 500 ms left is
                        // refused.
                        if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                            rewardVideoAD.showAD();//展示广告
                        } else {
                            ToastyUtils.toastWarn("广告正在加载中，请稍后再试");
                        }
                    } else {
                        ToastyUtils.toastWarn("广告正在加载中，请稍后再试");
                    }

                } else {
                    ToastyUtils.toastWarn("广告正在加载中，请稍后再试");
                }
            }
        });

        /**
         * 转到交易
         */
        btn_goto_trade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NotpayedLimitedActivity.this, TradingHallActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 点击兑换30天会员体验卡
         */
        btn_vip30_register.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onFastClick() {
            }

            @Override
            protected void onSingleClick() {
                //执行兑换设置的会员体验卡
                exchangeVip30Card();
            }
        });
        /**
         * 会员注册：前往会员注册页面
         */
        btn_vip_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //前往VIP注册页面
                Intent intent = new Intent(NotpayedLimitedActivity.this, MemberPaymentActivity.class);
                startActivity(intent);
            }
        });
        // Each fixed package passes its bean count, which must be one of the four values priced in
        // selectBeanPackage.
        ll_buy1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBeanPackage(1000);
            }
        });
        ll_buy3000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBeanPackage(3000);
            }
        });
        ll_buy5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBeanPackage(5000);
            }
        });
        ll_buy10000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBeanPackage(10000);
            }
        });
        btn_buyOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //购买其他数量的跑豆
                Intent intent = new Intent();
                intent.setClass(NotpayedLimitedActivity.this, BuyRunnerBeansCustomActivity.class);
                startActivity(intent);
            }
        });


        // Cleared before the request so an earlier count is not taken as current while the new
        // reply is pending.
        getUserRunnerBeasIsDone = false;
        loadRunnerBeans();
        // Loading starts as the screen opens, so the video button works only after onADLoad fires.
        loadAd();
    }

    @Override
    protected void onDestroy() {
        LogUtils.LogD(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public void onError(AdError error) {
        String msg = String.format(Locale.getDefault(), "广告出错了, error code: %d, error msg: %s",
                error.getErrorCode(),
                error.getErrorMsg());
        // Every error except code 102006 is shown to the user as a toast with its code and
        // message.
        if (error.getErrorCode() != 102006) {
            ToastyUtils.toastWarn(msg);
        }

        String descErr = "onError, adError=" + msg;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReward(Map<String, Object> map) {
        LogUtils.LogD(TAG, "onReward");

        // The transId value from the reward map is only logged.
        LogUtils.LogD(TAG, "onReward-" + map.get("transId"));
        // Requests the reward, resets the click counter for the next ad, and then loads a new ad,
        // because hasShown is true once the old one has played.
        addRunnerBeanByWatchingAd();
        adClickedTime = 0;
        loadAd();//重新加载广告
    }


    @Override
    public void onVideoCached() {
        videoCached = true;
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    protected void onTopRightClick(View v) {
        // Opens the same custom-quantity screen as btn_buyOther.
        Intent intent = new Intent();
        intent.setClass(this, BuyRunnerBeansCustomActivity.class);
        startActivity(intent);

    }

    /**
     * Accepts only 1000, 3000, 5000 or 10000 beans. Any other count shows an alert and leaves the
     * earlier selection unchanged.
     */
    protected void selectBeanPackage(int count) {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }
        int beanPrice=0;
        if(count == 1000){
            beanPrice = 15;
        }else if(count == 3000){
            beanPrice = 30;
        }else if(count == 5000){
            beanPrice = 50;
        }else if(count == 10000){
            beanPrice = 70;
        }else{
            showAlert("购买的跑豆数量错误");
            return;
        }
        this.selectedCount = count;
        // The table above is in yuan and is stored in fen. For example 10000 beans gives 70 × 100
        // = 7000.
        this.selectedFee = beanPrice*100;


        //请求用户余额
        RequestParams rp = UrlUtils.putSaveParam(null);
        // The balance reply, tagged 10097, decides between paying from the balance and paying by
        // WeChat.
        httpClient.postRequest(10097, UrlUtils.formatUrl("user", "getUserAccountNocache"), UrlUtils.encodeRP(rp), this);
    }

    /**
     * 看视频赚跑豆
     */
    protected void addRunnerBeanByWatchingAd() {
        // Sends the same request as the click reward but with its own description. The reply is
        // again handled under 10160.
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("status", "0");
            rp.put("type", "7");
            rp.put("description", "非VIP会员看视频赚跑豆");
            rp.put("data", "Android");
            httpClient.postRequest(10160, UrlUtils.formatUrl("user", "addRunnerBeanBySelf"), UrlUtils.encodeRP(rp), this);
        } else {
            ToastyUtils.toastWarnTop("没有网络");
        }
    }

    /**
     * Supplies the position id string passed to the RewardVideoAD constructor in loadAd.
     */
    private String getPosID() {
        return "YOUR_REWARD_VIDEO_POS_ID";
    }
}
