/*
 * Binds list rows for gallery users: the user's number in a condensed font from the app's assets,
 * the name with a picture count, the signature and a round avatar loaded by Glide. Tapping a row
 * opens DreamsHistoryActivity with the user's ID and name as extras.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.DreamsHistoryActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.GalleryUserBean;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;

public class DreamsAdapter extends BaseListAdapter<GalleryUserBean.GalleryUserObj> {

    public DreamsAdapter(Activity activity) {
        super(activity, R.layout.user_item);
    }

    @Override
    protected Object createViewHolder(View convertView, int position) {
        HomepageListItemHolder holder = new HomepageListItemHolder();
        holder.rl_user_item = (RelativeLayout) convertView.findViewById(R.id.rl_user_item);
        holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
        holder.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
        holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
        // The typeface is read from the app's assets each time a holder is created, then applied
        // to the number view.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),"fonts/DINOT-CondBold.otf");
        holder.tv_no.setTypeface(typeface);
        holder.imgV_user_img = (RoundImageView) convertView.findViewById(R.id.imgV_user_img);
        holder.imgV_user_img.setType(0);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, final GalleryUserBean.GalleryUserObj user, int position, Object holderVo, int type) {
        HomepageListItemHolder holder = (HomepageListItemHolder) holderVo;
        // Concatenation yields a String, so the CharSequence overload of setText is used whatever
        // type getNo returns.
        holder.tv_no.setText(""+user.getNo());
        holder.tv_user_name.setText(user.getUserName()+"\t\t("+user.getTotal()+"个图)");//username
        holder.tv_signature.setText(user.getSignature());

        // A URL loads through Glide with bg_100100 as placeholder; without one, clear cancels any
        // request still pending for this recycled view so it cannot overwrite the default image
        // set next.
        if (!StringUtils.isEmpty(user.getPhotoUrl())) {
            Glide.with(activity)
                    .load(user.getPhotoUrl())
                    .placeholder(R.drawable.bg_100100)
                    .into(holder.imgV_user_img);
        } else {
            Glide.with(activity).clear(holder.imgV_user_img);
            holder.imgV_user_img.setImageResource(R.drawable.bg_100100);
        }

        // A new listener is set on every bind so the click uses this row's user, not the one a
        // recycled view showed before.
        holder.rl_user_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DreamsHistoryActivity.class);
                intent.putExtra("userID", user.getUserID());
                intent.putExtra("userName", user.getUserName());
                activity.startActivity(intent);
            }
        });
    }


    class HomepageListItemHolder {
        public RelativeLayout rl_user_item;
        public TextView tv_no;
        public TextView tv_user_name;
        public TextView tv_signature;
        public RoundImageView imgV_user_img;
    }

}
