/*
 * Binds collection records from HomepageCommonBean into homepage_list_item rows, showing each
 * alias with a transparent thumbnail. A row tap goes either to the trace history screen or to a
 * listener the host sets. createViewHolder resolves the row's views, bindViewHolder fills them and
 * installs the click handler, and setOnAdClickListener supplies the callback that one collection
 * ID uses. The listener can be set at any time before a tap, because the click handler reads the
 * field only when it fires.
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
import com.lanbevex.android.activity.map.SystemTraceHistoryActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.HomepageCommonBean;
import com.lanbevex.android.utils.StringUtils;

public class HomepageRecordsAdapter extends BaseListAdapter<HomepageCommonBean.HomepageCommonObj> {

    /**
     * Stays null until setOnAdClickListener is called; until then a tap on the special collection
     * starts nothing and calls nothing.
     */
    private OnAdClickListener onClickListener;

    public interface OnAdClickListener {
        void onClick();
    }

    public HomepageRecordsAdapter(Activity activity) { super(activity, R.layout.homepage_list_item); }

    public void setOnAdClickListener(OnAdClickListener onClickListener) {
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
    protected void bindViewHolder(View view, final HomepageCommonBean.HomepageCommonObj item, int itemPosition, Object viewHolder, int viewPosition) {
        // The cast relies on the holder passed in being the one createViewHolder built for this
        // view.
        final HomepageListItemHolder holder = (HomepageListItemHolder) viewHolder;
        holder.tv_homepage_item_trace_name.setText(item.getAlias());

        // With no thumbnail URL, bg_100100_2 is set directly; with one, the same drawable is the
        // placeholder while Glide loads.
        if (!StringUtils.isEmpty(item.getTransparentThumbnailUrl())) {
            Glide.with(activity).load(item.getTransparentThumbnailUrl())
                    .placeholder(R.drawable.bg_100100_2)//占位图
                    .into(holder.imgV_homepage_list_item);
        } else {
            holder.imgV_homepage_list_item.setImageResource(R.drawable.bg_100100_2);
        }

        holder.ll_homepage_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String collectionID = item.getID();
                // This collection is handled by the listener instead of opening its history
                if (collectionID.equals("A5RL462210394496")) {
                    if (onClickListener != null) onClickListener.onClick();
                } else {
                    // Every collection other than the special one opens SystemTraceHistoryActivity
                    // with its own ID as the collectionID extra.
                    Intent intent = new Intent(activity, SystemTraceHistoryActivity.class);
                    intent.putExtra("collectionID", collectionID);
                    activity.startActivity(intent);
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
