/*
 * Shows a paged grid of series entries from the server, 20 per request, where tapping a tile opens
 * the series detail screen. loadData posts request 10007 with the current startPage, and
 * notifyDataChanged reads the count and page numbers. parseJsonForGalleryMapTraceList then appends
 * the parsed beans to galleryMapTraceList, which PicAdapter reads directly, and posts UI message
 * 5064 so onLoaded ends the refresh and redraws. Pull-down sets startPage back to 1 so the next
 * result replaces the list. Pull-up and scrolling near the end go through syncGetScrollData, which
 * raises startPage only when more pages remain and no load is running; isLoadingData and startPage
 * are rolled back when such a request fails or cannot be sent.
 */
package com.lanbevex.android.activity.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshGridView;
import com.lanbevex.android.model.GalleryMapTraceSeriesBean;
import com.lanbevex.android.utils.RunnerUtils;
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
import org.json.JSONObject;

/**
 * 全部系列图列表
 */
public class GalleryAllSeriesActivity extends BaseRunnerActivity implements
        AbsListView.OnScrollListener {
    private static final String TAG = "ChuangYiPaoBu-" + GalleryAllSeriesActivity.class.getSimpleName();
    /**是否正在加载数据*/
    private boolean isLoadingData = false;
    /**请求的页码*/
    private int startPage = 1;
    /**总数量*/
    private int totalItems = 0;
    /**当前页*/
    private int curPage = 0;
    /**总页数*/
    private int totalPage = 0;
    private ArrayList<HashMap<String, String>> data_list;
    private PicAdapter picAdapter = null;// 适配器对象
    
    private PullToRefreshGridView gridView;
    private TextView tv_series_total;

    /**全部数据对象**/
    private List<GalleryMapTraceSeriesBean> galleryMapTraceList = new ArrayList<GalleryMapTraceSeriesBean>();

    /**
     * Set when a touch scroll starts and compared with the last visible position once scrolling
     * goes idle.
     */
    private int currentIndex;//触摸滚动时最后可见项的位置

    /**
     * Only chooses the layout resource for this screen; data loading starts in initView.
     */
    public GalleryAllSeriesActivity() {
        layoutId = R.layout.gallery_series;
    }

    /**
     * Formats the current time as month-day and 24-hour hour:minute, used as the pull header's
     * last-updated label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Ends any refresh gesture on show, stamps the header with the current time and redraws the
     * grid so changes to galleryMapTraceList appear; reached through message 5064 and directly on
     * the no-more-pages and offline paths.
     */
    private void onLoaded() {
        gridView.onRefreshComplete();
        String label = getTime();
        gridView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        if (picAdapter != null)
            picAdapter.notifyDataSetChanged();
    }

    /**组装JSON格式数据*/
    private void parseJsonForGalleryMapTraceList(JSONArray galleryMapTraces) {
        // A null or empty array changes nothing and sends no redraw, but isLoadingData is still
        // cleared below.
        if (galleryMapTraces != null && galleryMapTraces.length() > 0) {
            // 如果是加载第一页，先清除原来的对象
            if (startPage == 1 && galleryMapTraceList.size() > 0) {
                // The clear is needed because the adapter shares this same list object; without it
                // a pull-down would append page 1 after the old rows.
                gridView.getRefreshableView().smoothScrollToPosition(0); //回到顶部
                galleryMapTraceList.clear();
            }

            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // GalleryMapTraceSeriesBean objects instead of plain maps.
            final Type listType = new TypeToken<List<GalleryMapTraceSeriesBean>>() {}.getType();
            //转成集合类型对象
            List<GalleryMapTraceSeriesBean> galleryMapTraces2 = gson.fromJson(galleryMapTraces.toString(), listType);
            // Beans are copied into the existing list rather than replacing the reference, because
            // PicAdapter holds that exact list instance.
            if (galleryMapTraces2 != null && galleryMapTraces2.size() > 0) {
                int totalCount = galleryMapTraces2.size();
                for (int i = 0; i < totalCount; i++) {
                    galleryMapTraceList.add(galleryMapTraces2.get(i));
                }
                //释放内存
                galleryMapTraces2.clear();
            }

            //发送异步消息
            sendUIMessage(5064);
        }
        // Reset on every call, including an empty array, so a finished page lets the next scroll
        // load begin.
        isLoadingData = false;
    }
 
    /**
     * Decides whether a scroll or pull-up may fetch another page. With curPage 3 of totalPage 3 it
     * only toasts and ends the refresh; with curPage 2 of 3 and no load running it sets
     * isLoadingData, raises startPage and requests that page; if a load is already running it just
     * ends the pull-up header.
     */
    private void syncGetScrollData() {
        if (curPage >= totalPage) {
            ToastyUtils.toastNormalBOTTOM("没有了～");
            onLoaded();
        } else if (!isLoadingData) {// 如果没有正在加载
            // The flag is checked again inside the lock so two callers that both passed the outer
            // check cannot both advance startPage.
            synchronized (this) {
                if (!isLoadingData) {
                    isLoadingData = true;// 正在加载
                    startPage++;
                    loadData();
                }
            }
        } else {
            onLoaded();
        }
    }

    @Override
    public void handleUIMessage(Message msg) {
        // 5063 shows the total found as soon as a 10007 response is read; 5064 finishes a load and
        // redraws the grid.
        switch (msg.what) {
        case 5063:
            tv_series_total.setText("共查询到 " + totalItems + " 个系列图");
            break;
        case 5064:
            onLoaded();
            break;
        }
        super.handleUIMessage(msg);
    }

    /**
     * Left empty; the first page is requested from initView.
     */
    @Override
    protected void initData2() {
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("系列图排行榜");
        
        tv_series_total = (TextView) findViewById(R.id.tv_series_total);
        
        ImageView ib_top_right = (ImageView) findViewById(R.id.btn_top_right);
        ib_top_right.setVisibility(View.INVISIBLE);
        
        gridView = (PullToRefreshGridView) findViewById(R.id.base_list);
        // 设置下拉刷新两种模式都可用
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        //不显示指示器
        gridView.setShowIndicator(false);
        
        //监听滚动，用于预加载下一页
        gridView.setOnScrollListener(this);
        //禁用OverScroll
        gridView.setPullToRefreshOverScrollEnabled(false);
        //隐藏垂直滚动条
        gridView.setVerticalScrollBarEnabled(false);
        //禁用垂直边缘渐变
        gridView.setVerticalFadingEdgeEnabled(false);
         
        //显示等待页面并加载第一页
        showBlankProgress();
        // The first request goes out with startPage at its initial 1, before the refresh listener
        // is attached.
        loadData();
        //监听Pull时发送事件
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            // Pull-down does not check isLoadingData; setting startPage to 1 makes the response
            // replace the list instead of appending to it.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 下拉
                // 加载第一页
                startPage = 1;
                
                // 显示等待页面
                showBlankProgress();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up follows the same rules as scroll preloading, so it cannot go past the
                // last page.
                syncGetScrollData();
            }
        });

        //滑到最后一项时调用
        gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            // Only shows a toast; the next page itself is fetched from onScroll or a pull-up.
            @Override
            public void onLastItemVisible() {
                //已是最后一页时,直接提示
                if (curPage >= totalPage) {
                    ToastyUtils.toastNormalBOTTOM("没有了～");
                }
            }
        });

        //设置适配器
        picAdapter = new PicAdapter(galleryMapTraceList);
        // The adapter wraps galleryMapTraceList itself, so later adds and clears show up after
        // notifyDataSetChanged.
        gridView.setAdapter(picAdapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used as an index into galleryMapTraceList, the same list the adapter
                // draws from; the series id and name go to the detail screen as extras.
                GalleryMapTraceSeriesBean galleryMapTrace = galleryMapTraceList.get(position);
                Intent intent = new Intent(GalleryAllSeriesActivity.this, GallerySeriesActivity.class);
                intent.putExtra("subCategoryID", galleryMapTrace.getSubCategoryID());
                intent.putExtra("subCategoryName", galleryMapTrace.getSubCategoryName());
                
                GalleryAllSeriesActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public int handleErrorMessage(int requestCode, Object obj) {
        // Only failures of the series request are handled here; every other request id goes
        // straight to the base class.
        if (requestCode == 10007) {
            // A failed page is asked for again on the next pull, and the refresh header stops.
            if (isLoadingData && startPage > 1) {
                startPage--;
            }
            isLoadingData = false;
            sendUIMessage(5064);
        }
        return super.handleErrorMessage(requestCode, obj);
    }

    @Override
    public void notifyDataChanged(int id, JSONObject jsobj) {
        cancelProgress();
        // A missing result or data object throws inside the try, is only printed, and the base
        // class still receives the response.
        JSONObject returnJSONObject = jsobj.optJSONObject("result");
        try {
            JSONObject jsonDataObject = returnJSONObject.optJSONObject("data");
            switch (id) {
            case 10007:
                /**本次有多少匹配结果*/
                totalItems = jsonDataObject.optInt("Count");
                sendUIMessage(5063);

                // curPage and totalPage come from the server before parsing, so syncGetScrollData
                // compares against the page the server actually returned.
                if (totalItems > 0) {
                    curPage = jsonDataObject.optInt("CurPage");// 当前第几页
                    totalPage = jsonDataObject.optInt("TotalPage");// 总共有多少页

                    JSONArray galleryMapTraces = jsonDataObject.optJSONArray("GalleryMapTrace");
                    parseJsonForGalleryMapTraceList(galleryMapTraces);

                } else if (startPage == 1) {

                    // A Count of 0 on page 1 empties the grid and scrolls it to the top.
                    if (galleryMapTraceList.size() > 0) {
                        gridView.getRefreshableView().smoothScrollToPosition(0); //回到顶部
                        galleryMapTraceList.clear();
                    }
                    //发送异步消息
                    sendUIMessage(5064);
                }
                
                break;
            default:
                break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        super.notifyDataChanged(id, jsobj);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory image cache, which holds the thumbnails loaded by PicAdapter.
        Glide.get(this).clearMemory();//清理内存缓存
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent() return the newest intent when this activity instance is reused.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    /**
     * Preloads when the visible window ends exactly two items before the end: with 40 items and 12
     * visible, first visible position 26 gives 26 + 12 = 38 = 40 - 2. The equality fires only as
     * the window passes that point, and grids of two or fewer items never preload here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        if (isLoadingData) {
            return;
        }
        //预先加载下一页的数据
        if (totalItemCount > 2 && firstVisibleItem + visibleItemCount == totalItemCount - 2) {
            syncGetScrollData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        synchronized (this) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 无滚动
                    
                if (view.getLastVisiblePosition() > currentIndex) {
                    int max = view.getCount();
                    if (max > 1) {
                        int min = view.getLastVisiblePosition();
                        int numfinal = max - 1;
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触摸滚动
                // Remembers where a touch scroll began so the idle case can tell whether the user
                // moved toward the end.
                currentIndex = view.getLastVisiblePosition();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 惯性滚动
                break;
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_UI_HIDDEN means the screen is no longer visible, so the whole memory cache
        // is cleared; every level is then also passed to Glide's own trim.
        if (level == TRIM_MEMORY_UI_HIDDEN) {//界面隐藏时清理内存缓存
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);//按级别裁剪内存缓存
    }

    /**
     * 加载系列图数据
     */
    void loadData() {
        // Sends page startPage with 20 entries per page under request id 10007, which
        // notifyDataChanged and handleErrorMessage match on; results arrive through those
        // callbacks.
        if (RunnerApplication.isNetworkAvailable(this)) {
            
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("timeStamp", "0");
            params.put("startPage", startPage);
            params.put("pageNum", "20");//每页数量
            
            httpClient.postRequest(10007, UrlUtils.formatUrl("trace", "getAllSeriesSystemTraces"),
                    UrlUtils.encodeRP(params), this);
        }else {
            cancelProgress();
            if (isLoadingData) {
                // 翻页未发出请求，恢复页码和加载标记
                isLoadingData = false;
                startPage--;
            }
            // onLoaded still runs offline so a pull gesture does not stay in its refreshing state.
            onLoaded();
            ToastyUtils.toastWarn("没有网络");
        }
    }

    /**
     * Draws each bean from the list passed in, the activity's own galleryMapTraceList, as a tile
     * with a thumbnail and a title.
     */
    class PicAdapter extends BaseAdapter {

        List<GalleryMapTraceSeriesBean> items = new ArrayList<GalleryMapTraceSeriesBean>();

        public PicAdapter(List<GalleryMapTraceSeriesBean> galleryMapTraceList2) {
            super();
            this.items = galleryMapTraceList2;
        }

        @Override
        public int getCount() {
            // The row count follows the shared list, so it changes as soon as the activity adds or
            // clears entries.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View itemLayout = null;
            // A view is inflated only when no recycled one is offered; recycled views reuse the
            // ViewHolder in their tag and skip the findViewById lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                itemLayout = GalleryAllSeriesActivity.this.inflater.inflate(R.layout.pic_item_series, null);
                viewHolder.thumbnail = (ImageView) itemLayout.findViewById(R.id.iv_ThumbnailGalleryUrl);
                // Two tiles per row with 24 taken off the screen width from RunnerUtils, at a
                // 350:250 ratio: a width of 1080 gives (1080 - 24) / 2 = 528 and a height of 528 *
                // 250 / 350 = 377 by integer division.
                int width = (RunnerUtils.getSceenWidth()-24) / 2;
                int height = width * 250 / 350;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                itemLayout.setLayoutParams(params);

                viewHolder.titleText = (TextView) itemLayout.findViewById(R.id.tv_Name);
                itemLayout.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                itemLayout = convertView;
            }

            // The title is the series name followed by its sort value in full-width brackets, for
            // a sort of 3 ending in （3）.
            String filtTitle = items.get(position).getSubCategoryName()+"（"+items.get(position).getSort()+"）";
            viewHolder.titleText.setText(filtTitle);
            
            String imgURL2 = items.get(position).getTransparentThumbnailUrl();
            //使用glide显示缩略图
            if(!StringUtils.isEmpty(imgURL2)) {
                Glide.with(GalleryAllSeriesActivity.this.contentLayout)
                    .load(imgURL2)
                    .placeholder(R.drawable.bg150150)
                    .into(viewHolder.thumbnail);
            }

            return itemLayout;
        }

        class ViewHolder {
            ImageView thumbnail;
            TextView titleText;
        }
    }
}
