/*
 * Fills activity_item rows from ActivitiesBean items. createViewHolder looks up the four row views
 * once per created row, and bindViewHolder writes each item into them. Dates go through DateUtils,
 * and a caught exception falls back to the raw strings, so a bad date still shows something. The
 * thumbnail is loaded with Glide only when a URL is present, with bg350250 as placeholder.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanbevex.android.R;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.ActivitiesBean;
import com.lanbevex.android.model.TestBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.StringUtils;

public class ActivityAdapter extends BaseListAdapter<ActivitiesBean> {
	
	public ActivityAdapter(Activity context) {
		super(context, R.layout.activity_item);
	}
	
	@Override
	protected Object createViewHolder(View convertView, int index) {
		TestBeanHolder holder = new TestBeanHolder();
		holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		holder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
		holder.tv_PublishTime = (TextView) convertView.findViewById(R.id.tv_PublishTime);
		holder.tv_StartTime_FinishTime = (TextView) convertView.findViewById(R.id.tv_StartTime_FinishTime);
		return holder;
	}


	@Override
	protected void bindViewHolder(View convertView, final ActivitiesBean item, int pos, Object holderTag, int layoutId) {
		ActivityAdapter.TestBeanHolder holder = (ActivityAdapter.TestBeanHolder) holderTag;
		
		// Prefixing the empty string turns a null name into the text "null" instead of throwing.
		holder.tv_Name.setText(""+item.getName());
		// If reformatting to yyyy-MM-dd throws, the label shows the unformatted publish time.
		try {
			holder.tv_PublishTime.setText("发布日期: "+DateUtils.converStringToString(item.getPublishTime(),"yyyy-MM-dd"));
		} catch (Exception e) {
			holder.tv_PublishTime.setText("发布日期: "+item.getPublishTime());
		}
		try {
			// The normal path shows only the start date as MM-dd plus its weekday. The finish time
			// appears only in the fallback, as the raw "start ~ finish" range.
			holder.tv_StartTime_FinishTime.setText("活动时间: "+DateUtils.converStringToString(item.getStartTime(),"MM-dd")+" ("+DateUtils.getWeekFromString(item.getStartTime())+")");
		} catch (Exception e) {
			holder.tv_StartTime_FinishTime.setText("活动时间: "+item.getStartTime() +" ~ " + item.getFinishTime());
			e.printStackTrace();
		}
		String url=item.getThumbnailUrl();
		if (!StringUtils.isEmpty(url)) {
			RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(url).placeholder(R.drawable.bg350250);
			requestBuilder.into(holder.iv_pic);
		}
	}

	public void resetStateView(View convertView, TestBean item) {}
	
	/**
	 * Cached per row by the base adapter, so the findViewById lookups are not repeated on each
	 * bind.
	 */
	class TestBeanHolder {
		public ImageView iv_pic;
		public TextView tv_Name;
		public TextView tv_PublishTime;
		public TextView tv_StartTime_FinishTime;
	}

}
