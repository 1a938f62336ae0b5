/*
 * Lists the single runs inside one history month, each row showing start day, clock time, place,
 * distance, duration and pace. getView inflates history_day_item only when no recycled view is
 * offered, and keeps a ViewHolder in the view's tag so later calls skip the lookups. Day labels
 * come from DateUtils.getStartTimeMonth. When it yields 今天 or 昨天, the row shows just that label.
 * Otherwise the row shows the day of the month next to that label. Distance is the stored length
 * divided by 1000. Pace comes from StringUtils.getSpeed on length and total seconds.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.model.HistoryBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HistoryItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<HistoryBean.Record> mData;

    /**
     * The list is kept by reference, so later changes to it show after a data-set-changed
     * notification. A null list makes getCount throw.
     */
    public HistoryItemAdapter(Context context, ArrayList<HistoryBean.Record> mData) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity)context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {

        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is just its position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 用户界面元素的引用
        ViewHolder holder;
        // 判断是否有缓存视图
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.history_day_item,
                    null);
            holder.startClock = (TextView) convertView.findViewById(R.id.tv_history_record_start);
            holder.startMonth = (TextView) convertView.findViewById(R.id.tv_history_record_startTimeMonth);
            holder.cityName = (TextView) convertView.findViewById(R.id.tv_history_record_cityName);
            holder.startDay = (TextView) convertView.findViewById(R.id.tv_history_record_startTime);
            holder.overallLength = (TextView) convertView.findViewById(R.id.tv_history_record_overallLength);
            holder.totalTime = (TextView) convertView.findViewById(R.id.tv_history_record_totalTime);
            holder.pace = (TextView)convertView.findViewById(R.id.tv_history_peisu);

            // 把视图放进缓存
            convertView.setTag(holder);
        } else {
            // 获取缓存视图保存的元素
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置界面元素
        String startTime = mData.get(position).getStartTime();
        // startTimeDay is either a relative label (今天/昨天) or a month label, and the branch below
        // depends on which.
        String startTimeDay = DateUtils.getStartTimeMonth(startTime);
        String startTimeCLock = "";
        String startTimeMonth = "";
        // If the first conversion throws, both strings stay empty. If only the second throws, the
        // clock is kept and the day-of-month is empty.
        try {
            startTimeCLock = DateUtils.converStringToString(startTime, "HH:mm");
             startTimeMonth = DateUtils.converStringToString(startTime,"dd");
        } catch (Exception e) {
            startTimeMonth = "";
        }
        // For today or yesterday, the label fills the large day field and the month text and its
        // separator line are hidden.
        if((startTimeDay.equals("今天") || startTimeDay.equals("昨天"))) {

            holder.startDay.setText(startTimeDay);
            holder.startMonth.setText(null);
            holder.startMonth.setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_history_record_line_time).setVisibility(View.GONE);
        } else {

            // Both views are made visible again here because a recycled row may have been hidden
            // by an earlier today/yesterday record.
            holder.startDay.setText(startTimeMonth);
            holder.startMonth.setText(startTimeDay);
            holder.startMonth.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tv_history_record_line_time).setVisibility(View.VISIBLE);
        }

        holder.startClock.setText(startTimeCLock);

        String province = mData.get(position).getProvinceName();
        String city = mData.get(position).getCityName();
        String left = "";
        // A null province leaves the place empty even if a city exists. For example, province "X"
        // and city "Y" give "X-Y". Equal names give just "X".
        if (province != null) {
            left = String.format("%s-%s", province, city);
            if (province.equals(city)) {
                left = province; // don't show 北京-北京
            }
            // This caps the text at 10 characters. A 12-character string becomes its first 9
            // characters plus "…".
            if (left.length() > 10) {
                left = left.substring(0, 9) + "…";
            }
        }
        holder.cityName.setText(left);

        String overallLength = mData.get(position).getOverallLength();
        String totalTime = mData.get(position).getTotalTimeSecond();
        String peisu = StringUtils.getSpeed(overallLength, totalTime);
        String pace = "配速:" + peisu;//最后所需要显示的内容
        String time = "用时:" + DateUtils.getFormatTime(totalTime);
        DecimalFormat df = new DecimalFormat("0.00");
        // The length is read again and parsed as metres. For example, "1234" gives 1.234, shown as
        // "1.23". A non-numeric value throws.
        String totalLength = df.format(Double.valueOf(mData.get(position).getOverallLength())/1000);
        holder.overallLength.setText(totalLength);
        holder.totalTime.setText(time);
        holder.pace.setText(pace);
        return convertView;
    }

    /**
     * The references are created in the convertView == null branch and retrieved via getTag on
     * reuse.
     */
    class ViewHolder {
        TextView startClock;
        TextView startMonth;
        TextView cityName;
        TextView startDay;
        TextView overallLength;
        TextView totalTime;
        TextView pace;

    }
}
