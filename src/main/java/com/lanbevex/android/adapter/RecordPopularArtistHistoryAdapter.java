/*
 * Adapts RecordPopularArtistBean items to rows of the record_popular_artist_history_item layout
 * for a list built on BaseListAdapter. createViewHolder looks up the row's views once into a
 * RecordBeanHolder. bindViewHolder then fills those views from a bean, loads the trace image
 * through Glide and wires two clicks. A row tap opens SystemTraceHistoryActivity directly. An
 * image tap is only reported to the OnAdClickListener set through setOnAdClickListener, so the
 * hosting screen decides what it does.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.SystemTraceHistoryActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.RecordPopularArtistBean;
import com.lanbevex.android.utils.RoundImageView;

/**
 * 封装热门跑迹的历史版本的跑迹数据
 */
public class RecordPopularArtistHistoryAdapter extends BaseListAdapter<RecordPopularArtistBean> {

    /**
     * Receives taps on the trace image; it stays null until setOnAdClickListener is called, and
     * while it is null those taps are ignored.
     */
    private OnAdClickListener onAdClickListener;

    public RecordPopularArtistHistoryAdapter(Activity activity) {
        super(activity, R.layout.record_popular_artist_history_item);
    }

    /**
     * Callback for taps on the trace image, given the tapped bean's collectionID.
     */
    public interface OnAdClickListener {
        void onClick(String collectionID);
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        // The holder returned here is the Object later handed back to bindViewHolder, which casts
        // it to RecordBeanHolder.
        RecordBeanHolder holder = new RecordBeanHolder();
        holder.tv_traceName = (TextView) view.findViewById(R.id.tv_traceName);
        holder.tv_createTime = (TextView) view.findViewById(R.id.tv_createTime);
        holder.tv_startTime = (TextView) view.findViewById(R.id.tv_startTime);
        holder.tv_overallLength = (TextView) view.findViewById(R.id.tv_overallLength);
        holder.tv_total = (TextView) view.findViewById(R.id.tv_total);
        holder.tv_no = (TextView) view.findViewById(R.id.tv_no);
        holder.rl_record_popularArtist_history_item = (RelativeLayout) view.findViewById(R.id.rl_record_popularArtist_history_item);
        holder.iv_trace_record = (RoundImageView) view.findViewById(R.id.iv_trace_record);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, final RecordPopularArtistBean bean, int position, Object obj, int count) {
        RecordBeanHolder holder = (RecordBeanHolder) obj;
        holder.tv_traceName.setText(bean.getTraceName());
        holder.tv_createTime.setText("发布日期: " + bean.getCreateTime());
        holder.tv_startTime.setText("最新记录: " + bean.getStartTime());
        holder.tv_no.setText(bean.getNo());
        holder.tv_total.setText("跑友记录: " + bean.getTotal() + "条");
        holder.tv_overallLength.setText("全长: " + bean.getOverallLength() + "km");

        holder.rl_record_popularArtist_history_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity passed to the constructor serves as the Context, so a row tap
                // starts the history screen without going through any listener; the target
                // receives the collection under the key collectionID.
                Intent intent = new Intent(activity, SystemTraceHistoryActivity.class);
                intent.putExtra("collectionID", bean.getCollectionID());
                activity.startActivity(intent);
            }
        });

        String collectionID = bean.getCollectionID();
        // The image path is built from two-character slices of collectionID at indices 6-7 and
        // 8-9, plus the full ID; e.g. an ID of XXXXXX0915YYYYYY gives path segments 09 and 15. The
        // ID needs at least 10 characters, or substring throws StringIndexOutOfBoundsException.
        String startDate = collectionID.substring(6, 8);
        String startMinute = collectionID.substring(8, 10);
        //设置获取图片的网络地址
        String imgUrl = String.format("https://img.runtrace.example/images/cut_trace_images/%s/%s/%s_200_200.jpg?imageMogr2/crop/!170x170a15a15", startDate, startMinute, collectionID);
        // Glide shows the bg100100 drawable while the request is pending, then puts the downloaded
        // image into the round image view.
        Glide.with(activity)
                .load(imgUrl)
                .placeholder(R.drawable.bg100100)
                .into(holder.iv_trace_record);

        holder.iv_trace_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdClickListener != null) {
                    onAdClickListener.onClick(bean.getCollectionID());
                }
            }
        });
    }


    /**
     * 记录对象图片视图持有者
     */
    class RecordBeanHolder {
        public TextView tv_traceName, tv_no, tv_createTime, tv_startTime, tv_overallLength, tv_total;
        public RelativeLayout rl_record_popularArtist_history_item;
        public RoundImageView iv_trace_record;
    }
}
