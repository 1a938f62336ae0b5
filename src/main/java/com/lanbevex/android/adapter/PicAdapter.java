/*
 * A plain BaseAdapter that shows GalleryMapTraceBean items as pic_item cards with the view-holder
 * pattern: a view is inflated and its holder stored as the tag only when no recycled view is
 * passed in. Each card shows the name and a Glide thumbnail with a placeholder. The length and
 * record count appear unless the source is "场地跑". refreshData swaps in a new list and notifies the
 * view, so getCount and getView then read from that list.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.model.GalleryMapTraceBean;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends BaseAdapter {

    public  PicAdapter(Activity activity, List<GalleryMapTraceBean> beans){
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans.size();
    }
    @Override
    public Object getItem(int i) {
        return i;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Set by the constructor and replaced wholesale by refreshData.
     */
    List<GalleryMapTraceBean> beans = new ArrayList<>();

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder ();
            view = inflater.inflate(R.layout.pic_item, null);
            holder.thumbnail = (ImageView)view.findViewById(R.id.iv_ThumbnailGalleryUrl);
            //动态设置高度
            int w = (RunnerUtils.getSceenWidth() - 24)/2;
            // Two cards per row with 24 px of total spacing, kept at a 350:250 ratio; a 1080 px
            // screen gives w = (1080 - 24) / 2 = 528 and h = 528 * 250 / 350 = 377.
            int h = w*250/350;
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(w,h);
            holder.thumbnail.setLayoutParams(para);

            holder.overallLength = (TextView)view.findViewById(R.id.tv_OverallLength);
            holder.name = (TextView)view.findViewById(R.id.tv_Name);
            holder.recordCountLayout = (LinearLayout)view.findViewById(R.id.ll_RecordCount);
            holder.recordCount  = (TextView)view.findViewById(R.id.tv_RecordCount);

            // The holder rides on the view's tag, so a recycled view skips the findViewById
            // lookups in the else branch.
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final GalleryMapTraceBean info = beans.get(i);
        holder.name.setText(info.getName());

        // Every branch sets visibility explicitly, because a recycled card may still carry the
        // state set for another bean; getSourceFrom must not be null here.
        if (info.getSourceFrom().equals("场地跑"))
        {
            holder.overallLength.setVisibility(View.INVISIBLE);
            holder.recordCountLayout.setVisibility(View.INVISIBLE);
        }
        else {
            String length = info.getOverallLength() + " km";
            holder.overallLength.setText(length);
            holder.overallLength.setVisibility(View.VISIBLE);

            String recordCount = beans.get(i).getRecordCount();
            holder.recordCount.setText(recordCount);
            // recordCount must be a decimal integer string, since Integer.parseInt throws
            // otherwise; zero or less hides the count area but keeps its space.
            if (Integer.parseInt(recordCount) > 0) {
                holder.recordCountLayout.setVisibility(View.VISIBLE);
            } else {
                holder.recordCountLayout.setVisibility(View.INVISIBLE);
            }
        }
        String url = beans.get(i).getThumbnailGalleryUrl();
        if(!StringUtils.isEmpty(url)) {
            Glide.with(activity).load(url).placeholder(R.drawable.bg350250).into(holder.thumbnail);
        } else {
            // Loading a null model with a placeholder replaces any earlier request on this
            // recycled view and leaves the placeholder showing.
            Glide.with(activity).load((String) null).placeholder(R.drawable.bg350250).into(holder.thumbnail);
        }
        return view;
    }

    protected LayoutInflater inflater;
    protected Activity activity;

    class ViewHolder {
        ImageView thumbnail;
        TextView overallLength;
        LinearLayout recordCountLayout;
        TextView recordCount;
        TextView name;
    }

    public void refreshData(List<GalleryMapTraceBean> selectedBeans) {
        // The list reference is kept, not copied, and notifyDataSetChanged makes the view redraw
        // from it.
        this.beans = selectedBeans;
        this.notifyDataSetChanged();
    }
}
