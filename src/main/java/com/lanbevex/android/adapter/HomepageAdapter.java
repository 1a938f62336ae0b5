/*
 * Shows homepage cards, each with an alias and a transparent thumbnail, and reports taps by item
 * ID. createViewHolder finds the card's container, title and image in homepage_list_item.
 * bindViewHolder fills them for the current item and attaches a click handler. An empty thumbnail
 * URL shows a fixed drawable; otherwise Glide loads the URL with that drawable as a placeholder. A
 * tap calls the optional OnAdClickListener with the item's ID, and does nothing when none is set.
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
import com.lanbevex.android.model.HomepageCommonBean;
import com.lanbevex.android.utils.StringUtils;

public class HomepageAdapter extends BaseListAdapter<HomepageCommonBean.HomepageCommonObj> {

    /**
     * Receives the tapped item's ID string; what the ID opens is left to the implementer.
     */
    public interface OnAdClickListener{
        void onClick(String ID);
    }
    private HomepageAdapter.OnAdClickListener onClickListener;
    /**
     * The field is read when a tap happens, so setting or replacing the listener after rows are
     * bound still takes effect.
     */
    public void setOnAdClickListener(HomepageAdapter.OnAdClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public HomepageAdapter(Activity activity) {
     super(activity, R.layout.homepage_list_item);
    }

    @Override
    protected Object createViewHolder(View convertView, int index) {
        HomepageListItemHolder homepageListItemHolder = new HomepageListItemHolder();
        homepageListItemHolder.ll_homepage_list_item = (LinearLayout)convertView.findViewById(R.id.ll_homepage_list_item);
        homepageListItemHolder.tv_homepage_item_trace_name = (TextView)convertView.findViewById(R.id.tv_homepage_item_trace_name);
        homepageListItemHolder.imgV_homepage_list_item = (ImageView)convertView.findViewById(R.id.imgV_homepage_list_item);
        return homepageListItemHolder;
    }

    @Override
    protected void bindViewHolder(View convertView, final HomepageCommonBean.HomepageCommonObj item, int index, Object holderz, int position) {
        HomepageListItemHolder homepageListItemHolder = (HomepageListItemHolder) holderz;
        homepageListItemHolder.tv_homepage_item_trace_name.setText(item.getAlias());
        // Setting the drawable directly gives a card without a URL a defined image instead of
        // whatever its recycled view last showed.
        if (StringUtils.isEmpty(item.getTransparentThumbnailUrl())) {
            homepageListItemHolder.imgV_homepage_list_item.setImageResource(R.drawable.bg_100100_2);
        } else {
       Glide.with(activity).load(item.getTransparentThumbnailUrl())
                .placeholder(R.drawable.bg_100100_2)
                    .into(homepageListItemHolder.imgV_homepage_list_item);
        }

        // The handler is replaced on every bind and captures the current item, so a recycled card
        // reports its new item's ID.
        homepageListItemHolder.ll_homepage_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null){
                    onClickListener.onClick(item.getID());
                }
            }
        });
    }

     /**
      * The same view ids appear in HomepageDreamAdapter and HomepagePhotoAdapter, which also use
      * homepage_list_item.
      */
     class HomepageListItemHolder {

        public LinearLayout ll_homepage_list_item;
        public TextView tv_homepage_item_trace_name;
        public ImageView imgV_homepage_list_item;
    }
}
