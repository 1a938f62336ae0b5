/*
 * Shows each RunnerBeansHistoryBean as a row of the runner_beans_item layout, with an icon chosen
 * by status, the description as title, and a line holding the bean count and a reformatted
 * creation time. A row tap builds a sentence saying whether the beans were spent or earned. That
 * sentence goes, with the description, to the OnRunnerBeansHistoryClickListener; without a
 * listener the tap does nothing.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.RunnerBeansHistoryBean;
import com.lanbevex.android.utils.DateUtils;

import java.util.Locale;

/**
 * 跑豆历史记录列表
 */
public class RunnerBeansHistoryAdapter extends BaseListAdapter<RunnerBeansHistoryBean> {

    private OnRunnerBeansHistoryClickListener onRunnerBeansHistoryClickListener;

    public RunnerBeansHistoryAdapter(Activity activity) {
        super(activity, R.layout.runner_beans_item);
    }

    public interface OnRunnerBeansHistoryClickListener {
        /**
         * beans is the built sentence, not the raw count.
         */
        void onClick(String beans, String description);
    }

    public void setOnRunnerBeansHistoryClickListener(OnRunnerBeansHistoryClickListener onRunnerBeansHistoryClickListener) {
        this.onRunnerBeansHistoryClickListener = onRunnerBeansHistoryClickListener;
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        CustomTraceHolder holder = new CustomTraceHolder();
        holder.rl_runner_beans_item = (RelativeLayout) view.findViewById(R.id.rl_runner_beans_item);
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.tv_countTime = (TextView) view.findViewById(R.id.tv_countTime);
        holder.imgV_runnberBeansStatus = (ImageView) view.findViewById(R.id.imgV_runnberBeansStatus);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, final RunnerBeansHistoryBean bean, int position, Object obj, int viewType) {
        CustomTraceHolder holder = (CustomTraceHolder) obj;
        String createTimeFormat = "";
        // If the creation time cannot be converted, the exception is swallowed and the time part
        // of the line stays empty, so the row still binds.
        try {
            createTimeFormat = DateUtils.converStringToString(bean.getCreateTime(), "yyyy-MM-dd HH:mm");
        } catch (Exception ignored) {
        }
        // For example, beans 20 gives a line starting "数量: 20个", followed by the converted time.
        String content = String.format(Locale.CHINESE, "数量: %s个    时间: %s", bean.getBeans(), createTimeFormat);

        // Status "1" selects the dollar1 icon and any other value the dollar icon; the click
        // handler makes the same test to pick its verb.
        if (bean.getStatus().equals("1")) {
            holder.imgV_runnberBeansStatus.setImageResource(R.drawable.dollar1);
        } else {
            holder.imgV_runnberBeansStatus.setImageResource(R.drawable.dollar);
        }

        holder.tv_title.setText(bean.getDescription());
        holder.tv_countTime.setText(content);
        holder.rl_runner_beans_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRunnerBeansHistoryClickListener != null) {
                    String beans = bean.getBeans();
                    // Status "1" yields 消耗了 and anything else 赚取了, so beans 20 with status 1
                    // becomes 消耗了20个跑豆.
                    String beansContent = String.format("%s%s个跑豆", bean.getStatus().equals("1") ? "消耗了" : "赚取了", beans);
                    String description = bean.getDescription();
                    onRunnerBeansHistoryClickListener.onClick(beansContent, description);
                }
            }
        });
    }

    /*
     * 跑豆记录视图持有者
     */
    class CustomTraceHolder {
        public RelativeLayout rl_runner_beans_item;
        public ImageView imgV_runnberBeansStatus;
        public TextView tv_title;
        public TextView tv_countTime;
    }
}
