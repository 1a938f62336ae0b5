/*
 * Shows homepage artist cards with a name and a round photo. Tapping a card opens that artist's
 * gallery page. createViewHolder finds the card's views in homepage_artist_item and calls
 * setType(0) on the RoundImageView once per holder. bindViewHolder sets the author name and the
 * photo. An empty photo URL shows the bg_100100 drawable; otherwise Glide loads the URL with the
 * same drawable as a placeholder. The click handler starts GalleryAuthorActivity directly, with no
 * listener between.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.gallery.GalleryAuthorActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.HomepageArtistBean;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;

public class HomepageArtistAdapter extends BaseListAdapter<HomepageArtistBean.HomepageArtistObj> {

    public HomepageArtistAdapter(Activity activity) {
     super(activity, R.layout.homepage_artist_item);
    }

    @Override
    protected Object createViewHolder(View convertView, int index) {
        HomepageListItemHolder homepageListItemHolder = new HomepageListItemHolder();
        homepageListItemHolder.ll_homepage_artist_item = (LinearLayout)convertView.findViewById(R.id.ll_homepage_artist_item);
        homepageListItemHolder.tv_homepage_item_artist_name = (TextView)convertView.findViewById(R.id.tv_homepage_item_artist_name);
        // The cast requires the layout's image view to be a RoundImageView; any other type throws
        // ClassCastException here.
        homepageListItemHolder.imgV_homepage_list_artist_item =  (RoundImageView)convertView.findViewById(R.id.imgV_homepage_list_artist_item);
        homepageListItemHolder.imgV_homepage_list_artist_item.setType(0);
        return homepageListItemHolder;
    }

    @Override
    protected void bindViewHolder(View convertView, final HomepageArtistBean.HomepageArtistObj item, int index, Object holderz, int position) {
        HomepageListItemHolder homepageListItemHolder = (HomepageListItemHolder) holderz;
        homepageListItemHolder.tv_homepage_item_artist_name.setText(item.getAuthorName());
        // A direct resource keeps a recycled card from showing the previous artist's photo when
        // this one has no URL.
        if (StringUtils.isEmpty(item.getPhotoUrl())) {
            homepageListItemHolder.imgV_homepage_list_artist_item.setImageResource(R.drawable.bg_100100);
        } else {
       Glide.with(activity).load(item.getPhotoUrl())
                .placeholder(R.drawable.bg_100100)
                    .into(homepageListItemHolder.imgV_homepage_list_artist_item);
        }

        // The handler is reattached on every bind and captures the current item, so recycled cards
        // open the right author.
        homepageListItemHolder.ll_homepage_artist_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GalleryAuthorActivity receives both authorID and authorName as extras, and both
                // come from the same bound item.
                Intent intent = new Intent(activity, GalleryAuthorActivity.class);
                intent.putExtra("authorID", item.getAuthorID());
                intent.putExtra("authorName",item.getAuthorName());
                activity.startActivity(intent);
            }
        });
    }

     /**
      * Shares its name with the holder in other adapters, but holds the artist layout's views and
      * a RoundImageView.
      */
     class HomepageListItemHolder {

        public LinearLayout ll_homepage_artist_item;
        public TextView tv_homepage_item_artist_name;
        public RoundImageView imgV_homepage_list_artist_item;
    }
}
