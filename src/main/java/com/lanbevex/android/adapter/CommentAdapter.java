/*
 * Fills comment_item rows from CommentBean items: text fields are set straight from the bean, and
 * the icon is picked from isLiked. The head image goes through ImageDownloadUtils with
 * head_default. A tap on linear_comment forwards the item and its position to the
 * OnClickZanListener set by setOnClickZanListener. The adapter never changes isLiked itself;
 * showing a new state depends on the data being updated and the row bound again.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.CommentBean;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.StringUtils;

public class CommentAdapter extends BaseListAdapter<CommentBean> {

	/**
	 * Optional: while this is null, taps on linear_comment do nothing.
	 */
	private OnClickZanListener onClickZanListener;
	
	public CommentAdapter(Activity context) {
		super(context, R.layout.comment_item);
	}
	
	public void setOnClickZanListener(OnClickZanListener onClickZanListener) {
		this.onClickZanListener = onClickZanListener;
	}
	
	
	@Override
	protected Object createViewHolder(View convertView, int index) {
		CommentBeanHolder holder = new CommentBeanHolder();
		holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
		holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.tv_DisplayName = (TextView) convertView.findViewById(R.id.tv_DisplayName);
		holder.tv_PublishTime = (TextView) convertView.findViewById(R.id.tv_PublishTime);
		holder.tv_likeCount = (TextView) convertView.findViewById(R.id.tv_likeCount);
		holder.linear_comment = (LinearLayout) convertView.findViewById(R.id.linear_comment);
		holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
		return holder;
	}


	@Override
	protected void bindViewHolder(View convertView, final CommentBean item, final int pos, Object holderTag, int layoutId) {
		CommentBeanHolder holder = (CommentBeanHolder) holderTag;
		
		holder.tv_content.setText(item.getContent());
		holder.tv_DisplayName.setText(item.getDisplayName());
		holder.tv_PublishTime.setText(item.getPublishTime());
		holder.tv_likeCount.setText(item.getLikeCount());
		
		// The listener is replaced on each bind and captures the current item and pos, so a
		// recycled row reports what it now shows.
		holder.linear_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onClickZanListener!=null) {
					onClickZanListener.onClick(item,pos);
				}
			}
		});
		
		// Only the exact string "1" selects guanzhu. An empty value, "0", "true" or any other
		// string selects guanzhu_on.
		if (StringUtils.isEmpty(item.getIsLiked())||!item.getIsLiked().equals("1")) {
			holder.iv_comment.setImageResource(R.drawable.guanzhu_on);
		}else {
			holder.iv_comment.setImageResource(R.drawable.guanzhu);
		}
		
		ImageDownloadUtils.getInstance().downloadHead(holder.iv_head, item.getPhotoUrl(),R.drawable.head_default);
	}

	
	public void resetStateView(View convertView, CommentBean item) {
	}
	
	class CommentBeanHolder {
		public TextView tv_content;
		public TextView tv_DisplayName;
		public TextView tv_PublishTime;
		public TextView tv_likeCount;
		public LinearLayout linear_comment;
		public ImageView iv_head;
		public ImageView iv_comment;
	}
	
	/**
	 * Implemented by the host screen. It gets the tapped comment and its position in the list.
	 */
	public interface OnClickZanListener {
		void onClick(CommentBean info,int position);
	}

}
