/*
 * Adapts RecordBean items to rows of the record_superman_history_item layout. bindViewHolder
 * writes the trace name, date, time range, total time and length, and loads a round trace image
 * for every row. It also loads an extra thumbnail for one specific collection and builds intents
 * for two click targets. Neither click starts an activity here: the row builds a
 * RecordMainActivity intent and the round image a SystemTraceActivity intent. Each intent is
 * passed with an index to the OnClickListener, which decides whether to launch it.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.RecordBean;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.RoundImageView;

/**
 * 封装跑者荣誉榜的历史版本的跑迹数据
 */
public class RecordSupermanHistoryAdapter extends BaseListAdapter<RecordBean> {

    /**
     * Gets the intents built by the two click handlers; while it is null, both clicks do nothing.
     */
    private OnClickListener onClickListener;

    public RecordSupermanHistoryAdapter(Activity activity) {
        super(activity, R.layout.record_superman_history_item);
    }

    /**
     * index tells which target was tapped: 1 for the row with its RecordMainActivity intent, 0 for
     * the round image with its SystemTraceActivity intent.
     */
    public interface OnClickListener {
        void onClick(int index, Intent intent);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        RecordBeanHolder holder = new RecordBeanHolder();
        holder.tv_recordTraceName = (TextView) view.findViewById(R.id.tv_recordTraceName);
        holder.tv_StartTime = (TextView) view.findViewById(R.id.tv_StartTime);
        holder.tv_StartTime_endTime = (TextView) view.findViewById(R.id.tv_StartTime_endTime);
        holder.tv_recordOverallLength = (TextView) view.findViewById(R.id.tv_overallLength);
        holder.tv_TotalTime = (TextView) view.findViewById(R.id.tv_TotalTime);
        holder.rl_record_superman_history_item = (RelativeLayout) view.findViewById(R.id.rl_record_superman_history_item);
        holder.iv_trace_record = (RoundImageView) view.findViewById(R.id.iv_trace_record);
        holder.imgV_tracePicture = (ImageView) view.findViewById(R.id.imgV_tracePicture);//跑迹图片
        return holder;
    }

    public void resetStateView(View view, RecordBean bean) {
    }

    @Override
    protected void bindViewHolder(View view, final RecordBean bean, int position, Object obj, int count) {
        RecordBeanHolder holder = (RecordBeanHolder) obj;
        String total = bean.getTotal();
        String traceName = bean.getTraceName();
        // total is parsed as an int, so it must be a numeric string. From 5 upward the count is
        // appended: name Lake with total 7 shows "Lake (7)", while total 4 shows just "Lake".
        if (Integer.parseInt(total) >= 5) {
            traceName = traceName + " (" + total + ")";
        }
        holder.tv_recordTraceName.setText(traceName);

        holder.tv_StartTime.setText(bean.getDate());
        // Start and finish times are joined with a tilde into one range string.
        holder.tv_StartTime_endTime.setText(bean.getStartTime() + "~" + bean.getFinishTime());
        holder.tv_TotalTime.setText(bean.getTotalTime());
        holder.tv_recordOverallLength.setText(bean.getOverallLength() + "km");

        // 只有这一条跑迹显示记录缩略图
        if (bean.getCollectionID().equals("A4TK232995073320")) {
            // Only this branch takes its image from collectionTraceID rather than collectionID,
            // with a record2_ prefix in the file name and a different crop. The two-character
            // slices at indices 6-7 and 8-9 still form the path, so collectionTraceID needs at
            // least 10 characters.
            holder.imgV_tracePicture.setVisibility(View.VISIBLE);
            String collectionTraceID = bean.getCollectionTraceID();
            String startDate = collectionTraceID.substring(6, 8);
            String startMinute = collectionTraceID.substring(8, 10);
            String imgUrl = String.format("https://img.runtrace.example/images/cut_trace_images/%s/%s/record2_%s_200_200.jpg?imageMogr2/crop/!180x180a10a10", startDate, startMinute, collectionTraceID);

            // With a null placeholder the view shows no image until the download finishes.
            Glide.with(activity)
                    .load(imgUrl)
                    .placeholder(null)
                    .into(holder.imgV_tracePicture);
        } else {
            // INVISIBLE rather than GONE keeps the thumbnail's space in the layout, so rows keep
            // the same arrangement whether or not it is shown.
            holder.imgV_tracePicture.setVisibility(View.INVISIBLE);
        }
        //点击条目打开该记录的详情界面
        holder.rl_record_superman_history_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RecordMainActivity.class);
                // These extras open the target screen as a history detail view. historyMonthID
                // carries the bean's customTraceID, and collectionID carries collectionTraceID,
                // not collectionID.
                intent.putExtra("mapStatus", "IsHistory");
                intent.putExtra("isDetailRecord", true);
                intent.putExtra("historyMonthID", bean.getCustomTraceID());
                intent.putExtra("collectionID", bean.getCollectionTraceID());

                UserBean userBean = RunnerApplication.getUserBean();
                // When a logged-in user exists and its pretendRunner is "1", the record is shown
                // under that user's id, name and photo. Otherwise, including when no user is
                // logged in, the bean's own runner data is used.
                if (userBean != null && userBean.getPretendRunner() != null && userBean.getPretendRunner().equals("1")) {
                    intent.putExtra("userID", userBean.getUserID());
                    intent.putExtra("userName", userBean.getDisplayName());
                    intent.putExtra("photoUrl", userBean.getPhotoUrl());
                } else {
                    intent.putExtra("userID", bean.getUserID());
                    intent.putExtra("userName", bean.getDisplayName());
                    intent.putExtra("photoUrl", bean.getPhotoUrl());
                }
                if (onClickListener != null) {
                    onClickListener.onClick(1, intent);
                }
            }
        });
        String collectionID = bean.getCollectionID();
        // Same path rule as the thumbnail, but taken from collectionID: it needs at least 10
        // characters, and indices 6-7 and 8-9 become two path segments.
        String startDate = collectionID.substring(6, 8);
        String startMinute = collectionID.substring(8, 10);
        //设置获取图片的网络地址
        String imgUrl = String.format("https://img.runtrace.example/images/cut_trace_images/%s/%s/%s_200_200.jpg?imageMogr2/crop/!170x170a15a15", startDate, startMinute, collectionID);
        // bg100100 is shown while the round trace image loads.
        Glide.with(activity)
                .load(imgUrl)
                .placeholder(R.drawable.bg100100)
                .into(holder.iv_trace_record);
        //点击跑迹图片打开跑迹界面
        holder.iv_trace_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SystemTraceActivity.class);
                intent.putExtra("collectionID", bean.getCollectionID());
                if (onClickListener != null) {
                    onClickListener.onClick(0, intent);
                }
            }
        });
    }

    /**
     * 记录对象图片视图持有者
     */
    class RecordBeanHolder {
        public TextView tv_recordTraceName, tv_StartTime, tv_StartTime_endTime, tv_TotalTime, tv_recordOverallLength;
        public RelativeLayout rl_record_superman_history_item;
        public RoundImageView iv_trace_record;
        public ImageView imgV_tracePicture;
    }
}
