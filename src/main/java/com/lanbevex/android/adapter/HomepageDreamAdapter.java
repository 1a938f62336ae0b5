/*
 * Shows homepage trace cards, each with a name and thumbnail, that open a detailed history record
 * in RecordMainActivity. bindViewHolder sets the trace name and image. An empty URL shows
 * bg_100100_2, and otherwise Glide loads the URL with that placeholder. The click handler builds
 * the intent itself. It starts the activity directly when the viewer owns the trace or has
 * pretendRunner "1". In every other case, including no user from RunnerApplication, it hands the
 * intent to the optional OnClickListener instead.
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
import com.lanbevex.android.model.HomepageDreamBean;
import com.lanbevex.android.model.UserBean;
import com.lanbevex.android.utils.StringUtils;

public class HomepageDreamAdapter extends BaseListAdapter<HomepageDreamBean.HomepageDreamObj> {

    /**
     * Receives a fully built intent that the adapter chose not to start itself; the implementer
     * decides whether to start it.
     */
    public interface OnClickListener{
        void onClick(Intent intent);
    }
    private OnClickListener onClickListener;
    /**
     * Despite the method name, this stores the intent-taking OnClickListener, which is read at tap
     * time.
     */
    public void setOnAdClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public HomepageDreamAdapter(Activity activity) {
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
    protected void bindViewHolder(View convertView, final HomepageDreamBean.HomepageDreamObj item, int index, Object holderz, int position) {
        HomepageListItemHolder homepageListItemHolder = (HomepageListItemHolder) holderz;
        homepageListItemHolder.tv_homepage_item_trace_name.setText(item.getTraceName());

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
                // These extras are the same on every path; only who starts the intent differs.
                Intent intent = new Intent(activity, RecordMainActivity.class);
                intent.putExtra("mapStatus", "IsHistory");
                intent.putExtra("isDetailRecord", true);
                // This adapter puts the custom trace ID under historyMonthID, where
                // HomepagePhotoAdapter puts a history-month ID.
                intent.putExtra("historyMonthID", item.getCustomTraceID());
                intent.putExtra("collectionID", item.getCollectionTraceID());
                UserBean userBean = RunnerApplication.getUserBean();
                // The first direct start is for the viewer's own trace. A null userBean fails both
                // checks and falls through to the listener.
                if(userBean != null && userBean.getUserID().equals(item.getUserID())){
                    intent.putExtra("userID", item.getUserID());
                    activity.startActivity(intent);
                }else {
                    // The second direct start is for any trace, when the viewer's pretendRunner
                    // equals "1". A null pretendRunner is checked first, so it reaches the
                    // listener branch.
                    if(userBean != null && userBean.getPretendRunner()!=null && userBean.getPretendRunner().equals("1")) {
                        intent.putExtra("userID", item.getUserID());
                        activity.startActivity(intent);
                    }else {
                        intent.putExtra("userID", item.getUserID());
                        // With no listener set, a tap on another user's trace does nothing.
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
