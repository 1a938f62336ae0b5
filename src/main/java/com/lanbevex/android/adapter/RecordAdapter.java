/*
 * Binds RecordBean run records into record_item rows showing the name, date, start and finish
 * times, duration, length and avatar. For two fixed collection IDs only, a row also shows a city
 * label and a trace thumbnail. A row tap builds an Intent for RecordMainActivity and hands it to
 * OnClickListener instead of starting it, so the caller decides how to launch it. Taps on a like
 * area, when the layout has one, go to OnClickZanListener. A tap on the avatar starts
 * SupermanHistoryActivity directly.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.activity.map.SupermanHistoryActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.RecordBean;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;

public class RecordAdapter extends BaseListAdapter<RecordBean> {
    /**
     * While null, a row tap builds its Intent and then drops it.
     */
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(Intent intent);
    }

    private OnClickZanListener onClickZanListener;

    public void setOnClickZanListener(OnClickZanListener onClickZanListener) {
        this.onClickZanListener = onClickZanListener;
    }

    /**
     * Receives the record whose like area was tapped and its position.
     */
    public interface OnClickZanListener {
        void onClick(RecordBean bean, int position);
    }

    public RecordAdapter(Activity activity) {
        super(activity, R.layout.record_item);
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        final RecordBeanHolder holder = new RecordBeanHolder();
        holder.tv_recordDisplayName = (TextView) view.findViewById(R.id.tv_recordDisplayName);
        holder.tv_StartTime = (TextView) view.findViewById(R.id.tv_StartTime);
        holder.tv_StartTime_endTime = (TextView) view.findViewById(R.id.tv_StartTime_endTime);
        holder.tv_recordOverallLength = (TextView) view.findViewById(R.id.tv_overallLength);
        holder.tv_TotalTime = (TextView) view.findViewById(R.id.tv_TotalTime);
        holder.rl_record_item = (RelativeLayout) view.findViewById(R.id.rl_record_item);
        holder.iv_record_head = (RoundImageView) view.findViewById(R.id.iv_head_record);
        holder.iv_record_head.setType(0);
        holder.tv_cityName = (TextView) view.findViewById(R.id.tv_cityName);
        holder.imgV_tracePicture = (ImageView) view.findViewById(R.id.imgV_tracePicture);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, final RecordBean item, final int position, Object viewHolder, int viewType) {
        RecordBeanHolder holder = (RecordBeanHolder) viewHolder;
        // Looked up on every bind rather than kept in the holder; it is null when the row layout
        // has no linear_zan, and then no like handler is attached.
        View likeView = view.findViewById(R.id.linear_zan);
        if (likeView != null) {
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickZanListener != null) {
                        onClickZanListener.onClick(item, position);
                    }
                }
            });
        }
        holder.tv_recordDisplayName.setText(item.getDisplayName());
        holder.tv_StartTime.setText(item.getDate());
        holder.tv_StartTime_endTime.setText(item.getStartTime() + "~" + item.getFinishTime());
        holder.tv_TotalTime.setText(item.getTotalTime());
        // Length gets a km suffix, so 5.2 shows as 5.2km.
        holder.tv_recordOverallLength.setText(item.getOverallLength() + "km");

        String collectionID = item.getCollectionID();

        // Only these two collection IDs show the city label and trace picture; other rows hide the
        // label and clear the picture so a recycled row shows neither. getCollectionID must not
        // return null.
        if (collectionID.equals("A3NH233804562473") || collectionID.equals("A4TK232995073320")) {
            String cityName;
            if (!StringUtils.isEmpty(item.getCityName())) {
                cityName = item.getCityName();
            } else {
                cityName = "";
            }

            String provinceName = item.getProvinceName();
            if (!StringUtils.isEmpty(provinceName)) {
                // For these four municipalities the province name is not put in front of the city
                // and the label is centered; any other province is prefixed and left-aligned, so
                // 浙江省 with 杭州市 shows 浙江省杭州市.
                if (provinceName.equals("上海市") || provinceName.equals("北京市")
                        || provinceName.equals("重庆市") || provinceName.equals("天津市")) {

                    holder.tv_cityName.setGravity(Gravity.CENTER);
                } else {
                    cityName = provinceName + cityName;
                    holder.tv_cityName.setGravity(Gravity.LEFT);
                }
            } else {
                holder.tv_cityName.setGravity(Gravity.CENTER);
            }

            if (!StringUtils.isEmpty(item.getThumbnailUrl())) {
                // No placeholder, so the area stays blank until the thumbnail arrives.
                Glide.with(activity).load(item.getThumbnailUrl()).placeholder(null).into(holder.imgV_tracePicture);
            } else {
                holder.imgV_tracePicture.setImageDrawable(null);
            }
            holder.tv_cityName.setText(cityName);
            holder.tv_cityName.setVisibility(View.VISIBLE);
        } else {
            holder.tv_cityName.setVisibility(View.INVISIBLE);
            holder.imgV_tracePicture.setImageDrawable(null);
        }

        holder.rl_record_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RecordMainActivity.class);
                intent.putExtra("mapStatus", "IsHistory");
                intent.putExtra("isDetailRecord", true);
                intent.putExtra("historyMonthID", item.getCustomTraceID());
                intent.putExtra("collectionID", item.getCollectionTraceID());

                UserBean bean = RunnerApplication.getUserBean();
                // When the signed-in user's pretend-runner flag is "1", that user's name, photo
                // and ID are sent in place of the record's own.
                if (bean != null && bean.getPretendRunner() != null && bean.getPretendRunner().equals("1")) {
                    intent.putExtra("userName", bean.getDisplayName());
                    intent.putExtra("photoUrl", bean.getPhotoUrl());
                    intent.putExtra("userID", bean.getUserID());
                } else {
                    intent.putExtra("userName", item.getDisplayName());
                    intent.putExtra("photoUrl", item.getPhotoUrl());
                    intent.putExtra("userID", item.getUserID());
                }

                // The adapter never starts RecordMainActivity itself; the listener receives the
                // ready Intent.
                if (onClickListener != null) {
                    onClickListener.onClick(intent);
                }
            }
        });

        if(!StringUtils.isEmpty(item.getPhotoUrl())) {
            Glide.with(activity).load(item.getPhotoUrl()).placeholder(R.drawable.head_default).into(holder.iv_record_head);
        } else {
            // Clearing cancels any earlier Glide load on this recycled avatar before the default
            // head is set.
            Glide.with(activity).clear(holder.iv_record_head);
            holder.iv_record_head.setImageResource(R.drawable.head_default);
        }
        holder.iv_record_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the row tap, this starts the activity directly without going through the
                // listener.
                Intent intent = new Intent(activity, SupermanHistoryActivity.class);
                intent.putExtra("userID", item.getUserID());
                intent.putExtra("userName", item.getDisplayName());
                activity.startActivity(intent);
            }
        });
    }

    public void resetStateView(View view, RecordBean bean) {

    }

    /***
     * 类型绑定
     */
    class RecordBeanHolder {
        public RelativeLayout rl_record_item;
        public RoundImageView iv_record_head;
        public TextView tv_recordDisplayName, tv_StartTime, tv_TotalTime, tv_StartTime_endTime, tv_recordOverallLength, tv_cityName;
        public ImageView imgV_tracePicture;
    }
}
