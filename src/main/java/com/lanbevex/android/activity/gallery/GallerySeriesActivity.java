/*
 * Shows a paged grid of trace thumbnails for the sub-category named in the launching Intent, and
 * opens the trace detail screen when one is tapped. A page of 20 is requested under code 10007
 * from initData2, from a pull-down (which restarts at page 1), and from a pull-up or near-bottom
 * scroll. notifyDataChanged posts the count and the data object as UI messages, and
 * handleUIMessage then updates the header and appends the decoded beans to the list behind the
 * adapter. startPage, curPage, totalPage and isLoadingData are shared by the scroll callbacks, the
 * request builder and the parser, so a further page is only asked for while curPage is below
 * totalPage and no load is pending. Codes 10085 and 10074 check membership and then viewing
 * permission, and both answer through the same callbacks.
 */
package com.lanbevex.android.activity.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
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

public class GallerySeriesActivity extends BaseRunnerActivity implements AbsListView.OnScrollListener {
    private static final String TAG = "ChuangYiPaoBu-" + GallerySeriesActivity.class.getSimpleName();

    private PullToRefreshGridView gridView;
    private TextView tv_series_total;
    private ArrayList<HashMap<String, String>> data_list;

    // 相关图集
    private boolean isLoadingData = false;
    /**
     * Overwritten in initView from the Intent extra of the same name and sent with every page
     * request.
     */
    private String subCategoryID = "";
    private String subCategoryName = "";
    /**
     * These filter values, together with categoryID, cityID, the coordinates, distance and adcode
     * below, are sent unchanged with every page request, and nothing shown here reassigns them.
     */
    private String provinceID = "-1";
    private String categoryID = "391";
    private String cityID = "-1";
    /**
     * Page number of the next request; the value 1 tells the parser to empty the list before
     * adding rows, so a pull-down replaces the grid instead of appending to it.
     */
    private int startPage = 1;
    /**
     * Count from the latest page response; when it is 0, handleUIMessage treats the response as
     * empty instead of parsing it.
     */
    private int totalItems = 0;
    /**
     * CurPage and TotalPage from the server; both start at 0, so before the first page arrives,
     * syncGetScrollData sees 0 >= 0 and reports that there is nothing more.
     */
    private int curPage = 0;
    private int totalPage = 0;
    private String longitude = "";
    private String latitude = "";
    private String distance = "";
    private String adcode = "-1";

    private PicAdapter picAdapter = null;// 底图的适配器
    /**
     * This exact list instance is handed to PicAdapter, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<GalleryMapTraceBean> galleryMapTraceList = new ArrayList<GalleryMapTraceBean>();

    /**
     * Holds the tapped collection across the asynchronous membership and permission requests, so
     * their responses can still open it.
     */
    private String collectionID = "";
    private String collectionName = "";
    private String collectionImage = "";

    /**
     * Last visible position recorded when a finger-driven scroll begins.
     */
    private int currentIndex = 0;

    public GallerySeriesActivity() {
        layoutId = R.layout.gallery_series;
    }

    @Override
    protected void initView() {
        super.initView();
        tv_series_total = (TextView) findViewById(R.id.tv_series_total);
        findViewById(R.id.btn_top_right).setVisibility(View.INVISIBLE);

        gridView = (PullToRefreshGridView) findViewById(R.id.base_list);
        gridView.setMode(PullToRefreshBase.Mode.BOTH); // 设置可以上拉下拉
        gridView.setShowIndicator(false);
        // 滚动到接近底部时自动加载下一页
        gridView.setOnScrollListener(this);
        gridView.setPullToRefreshOverScrollEnabled(false);// 不能拉到底图下面去
        gridView.setVerticalScrollBarEnabled(false);// 隐藏垂直滚动条
        gridView.setVerticalFadingEdgeEnabled(false);// 垂直去边

        subCategoryID = getIntent().getStringExtra("subCategoryID");
        subCategoryName = getIntent().getStringExtra("subCategoryName");
        setTitleText(subCategoryName + "系列");

        // 设置下拉刷新和上拉加载监听
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resetting to page 1 makes the parser clear the old rows before the fresh first
                // page is added; isLoadingData is not consulted on this path.
                startPage = 1;
                showBlankProgress();
                loadGalleryTracePage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up goes through the same end-of-data and in-flight guards as
                // scroll-triggered loading.
                syncGetScrollData();
            }
        });
        gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only a notice; reaching the last item never starts a load by itself.
                if (curPage >= totalPage) {
                    ToastyUtils.toastNormalBOTTOM("没有了～");
                }
            }
        });

        picAdapter = new PicAdapter(this, galleryMapTraceList);
        gridView.setAdapter(picAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                Intent intent = new Intent();
                // position indexes straight into the adapter's backing list, and the detail screen
                // opens directly, without the membership and permission requests.
                GalleryMapTraceBean gb = galleryMapTraceList.get(position);
                String collectionID = gb.getID();
                String collectionName = gb.getName();// 集合名称
                String collectionImage = gb.getThumbnailUrl();
                showSystemTrace(collectionID, collectionName, collectionImage);
            }
        });
    }

    /**
     * Starts SystemTraceActivity with the id, name and thumbnail under the extra keys it reads.
     */
    private void showSystemTrace(String collectionID, String collectionName, String collectionImage) {
        Intent intent = new Intent(GallerySeriesActivity.this, SystemTraceActivity.class);
        intent.putExtra("collectionID", collectionID);
        intent.putExtra("collection_name", collectionName);
        intent.putExtra("collection_image", collectionImage);
        startActivity(intent);
    }

    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date());
    }

    /**
     * Stops the pull indicator and stamps the header with the current time in month-day
     * hour:minute form.
     */
    private void onLoaded() {
        gridView.onRefreshComplete();
        gridView.getLoadingLayoutProxy().setLastUpdatedLabel(getTime());
    }

    /**
     * Sends the viewing-permission request 10074 and records the collection only when the network
     * is up; offline it does nothing and shows no message.
     */
    private void getNotPayedUserPermissionForTrace(String collectionID,
                                                   String collectionName, String collectionImage) {
        if (RunnerApplication.isNetworkAvailable(this)) {
            this.collectionID = collectionID;
            this.collectionName = collectionName;
            this.collectionImage = collectionImage;
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("collectionID", collectionID);
            httpClient.postRequest(
                    10074,
                    UrlUtils.formatUrl("user",
                            "getNotPayedUserPermissionForTraceNew"),
                    UrlUtils.encodeRP(rp), this);
        }
    }

    @Override
    protected void initData2() {
        showBlankProgress();
        loadGalleryTracePage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 判断是否是付费会员
    private void getUserIsPayedForTrace(String collectionID,
                                        String collectionName, String collectionImage) {
        // Recorded before the network check, unlike in getNotPayedUserPermissionForTrace, so the
        // fields hold the latest tap even when offline.
        this.collectionID = collectionID;
        this.collectionName = collectionName;
        this.collectionImage = collectionImage;
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            httpClient.postRequest(10085,
                    UrlUtils.formatUrl("user", "getUserIsPayed"),
                    UrlUtils.encodeRP(rp), this);
        } else {
            ToastyUtils.toastWarn("没有网络");
        }
    }

    /**
     * The server answers through notifyDataChanged with code 10007; offline, the progress and
     * refresh indicators are stopped here instead, and startPage and isLoadingData are left as
     * they were.
     */
    void loadGalleryTracePage() {
        if (RunnerApplication.isNetworkAvailable(this)) {
            RequestParams rp = UrlUtils.putSaveParam(null);
            rp.put("timeStamp", "0");
            rp.put("categoryID", categoryID);
            rp.put("subCategoryID", subCategoryID);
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
        } else {
            cancelProgress();
            onLoaded();
            ToastyUtils.toastWarn("没有网络");
        }
    }

    @Override
    public void onLowMemory() {
        // Activity中的方法
        super.onLowMemory();
        Glide.get(this).clearMemory(); // 如果遇到内存吃紧的情况,立即清空Glide的内存缓存
    }

    @Override
    public void onTrimMemory(int level) {
        // Activity中的方法
        super.onTrimMemory(level);
        // A hidden UI drops Glide's whole memory cache, and every level is still passed to Glide's
        // own trimming afterwards.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory(); // 界面隐藏时清空Glide的内存缓存
        }
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                synchronized (this) {
                    int lastVisibleIndex = listView.getLastVisiblePosition();
                    if (lastVisibleIndex > currentIndex) {
                        final int totalCount = listView.getCount();
                        if (totalCount > 1) {
                            final int loadingCnt = 1;
                            final int curIndex = listView.getLastVisiblePosition();
                            if (totalCount - curIndex <= loadingCnt) {
                            }
                        }
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                synchronized (this) {
                    // Only the touch-scroll state updates currentIndex, so the idle branch
                    // compares against the position where the drag started.
                    currentIndex = listView.getLastVisiblePosition();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Skips while a page is in flight, so the callbacks fired by repeated scrolling cannot
        // queue duplicate requests.
        if (isLoadingData)
            return;


        // 当totalItemCount-2时，就自动加载了
        if (totalItemCount > 2) {
            // Fires when the last visible row is exactly two before the end: with 20 items and 5
            // visible starting at position 13, 13 + 5 = 18 equals 20 - 2.
            if (firstVisibleItem + visibleItemCount == totalItemCount - 2) {
                syncGetScrollData();//加载数据
            }
        }
    }

    private void syncGetScrollData() {
        // Checks for the end of the data before the in-flight flag: with curPage 1 and totalPage 3
        // loading continues, while with curPage 3 and totalPage 3 only the notice appears.
        if (curPage >= totalPage) {
            ToastyUtils.toastNormalBOTTOM("没有了～");
            onLoaded();
        } else {
            if (!isLoadingData) {
                synchronized (this) {
                    // The flag is tested again inside the lock so that only one caller can set it
                    // and advance the page.
                    if (!isLoadingData) {
                        if (RunnerApplication.isNetworkAvailable(this)) {
                            isLoadingData = true;
                            // The page advances only when a request can actually go out; offline,
                            // loadGalleryTracePage just shows its warning and the page number is
                            // unchanged.
                            startPage++;
                        }
                        loadGalleryTracePage();
                    }
                }
            } else {
                // A load is already pending, so only the pull indicator is released.
                onLoaded();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return the newest extras.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    @Override
    public int handleErrorMessage(int requestCode, Object obj) {
        if (requestCode == 10007) {
            // A failed page is asked for again on the next pull, and the refresh header stops.
            if (isLoadingData && startPage > 1) {
                startPage--;
            }
            isLoadingData = false;
            onLoaded();
        }
        // The base class still handles the error for every request code, including 10007.
        return super.handleErrorMessage(requestCode, obj);
    }

    // 处理网络请求返回的数据
    @Override
    public void notifyDataChanged(int curRequest, JSONObject result) {
        JSONObject retObjectRight = result.optJSONObject("result");
        // Status 0 marks a paying member: the grade is stored and the trace opens. Status 2 means
        // locked and status 4 means signed in on another device, and both show an alert. Any other
        // status falls through to the viewing-permission request 10074.
        if (curRequest == 10085) {
            try {
                JSONObject dataObject = retObjectRight.getJSONObject("data");
                int userPayedStatus = dataObject.optInt("Status");
                RunnerApplication.setIsPayedUser(userPayedStatus == 0);
                if (userPayedStatus == 0) {
                    //是会员
                    int grade = dataObject.optInt("Grade");
                    RunnerApplication.setIsPayedUserGrade(grade);
                    showSystemTrace(collectionID, collectionName, collectionImage);
                    return;
                } else if (userPayedStatus == 2) {
                    //会员已被锁定
                    showAlert("会员已被锁定，请至设置中反馈");
                    return;
                } else if (userPayedStatus == 4) {
                    //该账号已在另一台设备登录使用
                    showAlert("该账号已在另一台设备登录使用");
                    return;
                } else {
                    getNotPayedUserPermissionForTrace(collectionID, collectionName, collectionImage);
                }
            } catch (JSONException e) {

            }
        } else if (curRequest == 10074) {
            // The integer data value travels in arg1; handleUIMessage opens the trace only when it
            // is 1.
            int result0 = retObjectRight.optInt("data");
            Message message = Message.obtain();
            message.arg1 = result0;//是否允许非付费用户查看
            message.what = WHAT_CHECK_SYSTEMTRACE_VISIBLE;
            sendUIMessage(message);
        } else if (curRequest == 10007) {
            cancelProgress();
            JSONObject dataObj = retObjectRight.optJSONObject("data");
            // totalItems is set here, before the UI messages are posted, because handleUIMessage
            // reads it both for the header text and to decide whether to parse.
            totalItems = dataObj.optInt("Count");
            String countStr0 = "共查询到 " + totalItems + " 个轨迹图形";
            sendUIMessage(WHAT_SHOW_TOTALITEMS, countStr0);
            getGallerySeriesTraceEvent(dataObj);
        } else if (curRequest == 10165) {
            ToastyUtils.toastErrorTop("您可以继续访问3个图");
        }
        // Reached for every code except 10085 with status 0, 2 or 4, which return early.
        super.notifyDataChanged(curRequest, result);
    }

    /**
     * 把图集轨迹数据交给UI线程处理
     */
    private void getGallerySeriesTraceEvent(Object jsonObject) {
        // Passes the page's data object to the UI thread, where handleUIMessage parses it.
        Message message = Message.obtain();
        message.obj = jsonObject;
        message.what = WHAT_SHOW_GALLERYTRACE;
        sendUIMessage(message);

    }

    private static final int WHAT_SHOW_GALLERYTRACE = 7027;

    private static final int WHAT_SHOW_TOTALITEMS = 5058;
    private static final int WHAT_CHECK_SYSTEMTRACE_VISIBLE = 5069;

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case WHAT_SHOW_GALLERYTRACE:
                JSONObject dataObj = (JSONObject) msg.obj;
                // With a zero Count, only a first-page response clears the grid; a zero Count on a
                // later page changes nothing here.
                if (totalItems > 0) {
                    curPage = dataObj.optInt("CurPage");//当前的page
                    totalPage = dataObj.optInt("TotalPage");
                    JSONArray jsonArray = dataObj.optJSONArray("GalleryMapTrace");
                    parseJsonForGalleryMapTraceList(jsonArray, curPage, totalPage);
                } else {
                    if (startPage == 1) {
                        if (galleryMapTraceList.size() > 0) {
                            gridView.getRefreshableView().smoothScrollToPosition(0);
                            galleryMapTraceList.clear();
                        }
                        picAdapter.notifyDataSetChanged();
                        onLoaded();
                    }
                }
                break;
            case WHAT_SHOW_TOTALITEMS:
                // Rebuilt from totalItems; the string attached in notifyDataChanged is not read.
                String countStr = "共查询到 " + totalItems + " 个轨迹图形";
                tv_series_total.setText(countStr);
                break;
            case WHAT_CHECK_SYSTEMTRACE_VISIBLE:
                int result = msg.arg1;//是否允许非付费用户查看
                // Any value other than 1 leads to a dialog whose confirm button opens
                // NotpayedLimitedActivity.
                if (result == 1) {
                    showSystemTrace(collectionID, collectionName, collectionImage);
                } else {
                    String tips = "非VIP会员看图每次消耗3个跑豆";
                    showConfirmDialog("跑豆不足", tips, new DialogContext.OnDialogClickListener() {
                        @Override
                        public void onDialogSureClick() {
                            Intent intent = new Intent(GallerySeriesActivity.this, NotpayedLimitedActivity.class);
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

    // 解析图集轨迹列表
    private void parseJsonForGalleryMapTraceList(JSONArray mcarray, int curPage, int totalPage) {
        if (mcarray != null && mcarray.length() > 0) {
            if (startPage == 1) {
                if (galleryMapTraceList.size() > 0) {
                    gridView.getRefreshableView().smoothScrollToPosition(0);
                    galleryMapTraceList.clear();
                }
            }
            Type mapTraceListType = new TypeToken<List<GalleryMapTraceBean>>() {
            }.getType();
            // Gson needs the TypeToken to keep the element type GalleryMapTraceBean, which is
            // otherwise lost at runtime.
            List<GalleryMapTraceBean> mapTraceList = gson.fromJson(mcarray.toString(), mapTraceListType);
            if (mapTraceList != null && mapTraceList.size() > 0) {
                int listLen = mapTraceList.size();
                for (int i = 0; i < listLen; i++) {
                    galleryMapTraceList.add(mapTraceList.get(i));
                }
                mapTraceList.clear();
            }
            onLoaded();
            if (galleryMapTraceList == null || galleryMapTraceList.isEmpty()) {

            } else {
                picAdapter.notifyDataSetChanged();
            }
        }
        // Reset on every path through the parser, so the next scroll or pull can request another
        // page.
        isLoadingData = false;
    }

}
