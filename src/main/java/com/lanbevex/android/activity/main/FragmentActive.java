/*
 * Shows a paged list of activities that the menu filters by status. Picking menu entry i sets
 * status to i - 1 and refreshes. initData posts request 10103 with the status and paging fields.
 * The answer either fills the list or clears it. The total count is written into the header
 * through message 5013. Both the rows and the header text are updated through the handler at the
 * end of the class.
 */
package com.lanbevex.android.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.ActDetailActivity;
import com.lanbevex.android.adapter.ActivityAdapter;
import com.lanbevex.android.adapter.RecordAdapter;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.framework.view.BaseListFragment;
import com.lanbevex.android.model.ActivitiesBean;
import com.lanbevex.android.model.RecordBean;
import com.lanbevex.android.utils.MenuChoose;
import com.lanbevex.android.utils.UrlUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动
 * .检测网络
 */
public class FragmentActive extends BaseListFragment<ActivitiesBean> implements RecordAdapter.OnClickZanListener {

    private LinearLayout linear_menu;                       //菜单容器
    /**
     * Menu labels. A label's index minus one is the status sent to the server, so the first entry
     * maps to -1.
     */
    private String[] menuTxt = {"全部", "未开始", "进行中", "已完成"};
    /**
     * -1 matches the first menu entry under the index - 1 mapping.
     */
    private int status = -1;                                //默认显示状态
    /**
     * Count taken from the last answer and shown in the header through message 5013. It is reset
     * to 0 when the request fails.
     */
    private int totalItems = 0;

    public FragmentActive() {
        this.layoutId = R.layout.fragment_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override protected void initViews() {
        super.initViews(); setTitleText("活动"); rootView.findViewById(R.id.image_btn_back).setVisibility(View.GONE);

        linear_menu = (LinearLayout) rootView.findViewById(R.id.linear_menu);
        new MenuChoose(getActivity(),
                menuTxt,
                linear_menu,
                new MenuChoose.OnItemSelectClickListener() {
                    @Override
                    public void onItemClick(int index, final TextView v) {
                        // Example: the third entry (index 2) sets status 1. refresh then asks
                        // again with that status.
                        FragmentActive.this.status = index - 1;
                        FragmentActive.this.refresh();
                    }

                    @Override public void onDefault(int defaultIndex) {}
                },
                true,
                layoutInflater.inflate(R.layout.menu_item, null),     //使用的item的布局
                0);                                             //默认点击

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty adapter holds no activity to open, so the tap is ignored.
                if (FragmentActive.this.adapter.isEmpty()) { return; }

                // Reads through the parent's adapter rather than this.adapter, so the position
                // lines up with what the ListView shows. The item may be null, and the next check
                // skips that case.
                ActivitiesBean params = (ActivitiesBean) parent.getAdapter().getItem(position);
                if (null != params) {
                    FragmentActive.this.getActivity().startActivity(new Intent(FragmentActive.this.getActivity(), ActDetailActivity.class).putExtra("actID", params.getID()));
                }
            }
        });
    }

    @Override protected BaseListAdapter<ActivitiesBean> createAdapter() { return new ActivityAdapter(getActivity()); }

    /**
     * 获取活动,带参数 provinceID cityID status startPage pageNum
     */
    @Override protected void initData() {
        // Without a network only a toast is shown and no request is sent.
        if (RunnerApplication.isNetworkAvailable(getContext())) {
            RequestParams params = UrlUtils.putSaveParam(null);
            params.put("status", status);
            // City and province are sent as the string "-1", while status is sent as an int.
            params.put("cityID", "-1");
            params.put("provinceID", "-1");
            params.put("startPage", page);
            params.put("pageNum", pageSize);
            // Request id 10103 comes back as the what value in notifyDataChanged or
            // handleErrorMessage. That is how the answer is matched to this call.
            httpClient.postRequest(10103, UrlUtils.formatUrl("activities", "getActivities"), UrlUtils.encodeRP(params), this);
        } else { showToast("没有网络"); }
    }

    @Override
    public int handleErrorMessage(int what, Object msg) {
        // On failure the rows are dropped and the total is set to 0. Message 5013 then makes the
        // header show 0 as well.
        if (what == 10103) { adapter.clear(); totalItems = 0; adapter.notifyDataSetChanged(); handler.sendEmptyMessage(5013); }
        return super.handleErrorMessage(what, msg);
    }

    @Override
    public void notifyDataChanged(int what, JSONObject response) {
        super.notifyDataChanged(what, response);
        switch (what) {
            case 10103:
                // The expected answer is shaped as result.data, holding Count, CurPage, TotalPage
                // and an Activities array.
                JSONObject obj = response.optJSONObject("result").optJSONObject("data");
                totalItems = obj.optInt("Count");
                loadedCount = obj.optInt("CurPage");
                totalCount = obj.optInt("TotalPage");
                // The header text is queued before the rows are parsed.
                handler.sendEmptyMessage(5013);
                parseJsonForList(obj.optJSONArray("Activities"));
                break;
        }
    }

    /**
     * Page 1 replaces the rows and later pages append to them. Example: page 2 with 10 items adds
     * 10 rows and sends message 3. An empty array sends message 2, which clears every row, earlier
     * pages included. A null array also clears but skips onLoadCompleted. loading is reset in
     * every branch.
     */
    private void parseJsonForList(JSONArray response) {
        int lastDataCount = 0;
        if (response != null) {
            if (page == 1) adapter.clear();
            // The TypeToken keeps the generic List<ActivitiesBean> type, which gson needs to build
            // ActivitiesBean elements.
            Type type = new TypeToken<List<ActivitiesBean>>() { }.getType();
            List<ActivitiesBean> actives = gson.fromJson(response.toString(), type);
            if (actives != null && !actives.isEmpty()) {
                lastDataCount = actives.size();
                for (int i = 0; i < lastDataCount; i++) ((BaseListAdapter) adapter).add(actives.get(i));
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(2);
            }
            onLoadCompleted();
        } else {
            handler.sendEmptyMessage(2);
        }
        loading = false;
    }

    /**
     * The RecordAdapter click callback is implemented empty.
     */
    @Override public void onClick(RecordBean recordBean, int i) {}

    // 5013: 显示总数, 3: 数据已添加, 2: 清空列表
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 5013) {
                ((TextView) rootView.findViewById(R.id.tv_activities_total)).setText("共查询到 "+ totalItems +" 个活动");
            } else if (msg.what == 3) {
                adapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };
}
