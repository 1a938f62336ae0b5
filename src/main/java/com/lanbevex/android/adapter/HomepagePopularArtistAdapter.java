/*
 * Fills each row of the popular-artist list with the artist's name and round avatar, and opens
 * that artist's history screen when the row is tapped. The base adapter is given the
 * homepage_popular_artist_item layout. createViewHolder looks up the row's three views once, and
 * bindViewHolder casts that holder back to refresh them for the current item. The only state kept
 * across rows is the activity passed to the constructor, which both Glide and the click intent
 * use.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.gallery.PopularArtistHistoryActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.HomepagePopularArtistBean;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;

public class HomepagePopularArtistAdapter extends BaseListAdapter<HomepagePopularArtistBean.HomepagePopularArtistObj> {

    public HomepagePopularArtistAdapter(Activity activity) {
        super(activity, R.layout.homepage_popular_artist_item);
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        HomepageListItemHolder homepageListItemHolder = new HomepageListItemHolder();
        homepageListItemHolder.ll_homepage_popular_artist_item = (LinearLayout) view.findViewById(R.id.ll_homepage_popular_artist_item);
        homepageListItemHolder.tv_homepage_item_popular_artist_name = (TextView) view.findViewById(R.id.tv_homepage_item_popular_artist_name);
        homepageListItemHolder.imgV_homepage_list_popular_artist_item = (RoundImageView) view.findViewById(R.id.imgV_homepage_list_popular_artist_item);
        // Set once here, when the views are looked up, so the avatar view keeps this setting for
        // every item later bound to it.
        homepageListItemHolder.imgV_homepage_list_popular_artist_item.setType(0);
        return homepageListItemHolder;
    }

    @Override
    protected void bindViewHolder(View view, final HomepagePopularArtistBean.HomepagePopularArtistObj item, int itemPosition, Object viewHolder, int viewPosition) {
        // The cast holds only because the object handed in as viewHolder is the
        // HomepageListItemHolder built by createViewHolder.
        final HomepageListItemHolder holder = (HomepageListItemHolder) viewHolder;
        holder.tv_homepage_item_popular_artist_name.setText(item.getUserName());

        // If StringUtils reports the avatar URL as empty, Glide is skipped and the bg_100100
        // drawable is shown directly; otherwise the same drawable serves as the placeholder until
        // the download arrives.
        if (!StringUtils.isEmpty(item.getPhotoUrl())) {
            Glide.with(activity).load(item.getPhotoUrl())
                    .placeholder(R.drawable.bg_100100)//占位图
                    .into(holder.imgV_homepage_list_popular_artist_item);
        } else {
            // Clearing first cancels any load still pending on a recycled view, so an earlier
            // row's avatar cannot arrive late and replace the placeholder.
            Glide.with(activity).clear(holder.imgV_homepage_list_popular_artist_item);
            holder.imgV_homepage_list_popular_artist_item.setImageResource(R.drawable.bg_100100);
        }

        // The listener captures the final item and replaces any earlier listener on this row, so a
        // recycled row always opens the artist last bound to it, passing userID and userName as
        // extras.
        holder.ll_homepage_popular_artist_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PopularArtistHistoryActivity.class);
                intent.putExtra("userID", item.getAuthorID());
                intent.putExtra("userName", item.getUserName());
                activity.startActivity(intent);
            }
        });
    }

    class HomepageListItemHolder {
        public LinearLayout ll_homepage_popular_artist_item;
        public TextView tv_homepage_item_popular_artist_name;
        public RoundImageView imgV_homepage_list_popular_artist_item;
    }
}
