/*
 * Shows a paged list of records for one collection, with an honour ranking in the list header, and
 * lets the user like records. initData posts request 10103. notifyDataChanged fills the ranking
 * adapter only on page 1 and the main adapter on every page, and view updates go through handler
 * by message code. A like queues its record in likedRecords and posts request 10011. Each success
 * polls the queue and bumps that record's count, and each 10011 error polls it too.
 */
package com.lanbevex.android.activity.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.adapter.RecordAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListFragment;
import com.lanbevex.android.model.RecordBean;
import com.lanbevex.android.utils.LinearLayoutForListView;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the like listener for both adapters, so likes from ranking rows and list rows take the
 * same path.
 */
public class RecordFargment extends BaseListFragment<RecordBean> implements RecordAdapter.OnClickZanListener {

    private String collectionID;
    private boolean isPlayground = false;
    private RecordAdapter recordRankingAdapter = null;
    private RecordAdapter recordAdapter = null;
    /**
     * Records waiting for a 10011 reply, oldest first; every add in onClick is matched by one
     * poll, on success in handler or on error in handleErrorMessage.
     */
    private final LinkedList<RecordBean> likedRecords = new LinkedList<RecordBean>();

    public RecordFargment() {
        layoutId = R.layout.record_lay;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // getStringExtra gives null when the intent has no collectionID extra.
        collectionID = getActivity().getIntent().getStringExtra("collectionID");

        // 荣誉榜
        recordRankingAdapter = new RecordAdapter(getActivity());
        recordRankingAdapter.setOnClickZanListener(this);
        android.widget.AbsListView.LayoutParams param = new android.widget.AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Header holding the ranking rows. It is not attached on inflate because addHeaderView
        // adds it below.
        View headView = getActivity().getLayoutInflater().inflate(R.layout.layout_record_ranking, listView, false);
        headView.setLayoutParams(param);
        ((ListView) listView.getRefreshableView()).addHeaderView(headView);

        // 设置item监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (recordAdapter.isEmpty()) {
                    return;
                }
            }
        });

    }

    /**
     * 创建最新记录适配器
     */
    @Override
    protected BaseListAdapter<RecordBean> createAdapter() {
        // Kept in a field as well as returned, because the handler and parse methods use it
        // directly.
        recordAdapter = new RecordAdapter(getActivity());
        recordAdapter.setOnClickZanListener(this);

        return recordAdapter;
    }

    @Override
    protected void initData() {
        // Without a network only a toast is shown and no request is sent.
        if (RunnerApplication.isNetworkAvailable(getContext())) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("collectionID", collectionID);
            params.put("startPage", this.page);
            params.put("pageNum", this.pageSize);
            // The reply comes back to notifyDataChanged under code 10103.
            httpClient.postRequest(10103, UrlUtils.formatUrl("trace", "getRecordInfo"), UrlUtils.encodeRP(params),
                    this);
        } else {
            showToast("没有网络");
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    protected void loadNextPage() {
        super.loadNextPage();
    }

    @Override
    protected void reload() {
        super.reload();
        // initData runs after super.reload, so the request reads the page as reload leaves it.
        initData();
    }

    @Override
    public void notifyDataChanged(int flag, JSONObject jsonObject) {
        super.notifyDataChanged(flag, jsonObject);
        switch (flag) {
            case 10011:
                // A like succeeded; code 0 updates the oldest queued record.
                handler.sendEmptyMessage(0);
                break;
            case 10103:
                JSONObject dataObj = jsonObject.optJSONObject("result").optJSONObject("data");
                // The reply's page counters go into the inherited totalCount and loadedCount
                // fields.
                totalCount = dataObj.optInt("TotalPage");
                loadedCount = dataObj.optInt("CurPage");
                JSONArray recordRankingArray = dataObj.optJSONArray("RecordRanking");
                // The ranking is rebuilt only on the first page, so later pages leave the header
                // alone.
                if (recordRankingArray != null && this.page == 1) {
                    parseJsonForRecordRankingList(recordRankingArray);
                }
                JSONArray recordArray = dataObj.optJSONArray("Record");
                if (recordArray != null) {
                    parseJsonForRecordList(recordArray);
                }
        }
    }

    /**
     * No-argument Handler, bound to the Looper of the creating thread. Codes: 0 like done, 1 no
     * ranking, 2 no records, 3 rows added, 4 rebuild ranking rows.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Polls the oldest like, so replies are paired with likes in the order the likes
                // were sent.
                RecordBean likedRecord = likedRecords.poll();
                if (likedRecord != null) {
                    // For example, a count of "12" becomes 13 and is stored as "13". A non-numeric
                    // count makes Integer.valueOf throw NumberFormatException.
                    int curCount = Integer.valueOf(likedRecord.getLikeCount()) + 1;
                    likedRecord.setLikeCount(curCount + "");
                    likedRecord.setIsLiked("1");
                    // Redraws only when a record was polled, while clickPosition below is reset
                    // either way.
                    recordAdapter.notifyDataSetChanged();
                    // The ranking rows are views made once by setAdapter, so they are bound again.
                    if (recordRankingAdapter.getCount() > 0) {
                        sendEmptyMessage(4);
                    }
                }
                clickPosition = -1;
            } else if (msg.what == 1) {
                showNoRecordRankingData();
            } else if (msg.what == 2) {
                showNoRecordNewData();
            } else if (msg.what == 3) {
                // Only redraws the list; the empty message is left as it is.
                recordAdapter.notifyDataSetChanged();
            } else if (msg.what == 4) {
                LinearLayoutForListView linearLayoutForListView = (LinearLayoutForListView) rootView.findViewById(R.id.lv_record_ranking);
                // Clears the current child views before setAdapter builds rows from
                // recordRankingAdapter.
                linearLayoutForListView.removeAllViews();
                linearLayoutForListView.setAdapter(recordRankingAdapter);
                rootView.findViewById(R.id.tv_record_ranking_NoSour).setVisibility(View.GONE);
                linearLayoutForListView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Page 1 clears the rows so a refresh replaces them, and later pages append. An empty or null
     * array sends code 2, which shows the empty message without removing rows already loaded.
     */
    private void parseJsonForRecordList(JSONArray jsonArray) {
        if (jsonArray != null) {
            if (this.page == 1) {
                recordAdapter.clear();
            }
            Type listType = new TypeToken<List<RecordBean>>() {
            }.getType();
            // The TypeToken's type lets Gson build RecordBean elements rather than untyped maps.
            List<RecordBean> recordList = (List<RecordBean>) gson.fromJson(jsonArray.toString(), listType);
            if (recordList != null && !recordList.isEmpty()) {
                int size = recordList.size();
                for (int i = 0; i < size; i++) {
                    recordAdapter.add(recordList.get(i));
                }
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(2);
            }
            onLoadCompleted();
        } else {
            handler.sendEmptyMessage(2);
        }
        // onLoadCompleted runs only for a non-null array, while loading is cleared in every case.
        loading = false;
    }

    /**
     * Replaces the ranking only when the reply has entries. An empty or null array hides the
     * ranking container through code 1 but leaves the old entries in the adapter.
     */
    private void parseJsonForRecordRankingList(JSONArray jsonArray) {
        if (jsonArray != null) {
            Type listType = new TypeToken<List<RecordBean>>() {
            }.getType();
            List<RecordBean> collectionList = (List<RecordBean>) gson.fromJson(jsonArray.toString(), listType);
            if (collectionList != null && !collectionList.isEmpty()) {
                int size = collectionList.size();
                if (recordRankingAdapter.getCount() > 0) {
                    recordRankingAdapter.clear();
                }
                for (int i = 0; i < size; i++) {
                    recordRankingAdapter.add(collectionList.get(i));
                }
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 点击赞
     */
    @Override
    public void onClick(RecordBean recordBean, int position) {
        // When login(0) returns true, the like stops before anything is queued or sent.
        if (RunnerApplication.getContext().login(0)) {
            return;
        }
        // Queued so the handler can update this record when its 10011 response arrives.
        clickPosition = position;
        // Queued before the request is posted, so the record is already waiting when the reply or
        // the error arrives.
        likedRecords.add(recordBean);
        RequestParams params = UrlUtils.putSaveParam(null);
        params.put("collectionID", collectionID);
        params.put("authonToken", RunnerApplication.getUserBean().getAuthonToken());
        // The user's token and ID are sent with each like.
        params.put("userID", RunnerApplication.getUserBean().getUserID());
        params.put("recordID", recordBean.getID());
        httpClient.postRequest(10011, UrlUtils.formatUrl("user", "likeRecord"), UrlUtils.encodeRP(params),
                this);
    }

    @Override
    public int handleErrorMessage(int requestCode, Object obj) {
        // A refused or failed like (e.g. "您已经赞过了") leaves the queue too, so the next reply
        // updates its own record.
        if (requestCode == 10011) {
            likedRecords.poll();
        }
        return super.handleErrorMessage(requestCode, obj);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reloads when the page becomes visible with no rows; the null check covers calls made
            // before createAdapter has run.
            if (recordAdapter != null && recordAdapter.getCount() == 0) {
                reload();
            }
        }
    }

    public void setPlayground(boolean isPlayground) {
        this.isPlayground = isPlayground;
    }

    /**
     * Shows the ranking's empty message and hides its row container; code 4 reverses both.
     */
    private void showNoRecordRankingData() {
        rootView.findViewById(R.id.tv_record_ranking_NoSour).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.lv_record_ranking).setVisibility(View.GONE);
    }

    /**
     * Only shows the message; no code in this class hides it again.
     */
    private void showNoRecordNewData() {
        rootView.findViewById(R.id.tv_record_new_NoSour).setVisibility(View.VISIBLE);
    }
}
