/*
 * Renders homepage series entries as homepage_list_item rows showing an alias and a transparent
 * thumbnail, and starts GallerySeriesActivity for the tapped entry's sub-category. It uses the
 * same row layout and holder shape as the records adapter, but it keys navigation on the
 * sub-category fields instead of the item ID. createViewHolder caches the three views, and
 * bindViewHolder refreshes them and replaces the click handler for the current item.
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
import com.lanbevex.android.activity.gallery.GallerySeriesActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.HomepageCommonBean;
import com.lanbevex.android.utils.StringUtils;

public class HomepageSeriesAdapter extends BaseListAdapter<HomepageCommonBean.HomepageCommonObj> {
    public HomepageSeriesAdapter(Activity activity) {
        super(activity, R.layout.homepage_list_item);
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
        final HomepageListItemHolder holder = (HomepageListItemHolder) viewHolder;
        // The row shows the alias, but the name passed on click is subCategoryName, a separate
        // field of the same item.
        holder.tv_homepage_item_trace_name.setText(item.getAlias());

        // An empty thumbnail URL skips Glide and shows bg_100100_2 directly; otherwise that
        // drawable is the placeholder until the image loads.
        if (!StringUtils.isEmpty(item.getTransparentThumbnailUrl())) {
            Glide.with(activity).load(item.getTransparentThumbnailUrl())
                    .placeholder(R.drawable.bg_100100_2)//占位图
                    .into(holder.imgV_homepage_list_item);
        } else {
            holder.imgV_homepage_list_item.setImageResource(R.drawable.bg_100100_2);
        }

        // The handler captures the final item, and each bind replaces the previous handler, so a
        // reused row always sends the sub-category ID and name of the item last bound to it.
        holder.ll_homepage_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GallerySeriesActivity.class);
                intent.putExtra("subCategoryID", item.getSubCategoryID());
                intent.putExtra("subCategoryName", item.getSubCategoryName());
                activity.startActivity(intent);
            }
        });
    }

    class HomepageListItemHolder {
        public LinearLayout ll_homepage_list_item;
        public TextView tv_homepage_item_trace_name;
        public ImageView imgV_homepage_list_item;
    }
}
