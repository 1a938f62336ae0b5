/*
 * Binds CustomTraceBean items to rows of the custom_trace_item layout. Each row shows the trace
 * name, a line with the length in kilometres and the author's display name, and a small thumbnail.
 * A row tap first checks the network, then builds an intent for one of two trace screens according
 * to the bean's type. The author's own traces open directly, while other users' traces go to the
 * OnClickListener, so the host can act before anything starts.
 */
package com.lanbevex.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.CustomPlaygroundActivity;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.CustomTraceBean;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 封装自定义跑迹对象
 */
public class SharedTracesAdapter extends BaseListAdapter<CustomTraceBean> {

    /**
     * Receives intents for traces by other authors; while it is null, tapping such a trace does
     * nothing.
     */
    private OnClickListener onClickListener;

    public SharedTracesAdapter(Activity activity) {
        super(activity, R.layout.custom_trace_item);
    }

    public interface OnClickListener {
        void onClick(Intent intent);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        CustomTraceHolder holder = new CustomTraceHolder();
        holder.rl_customTrace_item = (RelativeLayout) view.findViewById(R.id.rl_customTrace_item);
        holder.tv_customTrace_name = (TextView) view.findViewById(R.id.tv_homepage_item_artist_name);
        holder.tv_customTrace_create_time = (TextView) view.findViewById(R.id.tv_customTrace_create_time);
        holder.imgV_customTrace_img = (ImageView) view.findViewById(R.id.imgV_customTrace_img);
        return holder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void bindViewHolder(View view, final CustomTraceBean bean, int position, Object obj, int viewType) {
        CustomTraceHolder holder = (CustomTraceHolder) obj;
        holder.tv_customTrace_name.setText(bean.getTraceName());

        String overallLength = bean.getOverallLength();
        DecimalFormat fnum = new DecimalFormat("0.0");
        // overallLength is parsed as a number, divided by 1000 and formatted with one decimal
        // place: "12345" becomes "12.3KM". A value that does not parse throws
        // NumberFormatException.
        overallLength = fnum.format(Double.valueOf(overallLength) / 1000) + "KM";
        String displayName = bean.getDisplayName();
        String content = String.format(Locale.CHINESE, "距离: %s    原创: %s", overallLength, displayName);

        // A non-empty small thumbnail URL is handed to ImageDownloadUtils for download; otherwise
        // the bg100100 drawable is set.
        if (!StringUtils.isEmpty(bean.getThumbnailSmallUrl())) {
            ImageDownloadUtils.getInstance().downloadHomeSmallImage(holder.imgV_customTrace_img, bean.getThumbnailSmallUrl());
        } else {
            holder.imgV_customTrace_img.setImageResource(R.drawable.bg100100);
        }
        holder.tv_customTrace_create_time.setText(content);
        holder.rl_customTrace_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNetworkAvailable = RunnerApplication.isNetworkAvailable(activity);
                // With no network the tap only shows a warning toast, and no intent is built.
                if (!isNetworkAvailable) {
                    ToastyUtils.toastWarn("没有网络");
                    return;
                }
                String customTraceID = bean.getID();
                String traceName = bean.getTraceName();
                String userID = bean.getUserID();
                Intent intent = new Intent();
                // Type "map" opens CustomSystemTraceActivity; any other type opens
                // CustomPlaygroundActivity.
                if (bean.getType().equals("map")) {
                    intent.setClass(activity, CustomSystemTraceActivity.class);
                } else {
                    intent.setClass(activity, CustomPlaygroundActivity.class);
                }
                // Both target screens receive the same three extras: the trace id, its name and
                // its author's id.
                intent.putExtra("customTraceID", customTraceID);
                intent.putExtra("trace_name", traceName);
                intent.putExtra("authorID", userID);
                // When the logged-in user wrote the trace, the adapter starts the screen itself;
                // for anyone else's trace the intent goes to the listener instead.
                if (RunnerApplication.getUserBean().getUserID().equals(userID)) {
                    activity.startActivity(intent);
                } else {
                    if (onClickListener != null) {
                        onClickListener.onClick(intent);
                    }
                }
            }
        });
    }

    /*
     * 自定义跑迹持有者
     */
    class CustomTraceHolder {
        public RelativeLayout rl_customTrace_item;
        public ImageView imgV_customTrace_img;
        public TextView tv_customTrace_name;
        public TextView tv_customTrace_create_time;
    }
}
