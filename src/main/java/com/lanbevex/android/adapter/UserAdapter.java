package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.SupermanHistoryActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.GalleryUserBean;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;

/**
 * 跑图达人列表; tapping a row opens that runner's history.
 */
public class UserAdapter extends BaseListAdapter<GalleryUserBean.GalleryUserObj> {

    public UserAdapter(Activity activity) {
        super(activity, R.layout.user_item);
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        UserItemHolder holder = new UserItemHolder();
        holder.rl_user_item = (RelativeLayout) view.findViewById(R.id.rl_user_item);
        holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        holder.tv_signature = (TextView) view.findViewById(R.id.tv_signature);
        holder.tv_no = (TextView) view.findViewById(R.id.tv_no);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/DINOT-CondBold.otf");
        holder.tv_no.setTypeface(typeface);
        holder.imgV_user_img = (RoundImageView) view.findViewById(R.id.imgV_user_img);
        holder.imgV_user_img.setType(0);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, final GalleryUserBean.GalleryUserObj user, int position, Object viewHolder, int viewType) {
        UserItemHolder holder = (UserItemHolder) viewHolder;
        holder.tv_no.setText("" + user.getNo());
        holder.tv_user_name.setText(user.getUserName() + "\t\t(" + user.getTotal() + "个图)");
        holder.tv_signature.setText(user.getSignature());

        if (!StringUtils.isEmpty(user.getPhotoUrl())) {
            Glide.with(activity).load(user.getPhotoUrl()).placeholder(R.drawable.bg_100100).into(holder.imgV_user_img);
        } else {
            holder.imgV_user_img.setImageResource(R.drawable.bg_100100);
        }
        // Reattached on every bind, so a recycled row opens the runner it now shows.
        holder.rl_user_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SupermanHistoryActivity.class);
                intent.putExtra("userID", user.getUserID());
                intent.putExtra("userName", user.getUserName());
                activity.startActivity(intent);
            }
        });
    }

    class UserItemHolder {
        public RelativeLayout rl_user_item;
        public RoundImageView imgV_user_img;
        public TextView tv_no;
        public TextView tv_user_name;
        public TextView tv_signature;
    }
}
