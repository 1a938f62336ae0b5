/*
 * Lists traces that users have shared, each with its name and thumbnail. On a tap it builds an
 * intent for the trace's screen, starting it directly when the trace belongs to the signed-in user
 * and handing it to a host-supplied listener otherwise. The intent's target depends on the item's
 * type: map traces go to CustomSystemTraceActivity and every other type to
 * CustomPlaygroundActivity. Taps are ignored, with a warning toast, while RunnerApplication
 * reports no network.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.CustomPlaygroundActivity;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.HomepageSharedBean;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;

public class HomepageSharedAdapter extends BaseListAdapter<HomepageSharedBean.HomepageSharedObj> {

    /**
     * Receives the fully built intent, so the host decides whether and how to start another user's
     * trace; if it is never set, such taps have no effect.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick(Intent intent);
    }

    public HomepageSharedAdapter(Activity activity) {
        super(activity, R.layout.homepage_list_item);
    }

    public void setOnAdClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        HomepageListItemHolder homepageListItemHolder = new HomepageListItemHolder();
        homepageListItemHolder.ll_homepage_list_item = (LinearLayout) view.findViewById(R.id.ll_homepage_list_item);
        homepageListItemHolder.tv_homepage_item_trace_name = (TextView) view.findViewById(R.id.tv_homepage_item_trace_name);
        homepageListItemHolder.imgV_homepage_list_item = (ImageView) view.findViewById(R.id.imgV_homepage_list_item);
        return homepageListItemHolder;
    }

    @Override
    protected void bindViewHolder(View view, final HomepageSharedBean.HomepageSharedObj item, int itemPosition, Object viewHolder, int viewPosition) {
        final HomepageListItemHolder holder = (HomepageListItemHolder) viewHolder;
        holder.tv_homepage_item_trace_name.setText(item.getTraceName());

        // An empty thumbnail URL shows bg_100100_2 directly; otherwise that drawable is the
        // placeholder during the Glide load.
        if (!StringUtils.isEmpty(item.getThumbnailUrl())) {
            Glide.with(activity).load(item.getThumbnailUrl())
                    .placeholder(R.drawable.bg_100100_2)//占位图
                    .into(holder.imgV_homepage_list_item);
        } else {
            holder.imgV_homepage_list_item.setImageResource(R.drawable.bg_100100_2);
        }

        holder.ll_homepage_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked when the row is tapped, not when it is bound, so a
                // network lost after the list loaded still blocks navigation.
                if (!RunnerApplication.isNetworkAvailable(activity)) {
                    ToastyUtils.toastWarn("\u6ca1\u6709\u7f51\u7edc");
                    return;
                }

                String customTraceID = item.getID();
                String traceName = item.getTraceName();
                String thisUserID = item.getUserID();
                Intent intent = new Intent();
                // The comparison is case-sensitive, so only the exact value map picks the map
                // screen; any other value, including a different case, falls through to the
                // playground screen.
                if (item.getType().equals("map"))
                    intent.setClass(activity, CustomSystemTraceActivity.class);
                else
                    intent.setClass(activity, CustomPlaygroundActivity.class);
                // The extras are set before the ownership check, so both branches receive the same
                // intent with customTraceID, trace_name and authorID.
                intent.putExtra("customTraceID", customTraceID);
                intent.putExtra("trace_name", traceName);
                intent.putExtra("authorID", thisUserID);
                // Ownership compares the signed-in user's ID with the trace's userID. For example,
                // if user A taps a trace whose userID is A, the screen starts at once; the same
                // tap on B's trace goes to the listener.
                if (RunnerApplication.getUserBean().getUserID().equals(thisUserID)) {
                    activity.startActivity(intent);
                } else {
                    // Traces of other users are opened through the listener
                    if (onClickListener != null) onClickListener.onClick(intent);
                }
            }
        });
    }

    class HomepageListItemHolder {
        public LinearLayout ll_homepage_list_item;
        public TextView tv_homepage_item_trace_name;
        public ImageView imgV_homepage_list_item;
    }
}
