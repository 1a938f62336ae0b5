/*
 * Shows homepage local-city cards with a name and a small thumbnail, and reports taps by item ID.
 * createViewHolder finds the container, name and image in homepage_local_city_item. bindViewHolder
 * fills them for the current item. An empty thumbnail URL shows bg_100100_2, and otherwise Glide
 * loads the URL with that placeholder. A tap forwards the item's ID to the optional
 * OnAdClickListener; without one, nothing happens.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.HomepageLocalCityBean;
import com.lanbevex.android.utils.StringUtils;

public class HomepageLocalCityAdapter extends BaseListAdapter<HomepageLocalCityBean.HomepageLocalCityObj> {

    /**
     * Gets the tapped city item's ID; navigation is up to the implementer.
     */
    public interface OnAdClickListener{
        void onClick(String ID);
    }
    private OnAdClickListener onAdClickListener;
    /**
     * Read at tap time, so it may be set before or after the list is bound.
     */
    public void setOnAdClickListener(OnAdClickListener onAdClickListener){
        this.onAdClickListener = onAdClickListener;
    }
    public HomepageLocalCityAdapter(Activity activity) {
     super(activity, R.layout.homepage_local_city_item);
    }

    @Override
    protected Object createViewHolder(View convertView, int index) {
        HomepageListItemHolder homepageListItemHolder = new HomepageListItemHolder();
        homepageListItemHolder.ll_homepage_local_city_item = (LinearLayout)convertView.findViewById(R.id.ll_homepage_local_city_item);
        homepageListItemHolder.tv_homepage_item_local_city_name = (TextView)convertView.findViewById(R.id.tv_homepage_item_local_city_name);
        homepageListItemHolder.imgV_homepage_local_city_item = (ImageView)convertView.findViewById(R.id.imgV_homepage_local_city_item);

        return homepageListItemHolder;
    }

    @Override
    protected void bindViewHolder(View convertView, final HomepageLocalCityBean.HomepageLocalCityObj item, int index, Object holderz, int position) {
        HomepageListItemHolder homepageListItemHolder = (HomepageListItemHolder) holderz;
        homepageListItemHolder.tv_homepage_item_local_city_name.setText(item.getName());
        // This uses getThumbnailSmallUrl, so a card whose small URL is empty shows the fixed
        // drawable even if other URLs exist.
        if (StringUtils.isEmpty(item.getThumbnailSmallUrl())) {
            homepageListItemHolder.imgV_homepage_local_city_item.setImageResource(R.drawable.bg_100100_2);
        } else {
       Glide.with(activity).load(item.getThumbnailSmallUrl())
                .placeholder(R.drawable.bg_100100_2)
                    .into(homepageListItemHolder.imgV_homepage_local_city_item);
        }
        // The handler is rebound with the current item each time, so recycled cards send their new
        // item's ID.
        homepageListItemHolder.ll_homepage_local_city_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(onAdClickListener != null){
                   onAdClickListener.onClick(item.getID());
               }

            }
        });
    }

     /**
      * Holds the three views looked up once in createViewHolder and cast back from holderz on each
      * bind.
      */
     class HomepageListItemHolder {

        public LinearLayout ll_homepage_local_city_item;
        public TextView tv_homepage_item_local_city_name;
        public ImageView imgV_homepage_local_city_item;
    }
}
