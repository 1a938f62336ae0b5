/*
 * Shows a pull-to-refresh grid of gallery traces for one author, whose ID and name come from the
 * launching intent, and lets the user narrow the grid with a keyword. Every page load goes through
 * requestGalleryMapTraces, which posts to a search endpoint when a keyword is set and to a listing
 * endpoint otherwise. Both use request code 10007, so notifyDataChanged treats their replies
 * alike: it updates the paging counters and appends parsed beans to galleryMapTraceList, the list
 * PicAdapter draws. Pull-down, pull-up and scroll-triggered loading share startPage, curPage,
 * totalPage and isLoadingData, and handleErrorMessage rolls startPage back when a page fails. Work
 * that follows a reply is posted through sendUIMessage and handled in handleUIMessage.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.common.NotpayedLimitedActivity;
import com.lanbevex.android.activity.common.RewardAuthorActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.adapter.PicAdapter;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.dialog.DialogContext;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshBase.Mode;
import com.lanbevex.android.framework.view.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.lanbevex.android.framework.view.library.PullToRefreshBase.OnRefreshListener2;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryAuthorActivity extends BaseRunnerActivity implements OnScrollListener {
    private static final String TAG = "ChuangYiPaoBu-" + GalleryAuthorActivity.class.getSimpleName();

    private ImageView btn_top_right_reward, btn_top_right_search;
    private TextView tv_author_total;

    private PullToRefreshGridView gridView;
    private ArrayList<HashMap<String, String>> data_list;
    /**
     * True while a next-page request is in flight. syncGetScrollData sets it;
     * parseJsonForGalleryMapTraceList and the 10007 error path clear it. onScroll checks it to
     * avoid stacking requests.
     */
    private boolean isLoadingData = false;
    private String authorID = "";
    private String authorName = "";

    /**
     * These four filter values are sent unchanged in every page request. Nothing in this class
     * changes them from -1.
     */
    private String provinceID = "-1";
    private String categoryID = "-1";
    private String subCategoryID = "-1";
    private String cityID = "-1";

    /**
     * One-based page number sent to the server. Refresh and new searches reset it to 1, which also
     * tells the parser to replace the list instead of appending. syncGetScrollData increments it
     * for the next page.
     */
    private int startPage = 1;
    private int totalItems = 0;
    /**
     * Both are copied from the server reply. Comparing them decides whether another page exists.
     */
    private int curPage = 0;
    private int totalPage = 0;
    /**
     * Sent only by the listing request, never by the keyword search. They stay empty strings here.
     */
    private String longitude = "", latitude = "", distance = "";

    private String adcode = "-1";
    private PicAdapter picAdapter = null;

    /**
     * The same list instance is handed to PicAdapter, so adding or clearing items here changes
     * what the grid shows once onLoaded calls notifyDataSetChanged.
     */
    private List<GalleryMapTraceBean> galleryMapTraceList = new ArrayList<>();

    private EditText et_keyword;
    private String keyword = "";
    private ImageView imgV_keywordSearch, imgV_closeKeyWordSearchView;
    private InputMethodManager inputManager;
    private RelativeLayout ll_keywordSearchView;
    /**
     * Remembers the last trace the user picked, so asynchronous replies and the 5069 message can
     * still open it later.
     */
    private String collectionID = "";
    private String collectionName = "";
    private String collectionImage = "";

    public GalleryAuthorActivity() {
        // Only the layout resource is chosen here. Views are looked up later, in initView.
        layoutId = R.layout.gallery_author;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_author_total = (TextView) findViewById(R.id.tv_author_total);
        btn_top_right_reward = (ImageView) findViewById(R.id.btn_top_right_reward);
        btn_top_right_search = (ImageView) findViewById(R.id.btn_top_right_search);
        // Tints the search icon to the bg_666 colour. The same tint is applied to the in-bar
        // search icon below.
        btn_top_right_search.setImageDrawable(DrawableUtil.tintDrawable(btn_top_right_search.getDrawable(), ColorStateList.valueOf(getResources().getColor(R.color.bg_666))));

        btn_top_right_search.setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        topRightSearchClicked();
                    }
                }
        );
        btn_top_right_reward.setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GalleryAuthorActivity.this, RewardAuthorActivity.class);
                        intent.putExtra("authorID", authorID);
                        intent.putExtra("collectionID", "");
                        intent.putExtra("authorName", authorName);
                        intent.putExtra("traceName", "");
                        startActivity(intent);
                    }
                }
        );

        gridView = (PullToRefreshGridView) findViewById(R.id.base_list);
        gridView.setMode(Mode.BOTH);
        gridView.setShowIndicator(false);
        gridView.setOnScrollListener(this);
        gridView.setPullToRefreshOverScrollEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(false);
        // authorID must be read before the first requestGalleryMapTraces call below, because every
        // request sends it.
        authorID = getIntent().getStringExtra("authorID");
        authorName = getIntent().getStringExtra("authorName");
        setTitleText(authorName + "设计");

        ll_keywordSearchView = (RelativeLayout) findViewById(R.id.ll_keywordSearchView);
        imgV_keywordSearch = (ImageView) findViewById(R.id.imgV_keywordSearch);
        imgV_keywordSearch.setImageDrawable(DrawableUtil.tintDrawable(imgV_keywordSearch.getDrawable(), ColorStateList.valueOf(getResources().getColor(R.color.bg_666))));

        et_keyword = (EditText) findViewById(R.id.et_keyword);
        imgV_closeKeyWordSearchView = (ImageView) findViewById(R.id.imgV_closeKeyWordSearchView);
        // Starts the first page load right away. The progress indicator is dismissed by
        // cancelProgress in the reply, error or no-network paths.
        showBlankProgress();
        requestGalleryMapTraces();

        gridView.setOnRefreshListener(
                new OnRefreshListener2<GridView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                        // Resetting to page 1 makes the parser clear the current items before
                        // adding the fresh ones.
                        startPage = 1;
                        showBlankProgress();
                        requestGalleryMapTraces();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                        // The pull-up gesture shares the paging checks used by scroll-triggered
                        // loading.
                        syncGetScrollData();
                    }
                }
        );
        gridView.setOnLastItemVisibleListener(
                new OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // Fires only when the last page is already loaded, for example when
                        // curPage is 3 and totalPage is 3.
                        if (curPage >= totalPage) {
                            ToastyUtils.toastNormalBOTTOM("没有了～");
                        }
                    }
                }
        );

        picAdapter = new PicAdapter(this, galleryMapTraceList);
        gridView.setAdapter(picAdapter);
        gridView.setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Intent intent = new Intent();
                        // The position indexes galleryMapTraceList directly, because the adapter
                        // is backed by that same list.
                        GalleryMapTraceBean galleryMapTraceBean = galleryMapTraceList.get(position);
                        String collectionID = galleryMapTraceBean.getID();
                        String collectionName = galleryMapTraceBean.getName();
                        String collectionImage = galleryMapTraceBean.getThumbnailUrl();
                        showSystemTrace(collectionID, collectionName, collectionImage);
                    }
                }
        );

        imgV_keywordSearch.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keyword = et_keyword.getText().toString();
                        // An empty keyword, or one longer than 10 characters, shows a warning and
                        // sends no request. An 11-character keyword is rejected.
                        if (StringUtils.isEmpty(keyword)) {
                            ToastyUtils.toastWarnTop("请输入关键字");
                            return;
                        }
                        if (keyword.length() > 10) {
                            ToastyUtils.toastWarnTop("关键字最多10位字符");
                            return;
                        }

                        // A new search restarts at page 1, so its results replace the current
                        // grid.
                        startPage = 1;
                        showBlankProgress();
                        requestGalleryMapTraces();
                        hideSoftInput();
                    }
                }
        );
        imgV_closeKeyWordSearchView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the keyword only hides the bar. The grid is not reloaded, but
                        // the next request uses the listing endpoint again.
                        keyword = "";
                        et_keyword.setText("");
                        ll_keywordSearchView.setVisibility(View.GONE);
                        hideSoftInput();
                    }
                }
        );
    }

    @Override
    protected void initData2() {
    }

    /**
     * Opens the keyword bar, focuses its field and sets up the IME search action. The keyboard is
     * raised after a 200 ms delay.
     */
    private void topRightSearchClicked() {
        ll_keywordSearchView.setVisibility(View.VISIBLE);
        et_keyword.setFocusable(true);
        et_keyword.setFocusableInTouchMode(true);
        et_keyword.requestFocus();
        et_keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // ADJUST_NOTHING keeps the keyboard from resizing or panning the layout while it is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Show the keyboard shortly after the search field gets focus
        new java.util.Timer().schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        // inputManager is fetched lazily here. Until this runs, hideSoftInput
                        // finds it null and does nothing.
                        if (inputManager == null) {
                            inputManager = (InputMethodManager) et_keyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        }
                        inputManager.showSoftInput(et_keyword, 0);
                    }
                }, 200
        );
        et_keyword.setOnEditorActionListener(
                new OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Handles both the IME search action and a hardware Enter key. Validation
                        // matches the search icon handler.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            keyword = et_keyword.getText().toString();
                            if (StringUtils.isEmpty(keyword)) {
                                ToastyUtils.toastWarnTop("请输入关键字");
                                // Returning false leaves the editor action unconsumed when the
                                // keyword is invalid.
                                return false;
                            }
                            if (keyword.length() > 10) {
                                ToastyUtils.toastWarnTop("关键字最多10位字符");
                                return false;
                            }
                            startPage = 1;
                            showBlankProgress();
                            requestGalleryMapTraces();
                            hideSoftInput();
                            // Returning true consumes the action once a search has been started.
                            return true;
                        }
                        return false;
                    }
                }
        );
        getCurrentFocus().setFocusable(true);
        getCurrentFocus().setFocusableInTouchMode(true);
    }

    /**
     * Does nothing unless a focused view has a window token and the keyboard was shown through
     * topRightSearchClicked.
     */
    private void hideSoftInput() {
        if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null) && (inputManager != null)) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * At the last page, it shows a toast and ends the refresh animation. Otherwise it starts the
     * next page unless one is already loading. Example: curPage 2, totalPage 5 and startPage 2
     * gives a request for page 3.
     */
    private void syncGetScrollData() {
        if (curPage >= totalPage) {
            ToastyUtils.toastNormalBOTTOM("没有了～");
            onLoaded();
        } else {
            if (!isLoadingData) {
                synchronized (this) {
                    // With no network, startPage is left unchanged. requestGalleryMapTraces then
                    // reports the missing network and ends the refresh animation.
                    if (!RunnerApplication.isNetworkAvailable(this)) {
                        requestGalleryMapTraces();
                    } else if (!isLoadingData) {
                        isLoadingData = true;
                        startPage++;
                        requestGalleryMapTraces();
                    }
                }
            } else {
                // A load is already running, so only the pull-up animation is ended.
                onLoaded();
            }
        }
    }

    /**
     * Stores the picked trace in the fields, then opens SystemTraceActivity with its ID, name and
     * thumbnail URL as extras.
     */
    private void showSystemTrace(String collectionID, String collectionName, String collectionImage) {
        this.collectionID = collectionID;
        this.collectionName = collectionName;
        this.collectionImage = collectionImage;
        Intent intent = new Intent(this, SystemTraceActivity.class);
        intent.putExtra("collectionID", collectionID);
        intent.putExtra("collection_name", collectionName);
        intent.putExtra("collection_image", collectionImage);
        startActivity(intent);
    }

    void requestGalleryMapTraces() {
        // Without a network, no request is sent. The progress indicator and refresh animation are
        // ended so the UI does not stay in a loading state.
        if (!RunnerApplication.isNetworkAvailable(this)) {
            cancelProgress();
            onLoaded();
            ToastyUtils.toastWarn("没有网络");
            return;
        }

        RequestParams params = UrlUtils.putSaveParam(null);
        // A non-empty keyword switches to the search endpoint. That request carries the keyword
        // but none of the location fields.
        if (!StringUtils.isEmpty(keyword)) {
            params.put("timeStamp", "0");
            params.put("categoryID", categoryID);
            params.put("subCategoryID", subCategoryID);
            params.put("authorID", authorID);
            params.put("cityID", cityID);
            params.put("provinceID", provinceID);
            params.put("authorID", authorID);

            params.put("startPage", startPage);
            // Pages are requested 20 items at a time. startPage chooses which page is fetched.
            params.put("pageNum", "20");
            params.put("keyword", keyword);
            httpClient.postRequest(10007, UrlUtils.formatUrl("trace", "searchGalleryMapTrace"), UrlUtils.encodeRP(params), this);
        } else {
            params.put("timeStamp", "0");
            params.put("categoryID", categoryID);
            params.put("subCategoryID", subCategoryID);
            params.put("authorID", authorID);
            params.put("cityID", cityID);
            params.put("provinceID", provinceID);
            params.put("adcode", adcode);
            params.put("long", longitude);
            params.put("lat", latitude);
            params.put("distance", distance);

            params.put("startPage", startPage);
            params.put("pageNum", "20");
            // Both branches use request code 10007 and this activity as callback, so one reply
            // handler serves search and listing alike.
            httpClient.postRequest(10007, UrlUtils.formatUrl("trace", "getGalleryMapTrace"), UrlUtils.encodeRP(params), this);
        }
    }

    /**
     * Stores the trace, then asks the server for the user's paid status under code 10085. The
     * 10085 branch of notifyDataChanged decides whether to open the trace directly or to check
     * permission.
     */
    private void getUserIsPayedForTrace(String collectionID, String collectionName, String collectionImage) {
        this.collectionID = collectionID;
        this.collectionName = collectionName;
        this.collectionImage = collectionImage;

        if (!RunnerApplication.isNetworkAvailable(this)) {
            ToastyUtils.toastWarn("没有网络");
            return;
        }
        RequestParams params = UrlUtils.putSaveParam(null);
        httpClient.postRequest(10085, UrlUtils.formatUrl("user", "getUserIsPayed"), UrlUtils.encodeRP(params), this);
    }

    /**
     * Asks under code 10074 whether an unpaid user may view this trace. With no network it returns
     * silently, without a toast.
     */
    private void getNotPayedUserPermissionForTrace(String collectionID, String collectionName, String collectionImage) {
        this.collectionID = collectionID;
        this.collectionName = collectionName;
        this.collectionImage = collectionImage;
        if (!RunnerApplication.isNetworkAvailable(this)) {
            return;
        }
        RequestParams params = UrlUtils.putSaveParam(null);
        params.put("collectionID", collectionID);
        httpClient.postRequest(10074, UrlUtils.formatUrl("user", "getNotPayedUserPermissionForTraceNew"), UrlUtils.encodeRP(params), this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Afterwards getIntent returns this intent. authorID and authorName are still read only in
        // initView.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void notifyDataChanged(int requestCode, JSONObject result) {
        // Progress is dismissed first, so it closes even when parsing below throws.
        cancelProgress();
        try {
            // optJSONObject returns null when the key is missing. The resulting
            // NullPointerException is caught by the outer catch.
            JSONObject resultObject = result.optJSONObject("result");
            JSONObject dataObject = resultObject.optJSONObject("data");
            switch (requestCode) {
                case 10007:
                    totalItems = dataObject.optInt("Count");
                    // Message 5063 updates the total label whether or not the reply has items.
                    sendUIMessage(5063);
                    if (totalItems > 0) {
                        curPage = dataObject.optInt("CurPage");
                        totalPage = dataObject.optInt("TotalPage");
                        parseJsonForGalleryMapTraceList(dataObject.optJSONArray("GalleryMapTrace"), curPage, totalPage);
                    } else {
                        // An empty first page clears the old items and scrolls to the top. Message
                        // 5064 then ends the refresh and redraws the empty grid.
                        if (startPage == 1) {
                            if (galleryMapTraceList.size() > 0) {
                                gridView.getRefreshableView().smoothScrollToPosition(0);
                                galleryMapTraceList.clear();
                            }
                            sendUIMessage(5064);
                        }
                    }
                    break;
                case 10074:
                    // For this request, data is an integer status rather than an object. It
                    // travels to handleUIMessage in arg1.
                    int status = resultObject.optInt("data");
                    Message message = Message.obtain();
                    message.arg1 = status;
                    message.what = 5069;
                    sendUIMessage(message);
                    break;
                case 10085:
                    try {
                        JSONObject data = result.getJSONObject("result").getJSONObject("data");
                        // Status 0 marks a paid user: the grade is stored and the trace opens.
                        // Statuses 2 and 4 show alerts. Any other status falls through to the
                        // per-trace permission request under code 10074.
                        int loginStatus = data.optInt("Status");
                        RunnerApplication.setIsPayedUser(loginStatus == 0);
                        if (loginStatus == 0) {
                            RunnerApplication.setIsPayedUserGrade(data.optInt("Grade"));
                            showSystemTrace(collectionID, collectionName, collectionImage);
                            // These early returns skip the super.notifyDataChanged call at the end
                            // of the method.
                            return;
                        } else if (loginStatus == 2) {
                            showAlert("会员已被锁定，请至设置中反馈");
                            return;
                        } else if (loginStatus == 4) {
                            showAlert("该账号已在另一台设备登录使用");
                            return;
                        } else {
                            getNotPayedUserPermissionForTrace(collectionID, collectionName, collectionImage);
                        }
                    } catch (JSONException e) {
                    }
                    break;
            }
        } catch (Exception e) {
            // A malformed reply is swallowed here, but super.notifyDataChanged still runs.
            cancelProgress();
        }
        super.notifyDataChanged(requestCode, result);
    }

    @Override
    public void handleUIMessage(Message message) {
        switch (message.what) {
            case 5064:
                onLoaded();
                break;
            case 5063:
                // Shows the Count value from the last 10007 reply, including zero.
                tv_author_total.setText("共查询到 " + totalItems + " 个轨迹图形");
                break;
            case 5069:
                // arg1 == 1: the user may view the trace
                if (message.arg1 == 1) {
                    showSystemTrace(collectionID, collectionName, collectionImage);
                } else {
                    showConfirmWithTitle("跑豆不足", "非VIP会员看图每次消耗3个跑豆", new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            // Confirming the dialog opens NotpayedLimitedActivity. Cancelling does
                            // nothing.
                            Intent intent = new Intent(GalleryAuthorActivity.this, NotpayedLimitedActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancelClick() {

                        }
                    }, "获取跑豆", "放弃");
                }
                break;
            default:
                break;
        }
        super.handleUIMessage(message);
    }

    private String getTime() {
        // Formats the current time as month-day and hour:minute with the CHINA locale. The result
        // is used as the pull-to-refresh "last updated" label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * This is the only place the adapter is notified, so every change to galleryMapTraceList must
     * be followed by a 5064 message or a direct call here.
     */
    private void onLoaded() {
        gridView.onRefreshComplete();
        gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
        if (picAdapter != null) {
            picAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int handleErrorMessage(int requestCode, Object error) {
        cancelProgress();
        switch (requestCode) {
            case 10042:
                // Request 10042 returns 1 without passing the error to the base class.
                return 1;
            case 10007:
                sendUIMessage(5064);
                // Undoes the increment made by syncGetScrollData. If page 3 fails, startPage goes
                // back to 2, so the next pull-up asks for page 3 again.
                if (isLoadingData && startPage > 1) {
                    startPage--;
                }
                // Cleared on every 10007 failure so scrolling can trigger loads again.
                isLoadingData = false;
                break;
            default:
                break;
        }
        return super.handleErrorMessage(requestCode, error);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, Glide's memory cache is cleared entirely. trimMemory then runs
        // for every level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }

    private void parseJsonForGalleryMapTraceList(JSONArray traceArray, int curPage, int totalPage) {
        // A null or empty array adds nothing and sends no 5064. Only isLoadingData is cleared
        // below.
        if (traceArray != null && traceArray.length() > 0) {
            // On page 1 the old items are dropped first, so a refresh or new search replaces the
            // grid instead of extending it.
            if (startPage == 1 && galleryMapTraceList.size() > 0) {
                gridView.getRefreshableView().smoothScrollToPosition(0);
                galleryMapTraceList.clear();
            }
            // A TypeToken is needed because Gson cannot recover the List element type from a raw
            // class.
            Type myListType = new TypeToken<List<GalleryMapTraceBean>>() {
            }.getType();
            List<GalleryMapTraceBean> list = gson.fromJson(traceArray.toString(), myListType);
            if (list != null && list.size() > 0) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    galleryMapTraceList.add(list.get(i));
                }
                list.clear();
            }

            sendUIMessage(5064);
        }
        // Cleared even when no items arrived, so a later scroll or pull-up can request again.
        isLoadingData = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped while a page is loading, so scrolling during a request does not queue another.
        if (isLoadingData)
            return;

        // Preload the next page shortly before the end of the list
        if (totalItemCount > 2 && firstVisibleItem + visibleItemCount == totalItemCount - 2) {
            syncGetScrollData();
        }
    }

    private int currentIndex = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        synchronized (this) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    if (view.getLastVisiblePosition() > currentIndex) {
                        int totalCount = view.getCount();
                        if (totalCount > 1) {
                            view.getLastVisiblePosition();
                            int lastIndex = totalCount - 1;
                        }
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    // Records the last visible position when a touch scroll begins. The idle
                    // branch compares against it.
                    currentIndex = view.getLastVisiblePosition();
                    break;
                case SCROLL_STATE_FLING:
                    break;
            }
        }
    }
}
