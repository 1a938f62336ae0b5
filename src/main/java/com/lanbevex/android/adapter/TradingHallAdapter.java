/*
 * Fills trading_hall_item rows from TradingHallBean for BaseListAdapter, which asks
 * createViewHolder for a holder and bindViewHolder to fill it. bindViewHolder derives two flags
 * from the bean, sale (type 0) and open (status 1), and from them sets the text, the action label
 * and its colour, and the avatar. A tap passes the row's bean to the optional listener, and
 * formatYuan turns the fen price string into a two-decimal yuan string.
 */
package com.lanbevex.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.TradingHallBean;
import com.lanbevex.android.utils.RoundImageView;
import com.lanbevex.android.utils.StringUtils;

import java.util.Locale;

/**
 * 跑豆交易大厅列表
 * Type 0 rows offer beans for sale (the user buys them), other types ask for beans (the user sells).
 * Status 1 marks an open offer. The price is in fen and shown in yuan.
 */
public class TradingHallAdapter extends BaseListAdapter<TradingHallBean> {

    /**
     * Optional. While it is null, a row tap does nothing.
     */
    private OnTradingClickListener onTradingClickListener;

    /**
     * Hands the row layout to the base adapter.
     */
    public TradingHallAdapter(Activity activity) {
        super(activity, R.layout.trading_hall_item);
    }

    /**
     * Receives the bean of the tapped row as bound at its last bind.
     */
    public interface OnTradingClickListener {
        void onClick(TradingHallBean tradingHallBean);
    }

    public void setOnTradingClickListener(OnTradingClickListener onTradingClickListener) {
        this.onTradingClickListener = onTradingClickListener;
    }

    @Override
    protected Object createViewHolder(View view, int position) {
        TradingHallHolder holder = new TradingHallHolder();
        holder.rl_trading_hall_item = (RelativeLayout) view.findViewById(R.id.rl_trading_hall_item);
        holder.imgV_trading_hall_head = (RoundImageView) view.findViewById(R.id.imgV_trading_hall_head);
        // The RoundImageView type is fixed here, once per holder, before any image loads into it.
        holder.imgV_trading_hall_head.setType(0);
        holder.tv_trading_hall_name = (TextView) view.findViewById(R.id.tv_trading_hall_name);
        holder.tv_trading_hall_content = (TextView) view.findViewById(R.id.tv_trading_hall_content);
        holder.tv_trading_hall_time = (TextView) view.findViewById(R.id.tv_trading_hall_time);
        holder.tv_trading_hall_action = (TextView) view.findViewById(R.id.tv_trading_hall_action);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, final TradingHallBean bean, int position, Object viewHolder, int viewType) {
        // Every view is set on both branches below, so a reused row keeps nothing from its
        // previous bean.
        TradingHallHolder holder = (TradingHallHolder) viewHolder;
        // For example, type 1 with status 1 reads 求购 and shows a blue 转让 button, while any closed
        // offer shows the grey 已结束.
        boolean isSale = bean.getType() == 0;
        boolean isOpen = bean.getStatus() == 1;

        holder.tv_trading_hall_name.setText(bean.getDisplayName());
        // For example a sale of 100 beans at 1280 fen shows "出售 100个跑豆  ¥12.80".
        holder.tv_trading_hall_content.setText(String.format(Locale.CHINESE, "%s %s个跑豆  ¥%s",
                isSale ? "出售" : "求购", bean.getCount(), formatYuan(bean.getPrice())));
        holder.tv_trading_hall_time.setText(bean.getCreateTime());
        if (isOpen) {
            holder.tv_trading_hall_action.setText(isSale ? "购买" : "转让");
            holder.tv_trading_hall_action.setBackgroundColor(Color.parseColor("#1E88E5"));
        } else {
            holder.tv_trading_hall_action.setText("已结束");
            holder.tv_trading_hall_action.setBackgroundColor(Color.parseColor("#BDBDBD"));
        }

        if (!StringUtils.isEmpty(bean.getPhotoUrl())) {
            // The default head shows as placeholder while the photo loads.
            Glide.with(activity).load(bean.getPhotoUrl()).placeholder(R.drawable.head_default).into(holder.imgV_trading_hall_head);
        } else {
            // clear cancels any load still pending on this reused view, so an earlier bean's photo
            // cannot land after the default is set.
            Glide.with(activity).clear(holder.imgV_trading_hall_head);
            holder.imgV_trading_hall_head.setImageResource(R.drawable.head_default);
        }

        // A new listener per bind captures this row's bean; the field is read at tap time, so a
        // listener set later still applies.
        holder.rl_trading_hall_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTradingClickListener != null) {
                    onTradingClickListener.onClick(bean);
                }
            }
        });
    }

    /**
     * "1280" gives "12.80"; a price that is not a number is shown as it is.
     */
    private static String formatYuan(String fen) {
        try {
            // 1280 / 100.0 = 12.8, which formats as 12.80 and "-50" gives -0.50; "12.5" fails
            // parseInt and is shown unchanged.
            return String.format(Locale.CHINESE, "%.2f", Integer.parseInt(fen) / 100.0);
        } catch (NumberFormatException e) {
            return fen;
        }
    }

    /**
     * Holds the row's views, found once in createViewHolder and reused by every bind.
     */
    class TradingHallHolder {
        public RelativeLayout rl_trading_hall_item;
        public RoundImageView imgV_trading_hall_head;
        public TextView tv_trading_hall_name;
        public TextView tv_trading_hall_content;
        public TextView tv_trading_hall_time;
        public TextView tv_trading_hall_action;
    }
}
