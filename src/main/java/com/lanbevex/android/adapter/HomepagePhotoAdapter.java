/*
 * Shows homepage photo cards with a title and thumbnail, which open a detailed history record in
 * RecordMainActivity. bindViewHolder sets the title and image. An empty URL shows bg_100100_2, and
 * otherwise Glide loads the URL with that placeholder. The click handler builds the intent, then
 * starts it directly when the viewer owns the record or has pretendRunner "1". In every other case
 * it passes the intent to the optional OnClickListener. The branching matches
 * HomepageDreamAdapter; only the title and the historyMonthID source differ.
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
import com.lanbevex.android.activity.map.RecordMainActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.HomepagePhotoBean;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.StringUtils;

public class HomepagePhotoAdapter extends BaseListAdapter<HomepagePhotoBean.HomepagePhotoObj> {

    /**
     * Receives a built intent that the adapter chose not to start itself; the implementer decides
     * whether to start it.
     */
    public interface OnClickListener{
        void onClick(Intent intent);
    }
    private OnClickListener onClickListener;
    /**
     * Despite the name, this stores the intent-taking OnClickListener; it is read when a card is
     * tapped.
     */
    public void setOnAdClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public HomepagePhotoAdapter(Activity activity) {
     // Reuses homepage_list_item, so the holder's view ids match HomepageAdapter and
     // HomepageDreamAdapter.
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
    protected void bindViewHolder(View convertView, final HomepagePhotoBean.HomepagePhotoObj item, int index, Object holderz, int position) {
        HomepageListItemHolder homepageListItemHolder = (HomepageListItemHolder) holderz;
        homepageListItemHolder.tv_homepage_item_trace_name.setText(item.getTitle());
        if (StringUtils.isEmpty(item.getThumbnailUrl())) {
            homepageListItemHolder.imgV_homepage_list_item.setImageResource(R.drawable.bg_100100_2);
        } else {
       Glide.with(activity).load(item.getThumbnailUrl())
                .placeholder(R.drawable.bg_100100_2)
                    .into(homepageListItemHolder.imgV_homepage_list_item);
        }
        homepageListItemHolder.ll_homepage_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDetailRecord is true here, while HistoryAdapter passes false to the same
                // activity.
                Intent intent = new Intent(activity, RecordMainActivity.class);
                intent.putExtra("mapStatus", "IsHistory");
                intent.putExtra("isDetailRecord", true);
                // This uses the item's history-month ID, where HomepageDreamAdapter passes its
                // custom trace ID under the same key.
                intent.putExtra("historyMonthID", item.getHistoryMonthID());
                intent.putExtra("collectionID", item.getCollectionTraceID());

                UserBean userBean = RunnerApplication.getUserBean();
                // The first direct start is for the viewer's own record. A null userBean fails
                // both checks and goes to the listener.
                if(userBean != null && userBean.getUserID().equals(item.getUserID())){
                    intent.putExtra("userID", item.getUserID());
                    activity.startActivity(intent);
                }else {
                    // The second direct start is for any record, when pretendRunner equals "1".
                    // Its null check comes first, so a missing value reaches the listener branch.
                    if(userBean != null && userBean.getPretendRunner()!=null && userBean.getPretendRunner().equals("1")) {
                        intent.putExtra("userID", item.getUserID());
                        activity.startActivity(intent);
                    }else {
                        intent.putExtra("userID", item.getUserID());
                        // With no listener set, a tap on another user's record does nothing.
                        if (onClickListener != null) {
                            onClickListener.onClick(intent);
                        }
                    }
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
