/*
 * Binds RecordBean records into record_superman_history_item rows showing the trace name, date,
 * start and finish times, duration, length and a cropped trace image. The name gets a count once
 * the total reaches five, and the image URL is built from the collection trace ID. Both the row
 * and the image call jumpToRecord, which prepares a RecordMainActivity Intent and passes it with
 * type 1 to OnClickListener. The adapter never starts the activity itself.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.RecordBean;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;

public class RecordDreamsHistoryAdapter extends BaseListAdapter<RecordBean>{
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener
    {
        /**
         * The only type value this adapter sends is 1.
         */
        void onClick(int type,Intent intent);
    }

    public RecordDreamsHistoryAdapter(Activity activity) {
        super(activity, R.layout.record_superman_history_item);
    }

    /**
     * Builds the same extras as a RecordAdapter row tap, with the signed-in user's identity used
     * in place of the record's when the pretend-runner flag is "1". Nothing happens after building
     * unless a listener is set.
     */
    public void jumpToRecord(RecordBean item)
    {
        Intent intent = new Intent(activity, RecordMainActivity.class);
        intent.putExtra("mapStatus", "IsHistory");
        intent.putExtra("isDetailRecord", true);
        intent.putExtra("historyMonthID",item.getCustomTraceID());
        intent.putExtra("collectionID", item.getCollectionTraceID());

        UserBean bean = RunnerApplication.getUserBean();
        if (bean!=null && bean.getPretendRunner()!= null && bean.getPretendRunner().equals("1"))
        {
            intent.putExtra("userID", bean.getUserID());
            intent.putExtra("userName", bean.getDisplayName());
            intent.putExtra("photoUrl", bean.getPhotoUrl());
        }
        else {
            intent.putExtra("userID", item.getUserID());
            intent.putExtra("userName", item.getDisplayName());
            intent.putExtra("photoUrl",item.getPhotoUrl());
        }

        if (onClickListener != null)
        {
            onClickListener.onClick(1,intent);
        }
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        final RecordBeanHolder holder = new RecordBeanHolder();
        holder.tv_recordTraceName  = (TextView) view.findViewById(R.id.tv_recordTraceName);
        holder.tv_StartTime = (TextView) view.findViewById(R.id.tv_StartTime);
        holder.tv_StartTime_endTime = (TextView) view.findViewById(R.id.tv_StartTime_endTime);
        holder.tv_recordOverallLength = (TextView) view.findViewById(R.id.tv_overallLength);
        holder.tv_TotalTime = (TextView) view.findViewById(R.id.tv_TotalTime);
        holder.rl_record_superman_history_item = (RelativeLayout) view.findViewById(R.id.rl_record_superman_history_item);
        holder.iv_trace_record = (RoundImageView) view.findViewById(R.id.iv_trace_record);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, final RecordBean item, int position, Object viewHolder, int viewType) {
        RecordBeanHolder holder = (RecordBeanHolder) viewHolder;
        String count = item.getTotal();
        String traceName = item.getTraceName();
        // An empty or null total counts as 0; any other total must be a decimal integer, or
        // Integer.parseInt throws.
        if(StringUtils.isEmpty(count)) {
            count = "0";
        }

        int num = Integer.parseInt(count);
        // Totals of five or more are appended, so trace Loop with total 7 shows Loop (7), while a
        // total of 3 shows just Loop.
        if(num >= 5)
        {
            traceName = traceName + " (" + count + ")";
        }
        holder.tv_recordTraceName.setText(traceName);

        holder.tv_StartTime.setText(item.getDate());
        holder.tv_StartTime_endTime.setText(item.getStartTime() + "~" + item.getFinishTime());
        holder.tv_TotalTime.setText(item.getTotalTime());
        holder.tv_recordOverallLength.setText(item.getOverallLength() + "km");

        String collectionID = item.getCollectionTraceID();
        String url;
        // Characters 6–7 and 8–9 of the collection trace ID form two directory levels and the
        // whole ID names the file. The ID must be at least 10 characters long, or substring
        // throws.
        url = String.format("https://img.tracegallery.example/images/cut_trace_images/%s/%s/record2_%s_200_200.jpg?imageMogr2/crop/!180x180a10a10",collectionID.substring(6, 8), collectionID.substring(8, 10),collectionID);
        // The placeholder shows while loading, and Glide replaces any earlier request on this
        // recycled view.
        Glide.with(activity).load(url).placeholder(R.drawable.bg100100).into(holder.iv_trace_record);

        holder.rl_record_superman_history_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToRecord(item);
            }
        });

        holder.iv_trace_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToRecord(item);
            }
        });
    }

    public void resetStateView(View view, RecordBean bean)
    {

    }

    /***
     * 类型绑定
     */
    class RecordBeanHolder
    {
        public RelativeLayout rl_record_superman_history_item;
        public RoundImageView iv_trace_record;
        public TextView tv_recordTraceName, tv_StartTime, tv_TotalTime, tv_StartTime_endTime, tv_recordOverallLength;
    }
}
