/*
 * Lists the users who signed up for one activity. initView titles the screen, shows the name from
 * the intent's actName extra and finds the header and list views. initData2 posts the actID extra
 * to the activities/getRegisterActivityUsers endpoint. The reply reaches notifyDataChanged, which
 * passes its inner result object to parseResultData on the UI thread. That fills the total and
 * status headers, turns each ActivityParticipants entry into an ActRegisterInfoBean, and attaches
 * a RegisterInfoAdapter that numbers rows from 1 and formats each sign-up time.
 */
package com.lanbevex.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanbevex.android.R;
import com.lanbevex.android.base.BaseRunnerActivity;
import com.lanbevex.android.model.ActRegisterInfoBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 活动报名详情
 * </pre>
 */
public class ActRegisterInfoActivity extends BaseRunnerActivity {
    private static final String TAG = "ChuangYiPaoBu-" + ActRegisterInfoActivity.class.getSimpleName();

    private RegisterInfoAdapter adapter;
    /**
     * Parsed participants are appended here, and this same list object is handed to the adapter,
     * which reads it directly.
     */
    List<ActRegisterInfoBean> registerList = new ArrayList<>();
    private ListView listView;
    TextView totalView;
    TextView statusView;
    TextView nameView;

    public ActRegisterInfoActivity() {
        this.layoutId = R.layout.act_register_info_lay;
    }

    @Override
    protected void initView() {
        super.initView();
        this.setTitleText("报名信息");
        totalView = (TextView)findViewById(R.id.tv_Total);
        statusView = (TextView)findViewById(R.id.tv_StatusText);
        nameView = (TextView)findViewById(R.id.tv_Name);
        nameView.setText(this.getIntent().getExtras().getString("actName"));
        listView = findViewById(R.id.lv_register_info);
        listView.setDivider(null); //取消listviewItem的分割线显示
    }

    @Override
    protected void initData2() {
        RequestParams param = UrlUtils.putSaveParam(null);
        String actID = this.getIntent().getExtras().getString("actID");
        param.put("actID", actID);
        // Request code 10105 is passed with the encoded actID; the response comes back through
        // notifyDataChanged.
        httpClient.postRequest(10105, UrlUtils.formatUrl("activities", "getRegisterActivityUsers"), UrlUtils.encodeRP(param), this);
    }

    @Override
    public void notifyDataChanged(int requestCode, JSONObject result) {
        super.notifyDataChanged(requestCode, result);
        // Only the response's result member is passed on; parseResultData then looks for data
        // inside it.
        final JSONObject data = result.optJSONObject("result");
        // This runs on a worker thread; the views are filled on the UI thread.
        runOnUiThread(() -> parseResultData(data));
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

    // 解析后台返回过来的数据
    public void parseResultData(JSONObject result) {
        try {
            // A missing or mistyped data or ActivityParticipants member throws JSONException,
            // which the catch below logs, leaving the headers and list as they were.
            JSONObject resultObject = result.getJSONObject("data");
            JSONArray resultlist = resultObject.getJSONArray("ActivityParticipants");
            // optString turns a missing Total into an empty string; a Total of 12 shows 报名人数(12).
            totalView.setText("报名人数(" + resultObject.optString("Total") + ")");
            statusView.setText(resultObject.optString("StatusText"));
            for (int i = 0; i < resultlist.length(); i++) {
                JSONObject dataElement = resultlist.optJSONObject(i);
                ActRegisterInfoBean registerInfo = new ActRegisterInfoBean();
                // The opt getters give 0 for a missing number and an empty string for missing
                // text, so an incomplete entry still becomes a row.
                registerInfo.setActID(dataElement.optInt("ActID"));
                registerInfo.setAge(dataElement.optInt("Age"));
                registerInfo.setGender(dataElement.optString("Gender"));
                registerInfo.setUserID(dataElement.optInt("UserID"));
                registerInfo.setUserName(dataElement.optString("UserName"));
                registerInfo.setRegisterTime(dataElement.optString("CreateTime"));
                registerList.add(registerInfo);
            }
            // The adapter is attached only when at least one participant was parsed; an empty
            // array leaves the list without an adapter.
            if (registerList != null && registerList.size() > 0) {
                adapter = new RegisterInfoAdapter(registerList);
                listView.setAdapter(adapter);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Caches the four text views of one row so a recycled row needs no findViewById calls.
     */
    class ViewHolder {
        public TextView tv_register_num;
        public TextView tv_register_nickname;
        public TextView tv_register_gender;
        public TextView tv_register_time;
    }

    class RegisterInfoAdapter extends BaseAdapter {
        List<ActRegisterInfoBean> items;

        RegisterInfoAdapter(List<ActRegisterInfoBean> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ActRegisterInfoBean getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows use their position as id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // A row is inflated only when the list offers none to recycle; its holder is
                // stored as the tag for later reuse.
                convertView = inflater.inflate(R.layout.act_register_info_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_register_num = (TextView) convertView.findViewById(R.id.tv_register_num);
                viewHolder.tv_register_nickname = (TextView) convertView.findViewById(R.id.tv_register_nickname);
                viewHolder.tv_register_gender = (TextView) convertView.findViewById(R.id.tv_register_gender);
                viewHolder.tv_register_time = (TextView) convertView.findViewById(R.id.tv_register_time);
                convertView.setTag(viewHolder);
            } else {
                // A recycled row reuses the holder from its tag; all four fields are then
                // overwritten for this position, numbered from 1, so position 0 shows 1.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 编号
            viewHolder.tv_register_num.setText(""+(position+1));
            // 昵称
            viewHolder.tv_register_nickname.setText(items.get(position).getUserName());
            // 性别
            String gender = items.get(position).getGender();
            // A missing gender, or the literal text null, is shown as 保密.
            if (gender == null || gender.equals("null")) {
                gender = "保密";
            }
            viewHolder.tv_register_gender.setText(gender);
            // 时间
            String time = items.get(position).getRegisterTime();
            try{
                // Converts to month-day hour:minute, so a time on 5 March at 14:30 shows 03-05
                // 14:30; if the conversion throws anything, the raw string is shown instead.
                viewHolder.tv_register_time.setText(DateUtils.converStringToString(time, "MM-dd HH:mm"));
            }   catch(Exception ex){
                viewHolder.tv_register_time.setText(time);
            }
            return convertView;
        }
    }
}
