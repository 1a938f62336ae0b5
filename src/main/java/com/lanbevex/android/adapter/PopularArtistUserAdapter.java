/*
 * Lists GalleryUserBean.GalleryUserObj users in user_item rows through BaseListAdapter. Each row
 * shows the user's rank number in a bundled font, the name with a picture total, the signature and
 * a Glide avatar. A tap on a row opens the screen returned by historyScreen, passing the user's ID
 * and name as extras. A subclass can send rows to another screen by overriding only that method.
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
import com.lanbevex.android.activity.gallery.PopularArtistHistoryActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.GalleryUserBean;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;

public class PopularArtistUserAdapter extends BaseListAdapter<GalleryUserBean.GalleryUserObj> {
    public PopularArtistUserAdapter(Activity activity) {
        super(activity, R.layout.user_item);
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        final HomepageListItemHolder holder = new HomepageListItemHolder();
        holder.rl_user_item = (RelativeLayout) view.findViewById(R.id.rl_user_item);
        holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        holder.tv_signature = (TextView) view.findViewById(R.id.tv_signature);
        holder.tv_no = (TextView) view.findViewById(R.id.tv_no);
        // The font is loaded from assets each time a holder is created, which is once per inflated
        // row, not once per bind.
        Typeface mtypeace = Typeface.createFromAsset(activity.getAssets(), "fonts/DINOT-CondBold.otf");
        holder.tv_no.setTypeface(mtypeace);
        holder.imgV_user_img = (RoundImageView) view.findViewById(R.id.imgV_user_img);
        holder.imgV_user_img.setType(0);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, final GalleryUserBean.GalleryUserObj bean, int position, Object viewHolder, int viewType) {
        final GalleryUserBean.GalleryUserObj user = bean;
        HomepageListItemHolder holder = (HomepageListItemHolder) viewHolder;
        holder.tv_no.setText(user.getNo() + "");
        // For a user named runner with total 12, the text reads runner, two tabs, then (12个图).
        holder.tv_user_name.setText(user.getUserName() + "\t\t(" + user.getTotal() + "个图)");
        holder.tv_signature.setText(user.getSignature());

        if (!StringUtils.isEmpty(user.getPhotoUrl())) {
            Glide.with(activity).load(user.getPhotoUrl()).placeholder(R.drawable.bg_100100).into(holder.imgV_user_img);
        } else {
            // Clearing cancels any earlier Glide load on this recycled view, so it can't later
            // overwrite the placeholder set next.
            Glide.with(activity).clear(holder.imgV_user_img);
            holder.imgV_user_img.setImageResource(R.drawable.bg_100100);
        }
        holder.rl_user_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // historyScreen is called at tap time, so an override decides the target screen.
                Intent intent = new Intent(activity, historyScreen());
                intent.putExtra("userID", user.getUserID());
                intent.putExtra("userName", user.getUserName());
                activity.startActivity(intent);
            }
        });
    }

    /** The screen a row opens with the user's history. */
    protected Class<?> historyScreen() {
        return PopularArtistHistoryActivity.class;
    }

    /***
     * 类型绑定
     */
    class HomepageListItemHolder {
        public RoundImageView imgV_user_img;
        public RelativeLayout rl_user_item;
        public TextView tv_user_name;
        public TextView tv_signature;
        public TextView tv_no;
    }
}
