/*
 * Shows a paged grid of gallery map traces for one city and opens the chosen trace in
 * SystemTraceActivity. loadGalleryTraces posts request 10007 to either the keyword-search endpoint
 * or the location endpoint, asking for page startPage with 20 items. The response arrives in
 * notifyDataChanged, which fills galleryMapTraceList (the list PicAdapter shows) and posts UI
 * messages 5063 and 5064 to handleUIMessage. Pull-down and a new search reset startPage to 1.
 * Pull-up and scrolling near the end call syncGetScrollData, where isLoadingData keeps paging
 * loads one at a time. Requests 10085 and 10074 check whether the user has paid and may view a
 * trace, and use the collection fields to hold the chosen trace.
 */
package com.lanbevex.android.activity.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.adapter.PicAdapter;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshGridView;
import com.lanbevex.android.model.GalleryMapTraceBean;
import com.lanbevex.android.utils.DrawableUtil;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the grid's scroll listener (registered in initView), so onScroll can start
 * the next page before the user reaches the bottom.
 */
public class GalleryLocalCityActivity extends BaseRunnerActivity implements AbsListView.OnScrollListener {
    private static final String TAG = "ChuangYiPaoBu-" + GalleryLocalCityActivity.class.getSimpleName();
    /**
     * True from the moment syncGetScrollData advances startPage until that page's response is
     * parsed or fails. While it is set, onScroll starts no new load.
     */
    private boolean isLoadingData = false;
    private String cityID = "";
    private String cityName = "";
    /**
     * These "-1" filter values are sent as they are in every request. No code here changes them.
     */
    private String provinceID = "-1";
    private String categoryID = "-1";
    private String subCategoryID = "-1";

    /**
     * Page number sent in the next request, starting at 1. It is rolled back by one when a paging
     * load fails, so the same page can be asked for again.
     */
    private int startPage = 1;
    private int totalItems = 0;
    /**
     * Both come from the server's CurPage and TotalPage. They are updated only when Count is above
     * zero, and syncGetScrollData stops paging once curPage >= totalPage.
     */
    private int curPage = 0;
    private int totalPage = 0;
    private TextView tv_localCity_total;

    private PullToRefreshGridView gridView;

    private String longitude = "";
    private String latitude = "";
    private String distance = "";
    /**
     * Filled from the intent in initData2 and sent only by the location request, not by keyword
     * search.
     */
    private String adcode = "-1";// 地区码

    private PicAdapter picAdapter = null;
    private List<GalleryMapTraceBean> galleryMapTraceList = new ArrayList<GalleryMapTraceBean>();

    private ImageView btn_top_right;
    private ImageView imgV_keywordSearch;

    private RelativeLayout ll_keywordSearchView;
    private ImageView imgV_closeKeyWordSearchView;
    private EditText et_keyword;
    private LinearLayout linear_chooseNearby;
    private TextView tv_nearby;
    private String keyword = "";

    /**
     * The trace chosen for the payment checks is kept here so the 10085 and 10074 responses can
     * open it later.
     */
    private String collectionID = "";
    private String collectionName = "";
    private String collectionImage = "";
    /**
     * Last visible position recorded in onScrollStateChanged when a touch scroll starts.
     */
    private int currentIndex = 0;
    private ArrayList<HashMap<String, String>> data_list;

    public GalleryLocalCityActivity() {
        // Sets the inherited layoutId to this screen's layout at construction, before any
        // lifecycle call.
        layoutId = R.layout.gallery_local_city;
    }

    private InputMethodManager inputManager;

    @Override
    protected void initView() {
        super.initView();

        tv_localCity_total = findViewById(R.id.tv_localCity_total);
        btn_top_right = findViewById(R.id.btn_top_right);
        btn_top_right.setImageResource(R.drawable.gallery_search_1);
        // Tints the search icon grey by wrapping its current drawable with the bg_666 color.
        btn_top_right.setImageDrawable(DrawableUtil.tintDrawable(btn_top_right.getDrawable(),
                ColorStateList.valueOf(getResources().getColor(R.color.bg_666))));
        btn_top_right.setVisibility(View.VISIBLE);

        gridView = findViewById(R.id.base_list);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page), handled by the
        // listener set below.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setShowIndicator(false);
        gridView.setOnScrollListener(this);
        gridView.setPullToRefreshOverScrollEnabled(false);

        gridView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(false);

        // getStringExtra returns null when the extra is missing, and that value is then sent as
        // cityID.
        cityID = getIntent().getStringExtra("cityID");
        cityName = getIntent().getStringExtra("cityName");
        setTitleText(cityName);

        ll_keywordSearchView = findViewById(R.id.ll_keywordSearchView);
        imgV_keywordSearch = findViewById(R.id.imgV_keywordSearch);
        imgV_keywordSearch.setImageDrawable(DrawableUtil.tintDrawable(imgV_keywordSearch.getDrawable(),
                ColorStateList.valueOf(getResources().getColor(R.color.bg_666))));
        et_keyword = findViewById(R.id.et_keyword);
        imgV_closeKeyWordSearchView = findViewById(R.id.imgV_closeKeyWordSearchView);

        // The first load runs here, before the adapter exists; onLoaded skips notifyDataSetChanged
        // while picAdapter is null.
        showBlankProgress();
        loadGalleryTraces();

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resetting to page 1 makes parseJsonForGalleryMapTraceList clear the old items
                // before adding the fresh ones, instead of appending.
                startPage = 1;
                showBlankProgress();
                loadGalleryTraces();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                syncGetScrollData();
            }
        });

        gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This only shows a toast when every page is loaded; the actual loading is started
                // by onScroll and pull-up.
                if (curPage >= totalPage) {
                    ToastyUtils.toastNormalBOTTOM("没有了～");
                }
            }
        });


        picAdapter = new PicAdapter(this, galleryMapTraceList);

        gridView.setAdapter(picAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent mIntent = new Intent();
                // The locals shadow the collection fields, so a plain tap opens the trace directly
                // without running a payment check and leaves the stored fields unchanged.
                GalleryMapTraceBean bean = galleryMapTraceList.get(position);
                String collectionID = bean.getID();
                String collectionName = bean.getName();
                String collectionImage = bean.getThumbnailUrl();
                showSystemTrace(collectionID, collectionName, collectionImage);
            }
        });

        imgV_keywordSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A keyword is rejected when it is empty or longer than 10 characters. Otherwise
                // the grid reloads from page 1, and loadGalleryTraces then uses the search
                // endpoint because keyword is not empty.
                keyword = et_keyword.getText().toString();

                if (StringUtils.isEmpty(keyword)) {
                    ToastyUtils.toastWarnTop("请输入关键字");
                } else if (keyword.length() > 10) {
                    ToastyUtils.toastWarnTop("关键字最多10位字符");
                } else {
                    startPage = 1;
                    showBlankProgress();
                    loadGalleryTraces();
                    hideSoftInput();
                }
            }
        });

        imgV_closeKeyWordSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing keyword sends the next load back to the location endpoint. No reload
                // runs here, so the grid keeps the search results until then.
                keyword = "";
                et_keyword.setText("");
                ll_keywordSearchView.setVisibility(View.GONE);
                btn_top_right.setVisibility(View.VISIBLE);
                hideSoftInput();
            }
        });

    }

    private void hideSoftInput() {
        // Does nothing until inputManager has been set, which happens in the timer task in
        // onTopRightClick.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

    }

    private String getTime() {
        // Month-day hour:minute, shown as the refresh header's last-updated label.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date());
    }

    /**
     * Ends both the pull-down and the pull-up spinners, so every load path calls this, directly or
     * through message 5064.
     */
    private void onLoaded() {
        if (picAdapter != null) {
            picAdapter.notifyDataSetChanged();
        }
        gridView.onRefreshComplete();
        gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
    }

    void loadGalleryTraces() {
        if (RunnerApplication.isNetworkAvailable(this)) {

            RequestParams rp = UrlUtils.putSaveParam(null);

            // Both branches send the same paging and filter fields. Search adds keyword; the
            // location branch adds adcode, coordinates and distance and calls a different
            // endpoint.
            if (!StringUtils.isEmpty(keyword)) {
                rp.put("timeStamp", "0");
                rp.put("categoryID", categoryID);
                rp.put("subCategoryID", subCategoryID);
                rp.put("authorID", "-1");
                rp.put("cityID", cityID);
                rp.put("provinceID", provinceID);
                rp.put("startPage", startPage);
                rp.put("pageNum", "20");
                rp.put("keyword", keyword);
                httpClient.postRequest(10007,
                        UrlUtils.formatUrl("trace", "searchGalleryMapTrace"),
                        UrlUtils.encodeRP(rp), this);

            } else {
                rp.put("timeStamp", "0");
                rp.put("categoryID", categoryID);
                rp.put("subCategoryID", subCategoryID);
                rp.put("authorID", "-1");
                rp.put("cityID", cityID);
                rp.put("provinceID", provinceID);
                rp.put("adcode", adcode);
                rp.put("long", longitude);
                rp.put("lat", latitude);
                rp.put("distance", distance);
                rp.put("startPage", startPage);
                rp.put("pageNum", "20");

                httpClient.postRequest(10007,
                        UrlUtils.formatUrl("trace", "getGalleryMapTrace"),
                        UrlUtils.encodeRP(rp), this);
            }

        } else {
            // Undoes the increment from syncGetScrollData when there is no network. For example, a
            // load of page 3 rolls startPage back to 2, so the next scroll asks for page 3 again.
            if (isLoadingData && startPage > 1) {
                --startPage;
            }
            isLoadingData = false;
            cancelProgress();
            onLoaded();
            ToastyUtils.toastWarn("没有网络");
        }

    }


    @Override
    public int handleErrorMessage(int id, Object errorObj) {
        cancelProgress();
        // Only a failed paging load (isLoadingData set) rolls back startPage and ends the spinner
        // through 5064. A failed page-1 load only cancels the progress view.
        if (id == 10007 && isLoadingData) {
            isLoadingData = false;
            if (startPage > 1) {
                --startPage;
            }
            sendUIMessage(5064);
        }
        // Request 10042 errors return 1 without going through the base handler.
        if (id == 10042) {
            return 1;
        }
        return super.handleErrorMessage(id, errorObj);
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case 5063:
                // Sent for every 10007 response, so the count and the title (city, plus "-keyword"
                // while searching) always match the last request.
                tv_localCity_total.setText("共查询到 " + totalItems + " 个轨迹图形");
                if (StringUtils.isEmpty(keyword)) {
                    setTitleText(cityName);
                } else {
                    setTitleText(cityName + "-" + keyword);
                }
                break;
            case 5064:
                onLoaded();
                break;
            case 5069:
                // arg1 carries the int "data" from the 10074 response. A value of 1 opens the
                // stored trace; any other value shows a dialog whose confirm button opens
                // NotpayedLimitedActivity and whose cancel does nothing.
                if (msg.arg1 == 1) {
                    showSystemTrace(collectionID, collectionName, collectionImage);
                } else {
                    showConfirmWithTitle("跑豆不足", "非VIP会员看图每次消耗3个跑豆", new DialogContext.OnDialogClickListener() {

                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(GalleryLocalCityActivity.this, NotpayedLimitedActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancelClick() {
                        }
                    }, "获取跑豆", "放弃");
                }
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    public void notifyDataChanged(int id, JSONObject object) {
        cancelProgress();
        // result and data are read before the switch, so every response id goes through these two
        // lookups, whichever branch runs.
        JSONObject result = object.optJSONObject("result");
        JSONObject data = result.optJSONObject("data");
        switch (id) {
            case 10085:
                try {
                    JSONObject data1 = object.getJSONObject("result").getJSONObject("data");
                    // Status 0 marks a paid user: the grade is stored and the trace opens. Status
                    // 2 and 4 show alerts and stop. Any other value asks the server for a
                    // free-view permission through request 10074.
                    int status = data1.optInt("Status");
                    RunnerApplication.setIsPayedUser(status == 0);
                    if (status == 0) {
                        int userLevel = data1.optInt("Grade");
                        RunnerApplication.setIsPayedUserGrade(userLevel);
                        showSystemTrace(collectionID, collectionName, collectionImage);
                        return;
                    } else if (status == 2) {
                        showAlert("会员已被锁定，请至设置中反馈");
                        return;
                    } else if (status == 4) {
                        showAlert("该账号已在另一台设备登录使用");
                        return;
                    } else {
                        getNotPayedUserPermissionForTrace(collectionID, collectionName, collectionImage);
                    }
                } catch (JSONException e) {

                }
                break;

            case 10074:
                // Here "data" is read as an int rather than an object; optInt gives 0 when it is
                // missing, and 0 leads to the dialog branch of message 5069.
                int effectiveID = result.optInt("data");
                Message mMessage = Message.obtain();
                mMessage.arg1 = effectiveID;
                mMessage.what = 5069;
                sendUIMessage(mMessage);
                break;

            case 10165:
                ToastyUtils.toastErrorTop("您可以继续访问3个图");
                break;

            case 10007:
                // Count is the total across all pages; curPage and totalPage are updated only when
                // it is above zero.
                totalItems = data.optInt("Count");
                sendUIMessage(5063);
                if (totalItems > 0) {
                    curPage = data.optInt("CurPage");
                    totalPage = data.optInt("TotalPage");
                    parseJsonForGalleryMapTraceList(data.optJSONArray("GalleryMapTrace"));
                } else {
                    // No results on the first page means the search or reload matched nothing, so
                    // the previous results are dropped. An empty later page keeps the list and lets
                    // that page be requested again.
                    if (startPage == 1) {
                        // 清除list,释放内存
                        if (galleryMapTraceList.size() > 0) {
                            gridView.getRefreshableView()
                                    .smoothScrollToPosition(0);
                            galleryMapTraceList.clear();
                        }
                        onLoaded();
                    } else {
                        // Rolls back the page that came back empty and ends the spinner, so a
                        // later scroll requests it again.
                        isLoadingData = false;
                        --startPage;
                        sendUIMessage(5064);
                    }
                }
                break;

        }
        super.notifyDataChanged(id, object);
    }


    /**
     * Every way of opening a trace ends here, passing the id, name and thumbnail URL as extras.
     */
    private void showSystemTrace(String collectionID, String collectionName, String collectionImage) {
        Intent mIntent = new Intent(GalleryLocalCityActivity.this, SystemTraceActivity.class);
        mIntent.putExtra("collectionID", collectionID);
        mIntent.putExtra("collection_name", collectionName);
        mIntent.putExtra("collection_image", collectionImage);
        startActivity(mIntent);
    }

    // 未付费用户获取完整轨迹许可
    private void getNotPayedUserPermissionForTrace(String collectionID, String uName, String uImageUrl) {
        // Stores the chosen trace only when the network is available; without it, no request is
        // sent and nothing is shown.
        if (RunnerApplication.isNetworkAvailable(this)) {
            this.collectionID = collectionID;
            this.collectionName = uName;
            this.collectionImage = uImageUrl;
            RequestParams params = UrlUtils.putSaveParam(null);

            params.put("collectionID", collectionID);
            httpClient.postRequest(10074,
                    UrlUtils.formatUrl("user", "getNotPayedUserPermissionForTraceNew"),
                    UrlUtils.encodeRP(params), this);
        }
    }


    private void parseJsonForGalleryMapTraceList(JSONArray jsonArray) {
        // An empty or missing array adds nothing and sends no 5064, but still falls through to
        // clear isLoadingData.
        if (jsonArray != null && jsonArray.length() > 0) {
            // On page 1 the old items are cleared first, so a refresh or a new search replaces the
            // grid instead of adding to it.
            if (startPage == 1 && galleryMapTraceList.size() > 0) {
                gridView.getRefreshableView().smoothScrollToPosition(0);
                galleryMapTraceList.clear();
            }
            // The TypeToken keeps the generic List<GalleryMapTraceBean> type at runtime so Gson
            // can build typed beans from the JSON array.
            Type type = new TypeToken<List<GalleryMapTraceBean>>() {
            }.getType();
            List<GalleryMapTraceBean> newDataList = gson.fromJson(
                    jsonArray.toString(), type);
            if (null != newDataList && newDataList.size() > 0) {
                // Items are added to the list the adapter already holds, so a notifyDataSetChanged
                // (through 5064) is enough to show them.
                for (int i = 0, n = newDataList.size(); i < n; i++) {
                    galleryMapTraceList.add(newDataList.get(i));
                }
                newDataList.clear();
            }
            sendUIMessage(5064);
        }
        isLoadingData = false;
    }

    /**
     * Stores the chosen trace before checking the network, then asks the server for the paid
     * status. The 10085 branch of notifyDataChanged handles the reply.
     */
    private void getUserIsPayedForTrace(String collectionID, String uName, String uImageUrl) {
        this.collectionID = collectionID;
        collectionName = uName;
        collectionImage = uImageUrl;
        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }
        RequestParams params = UrlUtils.putSaveParam(null);
        httpClient.postRequest(10085,
                UrlUtils.formatUrl("user", "getUserIsPayed"),
                UrlUtils.encodeRP(params), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent() calls return the new intent, but the city id and name copied in
        // initView are not read again here.
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory(); //清理残留
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, the whole Glide memory cache is cleared; at other levels Glide
        // trims it according to level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory(); //清理残留
        }
        Glide.get(this).trimMemory(level);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }


    @Override
    protected void onTopRightClick(View mView) {
        // Swaps the search icon for the keyword bar and gives the text field focus.
        // SOFT_INPUT_ADJUST_NOTHING keeps the grid from resizing when the keyboard opens.
        btn_top_right.setVisibility(View.INVISIBLE);
        ll_keywordSearchView.setVisibility(View.VISIBLE);
        et_keyword.setFocusable(true);
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.requestFocus();
        et_keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        //开启定时器，定时的弹出软键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread after 200 ms. The InputMethodManager is fetched here
                // once, and hideSoftInput reuses it.
                if (inputManager == null) {
                    inputManager = (InputMethodManager) et_keyword.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                inputManager.showSoftInput(et_keyword, 0);
            }
        }, 200);

        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or an Enter key event, with the same checks
                // as the search icon. It returns true only when a search starts; otherwise the
                // event goes on to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { //修改回车键功能
                    keyword = et_keyword.getText().toString();
                    if (StringUtils.isEmpty(keyword)) {
                        ToastyUtils.toastWarnTop("请输入关键字");
                    } else if (keyword.length() > 10) {
                        ToastyUtils.toastWarnTop("关键字最多10位字符");
                    } else {
                        startPage = 1;
                        showBlankProgress();
                        loadGalleryTraces();
                        hideSoftInput();
                        return true;
                    }
                }
                return false;
            }
        });

        getCurrentFocus().setFocusable(true);
        getCurrentFocus().setFocusableInTouchMode(true);
    }

    @Override
    protected void initData2() {
        // Coordinates and adcode come from the intent extras; distance is always "-1".
        longitude = getIntent().getExtras().getString("longitude");
        latitude = getIntent().getExtras().getString("latitude");
        adcode = getIntent().getExtras().getString("adcode");
        distance = "-1";
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isLoadingData) {
            return;
        } else {
            if (totalItemCount > 2) {
                // Fires when exactly two items remain below the visible window. For example, with
                // 20 items and 6 visible, it loads when the first visible index is 12 (12 + 6 = 18
                // = 20 − 2).
                if (firstVisibleItem + visibleItemCount == totalItemCount - 2) {
                    syncGetScrollData();
                }
            }
        }
    }

    /**
     * Loads the next page when one exists. The double check of isLoadingData inside the lock lets
     * only one caller advance startPage and send a request. The flag is cleared when the response
     * is handled or the load fails, so a second trigger before that response arrives does not
     * skip a page. When curPage has reached totalPage, onLoaded still runs so the pull-up spinner
     * ends.
     */
    private void syncGetScrollData() {
        if (curPage >= totalPage) {
            ToastyUtils.toastNormalBOTTOM("没有了～");
            onLoaded(); //最后一次数据加载完成
        } else {
            if (!isLoadingData) {
                synchronized (this) {
                    if (!isLoadingData) {
                        isLoadingData = true;
                        ++startPage;
                        loadGalleryTraces();
                    }
                }
            } else {
                // A load is already running, so the pull-up spinner is ended without a second
                // request.
                onLoaded();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        synchronized (this) {
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Compares the last visible position now with the one recorded when the touch
                    // scroll began.
                    if (view.getLastVisiblePosition() > currentIndex) {
                        int itemCount = view.getCount();
                        if (itemCount > 1) {
                            view.getLastVisiblePosition();
                        }
                    }
                    break;
                // 正在滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Records the last visible position as a touch scroll begins, for the
                    // comparison when scrolling stops.
                    currentIndex = view.getLastVisiblePosition();
                    break;
            }
        }
    }

}
