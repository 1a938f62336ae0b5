/*
 * Shows a paged list of the user's applications and handles viewing their status and deleting
 * them. initData2 posts a page request under code 10070. notifyDataChanged reads the counts and
 * the list from the reply and sends UI codes 5063, 5065 or 5067. handleUIMessage turns these into
 * the total text, the empty state or an adapter update through showMyApplicationInfo. Clicks from
 * the adapter reach onClick, which either shows a status alert or posts a delete under code 10046.
 * A successful delete calls refresh.
 */
package com.lanbevex.android.activity.center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.MyApplicationAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListActivity;
import com.lanbevex.android.model.MyApplicationBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的申请
 */
public class MyApplicationActivity extends BaseListActivity<MyApplicationBean.MyApplicationObj>
        implements MyApplicationAdapter.OnClickMyApplicationListener, MyApplicationAdapter.OnTouchMyApplicationListener {

    private static final String TAG = "ChuangYiPaoBu-" + MyApplicationActivity.class.getSimpleName();

    private TextView tv_search_total;

    private MyApplicationAdapter myApplicationAdapter = null;

    private ArrayList<MyApplicationBean.MyApplicationObj> listMyApplicationObjs;
    private MyApplicationBean fromJson;

    /**
     * Paging starts at page 1 with 20 rows per request. offset is used here as the total number of
     * applications, not as a row offset.
     */
    public MyApplicationActivity() {
        layoutId = R.layout.activity_my_application;
        page = 1;
        pageSize = 20;
        offset = 0;
        totalCount = 0;
    }

    @Override
    protected void initView() {
        // The first request and the empty-list message are set up before super.initView runs.
        initData2();
        setNoDataMsg("还没有申请记录哦～");
        super.initView();
        setTitleText("我的申请");

        tv_search_total = (TextView) findViewById(R.id.tv_search_total);
    }

    /**
     * 初始化请求数据
     */
    @Override
    protected void initData2() {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarnTop("没有联网，不能获取申请记录");
            return;
        }
        // The full-screen progress appears only for the first page, so later pages load while the
        // list stays visible.
        if (page <= 1) {
            showBlankProgress();
        }
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("startPage", page);
        rp.put("pageNum", pageSize);
        httpClient.postRequest(10070, UrlUtils.formatUrl("user", "getMyApplication"), UrlUtils.encodeRP(rp), this);
    }

    @Override
    protected BaseListAdapter<MyApplicationBean.MyApplicationObj> createAdapter() {
        myApplicationAdapter = new MyApplicationAdapter(this);
        myApplicationAdapter.setOnClickMyApplicationListener(this);
        myApplicationAdapter.setOnTouchMyApplicationListener(this);
        return myApplicationAdapter;
    }

    @Override
    public void onDestroy() {
        // Resets paging to page 1 and drops the cached data and the adapter reference.
        page = 1;
        fromJson = null;
        myApplicationAdapter = null;
        listMyApplicationObjs = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public int handleErrorMessage(final int which, Object data) {
        cancelProgress();
        if (data != null) {
            JSONObject json = (JSONObject) data;
            try {
                // Only ret 1 is handled. It shows result.errorMsg as a toast when present, and
                // otherwise shows the empty state and ends the refresh. A JSONException is
                // ignored.
                final int ret = json.optInt("ret");
                if (ret == 1) {
                    if (json.has("result")
                            && json.getJSONObject("result").has("errorMsg")) {
                        final String msg = json.getJSONObject("result").get("errorMsg").toString();
                        ToastyUtils.toastErrorTop(msg);
                    } else {
                        addNoDataView();
                        sendRefreshDone();
                    }
                }
            } catch (JSONException e) {
            }
        }
        return 1;
    }

    @Override
    public void notifyDataChanged(int which, JSONObject result) {
        cancelProgress();
        try {
            JSONObject resultObj;
            switch (which) {
                case 10046:
                    // After a delete succeeds, refresh reloads the list so the removed row
                    // disappears.
                    ToastyUtils.toastSuccessTop("删除成功");
                    refresh();
                    break;
                case 10070:
                    resultObj = result.optJSONObject("result");
                    JSONObject result2 = resultObj.optJSONObject("data");
                    // A zero or missing Count ends processing with the empty state (5065).
                    // loadedCount and totalCount then keep their previous values.
                    offset = result2.optInt("Count");
                    if (offset > 0) {
                        sendUIMessage(5063);
                    } else {
                        sendUIMessage(5065);
                        return;
                    }
                    // The current and total page numbers are stored in the base-class fields
                    // loadedCount and totalCount.
                    loadedCount = result2.optInt("CurPage");
                    totalCount = result2.optInt("TotalPage");
                    // The whole data object is parsed with Gson, and the rows come from
                    // getFavorites.
                    fromJson = gson.fromJson(resultObj.optString("data"), MyApplicationBean.class);
                    // Without a parsed list the refresh just ends, and the adapter keeps its
                    // current rows.
                    if (fromJson == null || fromJson.getFavorites() == null) {
                        sendRefreshDone();
                        return;
                    }
                    if (fromJson.getFavorites().size() > 0) {
                        listMyApplicationObjs = fromJson.getFavorites();
                        sendUIMessage(5067);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void handleUIMessage(Message msg) {
        super.handleUIMessage(msg);
        try {
            switch (msg.what) {
                case 5063:
                    // Shows the Count from the reply; for example, Count 7 gives "共有 7 个申请".
                    tv_search_total.setText("共有 " + offset + " 个申请");
                    break;

                case 5067:
                    showMyApplicationInfo();
                    break;

                case 5065:
                    addNoDataView();
                    // The cached list and the adapter are cleared only when the cached list still
                    // holds rows.
                    if (listMyApplicationObjs != null && listMyApplicationObjs.size() > 0) {
                        listMyApplicationObjs.clear();
                        myApplicationAdapter.clear();
                        myApplicationAdapter.notifyDataSetChanged();
                    }
                    sendRefreshDone();
                    break;

                case 5064:
                    // Code 5064 only ends the refresh.
                    sendRefreshDone();
                    break;
            }
        } catch (Exception e) {
        }

    }

    /**
     * 显示申请列表
     */
    public void showMyApplicationInfo() {
        // With no cached rows, the refresh ends without changing the adapter.
        if (null == listMyApplicationObjs || listMyApplicationObjs.size() <= 0) {
            sendRefreshDone();
            return;
        }
        // Page 1 replaces the adapter contents and later pages append. The loading flag is cleared
        // once page 1 has been rebuilt.
        if (page == 1) {
            if (myApplicationAdapter != null && myApplicationAdapter.getCount() > 0) {
                myApplicationAdapter.clear();
                myApplicationAdapter.notifyDataSetChanged();
            }
            loading = false;
        }
        myApplicationAdapter.addAll(listMyApplicationObjs);
        myApplicationAdapter.notifyDataSetChanged();
        sendRefreshDone();
    }

    @Override
    public void onClick(MyApplicationBean.MyApplicationObj myApplicationObj, int assistKey, String key) {
        // assistKey 0 shows the status and 1 deletes; any other value does nothing.
        switch (assistKey) {
            case 0:
                showApplicationStatus(myApplicationObj);
                break;
            case 1:
                deleteApplication(myApplicationObj);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTouchUp(Boolean touchUp) {
    }

    protected void deleteApplication(MyApplicationBean.MyApplicationObj myApplicationObj) {
        myApplicationObj.getStatus();
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }
        RequestParams rp = UrlUtils.putSaveParam(null);
        // The server deletes the row by its ID, and the response comes back under code 10046.
        rp.put("id", myApplicationObj.getID());
        httpClient.postRequest(10046, UrlUtils.formatUrl("user", "deleteMyApplication"), UrlUtils.encodeRP(rp), MyApplicationActivity.this);
    }

    protected void showApplicationStatus(MyApplicationBean.MyApplicationObj myApplicationObj) {
        String applicationStatus = myApplicationObj.getStatus();
        // Status "1" means published and "2" means refused, and the refusal reason is shown. Any
        // other status depends on when the application was created.
        if (applicationStatus.equals("1")) {
            showAlert("轨迹已发布");
        } else if (applicationStatus.equals("2")) {
            showAlertWithTitle("审核未通过", myApplicationObj.getRefusedReason());
        } else {
            String createTime = myApplicationObj.getCreateTime();
            try {
                // createTime is compared with a fixed cutoff in yyyy-MM-dd format, and a false
                // result gives the old-record message. If the comparison throws, it is ignored and
                // no alert is shown.
                boolean newApplication = DateUtils.compareStringToString(createTime, "2019-09-01", "yyyy-MM-dd");
                if (!newApplication) {
                    showAlert("旧的申请记录，不提供状态查询");
                } else {
                    showAlert("正在等候处理中...");
                }
            } catch (Exception e) {
            }
        }
    }
}
