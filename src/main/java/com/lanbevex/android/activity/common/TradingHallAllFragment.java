/*
 * Shows a paged list of trading-hall listings fetched over HTTP and lets the user buy or sell from
 * a tapped listing. Each request goes out through httpClient.postRequest with a numeric code.
 * Successful replies come back into notifyDataChanged, which turns them into UI messages that
 * handleUIMessage answers with dialogs or list updates; failures come back into
 * handleErrorMessage. The paging fields are shared by the pull listeners, loadTradingHallPage and
 * the reply handlers. A tap first stores the listing in selectedBean, and every later dialog and
 * purchase request reads it from there.
 */
package com.lanbevex.android.activity.common;

import android.content.Intent;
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

public class TradingHallAllFragment extends BaseTFragment {
    private static final String TAG = "ChuangYiPaoBu-" + TradingHallAllFragment.class.getSimpleName();
    protected PullToRefreshListView pullListView;

    /**
     * Guards against starting a second next-page load while one is in flight. syncGetScrollData
     * sets it; it is cleared on a page reply, in completedTail, on the offline path and when the
     * end of the list is reached.
     */
    private boolean isLoadingData = false;
    /**
     * One-based page number sent with each list request. Pull-down resets it to 1, pull-up
     * increments it, and a failed next-page load steps it back.
     */
    private int startPage = 1;
    /**
     * Taken from the Count, CurPage and TotalPage fields of the latest page reply. curPage >=
     * totalPage means there are no more pages, and since both start at 0 a pull-up before the
     * first reply reports the end.
     */
    private int totalItems = 0;
    private int curPage = 0;
    private int totalPage = 0;

    private TradingHallAdapter tradingHallAdapter = null;
    /**
     * Set by queryRunnerBeans or queryAccountBalance before their request goes out, so each dialog
     * and purchase request acts on the most recently tapped listing.
     */
    protected TradingHallBean selectedBean;
    private WechatShareManager mShareManager;

    public TradingHallAllFragment() {
        layoutId = R.layout.trading_hall_lay;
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
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.base_list);
        //上下都可以刷新
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        //滚动到底部是否有提示显示
        pullListView.setShowIndicator(false);
        //过度滚动
        pullListView.setPullToRefreshOverScrollEnabled(false);
        //是否在滚动时绘制滚动条
        pullListView.setVerticalScrollBarEnabled(false);
        //是否绘制垂直边缘渐隐效果
        pullListView.setVerticalFadingEdgeEnabled(false);

        // Pull-down reloads from the first page; pull-up goes through syncGetScrollData, which
        // decides whether another page exists.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With startPage back at 1, parseJsonForTradingHallRecord clears the adapter and
                // replaces its rows instead of appending.
                startPage = 1;
                showDefaultProgress();
                loadTradingHallPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                syncGetScrollData();
            }
        });
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only reports the end of the list when the last reply's page count is reached; it
                // never starts a load itself.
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
                // Taps on listings whose status is not 1 are ignored. Type 0 checks the cash
                // balance and leads to a purchase dialog; any other type checks the bean count and
                // leads to the sale dialog.
                int type = tradingHallBean.getType();
                int status = tradingHallBean.getStatus();
                if (type==0){
                    // 账户余额
                    if (status==1){
                        queryAccountBalance(tradingHallBean);
                    }
                }else {
                    // 卖场
                    if (status==1){
                        queryRunnerBeans(tradingHallBean);
                    }
                }
            }
        });
        pullListView.setAdapter(tradingHallAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        // The first load uses the initial startPage of 1.
        loadTradingHallPage();
    }

    /**
     * Requests page startPage with 20 rows and tab 0 under code 10094. Offline, it ends the
     * refresh indicator and clears the loading flag right away so a later pull can retry;
     * startPage needs no rollback here because syncGetScrollData only advances it when the network
     * is up.
     */
    void loadTradingHallPage() {
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("tab", 0);
            params.put("startPage", startPage);
            params.put("pageNum", "20");
            httpClient.postRequest(10094,
                    UrlUtils.formatUrl("common", "getTradingHallRecord"),
                    UrlUtils.encodeRP(params), this);
        } else {
            hideProgress();
            onLoadCompleted();
            isLoadingData = false;
            showWarnToast("没有网络");
        }
    }

    @Override
    public int handleErrorMessage(int dataCode, Object errorMsg) {
        hideProgress();
        if (dataCode == 10094) {
            // The page was not loaded: its number goes back and the pull indicator ends.
            if (isLoadingData && startPage > 1) {
                startPage--;
            }
            onLoadCompleted();
        }
        // A failure without an error object goes straight to the base handler and shows no dialog.
        if (errorMsg == null) {
            return super.handleErrorMessage(dataCode, errorMsg);
        }
        // Failures of the sale (10095) and buy (10096) requests show the server's msg field as an
        // alert when it is non-empty.
        if (dataCode == 10095 || dataCode == 10096) {
            if (errorMsg!=null){
                String tip = ((JSONObject)errorMsg).optString("msg");
                if (!TextUtils.isEmpty(tip)){
                    showAlert(tip);
                }
            }
        }
        return super.handleErrorMessage(dataCode, errorMsg);
    }

    @Override
    public void handleUIMessage(final Message msg) {
        JSONObject jo = null;
        switch (msg.what) {
            // Posted by onLoadCompleted, so the indicator is always stopped from this handler.
            case 5011:
                completedTail();
                break;
            // Carries the data object of a page reply. The counters are updated before parsing, so
            // the empty-array check in parseJsonForTradingHallRecord sees the new totals.
            case 7038:
                jo = (JSONObject)msg.obj;
                totalItems = jo.optInt("Count");
                curPage = jo.optInt("CurPage");
                totalPage = jo.optInt("TotalPage");
                parseJsonForTradingHallRecord(jo.optJSONArray("TradingHall"));
                break;
            // Posted when the user holds fewer beans than the listing; msg.obj is the held count
            // as a string. Confirming opens RunnerBeansActivity.
            case 5086:
                showConfirmDialog("跑豆不足", "您有" + msg.obj + "个跑豆，不能完成本次交易", new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        Intent intent = new Intent(activity, RunnerBeansActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onDialogCancelClick() {

                    }
                }, "获取跑豆", "放弃");
                break;
            // Sale confirmation. The payout is the price in hundredths of a yuan, less the 10%
            // commission: a price of "1000" gives 1000*0.9/100 = 9.0, shown as "9.00". An empty
            // price gives "0.00".
            case 5087:
                String price = selectedBean.getPrice();
                int feePrice = StringUtils.isEmpty(price) ? 0 : Integer.parseInt(price);
                double pr = feePrice*0.9/100;
                final String p = String.format("%.2f", pr);
                showConfirmDialog("是否转让" + selectedBean.getCount()+"个跑豆？", "扣除10%交易佣金，您将获得" + p + "元", new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        // Confirming sends the sale under code 10095, with the listing's raw price
                        // string as fee and its count as saleCount.
                        RequestParams saleParams = UrlUtils.putSaveParam(null);
                        saleParams.put("ID", selectedBean.getID());
                        saleParams.put("displayName", selectedBean.getDisplayName());
                        saleParams.put("tradingUserID", selectedBean.getUserID());
                        saleParams.put("fee", selectedBean.getPrice());
                        saleParams.put("saleCount", selectedBean.getCount());
                        httpClient.postRequest(10095,
                                UrlUtils.formatUrl("user", "saleRunnerBeansForTrading"),
                                UrlUtils.encodeRP(saleParams), TradingHallAllFragment.this);
                    }
                    @Override
                    public void onDialogCancelClick() {

                    }
                }, "同意", "离开");
                break;
            // Purchase paid from the account balance, reached when the price is below the cash
            // balance. Confirming sends code 10096.
            case 5088:
                final String feeStr2 = selectedBean.getPrice();
                int fee2 = StringUtils.isEmpty(feeStr2) ? 0 : Integer.parseInt(feeStr2);
                // The price is shown in yuan, so "1050" is shown as "10.5元" and "1000" as "10元".
                // The raw price string is still what gets sent as fee.
                final String money2 = BigDecimal.valueOf(fee2, 2).stripTrailingZeros().toPlainString()+"元将从您的账户中扣除";
                showConfirmDialog("是否购买"+selectedBean.getCount()+"个跑豆？", money2, new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        RequestParams buyParams = UrlUtils.putSaveParam(null);
                        buyParams.put("ID", selectedBean.getID());
                        buyParams.put("displayName", selectedBean.getDisplayName());
                        buyParams.put("tradingUserID", selectedBean.getUserID());
                        buyParams.put("fee", feeStr2);
                        buyParams.put("buyCount", selectedBean.getCount());
                        httpClient.postRequest(10096,
                                UrlUtils.formatUrl("user", "buyRunnerBeansForTradingByAccount"),
                                UrlUtils.encodeRP(buyParams), TradingHallAllFragment.this);
                    }

                    @Override
                    public void onDialogCancelClick() {

                    }
                }, "同意", "离开");
                break;
            // WeChat purchase path. The share manager is created lazily here; buyNow is reached
            // only from this dialog, so the manager exists by the time the 10166 reply is handled.
            case 5089:
                if (mShareManager==null){
                    mShareManager = WechatShareManager.getInstance(activity);
                }
                String feeStr1 = selectedBean.getPrice();
                // An empty price counts as 0. The price is shown in yuan, for example a price of
                // "1999" is shown as 19.99元.
                int fee1 = StringUtils.isEmpty(feeStr1) ? 0 : Integer.parseInt(feeStr1);
                final String money = "微信支付 "+BigDecimal.valueOf(fee1, 2).stripTrailingZeros().toPlainString()+"元";
                showConfirmDialog("是否购买跑豆 " + selectedBean.getCount() + "个", money, new DialogContext.OnDialogClickListener() {
                    @Override
                    public void onDialogSureClick() {
                        // Without WeChat installed it only warns, and no payment request is sent.
                        if (!RunnerUtils.isWebchatAvaliable()){
                            ToastyUtils.toastWarnTop("请先安装微信");
                            return;
                        }
                        buyNow();
                    }

                    @Override
                    public void onDialogCancelClick() {

                    }
                }, "立即支付", "我再想想");
                break;
            // Passes the server's payment data to the WeChat payment call, using the same payment
            // type that buyNow sent.
            case 10166:
                // json格式，微信支付的时候使用
                JSONObject object = (JSONObject)msg.obj;
                if (object!=null){
                    mShareManager.paymentByWechatWithExData(object, "BuyRunnerBeansFee");
                }

                break;
        }
        // The base handler sees every message after the local cases.
        super.handleUIMessage(msg);
    }

    @Override
    public void notifyDataChanged(int statusCode, JSONObject jsonObject) {
        // Each case below reads its payload from the "data" object inside the reply's "result"
        // object.
        JSONObject dataObject = jsonObject.optJSONObject("result");
        JSONObject resultJson = null;
        switch (statusCode) {
            // Status 0 means the purchase succeeded. Otherwise the server's ErrorMsg is shown; if
            // data is missing, or ErrorMsg is absent and getString throws, the generic failure
            // alert is shown instead.
            case 10096:
                resultJson = dataObject.optJSONObject("data");
                if (resultJson != null) {
                    if (resultJson.optInt("Status") == 0) {
                        showAlert("交易成功");
                        return;
                    }
                    try {
                        String error = resultJson.getString("ErrorMsg");
                        showAlert(error);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showAlert("购买跑豆失败");
                break;
            // Same handling as the purchase reply, with the sale's own messages.
            case 10095:
                resultJson = dataObject.optJSONObject("data");
                if (resultJson != null) {
                    if (resultJson.optInt("Status") == 0) {
                        showAlert("转让成功");
                        return;
                    }
                    try {
                        String error = resultJson.getString("ErrorMsg");
                        showAlert(error);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showAlert("转让跑豆失败");
                break;
            // Compares the user's Beans with the listing's count to choose a dialog. If Beans is
            // missing, the JSONException is swallowed and no dialog appears.
            case 10091:// 查询跑豆
                resultJson = dataObject.optJSONObject("data");
                if (resultJson != null) {
                    try {
                        int userBeans = resultJson.getInt("Beans");
                        String beans = selectedBean.getCount();
                        int tradingCount = StringUtils.isEmpty(beans) ? 0 : Integer.parseInt(beans);
                        // Selling needs at least the listed count. Holding 49 beans and selling
                        // 50 leads to the insufficient-beans dialog (5086).
                        if (tradingCount <= userBeans) {
                            sendUIMessage(5087);
                        } else {
                            sendUIMessage(5086, userBeans + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            // Forwards the payment data as message 10166; nothing happens when data is absent.
            case 10166:
                resultJson = dataObject.optJSONObject("data");
                if (resultJson!=null){
                    Message message = Message.obtain();
                    message.what = 10166;
                    message.obj = resultJson;
                    sendUIMessage(message);
                }
                break;
            // A price strictly below the cash balance leads to the account purchase (5088). An
            // equal or higher price leads to WeChat payment (5089): with a balance of 1000 and a
            // price of "1000", 1000 < 1000 is false, so the WeChat path is chosen.
            case 10097:// 查询现金账户余额
                resultJson = dataObject.optJSONObject("data");
                if (resultJson != null) {
                    try {
                        int cash = resultJson.getInt("Money");
                        String pr = selectedBean.getPrice();
                        int price = StringUtils.isEmpty(pr) ? 0 : Integer.parseInt(pr);
                        if (price < cash) {
                            sendUIMessage(5088);
                        } else {
                            sendUIMessage(5089,cash+"");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            // Clears the loading flag and forwards the page data as message 7038.
            case 10094:
                isLoadingData = false;
                resultJson = dataObject.optJSONObject("data");
                Message msg = Message.obtain();
                msg.obj = resultJson;
                msg.what = 7038;
                sendUIMessage(msg);
                break;
        }
        // The base class also receives every reply.
        super.notifyDataChanged(statusCode, jsonObject);
    }

    /**
     * An empty array clears the list only when the reply reports zero items and zero pages,
     * meaning the hall is empty; an empty array with nonzero totals leaves the current rows in
     * place. A null adapter means the fragment was destroyed, so the reply is dropped.
     */
    private void parseJsonForTradingHallRecord(final JSONArray jsonArray) {
        if (tradingHallAdapter == null) {
            return;
        }
        if (jsonArray == null || jsonArray.length() == 0) {
            if (totalItems==0 && totalPage==0){
                tradingHallAdapter.clear();
                tradingHallAdapter.notifyDataSetChanged();
                onLoadCompleted();
            }
            hideProgress();
            return;
        } else {
            // A first-page reply replaces the list: it scrolls to the top and clears the adapter
            // before adding. Any later page is appended.
            if (startPage == 1) {
                if (tradingHallAdapter.getCount() > 0) {
                    pullListView.getRefreshableView().smoothScrollToPosition(0);
                    tradingHallAdapter.clear();
                }
                isLoadingData = false;
            }
            // TypeToken supplies Gson with the generic List<TradingHallBean> type, which a plain
            // class literal cannot express.
            Type listType = new TypeToken<List<TradingHallBean>>() {
            }.getType();
            List<TradingHallBean> parsedTaskList = gson.fromJson(jsonArray.toString(),
                    listType);
            if (parsedTaskList != null && parsedTaskList.size() > 0) {
                tradingHallAdapter.addAll(parsedTaskList);
                tradingHallAdapter.notifyDataSetChanged();
            }
            onLoadCompleted();
            hideProgress();
        }
    }

    /**
     * Stores the listing, then requests the user's current bean count under code 10091; the reply
     * decides between the sale dialog and the insufficient-beans dialog.
     */
    protected void queryRunnerBeans(TradingHallBean bean) {
        selectedBean = bean;
        if (RunnerApplication.isNetworkAvailable(activity)) {
            final RequestParams queryParams = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10091,
                    UrlUtils.formatUrl("user", "getUserRunnerBeansNoCache"),
                    UrlUtils.encodeRP(queryParams), this);
        } else {
            showWarnToast("没有网络");
        }
    }

    /**
     * Stores the listing, then requests the cash balance under code 10097; the reply chooses
     * between account and WeChat payment.
     */
    protected void queryAccountBalance(TradingHallBean bean) {
        selectedBean = bean;
        if (RunnerApplication.isNetworkAvailable(activity)) {
            final RequestParams queryParams = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10097,
                    UrlUtils.formatUrl("user", "getUserAccountNocache"),
                    UrlUtils.encodeRP(queryParams), this);
        } else {
            showWarnToast("没有网络");
        }
    }

    /**
     * Ends loading through message 5011, so completedTail runs in handleUIMessage.
     */
    private void onLoadCompleted() {
        sendUIMessage(5011);
    }

    /**
     * 完成前台显示逻辑
     */
    private void completedTail() {
        // Stops the pull indicator, stamps the label with the current time and clears the loading
        // flag so the next pull can load.
        pullListView.onRefreshComplete();
        pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
        isLoadingData = false;
        if (tradingHallAdapter != null) {
            tradingHallAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Formats the time as month-day hour:minute for the last-updated label.
     */
    private String getTime() {
        //update time (now)
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * At the last page it only shows the end toast and stops the indicator. Otherwise the flag is
     * checked again inside the lock, so only one next-page load starts. startPage advances only
     * when the network is up, so an offline attempt does not skip a page. If a load is already
     * running, the indicator is simply stopped.
     */
    private void syncGetScrollData() {
        if (curPage >= totalPage) {
            ToastyUtils.toastNormalBOTTOM("没有了～");
            onLoadCompleted();
        } else {
            if (!isLoadingData) {
                synchronized (this) {
                    if (!isLoadingData) {
                        isLoadingData = true;
                        if (RunnerApplication.isNetworkAvailable(activity)) {
                            startPage++;
                        }
                        loadTradingHallPage();
                    }
                }
            } else {
                onLoadCompleted();
            }
        }
    }

    /**
     * Creates a WeChat payment order under code 10166, with the listing's raw price string as fee,
     * its count as buyCount and the device IP as spbillCreateIp. The server's order data arrives
     * as the 10166 reply and is passed on to the payment call.
     */
    private void buyNow() {
        final RequestParams buyParams = UrlUtils.putSaveParam(null);
        buyParams.put("paymentType", "BuyRunnerBeansFee");
        buyParams.put("paymentChannel", "WeiXin");
        buyParams.put("fee", selectedBean.getPrice());
        buyParams.put("tradeType", "APP");
        buyParams.put("remark", "购买转让的跑豆费");
        buyParams.put("spbillCreateIp", IPUtils.getIPAddress(activity));
        buyParams.put("buyCount", selectedBean.getCount());
        buyParams.put("ID", selectedBean.getID());
        buyParams.put("displayName", selectedBean.getDisplayName());
        buyParams.put("tradingUserID", selectedBean.getUserID());
        httpClient.postRequest(10166,
                UrlUtils.formatUrl("user", "buyRunnerBeansForTradingByMoney"),
                UrlUtils.encodeRP(buyParams), this);
    }

}
