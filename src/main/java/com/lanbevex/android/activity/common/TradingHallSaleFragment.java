/*
 * Shows a paged, pull-to-refresh list of trading hall offers and lets the user buy one. Pages are
 * requested with command 10092, and the reply is re-posted as message 7036. Its page counters
 * steer further scrolling, and its rows are appended to the adapter, or replace the list on page
 * 1. Clicking an open offer of type 0 first fetches the account balance (10097). That balance
 * chooses between paying from the account (5088, then 10096) and paying by WeChat (5089, then
 * 10166, then the WeChat payment call). startPage, isLoadingData and the page counters are shared
 * by the refresh listeners, the network replies and the error handler, and message 5011 closes a
 * load.
 */
package com.lanbevex.android.activity.common;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.TradingHallAdapter;
import com.lanbevex.android.base.BaseTFragment;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshListView;
import com.lanbevex.android.model.TradingHallBean;
import com.lanbevex.android.utils.IPUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;
import com.lanbevex.android.wxapi.WechatShareManager;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradingHallSaleFragment extends BaseTFragment {

    private static final String TAG = "ChuangYiPaoBu-"
            + TradingHallSaleFragment.class.getSimpleName();
    protected PullToRefreshListView listView;

    {
        // Instance initializer: it gives the base fragment its layout before any lifecycle
        // callback runs.
        layoutId = R.layout.trading_hall_lay;
    }

    /**
     * The offer last clicked. The balance reply, both confirm dialogs and buyNow all read their
     * price, count and IDs from it, so it must be set before request 10097 is sent.
     */
    protected TradingHallBean selectedBean;
    /**
     * True while a scroll-triggered page load is in flight. It stops a second pull-up from
     * advancing startPage twice, and it is cleared by the 10092 reply, by message 5011 and by the
     * offline path.
     */
    private boolean isLoadingData = false;
    /**
     * The 1-based page number sent as startPage; page 1 means the adapter is cleared before rows
     * are added.
     */
    private int startPage = 1;
    private int totalItems = 0;
    /**
     * The current page and total page count come from the server's CurPage and TotalPage. When
     * curPage >= totalPage, no further page is requested.
     */
    private int curPage = 0;
    private int totalPage = 0;
    private TradingHallAdapter tradingHallAdapter = null;
    private WechatShareManager mShareManager;

    /**
     * Formats the current time as month-day and hour:minute for the pull header's "last updated"
     * label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * All paths that end a load go through UI message 5011. It stops the refresh indicator, clears
     * isLoadingData and refreshes the adapter.
     */
    private void onLoadCompleted() {
        sendUIMessage(5011);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is dropped here, so a page reply arriving later returns early in
        // parseJsonForTradingHallRecord, and message 5011 skips the redraw.
        if (tradingHallAdapter != null) {
            tradingHallAdapter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores the offer and asks for the user's runner bean data under command 10091; offline, only
     * a warning is shown.
     */
    protected void loadUserRunnerBeans(TradingHallBean tradingHallBean) {
        this.selectedBean = tradingHallBean;
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10091,
                    UrlUtils.formatUrl("user",
                            "getUserRunnerBeansNoCache"),
                    UrlUtils.encodeRP(rp), this);
        } else {
            showWarnToast("没有网络");
        }
    }

    /**
     * Stores the offer and asks for the account balance under command 10097. The reply branch for
     * 10097 then compares that balance against the offer's price.
     */
    protected void loadUserAccount(TradingHallBean tradingHallBean) {
        this.selectedBean = tradingHallBean;
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10097,
                    UrlUtils.formatUrl("user",
                            "getUserAccountNocache"),
                    UrlUtils.encodeRP(rp), this);
        } else {
            showWarnToast("没有网络");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (PullToRefreshListView) rootView.findViewById(R.id.base_list);
        // Mode BOTH enables pull-down (reload from page 1) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowIndicator(false);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-down restarts paging, so the reply for page 1 clears the old rows
                        // in parseJsonForTradingHallRecord.
                        startPage = 1;
                        showDefaultProgress();
                        loadTradingHallRecord();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        syncGetScrollData();
                    }
                });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // At the last row with no pages left, the flag is reset and the user is told the
                // list has ended. Otherwise nothing is done here, and paging stays with pull-up.
                if (curPage >= totalPage) {
                    isLoadingData = false;
                    ToastyUtils.toastNormalBOTTOM("没有了～");
                }
            }
        });

        tradingHallAdapter = new TradingHallAdapter(activity);
        tradingHallAdapter.setOnTradingClickListener(new TradingHallAdapter.OnTradingClickListener() {
            @Override
            public void onClick(TradingHallBean tradingHallBean) {
                int type = tradingHallBean.getType();//类型
                int status = tradingHallBean.getStatus();//状态
                // Only offers with status 1 react to a click. Type 0 takes the account-balance
                // path; any other type takes the runner-bean path.
                if (type == 0) {
                    if (status == 1) {
                        loadUserAccount(tradingHallBean);
                    }
                } else {
                    if (status == 1) {
                        loadUserRunnerBeans(tradingHallBean);
                    }
                }
            }
        });
        listView.setAdapter(tradingHallAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        loadTradingHallRecord();
    }

    /**
     * Loads the next page on pull-up. Example: with curPage 2 and totalPage 3, startPage goes from
     * 2 to 3 and page 3 is requested. With curPage 3, only the "no more" toast and 5011 follow.
     */
    private void syncGetScrollData() {
        if (curPage >= totalPage) {
            ToastyUtils.toastNormalBOTTOM("没有了～");
            onLoadCompleted();
        } else {
            // Double-checked under the fragment's lock, so two quick pull-ups cannot both
            // increment startPage.
            if (!isLoadingData) {
                synchronized (TradingHallSaleFragment.this) {
                    if (!isLoadingData) {
                        isLoadingData = true;
                        // The page is advanced only when the request can be sent.
                        if (RunnerApplication.isNetworkAvailable(activity)) {
                            startPage++;
                        }
                        loadTradingHallRecord();
                    }
                }
            } else {
                // A load is already running: only the pull indicator is released, and the running
                // request keeps its page.
                onLoadCompleted();
            }
        }
    }


    /**
     * Requests page startPage of the trading hall, 20 rows per page. The reply arrives as command
     * 10092, and a failure goes to handleErrorMessage with the same command.
     */
    void loadTradingHallRecord() {
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            // tab 1 selects the listing this fragment shows. pageNum is sent as the text "20".
            rp.put("tab", 1);
            rp.put("startPage", startPage);
            rp.put("pageNum", "20");
            httpClient.postRequest(10092,
                    UrlUtils.formatUrl("common",
                            "getTradingHallRecord"),
                    UrlUtils.encodeRP(rp), this);

        } else {
            // Offline: the progress and pull indicators are ended and the flag is cleared, so a
            // later pull can try again.
            hideProgress();
            onLoadCompleted();
            isLoadingData = false;
            showWarnToast("没有网络");
        }
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            // Ends a load. It also resets isLoadingData, which is why handleErrorMessage checks
            // that flag before calling onLoadCompleted.
            case 5011:
                listView.onRefreshComplete();
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
                isLoadingData = false;
                if (tradingHallAdapter != null)
                    tradingHallAdapter.notifyDataSetChanged();
                break;
            // Reads the page counters first, so the parsing below and later scroll checks see the
            // values from this reply. A missing field reads as 0.
            case 7036:
                JSONObject data = (JSONObject) msg.obj;
                totalItems = data.optInt("Count");
                curPage = data.optInt("CurPage");
                totalPage = data.optInt("TotalPage");
                parseJsonForTradingHallRecord(data.optJSONArray("TradingHall"));
                break;
            // Balance reply for the account path. The price text is read as an integer in
            // hundredths; an empty price counts as 0.
            case 5088:
                {
                    final String priceText = selectedBean.getPrice();
                    int price = StringUtils.isEmpty(priceText)?0:Integer.parseInt(priceText);
                    // The amount is shown in yuan, e.g. 1999 shows as 19.99 and 2000 as 20 yuan,
                    // while the raw price text is still sent as the fee.
                    final String yuan = BigDecimal.valueOf(price, 2).stripTrailingZeros().toPlainString();
                    // On "agree", the purchase is charged to the account under command 10096,
                    // whose reply is handled in notifyDataChanged.
                    showConfirmDialog("是否购买" + selectedBean.getCount() + "个跑豆？", yuan + "元将从您的账户中扣除", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            RequestParams rp = UrlUtils.putSaveParam(null);
                            rp.put("ID", selectedBean.getID());
                            rp.put("displayName", selectedBean.getDisplayName());
                            rp.put("tradingUserID", selectedBean.getUserID());
                            // The fee is the unconverted price text, e.g. "1999", not the
                            // displayed 19.99.
                            rp.put("fee", priceText);
                            rp.put("buyCount", selectedBean.getCount());
                            httpClient.postRequest(10096,
                                    UrlUtils.formatUrl("user",
                                            "buyRunnerBeansForTradingByAccount"),
                                    UrlUtils.encodeRP(rp), TradingHallSaleFragment.this);
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "同意", "离开");
                }
                break;
            // The payment data returned for command 10166 is handed to the WeChat manager. That
            // manager was created in case 5089, which always runs before buyNow can send 10166.
            case 10166:
                JSONObject object = (JSONObject) msg.obj;
                if (object != null) {
                    mShareManager.paymentByWechatWithExData(object,
                            "BuyRunnerBeansFee");
                }
                break;
            // WeChat path: the share manager is created once here and reused by the 10166 case
            // above.
            case 5089:
                if (mShareManager == null) {
                    mShareManager = WechatShareManager.getInstance(activity);
                }
                String priceText = selectedBean.getPrice();
                int price = StringUtils.isEmpty(priceText)?0:Integer.parseInt(priceText);
                // Same conversion as in case 5088, e.g. a price of 2050 is shown as 20.5.
                final String yuan = BigDecimal.valueOf(price, 2).stripTrailingZeros().toPlainString();
                showConfirmDialog("是否购买跑豆 " + selectedBean.getCount() + "个", "微信支付 " + yuan + "元",
                        new DialogContext.OnDialogClickListener() {

                            @Override
                            public void onDialogSureClick() {
                                // Without WeChat installed, the order request is never sent.
                                boolean isWebchatAvaliable = RunnerUtils
                                        .isWebchatAvaliable();
                                if (!isWebchatAvaliable) {
                                    ToastyUtils.toastWarnTop("请先安装微信");
                                    return;
                                }
                                buyNow();
                            }

                            @Override
                            public void onDialogCancelClick() {
                            }
                        },
                        "立即支付",
                        "我再想想");
                break;
        }
        super.handleUIMessage(msg);
    }

    /**
     * Creates a WeChat order for the selected offer under command 10166. The paymentType
     * "BuyRunnerBeansFee" is the same value passed again to paymentByWechatWithExData.
     */
    private void buyNow() {
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("paymentType", "BuyRunnerBeansFee");
        rp.put("paymentChannel", "WeiXin");
        rp.put("fee", selectedBean.getPrice());
        rp.put("tradeType", "APP");
        rp.put("remark", "购买转让的跑豆费");
        // The device's IP address is sent as the order's spbillCreateIp field.
        rp.put("spbillCreateIp", IPUtils.getIPAddress(activity));
        rp.put("buyCount", selectedBean.getCount());
        rp.put("ID", selectedBean.getID());
        rp.put("displayName", selectedBean.getDisplayName());
        rp.put("tradingUserID", selectedBean.getUserID());
        httpClient.postRequest(10166,
                UrlUtils.formatUrl("user",
                        "buyRunnerBeansForTradingByMoney"),
                UrlUtils.encodeRP(rp), TradingHallSaleFragment.this);

    }

    /**
     * Entry point for successful replies, keyed by the command number the request was sent with.
     * Each case either shows a result or re-posts the data as a UI message, and every command is
     * then passed on to the base fragment.
     */
    @Override
    public void notifyDataChanged(final int cmd, JSONObject object) {
        JSONObject result = object.optJSONObject("result");
        switch (cmd) {
            case 10096:
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    int status = data.optInt("Status");
                    // Status 0 means the account purchase succeeded. Otherwise, the server's
                    // ErrorMsg is shown, and if ErrorMsg is absent, getString throws and the
                    // generic failure alert follows.
                    if (status == 0) {
                        showAlert("交易成功");
                        return;
                    }
                    try {
                        showAlert(data.getString("ErrorMsg"));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showAlert("购买跑豆失败");
                break;
            case 10092:
                // The flag is cleared at once, and the page data is handed to the UI side as
                // message 7036, even when "data" is null.
                isLoadingData = false;
                JSONObject jsonobject = result.optJSONObject("data");
                Message message = Message.obtain();
                message.obj = jsonobject;
                message.what = 7036;
                sendUIMessage(message);
                break;
            case 10166:
                data = result.optJSONObject("data");

                if (data != null) {
                    Message msg = Message.obtain();
                    msg.what = 10166;
                    msg.obj = data;
                    sendUIMessage(msg);
                }
                break;
            // Balance check. Example: price 1999 with Money 2500 takes the account dialog (5088).
            // With Money 1999 or less, the price is not below the balance, so the WeChat dialog
            // (5089) is used.
            case 10097:
                data = result.optJSONObject("data");

                if (data != null) {
                    try {
                        // If Money is missing, getInt throws and no dialog is shown.
                        int money = data.getInt("Money");
                        String priceText = selectedBean.getPrice();
                        int price = StringUtils.isEmpty(priceText)?0:Integer.parseInt(priceText);
                        if (price < money) {
                            sendUIMessage(5088);
                        } else {
                            sendUIMessage(5089, "" + money);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                break;
        }
        super.notifyDataChanged(cmd, object);
    }

    //更新数据
    private void parseJsonForTradingHallRecord(JSONArray data) {
        // Applies one page of rows to the list. It returns early once the adapter is gone after
        // onDestroy.
        if (tradingHallAdapter == null) {
            return;
        }
        // An empty page clears the list only when the server reports no items and no pages at all.
        // For an empty later page, only the progress is hidden.
        if (data == null || data.length() == 0) {
            if (totalItems == 0 && totalPage == 0) {
                tradingHallAdapter.clear();
                tradingHallAdapter.notifyDataSetChanged();
                onLoadCompleted();
            }
            hideProgress();
            return;
        }

        // Page 1 (initial load or pull-down) scrolls to the top and replaces the old rows. Later
        // pages are appended.
        if (startPage == 1) {
            if (tradingHallAdapter.getCount() > 0) {
                listView.getRefreshableView().smoothScrollToPosition(0);
                tradingHallAdapter.clear();
            }
            isLoadingData = false;
        }
        // Gson needs a TypeToken to keep the generic element type, so rows become TradingHallBean
        // objects.
        Type type = new TypeToken<List<TradingHallBean>>() {
        }.getType();
        List<TradingHallBean> list = gson.fromJson(data.toString(), type);
        if (list != null && list.size() > 0) {
            tradingHallAdapter.addAll(list);
            tradingHallAdapter.notifyDataSetChanged();
        }
        onLoadCompleted();
        hideProgress();
    }

    /**
     * Failure path for requests. Progress is hidden for every command, and the pull indicator is
     * released for a failed page load.
     */
    @Override
    public int handleErrorMessage(final int cmd, Object object) {
        hideProgress();
        if (cmd == 10092) {
            // The page was not loaded: its number goes back and the pull indicator ends.
            if (isLoadingData && startPage > 1) {
                startPage--;
            }
            onLoadCompleted();
        }
        // A failed account purchase shows the server's "msg" text when it is present.
        if (cmd == 10096 && object != null) {
            JSONObject data = (JSONObject) object;
            String msg = data.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                showAlert(msg);
            }
        }
        return super.handleErrorMessage(cmd, object);
    }


}
