/*
 * Binds NearbyBean items into nearby_item rows of a BaseListAdapter list: createViewHolder looks
 * up each row's views once, and bindViewHolder fills them for every item. Each row shows the
 * avatar, name, like count, publish time and description, plus a like icon picked from the item's
 * isLiked value. It also shows a strip of square thumbnails that is rebuilt on every bind. A tap
 * on the like area goes, with the item and position, to the listener set through
 * setOnClickZanListener. A tap on a thumbnail opens ImageDialogActivity with the item's
 * original-image URLs and the tapped index.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.activity.ImageDialogActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.NearbyBean;
import com.lanbevex.android.model.TestBean;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.RunnerUtils;
import com.lanbevex.android.utils.StringUtils;

import java.util.ArrayList;

public class NearbyAdapter extends BaseListAdapter<NearbyBean> {
    /**
     * Kept from the constructor so the adapter can read dimensions, create thumbnail ImageViews
     * and start the image dialog.
     */
    Activity activity2;
    /**
     * Optional; while it is null, taps on the like area do nothing.
     */
    private OnClickZanListener onClickZanListener;//点赞

    public void setOnClickZanListener(OnClickZanListener onClickZanListener) {
        this.onClickZanListener = onClickZanListener;
    }

    public interface OnClickZanListener {
        void onClick(NearbyBean bean, int position);
    }

    public NearbyAdapter(Activity activity) {
        super(activity, R.layout.nearby_item);
        this.activity2 = activity;
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        final NearbyBeanHolder holder = new NearbyBeanHolder();
        holder.iv_Photo = (ImageView) view.findViewById(R.id.iv_Photo);
        holder.tv_DisplayName = (TextView) view.findViewById(R.id.tv_DisplayName);
        holder.tv_likeCount = (TextView) view.findViewById(R.id.tv_likeCount);
        holder.tv_PublishTime = (TextView) view.findViewById(R.id.tv_PublishTime);
        holder.tv_Description = (TextView) view.findViewById(R.id.tv_Description);
        holder.linear_images = (LinearLayout) view.findViewById(R.id.linear_images);
        holder.linear_zan = (LinearLayout) view.findViewById(R.id.linear_zan);
        holder.iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, final NearbyBean item, final int position, Object viewHolder, int viewType) {
        NearbyBeanHolder holder = (NearbyBeanHolder) viewHolder;
        // Concatenating with an empty string turns each value, including the non-text like count,
        // into text; a null value shows as the literal text null.
        holder.tv_DisplayName.setText(item.getDisplayName() + "");
        holder.tv_likeCount.setText(item.getLikeCount() + "");
        holder.tv_PublishTime.setText(item.getPublishTime() + "");
        holder.tv_Description.setText(item.getDescription() + "");
        ImageDownloadUtils.getInstance().downloadHead(holder.iv_Photo, item.getPhotoUrl(), R.drawable.head_default);
        holder.linear_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after the row was bound
                // still receives the tap.
                if (onClickZanListener != null) {
                    onClickZanListener.onClick(item, position);
                }
            }
        });
        if (!StringUtils.isEmpty(item.getIsLiked()) && item.getIsLiked().equals("1"))//1代表已点赞
        {
            holder.iv_zan.setImageResource(R.drawable.guanzhu);
        } else {
            holder.iv_zan.setImageResource(R.drawable.guanzhu_on);
        }

        // Rows are recycled, so thumbnails added by an earlier bind must be removed before this
        // item's pictures are added.
        holder.linear_images.removeAllViews();
        if (!TextUtils.isEmpty(getItem(position).getPictureUrl()))//显示图片
        {
            String[] pictureUrls;
            String[] pictureOriginalUrls;
            // A comma means several pictures. The original-image string is split the same way and
            // must give at least as many entries as the thumbnail string, because both arrays are
            // read with the same index below.
            if (getItem(position).getPictureUrl().indexOf(",") >= 0) {
                pictureUrls = getItem(position).getPictureUrl().split(",");
                pictureOriginalUrls = getItem(position).getPictureOriginalUrl().split(",");
            } else {
                pictureUrls = new String[1];
                pictureOriginalUrls = new String[1];
                pictureUrls[0] = getItem(position).getPictureUrl();
                pictureOriginalUrls[0] = getItem(position).getPictureOriginalUrl();
            }

            //屏幕宽度减去头部控件宽度后三等分,再减去间距得到图片宽度
            int headViewWidth = (int) activity2.getResources().getDimension(R.dimen.hear_view);
            // The width left after the avatar column is split into three, minus 30 px of spacing;
            // for example, a 1080 px screen and a 150 px head dimension give (1080 - 150) / 3 - 30
            // = 280 px squares.
            int imageViewWidth = (RunnerUtils.getSceenWidth() - headViewWidth) / 3 - 30;
            final ArrayList<String> dataList = new ArrayList<>();
            final ArrayList<String> dataList2 = new ArrayList<>();

            for (int i = 0; i < pictureUrls.length; i++) {
                final ImageView imageView = new ImageView(activity2);
                dataList.add(pictureUrls[i]);
                dataList2.add(pictureOriginalUrls[i]);
                // The loop index is stored as the view id; it selects the thumbnail URL here and
                // later tells the click handler which picture was tapped.
                imageView.setId(i);
                // Placeholder shown until the download replaces it.
                imageView.setImageResource(R.drawable.ic_empty);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageViewWidth, imageViewWidth);
                params.setMargins(0, 5, 15, 5);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageDownloadUtils.getInstance().downLoadImage(imageView, pictureUrls[imageView.getId()]);
                holder.linear_images.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity2, ImageDialogActivity.class);
                        Bundle bundle = new Bundle();
                        // The dialog gets every original URL of this item plus the tapped index,
                        // so it can open at that picture.
                        bundle.putSerializable("URL", dataList2);
                        bundle.putInt("position", imageView.getId());
                        intent.putExtras(bundle);
                        activity2.startActivity(intent);
                    }
                });
            }
        }
    }

    public void resetStateView(View view, TestBean bean) {

    }

    /***
     * 类型绑定
     */
    class NearbyBeanHolder {
        public ImageView iv_Photo, iv_zan;
        public TextView tv_DisplayName, tv_likeCount, tv_PublishTime, tv_Description;
        public LinearLayout linear_images, linear_zan;
    }
}
