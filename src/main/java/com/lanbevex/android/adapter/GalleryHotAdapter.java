/*
 * Binds popular route entries into rows that show a record count, a name, the author and length,
 * and a thumbnail loaded with Glide from a URL built from the entry ID. Tapping the row opens
 * SystemTraceHistoryActivity for that ID. Tapping the thumbnail instead calls OnAdClickListener
 * with the ID, the alias and the same URL.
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
import com.lanbevex.android.activity.map.SystemTraceHistoryActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.GalleryHotBean;
import com.lanbevex.android.utils.RoundImageView;

public class GalleryHotAdapter extends BaseListAdapter<GalleryHotBean.GalleryHotObj> {

	private OnAdClickListener onAdClickListener;

	public GalleryHotAdapter(Activity activity) {
		super(activity, R.layout.hot_item);
	}

	public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
		this.onAdClickListener = onAdClickListener;
	}

	@Override
	protected Object createViewHolder(View itemView, int position) {
		HomepageListItemHolder holder = new HomepageListItemHolder();
		holder.rl_trace_item = itemView.findViewById(R.id.rl_trace_item);
		holder.tv_trace_name = itemView.findViewById(R.id.tv_trace_name);
		holder.tv_author_length = itemView.findViewById(R.id.tv_author_length);

		holder.tv_no = itemView.findViewById(R.id.tv_no);
		// The font is loaded from assets each time a holder is created, not on each bind.
		Typeface DINOT = Typeface.createFromAsset(activity.getAssets(),"fonts/DINOT-CondBold.otf");
		holder.tv_no.setTypeface(DINOT);

		holder.imgV_trace_img = itemView.findViewById(R.id.imgV_trace_img);
		holder.imgV_trace_img.setType(0);
		return holder;
	}

	@Override
	protected void bindViewHolder(View controlView, final GalleryHotBean.GalleryHotObj item, int position, Object controlHolder, int controlId){
		HomepageListItemHolder holder = (HomepageListItemHolder) controlHolder;
		// recordCount must be an integer string. 1000 or more shows as "999+", so 1500 reads 999+
		// while 999 reads 999.
		int recordCount = Integer.parseInt(item.getRecordCount());
		String idx = "" + recordCount;
		if (recordCount>=1000){
			idx = "999+";
		}
		holder.tv_no.setText(idx);
		holder.tv_trace_name.setText(item.getAlias());
		// The length is shown as stored, with no unit conversion.
		String author_length = String.format("原创:%s\t 全长:%s公里", item.getSourceFrom(), item.getOverallLength());
		holder.tv_author_length.setText(author_length);
		String collectionID = item.getID();
		// Characters 6–7 and 8–9 of the ID become path segments, so the ID needs at least 10
		// characters or substring throws.
		String image = String.format("https://img.tracemap.example/images/cut_trace_images/%s/%s/%s_200_200.jpg?imageMogr2/crop/!180x180a10a10",
				collectionID.substring(6,8),
				collectionID.substring(8,10),
				collectionID);
		// bg_100100 is shown until the load finishes.
		Glide.with(activity)
				.load(image)
				.placeholder(R.drawable.bg_100100)
				.into(holder.imgV_trace_img);

		holder.rl_trace_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity ,SystemTraceHistoryActivity.class);
				intent.putExtra("collectionID",item.getID());
				activity.startActivity(intent);
			}
		});

		// The thumbnail has its own click listener, so taps on it go to OnAdClickListener instead
		// of the row handler; with no listener set, they do nothing.
		holder.imgV_trace_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(onAdClickListener!=null){
					String collectionID = item.getID();
					String image = String.format("https://img.tracemap.example/images/cut_trace_images/%s/%s/%s_200_200.jpg?imageMogr2/crop/!180x180a10a10",
							collectionID.substring(6,8),
							collectionID.substring(8,10),
							collectionID);
					onAdClickListener.onClick(collectionID,item.getAlias(),image);
				}
			}
		});

	}


	class HomepageListItemHolder {
		public RelativeLayout rl_trace_item;
		public RoundImageView imgV_trace_img;
		public TextView tv_no;
		public TextView tv_trace_name;
		public TextView tv_author_length;
	}

	/**
	 * title receives the item's alias.
	 */
	public interface OnAdClickListener{
		void onClick(String collectionID, String title, String image);
	}
}
