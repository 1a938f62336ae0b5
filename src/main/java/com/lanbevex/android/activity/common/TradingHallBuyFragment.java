/*
 * Shows a pull-to-refresh list of trading hall records, loaded 20 at a time from
 * getTradingHallRecord with tab 2, and lets the user sell beans against a listed record. Network
 * replies arrive in notifyDataChanged or handleErrorMessage by request code, and are passed on as
 * UI messages whose codes handleUIMessage switches on: 7037 for list data, 5011 to end the refresh
 * indicator, and 5087 or 5086 for the sale dialogs. The paging fields and the isLoadingData flag
 * are shared by the pull listeners, the request method and these handlers. The 10091 reply and
 * message 5087 both read selectedBean, so it must be set before the balance request goes out.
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
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易大厅购买
 */
public class TradingHallBuyFragment extends BaseTFragment {
    private static final String TAG = "ChuangYiPaoBu-" + TradingHallBuyFragment.class.getSimpleName();
    protected PullToRefreshListView listView;

    /**
     * Guards against a second page request while one is running; it is cleared on a reply, on no
     * network, on message 5011, and when the last row shows with no pages left.
     */
    private boolean isLoadingData = false;
    /**
     * One-based page number sent with each request; a value of 1 makes the parser replace the list
     * instead of appending to it.
     */
    private int startPage = 1;
    /**
     * Copied from each list reply together with curPage and totalPage; curPage >= totalPage stops
     * paging, and zero items with zero pages lets an empty reply clear the list.
     */
    private int totalItems = 0;
    private int curPage = 0;
    private int totalPage = 0;
    private TradingHallAdapter tradingHallAdapter = null;

    /**
     * Record the sale acts on; set by a row tap before the balance check and the confirm dialog
     * read it.
     */
    protected TradingHallBean selectedBean;

    public TradingHallBuyFragment() {
        layoutId = R.layout.trading_hall_lay;
    }

    /**
     * Formats the current time as month-day hour:minute for the pull header's last-updated label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        Date date = new Date();
        return format.format(date);
    }

    /**
     * Ends a load through message 5011, so the list view is only touched inside handleUIMessage.
     */
    private void onLoadCompleted() {
        sendUIMessage(5011);
    }

    /**
     * Turns one page of JSON rows into beans: appends them, or replaces the list when startPage is
     * 1, and always finishes the pull indicator when rows are present. It does nothing once the
     * adapter has been released.
     */
    private void parseJsonForTradingHallRecord(JSONArray jsonArray) {
        if (tradingHallAdapter == null) {
            return;
        }
        // An empty page clears the list only when the server reported no items and no pages.
        // Otherwise, for example for a page past the end, the existing rows stay.
        if (jsonArray == null || jsonArray.length() == 0) {
            if (totalItems == 0 && totalPage == 0) {
                tradingHallAdapter.clear();
                tradingHallAdapter.notifyDataSetChanged();
                onLoadCompleted();
            }
            hideProgress();
            return;
        }

        // A fresh first page scrolls to the top and drops the old rows before the new ones are
        // added.
        if (startPage == 1) {
            if (tradingHallAdapter.getCount() > 0) {
                listView.getRefreshableView().smoothScrollToPosition(0);
                tradingHallAdapter.clear();
            }
            isLoadingData = false;
        }

        // The anonymous TypeToken subclass keeps the List element type, so Gson builds
        // TradingHallBean objects and not plain maps.
        Type type = new TypeToken<List<TradingHallBean>>() {
        }.getType();
        List<TradingHallBean> newsList = gson.fromJson(jsonArray.toString(), type);
        if (newsList != null && newsList.size() > 0) {
            tradingHallAdapter.addAll(newsList);
            tradingHallAdapter.notifyDataSetChanged();
        }
        onLoadCompleted();
        hideProgress();
    }

    /**
     * Pull-up handler that asks for the next page. With curPage 3 and totalPage 3 it only shows
     * the no-more toast and ends the indicator.
     */
    private void syncGetScrollData() {
        if (curPage >= totalPage) {
            ToastyUtils.toastNormalBOTTOM("没有了～");
            onLoadCompleted();
            return;
        }
        if (!isLoadingData) {
            // The flag is checked again inside the lock, so two near-simultaneous pulls do not
            // both advance startPage.
            synchronized (this) {
                if (!isLoadingData) {
                    isLoadingData = true;
                    // The page number only advances when there is a network; otherwise
                    // requestTradingHallRecord reports the missing network itself.
                    if (RunnerApplication.isNetworkAvailable(activity)) {
                        startPage++;
                    }
                    requestTradingHallRecord();
                }
            }
        } else {
            onLoadCompleted();
            return;
        }
    }

    /*--------------------------------------------------------------------------------------
     * 10093. /common/getTradingHallRecord             交易大厅记录
     */
    void requestTradingHallRecord() {
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("tab", 2);
            rp.put("startPage", startPage);
            rp.put("pageNum", "20");
            // This fragment is passed as the callback, and the reply comes back under code 10093.
            httpClient.postRequest(10093, UrlUtils.formatUrl("common", "getTradingHallRecord"), UrlUtils.encodeRP(rp), this);
        } else {
            // Without a network the loading flag is cleared, so a later pull can try again.
            hideProgress();
            onLoadCompleted();
            isLoadingData = false;
            showWarnToast("没有网络");
        }
    }

    @Override
    public int handleErrorMessage(int code, Object rets) {
        hideProgress();
        if (code == 10093) {
            // The page was not loaded: its number goes back and the pull indicator ends.
            if (isLoadingData && startPage > 1) {
                startPage--;
            }
            onLoadCompleted();
        }
        // A failed sale shows the server's msg text when it is present.
        if (code == 10095 && rets != null) {
            JSONObject jrets = (JSONObject) rets;
            String msg = jrets.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                showAlert(msg);
            }
        }
        return super.handleErrorMessage(code, rets);
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case 7037:
                // Carries the data object from the 10093 reply; its counts are stored before the
                // rows are parsed, because the parser's empty-page rule reads them.
                JSONObject data2 = (JSONObject) msg.obj;

                totalItems = data2.optInt("Count");
                curPage = data2.optInt("CurPage");
                totalPage = data2.optInt("TotalPage");

                JSONArray tradingHallArray = data2.optJSONArray("TradingHall");
                parseJsonForTradingHallRecord(tradingHallArray);

                break;
            case 5011: {
                // Ends the pull animation, stamps the header with the current time and allows the
                // next page request.
                listView.onRefreshComplete();
                // 设置下拉刷新文本
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
                isLoadingData = false;
                if (tradingHallAdapter != null) {
                    tradingHallAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 5087: //转让
                String priceStr = selectedBean.getPrice();
                // The price is reduced by 10 percent and divided by 100. For example, price "1000"
                // gives 900.0, then 9.0, shown as 9.00; an empty price shows 0.00.
                double freeStr = StringUtils.isEmpty(priceStr) ? 0 : Integer.parseInt(priceStr) * 0.9;
                double freeStr2 = freeStr / 100;
                String shouldget = String.format("%.2f", freeStr2);
                showConfirmDialog("是否转让" + selectedBean.getCount() + "个跑豆？",
                        "扣除10%交易佣金，您将获得" + shouldget + "元",
                        new DialogContext.OnDialogClickListener() {
                            @Override
                            public void onDialogSureClick() {
                                // On agreement the listed record's ID, seller, price and count are
                                // posted to saleRunnerBeansForTrading; the reply comes back under
                                // code 10095.
                                RequestParams rp = UrlUtils.putSaveParam(null);
                                rp.put("ID", selectedBean.getID());
                                rp.put("displayName", selectedBean.getDisplayName());
                                rp.put("tradingUserID", selectedBean.getUserID());
                                rp.put("fee", selectedBean.getPrice());
                                rp.put("saleCount", selectedBean.getCount());
                                httpClient.postRequest(10095, UrlUtils.formatUrl("user", "saleRunnerBeansForTrading"), UrlUtils.encodeRP(rp), TradingHallBuyFragment.this);
                            }

                            @Override
                            public void onDialogCancelClick() {

                            }
                        }, "同意", "离开");
                break;

            case 5086: //跑豆不足
                // msg.obj holds the user's balance as a string, from the 10091 branch.
                String cou = msg.obj + "";
                showConfirmDialog("跑豆不足",
                        "您有" + cou + "个跑豆，不能完成本次交易",
                        new DialogContext.OnDialogClickListener() {
                            @Override
                            public void onDialogSureClick() {
                                // The confirm button opens RunnerBeansActivity so the user can get
                                // more beans.
                                Intent intent = new Intent(activity, RunnerBeansActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onDialogCancelClick() {

                            }
                        }, "获取跑豆", "放弃");
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    public void notifyDataChanged(int key, JSONObject result) {
        // Every reply wraps its payload in a result object, which is read here before the switch
        // on the request code.
        JSONObject result2 = result.optJSONObject("result");

        switch (key) {
            case 10091: //用户有多少个豆
                JSONObject bean = result2.optJSONObject("data");
                if (bean != null) {
                    int countRemain = 0;
                    try {
                        // getInt throws when Beans is missing; the exception is only printed and
                        // no dialog appears.
                        countRemain = bean.getInt("Beans");
                        String s = selectedBean.getCount();
                        // An empty listed count counts as 0. For example, a count of 50 against a
                        // balance of 30 sends 5086 with "30", while a balance of 50 sends 5087.
                        int count = StringUtils.isEmpty(s) ? 0 : Integer.parseInt(s);

                        // The sale dialog appears when the balance is at least the listed count.
                        // A smaller balance shows the insufficient-beans dialog with the current
                        // balance.
                        if (count <= countRemain) {
                            sendUIMessage(5087);
                        } else {
                            sendUIMessage(5086, countRemain + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;


            case 10093:

                // The flag is cleared here, before the list is parsed on the UI message.
                isLoadingData = false;
                JSONObject data2 = result2.optJSONObject("data");
                Message msg2 = Message.obtain();
                msg2.obj = data2;
                msg2.what = 7037;
                sendUIMessage(msg2);
                break;
            case 10095: //跑豆转让
                JSONObject data3 = result2.optJSONObject("data");
                if (data3 != null) {
                    // Status 0 means success. Any other status shows ErrorMsg. A missing ErrorMsg
                    // or a missing data object falls through to the generic failure alert.
                    int codeSucc = data3.optInt("Status");
                    if (codeSucc == 0) {
                        showAlert("转让成功");
                        // Both returns skip super.notifyDataChanged; only the fall-through failure
                        // path and the other codes reach it.
                        return;
                    }
                    try {
                        showAlert(data3.getString("ErrorMsg"));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showAlert("转让跑豆失败");
                break;
        }
        super.notifyDataChanged(key, result);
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
        // Releasing the adapter makes later list replies return early in the parser.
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

    protected void setSelectedBean(TradingHallBean selectedBean) {
        this.selectedBean = selectedBean;
    }

    /**
     * Stores the tapped record, then asks for the user's bean balance; the 10091 reply decides
     * which dialog appears.
     */
    protected void requestUserRunnerBeans(TradingHallBean bean) {
        this.selectedBean = bean;
        if (RunnerApplication.isNetworkAvailable(activity)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10091, UrlUtils.formatUrl("user", "getUserRunnerBeans"), UrlUtils.encodeRP(rp), TradingHallBuyFragment.this);
        } else {
            showWarnToast("没有网络");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        //////////////////////////////////////////////////////////////////////////////////////////
        //下拉刷新上拉加载
        /////////////////////////////////////////////////////////////////////////////////////////
        listView = (PullToRefreshListView) rootView.findViewById(R.id.base_list);
        // Both directions are enabled: pulling down reloads page 1 and pulling up loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH); //设置可上拉可下拉
        listView.setShowIndicator(false);
        listView.setPullToRefreshOverScrollEnabled(false); //关闭PULL OverScroll
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes the parser clear the old rows when the reply arrives.
                startPage = 1;
                // Do work to refresh the list here.
                showDefaultProgress();
                requestTradingHallRecord();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                syncGetScrollData();
            }
        });
        //滑到底部且没有更多数据时提示
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // At the last row with no pages left, the flag is reset and the no-more toast is
                // shown.
                if (curPage >= totalPage) {
                    isLoadingData = false;
                    ToastyUtils.toastNormalBOTTOM("没有了～");
                }
            }
        });

        tradingHallAdapter = new TradingHallAdapter(activity);
        tradingHallAdapter.setOnTradingClickListener(new TradingHallAdapter.OnTradingClickListener() {
            @Override
            public void onClick(TradingHallBean bean) {
                // Only rows with status 1 react. Type 0 just records the selection, and any other
                // type also checks the balance, which can lead to the sale dialog.
                int bean_type = bean.getType();
                int bean_status = bean.getStatus();
                if (bean_type == 0) {
                    if (bean_status == 1) {
                        setSelectedBean(bean);
                    }
                } else {
                    if (bean_status == 1) {
                        requestUserRunnerBeans(bean);
                    }

                }
            }
        });
        listView.setAdapter(tradingHallAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        // The first page loads as soon as the fragment's data is set up, with startPage still at
        // 1.
        requestTradingHallRecord();

    }

}
