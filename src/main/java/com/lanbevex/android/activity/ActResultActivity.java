/*
 * Shows the results of one activity as an expandable list: one group per result section, with its
 * ranked participants as children. initView finds the header views and attaches an empty
 * MyExpandableListViewAdapter. initData2 posts the actID extra to activities/getActivityResult.
 * notifyDataChanged passes the reply's result object to GetVehicleAndVehicleBrand on the UI
 * thread, which fills the headers, builds an ActResultBean with its Ranking list for each Results
 * entry, and then calls initData. initData moves the sections into the adapter, expands every
 * group and installs the click listeners. initView must run before a reply is handled, since
 * parsing writes into the views and adapter it creates.
 */
package com.lanbevex.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.model.ActResultBean;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 活动结果界面
 * </pre>
 */
public class ActResultActivity extends BaseRunnerActivity {
    private static final String TAG = "ChuangYiPaoBu-" + ActResultActivity.class.getSimpleName();

    private MyExpandableListViewAdapter adapter;
    private ExpandableListView listView;
    TextView totalView;
    TextView statusView;
    TextView nameView;
    /**
     * Parsed sections accumulate here; setData makes this same list object the adapter's items.
     */
    List<ActResultBean> resultList = new ArrayList<ActResultBean>();

    public ActResultActivity() {
        this.layoutId = R.layout.act_result_lay;
    }

    public void GetVehicleAndVehicleBrand(JSONObject result) {
        try {
            // A missing or mistyped data or Results member throws JSONException; the catch below
            // logs it and nothing is shown.
            JSONObject resultObject = result.getJSONObject("data");
            JSONArray rankinglist = resultObject.getJSONArray("Results");
            // A Total of 8 shows 参赛人数(8); a missing one gives empty parentheses.
            totalView.setText("参赛人数(" + resultObject.optString("Total") + ")");
            nameView.setText(resultObject.optString("Name"));
            statusView.setText(resultObject.optString("StatusText"));
            for (int i = 0; i < rankinglist.length(); i++) {
                JSONObject dataElement = rankinglist.optJSONObject(i);
                ActResultBean actResult = new ActResultBean();
                actResult.setStatusText(dataElement.optString("StatusText"));
                actResult.setStatus(dataElement.optInt("Status"));
                actResult.setScence(dataElement.optString("Scence"));
                // optJSONArray gives null for a missing Ranking; the loop condition checks for it,
                // so such a section gets an empty, non-null ranking list, which getChildrenCount
                // relies on.
                JSONArray rannkArray = dataElement.optJSONArray("Ranking");
                List<ActResultBean.Ranking> rankList = new ArrayList<>();
                for (int j = 0; rannkArray != null && j < rannkArray.length(); j++) {
                    JSONObject rankElement = rannkArray.optJSONObject(j);
                    ActResultBean.Ranking r = new ActResultBean.Ranking();
                    // Every ranking field is read as text with optString, so missing fields become
                    // empty strings rather than errors.
                    r.setActID(rankElement.optString("ActID"));
                    r.setAge(rankElement.optString("Age"));
                    r.setActivityScore(rankElement.optString("ActivityScore"));
                    r.setPhotoUrl(rankElement.optString("PhotoUrl"));
                    r.setGender(rankElement.optString("Gender"));
                    r.setUserID(rankElement.optString("UserID"));
                    r.setUserName(rankElement.optString("UserName"));
                    rankList.add(r);
                }
                actResult.setRanking(rankList);
                resultList.add(actResult);
            }
            // initData runs only when at least one section was parsed; otherwise the adapter stays
            // empty.
            if (resultList != null && resultList.size() > 0) {
                initData(resultList);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void initData2() {
        RequestParams param = UrlUtils.putSaveParam(null);
        String actID = this.getIntent().getExtras().getString("actID");
        param.put("actID", actID);
        httpClient.postRequest(10105, UrlUtils.formatUrl("activities", "getActivityResult"), UrlUtils.encodeRP(param), this);
    }

    public void initData(List<ActResultBean> list) {
        // The data is swapped in and the adapter notified before expanding, so getGroupCount
        // already counts the new sections.
        adapter.setData(list);
        // Opens every group, so with three sections expandGroup is called for 0, 1 and 2.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // 点击二级列表监听
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click on an expanded group, so tapping never
                // collapses it; a collapsed group returns false and the default handling expands
                // it.
                if (listView.isGroupExpanded(groupPosition)) {
                    return true;
                } else
                    return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves child taps to the default handling.
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        this.setTitleText("活动进度");
        totalView = (TextView) findViewById(R.id.tv_Total);
        statusView = (TextView) findViewById(R.id.tv_StatusText);
        nameView = (TextView) findViewById(R.id.tv_Name);
        // The adapter is attached empty here; parsed sections arrive later through setData.
        adapter = new MyExpandableListViewAdapter(this);
        listView = (ExpandableListView) findViewById(R.id.listView);
        listView.setGroupIndicator(null);// 取消分组前面的图标
        listView.setDivider(null);
        listView.setAdapter(adapter);
    }

    @Override
    public void notifyDataChanged(int requestCode, JSONObject result) {
        super.notifyDataChanged(requestCode, result);
        final JSONObject data = result.optJSONObject("result");
        // This runs on a worker thread; the views are filled on the UI thread.
        runOnUiThread(() -> GetVehicleAndVehicleBrand(data));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor2(Color.WHITE);
    }

    /**
     * Caches a group row's two text views for reuse through the row's tag.
     */
    class GroupHolder {
        TextView statusView;
        TextView scenceView;
    }

    class ItemHolder {
        ImageView photoView;
        TextView nameView;
        TextView genderView;
        TextView scoreView;
    }

    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        /**
         * Starts empty so every count is 0 until setData replaces the list.
         */
        public List<ActResultBean> items = new ArrayList<ActResultBean>();
        private LayoutInflater inflater;/* 布局填充器 */

        private Context context;

        public MyExpandableListViewAdapter(Context ctx) {
            super();
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group's child count is the size of its ranking list, which parsing sets for every
            // section.
            return items.get(groupPosition).getRanking().size();
        }

        @Override
        public ActResultBean getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public ActResultBean.Ranking getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).getRanking().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions; child ids restart at 0 in each group, so the first child of every
            // group has id 0.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ActResultBean groupItem = getGroup(groupPosition);
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                // Inflating against parent without attaching gives the row the parent's layout
                // params; the holder is stored as the tag.
                convertView = inflater.inflate(R.layout.act_result_group, parent, false);
                groupHolder.scenceView = (TextView) convertView.findViewById(R.id.tv_Scence);
                groupHolder.statusView = (TextView) convertView.findViewById(R.id.tv_StatusText);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // Concatenating with an empty string hands setText a String even when getStatusText
            // returns null, which then shows as the text null.
            groupHolder.statusView.setText("" + groupItem.getStatusText());
            groupHolder.scenceView.setText(groupItem.getScence());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ActResultBean.Ranking childItem = getChild(groupPosition, childPosition);
            ItemHolder itemHolder;
            if (convertView == null) {
                itemHolder = new ItemHolder();
                // A child row is inflated only when none is offered for reuse; its holder goes
                // into the tag.
                convertView = inflater.inflate(R.layout.act_result_child, parent, false);
                itemHolder.photoView = convertView.findViewById(R.id.iv_PhotoUrl);
                itemHolder.nameView = convertView.findViewById(R.id.tv_UserName);
                itemHolder.genderView = convertView.findViewById(R.id.tv_Gender);
                itemHolder.scoreView = convertView.findViewById(R.id.tv_ActivityScore);
                convertView.setTag(itemHolder);
            } else {
                // A recycled row reuses the holder from its tag; the avatar download is issued
                // again on every bind with the current child's url and the head_default drawable.
                itemHolder = (ItemHolder) convertView.getTag();
            }
            // 头像
            ImageDownloadUtils.getInstance().downloadHead(itemHolder.photoView, childItem.getPhotoUrl(), R.drawable.head_default);
            itemHolder.nameView.setText(childItem.getUserName());
            itemHolder.genderView.setText(childItem.getGender());
            itemHolder.scoreView.setText(childItem.getActivityScore());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report as selectable so taps reach the child click listener set in
            // initData.
            return true;
        }

        public void setData(List<ActResultBean> li) {
            // Keeps the caller's list reference itself, then notifies the list so it redraws from
            // the new sections.
            items = li;
            notifyDataSetChanged();
        }
    }

}
