/*
 * Binds one leaderboard row per ForbesListRunnerBeansBean into the shared forbes_list_item layout,
 * showing a rank capped at 999, the total beans held, a name and an avatar. createViewHolder finds
 * the views once and bindViewHolder fills them, using a local drawable when the photo URL is
 * empty.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.ForbesListRunnerBeansBean;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;

public class ForbesListRunnerbeansAdapter extends BaseListAdapter<ForbesListRunnerBeansBean> {

    public ForbesListRunnerbeansAdapter(Activity activity) {
        super(activity, R.layout.forbes_list_item);
    }

    @Override
    protected Object createViewHolder(View itemView, int position) {
        ForbesListMoneyHolder holder = new ForbesListMoneyHolder();
        holder.tv_title = itemView.findViewById(R.id.tv_title);
        holder.tv_countTime = itemView.findViewById(R.id.tv_countTime);
        holder.tv_no = itemView.findViewById(R.id.tv_no);
        holder.imgV_user_photo = itemView.findViewById(R.id.imgV_user_photo);
        holder.imgV_user_photo.setType(0);
        return holder;
    }

    @Override
    protected void bindViewHolder(View controlView, ForbesListRunnerBeansBean item, int position, Object controlHolder, int controlId){
        ForbesListMoneyHolder holder = (ForbesListMoneyHolder) controlHolder;
        String photoUrl = item.getPhotoUrl();
        String displayName = item.getDisplayName();
        // Ranks above 999 are shown as 999.
        int no = item.getNo();
        if (no>999){
            no=999;
        }
        // The bean total is inserted as given, with no parsing.
        String counttime = String.format("共有跑豆: %s个", item.getBeans());
        holder.tv_countTime.setText(counttime);
        // An empty URL sets bg_100100, so a reused row does not keep the previous item's photo.
        if (! StringUtils.isEmpty(photoUrl)){
            ImageDownloadUtils.getInstance().downloadHomeSmallImage(holder.imgV_user_photo,photoUrl);
        }else {
            holder.imgV_user_photo.setImageResource(R.drawable.bg_100100);
        }
        holder.tv_title.setText(displayName);
        holder.tv_no.setText("" + no);
    }


    /**
     * Uses the same fields as the other adapters' holders for the shared layout.
     */
    class ForbesListMoneyHolder{
        public TextView tv_no;
        public RoundImageView imgV_user_photo;
        public TextView tv_title;
        public TextView tv_countTime;
    }
}
