/*
 * Shows one row per month of run history: the month label, the month's total length in kilometres,
 * and a nested ListView of that month's individual records, which HistoryItemAdapter draws. The
 * base class inflates history_item and asks createViewHolder for the row's views. It then hands
 * that holder back to bindViewHolder as holderz. Tapping a nested record starts RecordMainActivity
 * in history mode. The intent carries the user from RunnerApplication.getUserBean(), this month's
 * ID, and the tapped record's category and trace-points ID.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.HistoryBean;
import com.lanbevex.android.model.UserBean;

import java.text.DecimalFormat;

public class HistoryAdapter extends BaseListAdapter<HistoryBean.HistoryObj> {

    public HistoryAdapter(Activity activity) {
        super(activity, R.layout.history_item);
    }

    @Override
    protected Object createViewHolder(View convertView, int index) {
        HistoryBeanHolder historyBeanHolder = new HistoryBeanHolder();
        historyBeanHolder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
        // The distance text goes into the view with id tv_reset_password, so any layout change
        // must keep that id in history_item.
        historyBeanHolder.tv_history_distance = (TextView) convertView.findViewById(R.id.tv_reset_password);
        historyBeanHolder.lv_hisoty_item = (ListView)convertView.findViewById(R.id.lv_hisoty_item);
        return historyBeanHolder;
    }

    @Override
    protected void bindViewHolder(View convertView, final HistoryBean.HistoryObj item, int index, Object holderz, int position) {
        HistoryBeanHolder historyBeanHolder = (HistoryBeanHolder)holderz;
        historyBeanHolder.tv_month.setText(item.getMonth());
        // The total is a numeric string in metres. For example, "12345" becomes 12.345, which
        // "0.0" formats as "12.3". A null or non-numeric value makes Double.valueOf throw.
        String total = item.getTotalLength();
        DecimalFormat df = new DecimalFormat("0.0");
        String totalLength = df.format(Double.valueOf(total)/1000)+"公里";
        historyBeanHolder.tv_history_distance.setText(totalLength);

        // A fresh nested adapter is built on every bind, so a recycled row never keeps the
        // previous month's records.
        HistoryItemAdapter historyItemAdapter = new HistoryItemAdapter(activity,item.getCollections());
        historyBeanHolder.lv_hisoty_item.setAdapter(historyItemAdapter);
        historyBeanHolder.lv_hisoty_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Inside this listener, position is the nested list's position. It shadows the outer
            // parameter and indexes this month's collections.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentz = new Intent(activity, RecordMainActivity.class);
                UserBean userBean = RunnerApplication.getUserBean();
                intentz.putExtra("userID", userBean.getUserID());
                intentz.putExtra("userName", userBean.getDisplayName());
                intentz.putExtra("photoUrl", userBean.getPhotoUrl());
                intentz.putExtra("mapStatus", "IsHistory");
                // This is false here, while the homepage dream and photo adapters pass true for
                // the same activity.
                intentz.putExtra("isDetailRecord", false);
                intentz.putExtra("month", item.getMonth());
                intentz.putExtra("category",item.getCollections().get(position).getCategory());
                intentz.putExtra("historyMonthID", item.getID());
                intentz.putExtra("collectionID", item.getCollections().get(position).getTracesPointsID());
                activity.startActivity(intentz);
            }
        });

    }


    /**
     * Filled once in createViewHolder and cast back from holderz in bindViewHolder.
     */
    class HistoryBeanHolder {
        public TextView tv_month;
        public TextView tv_history_distance;
        public ListView lv_hisoty_item;
    }
}
