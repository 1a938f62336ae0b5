/*
 * Lists gallery users in user_item rows. Each bind writes the number, the name with the total
 * count, the signature and the avatar. Tapping the row opens GalleryAuthorActivity with
 * authorID/authorName extras. Tapping the avatar opens SupermanHistoryActivity with
 * userID/userName extras. The avatar gets its own listener, so an avatar tap reaches the history
 * screen and not the author screen.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.gallery.GalleryAuthorActivity;
import com.lanbevex.android.activity.map.SupermanHistoryActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.GalleryUserBean;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;

/**  
 * 圖廊作者列表
 */

public class ArtistAdapter extends BaseListAdapter<GalleryUserBean.GalleryUserObj> {
	
	
	public ArtistAdapter(Activity context) {
		super(context, R.layout.user_item);
	}
	
	@Override
	protected Object createViewHolder(View convertView, int index) {
		
		final HomepageListItemHolder holder = new HomepageListItemHolder();
		holder.rl_user_item = (RelativeLayout) convertView.findViewById(R.id.rl_user_item);
		holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
		holder.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
		holder.tv_no = (TextView)convertView.findViewById(R.id.tv_no);
		// The font file is read from assets again for every new holder rather than once for the
		// adapter.
		Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/DINOT-CondBold.otf");
		holder.tv_no.setTypeface(typeface);
		holder.imgV_user_img = (RoundImageView)convertView.findViewById(R.id.imgV_user_img);
		holder.imgV_user_img.setType(0);
		
		return holder;
	}

	
	@Override
	protected void bindViewHolder(View convertView, final GalleryUserBean.GalleryUserObj item, int pos, Object holderTag, int layoutId) {
		
		HomepageListItemHolder holder = (HomepageListItemHolder) holderTag;
		
		holder.tv_no.setText(""+item.getNo());
		// Example: name "abc" with total 12 renders as "abc", two tab characters, then "(12个图)".
		holder.tv_user_name.setText(item.getUserName()+"\t\t("+item.getTotal()+"个图)");
		holder.tv_signature.setText(item.getSignature());
		
		if (!StringUtils.isEmpty(item.getPhotoUrl())) {
			RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(item.getPhotoUrl()).placeholder(R.drawable.bg_100100);
			requestBuilder.into(holder.imgV_user_img);
		} else {
			Glide.with(activity).clear(holder.imgV_user_img);
			holder.imgV_user_img.setImageResource(R.drawable.bg_100100);
		}

		// Listeners are set again on every bind. They capture the final item, so a recycled row
		// opens the user it currently shows.
		holder.rl_user_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GalleryAuthorActivity.class);
				intent.putExtra("authorID", item.getUserID());
				intent.putExtra("authorName", item.getUserName());
				activity.startActivity(intent);
			}
		});
		
		// The extra keys differ from the row click's: userID/userName here, authorID/authorName
		// there.
		holder.imgV_user_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, SupermanHistoryActivity.class);
				intent.putExtra("userID", item.getUserID());
				intent.putExtra("userName", item.getUserName());
				activity.startActivity(intent);
			}
		});
		
	}

	
	/**
	 * Holds the row's views so each is found once per created row.
	 */
	class HomepageListItemHolder {

		public TextView tv_user_name;
		public TextView tv_signature;
		public TextView tv_no;
		public RelativeLayout rl_user_item;
		public RoundImageView imgV_user_img;
		
	}
}
