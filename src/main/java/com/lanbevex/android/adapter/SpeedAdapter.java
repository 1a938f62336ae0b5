/*
 * Fills speed_item rows from SpeedBean items, one per kilometre split. Each row shows the split
 * number, the speed, a signed difference and the elapsed time, plus a flag dot. The difference
 * label takes its color from its sign, and the dot is chosen from a small set of integer flag
 * codes.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.SpeedBean;

/**
 * 封装每公里的速度
 */
public class SpeedAdapter extends BaseListAdapter<SpeedBean> {

    public SpeedAdapter(Activity activity) {
        super(activity, R.layout.speed_item);
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        SpeedBeanHolder holder = new SpeedBeanHolder();
        holder.tv_speed_mile = (TextView) view.findViewById(R.id.tv_speed_mile);
        holder.tv_speed_time = (TextView) view.findViewById(R.id.tv_speed_time);
        holder.tv_speed_plus = (TextView) view.findViewById(R.id.tv_speed_plus);
        holder.tv_speed_costTime = (TextView) view.findViewById(R.id.tv_speed_costTime);
        holder.iv_speed_flag = (ImageView) view.findViewById(R.id.iv_speed_flag);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, SpeedBean bean, int position, Object obj, int viewType) {
        SpeedBeanHolder holder = (SpeedBeanHolder) obj;
        // The split number shown is the bean's ID.
        holder.tv_speed_mile.setText(bean.getID());
        holder.tv_speed_time.setText(bean.getSpeed());

        String plus = bean.getPlus();
        holder.tv_speed_plus.setText(plus);
        // The sign picks the color: a value containing "+" gets #e84c3d, one containing "-" gets
        // #35d277, and an empty value hides the label while keeping its space. "+" is tested
        // first, so a value with both signs gets the first color.
        if (plus.contains("+")) {
            holder.tv_speed_plus.setVisibility(View.VISIBLE);
            holder.tv_speed_plus.setTextColor(Color.parseColor("#e84c3d"));
        } else if (plus.contains("-")) {
            holder.tv_speed_plus.setVisibility(View.VISIBLE);
            holder.tv_speed_plus.setTextColor(Color.parseColor("#35d277"));
        } else if (plus.equals("")) {
            holder.tv_speed_plus.setVisibility(View.INVISIBLE);
        }

        holder.tv_speed_costTime.setText(bean.getCostTime());
        // Flag 1 shows the green point, 0 the gray point and -1 the red point, each made visible.
        // -100 removes the dot from the layout with GONE, and any other value takes no branch.
        switch (bean.getFlag()) {
            case 1:
                holder.iv_speed_flag.setVisibility(View.VISIBLE);
                holder.iv_speed_flag.setBackgroundResource(R.drawable.record_green_point);
                break;
            case 0:
                holder.iv_speed_flag.setVisibility(View.VISIBLE);
                holder.iv_speed_flag.setBackgroundResource(R.drawable.record_gray_point);
                break;
            case -1:
                holder.iv_speed_flag.setVisibility(View.VISIBLE);
                holder.iv_speed_flag.setBackgroundResource(R.drawable.record_red_point);
                break;
            case -100: //隐藏标记
                holder.iv_speed_flag.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 速度每公里视图持有者
     */
    class SpeedBeanHolder {
        public TextView tv_speed_mile, tv_speed_time, tv_speed_costTime, tv_speed_plus;
        public ImageView iv_speed_flag;
    }
}
