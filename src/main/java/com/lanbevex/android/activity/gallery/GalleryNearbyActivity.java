/*
 * Pages through nearby traces in a pull-to-refresh grid backed by one list that it shares with
 * PicAdapter. Every load goes through loadNearbyTraces, which posts request 10007 for startPage.
 * The answer passes from notifyDataChanged to handleUIMessage as message 5064, where page 1
 * replaces the list and other pages are appended, and onLoaded then redraws the grid and ends the
 * pull. Callers set startPage before each load: 1 for the first load, a pull-down or a new
 * distance, and curPage + 1 for a pull-up. isLoadingData keeps a second pull-up from starting
 * while a page is still loading; an error clears it and posts 5065 to end the refresh.
 */
package com.lanbevex.android.activity.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.PlaygroundRunActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.adapter.PicAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.context.activity.BaseActivity;
import com.lanbevex.android.framework.view.library.PullToRefreshBase;
import com.lanbevex.android.framework.view.library.PullToRefreshGridView;
import com.lanbevex.android.model.GalleryMapTraceBean;
import com.lanbevex.android.utils.ToastyUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Traces near the user's position, opened by the gallery's "附近" button with the extras cityName,
 * longitude, latitude and adcode. The list comes from trace/getGalleryMapTrace (request 10007)
 * with the position and a distance in kilometres the user can change, 20 a page. A tap opens the
 * trace as the gallery does: playground traces in PlaygroundRunActivity, others in
 * SystemTraceActivity.
 */
public class GalleryNearbyActivity extends BaseActivity {
    /**
     * The choices offered in the distance dialog, in kilometres; the dialog's item index picks one
     * of them.
     */
    private static final int[] DISTANCES = {1, 3, 5, 10, 20};

    private String cityName = "";
    private String longitude = "";
    private String latitude = "";
    /**
     * These defaults hold only until initView, where the extras overwrite all four fields, with
     * null wherever an extra is missing.
     */
    private String adcode = "-1";
    /**
     * Starting radius of 5 km, used until the user picks another.
     */
    private int distance = 5;

    /**
     * The page the pending request asks for; handleUIMessage reads it to decide between replacing
     * and appending, so it must be set before loadNearbyTraces runs.
     */
    private int startPage = 1;
    /**
     * Both come from the last answer and are 0 before it arrives, so a pull-up before the first
     * answer finds 0 >= 0 and reports that there is nothing more.
     */
    private int curPage = 0;
    private int totalPage = 0;
    private int totalItems = 0;
    private boolean isLoadingData = false;

    private TextView tv_nearby;
    private TextView tv_nearby_total;
    private PullToRefreshGridView gridView;
    private PicAdapter picAdapter;
    private List<GalleryMapTraceBean> galleryMapTraceList = new ArrayList<GalleryMapTraceBean>();

    public GalleryNearbyActivity() {
        layoutId = R.layout.gallery_nearby;
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        cityName = intent.getStringExtra("cityName");
        longitude = intent.getStringExtra("longitude");
        latitude = intent.getStringExtra("latitude");
        adcode = intent.getStringExtra("adcode");
        // Falls back to the bare title when the cityName extra is missing.
        setTitleText(cityName == null ? "附近的轨迹" : cityName + "·附近的轨迹");

        tv_nearby = (TextView) findViewById(R.id.tv_nearby);
        tv_nearby_total = (TextView) findViewById(R.id.tv_nearby_total);
        tv_nearby.setText(distance + "公里内");
        findViewById(R.id.linear_chooseNearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDistance();
            }
        });

        gridView = (PullToRefreshGridView) findViewById(R.id.base_list);
        // Both directions: pulling down reloads page 1 and pulling up asks for the next page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setShowIndicator(false);
        picAdapter = new PicAdapter(this, galleryMapTraceList);
        gridView.setAdapter(picAdapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                startPage = 1;
                loadNearbyTraces();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // After an answer with CurPage 3 and TotalPage 3, a pull-up only shows "没有了～" and
                // ends the pull.
                if (curPage >= totalPage) {
                    ToastyUtils.toastNormalBOTTOM("没有了～");
                    onLoaded();
                } else if (!isLoadingData) {
                    // With CurPage 2 of TotalPage 5, this asks for page 3.
                    startPage = curPage + 1;
                    loadNearbyTraces();
                } else {
                    // A load is already in progress; this pull just ends, and the pending answer
                    // will fill the grid.
                    onLoaded();
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTrace(galleryMapTraceList.get(position));
            }
        });

        // The first load; startPage still holds its initial 1.
        showBlankProgress();
        loadNearbyTraces();
    }

    private void chooseDistance() {
        String[] labels = new String[DISTANCES.length];
        for (int i = 0; i < DISTANCES.length; i++) {
            labels[i] = DISTANCES[i] + "公里内";
        }
        new AlertDialog.Builder(this)
                .setTitle("选择范围")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same array the labels were built from, so it always
                        // selects one of DISTANCES.
                        distance = DISTANCES[which];
                        tv_nearby.setText(distance + "公里内");
                        // A new radius starts over at page 1, so its answer replaces the list.
                        startPage = 1;
                        showBlankProgress();
                        loadNearbyTraces();
                    }
                })
                .show();
    }

    private void loadNearbyTraces() {
        if (!RunnerApplication.isNetworkAvailable(this)) {
            // With no network, the spinner and any pull end at once, and isLoadingData is left as
            // it was.
            cancelProgress();
            onLoaded();
            ToastyUtils.toastWarnTop("没有网络");
            return;
        }
        // Cleared only when message 5064 is handled or in handleErrorMessage.
        isLoadingData = true;
        RequestParams rp = UrlUtils.putSaveParam(null);
        rp.put("timeStamp", "0");
        rp.put("categoryID", "-1");
        rp.put("subCategoryID", "-1");
        rp.put("authorID", "-1");
        rp.put("cityID", "-1");
        rp.put("provinceID", "-1");
        rp.put("adcode", adcode);
        rp.put("long", longitude);
        rp.put("lat", latitude);
        rp.put("distance", String.valueOf(distance));
        rp.put("startPage", startPage);
        rp.put("pageNum", "20");
        httpClient.postRequest(10007, UrlUtils.formatUrl("trace", "getGalleryMapTrace"),
                UrlUtils.encodeRP(rp), this);
    }

    private void openTrace(GalleryMapTraceBean bean) {
        // Any source other than "场地跑", including null, opens SystemTraceActivity.
        Intent intent = new Intent(this, "场地跑".equals(bean.getSourceFrom())
                ? PlaygroundRunActivity.class : SystemTraceActivity.class);
        intent.putExtra("collectionID", bean.getID());
        intent.putExtra("collection_name", bean.getName());
        intent.putExtra("collection_image", bean.getThumbnailUrl());
        startActivity(intent);
    }

    private void onLoaded() {
        picAdapter.notifyDataSetChanged();
        gridView.onRefreshComplete();
        // The label shows the month, day, hour and minute of the last completed load.
        gridView.getLoadingLayoutProxy().setLastUpdatedLabel(
                new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
    }

    /**
     * Runs on a worker thread, so the answer is handed to the UI thread (message 5064).
     */
    @Override
    public void notifyDataChanged(int requestCode, JSONObject object) {
        super.notifyDataChanged(requestCode, object);
        if (requestCode == 10007) {
            Message msg = Message.obtain();
            msg.what = 5064;
            // A null data object is passed on as it is; handleUIMessage treats it as an empty
            // answer.
            msg.obj = object.optJSONObject("result").optJSONObject("data");
            sendUIMessage(msg);
        }
    }

    @Override
    public int handleErrorMessage(int requestCode, Object obj) {
        if (requestCode == 10007) {
            cancelProgress();
            isLoadingData = false;
            sendUIMessage(5065);
        }
        return super.handleErrorMessage(requestCode, obj);
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case 5064:
                // A missing data object counts as an empty answer: the counts and pages become 0
                // and, for page 1, the list is emptied.
                JSONObject data = msg.obj == null ? new JSONObject() : (JSONObject) msg.obj;
                totalItems = data.optInt("Count");
                curPage = data.optInt("CurPage");
                totalPage = data.optInt("TotalPage");
                // Page 1 replaces the list (first load, pull-down or a new distance), later pages
                // are added to it.
                if (startPage == 1) {
                    galleryMapTraceList.clear();
                    // Scrolls back to the top, because the list is being rebuilt from the first
                    // page.
                    gridView.getRefreshableView().setSelection(0);
                }
                JSONArray array = data.optJSONArray("GalleryMapTrace");
                if (array != null) {
                    List<GalleryMapTraceBean> page = gson.fromJson(array.toString(),
                            new TypeToken<List<GalleryMapTraceBean>>() {
                            }.getType());
                    // Appends to the same list object that PicAdapter holds, so
                    // notifyDataSetChanged in onLoaded is enough to show the new page.
                    galleryMapTraceList.addAll(page);
                }
                tv_nearby_total.setText("共查询到 " + totalItems + " 个轨迹图形");
                // Cleared only after the list is updated, so a pull-up arriving earlier is just
                // ended.
                isLoadingData = false;
                cancelProgress();
                onLoaded();
                break;
            case 5065:
                // An error ends the pull and redraws, but keeps the shown list and the paging
                // state.
                onLoaded();
                break;
        }
        super.handleUIMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }
}
