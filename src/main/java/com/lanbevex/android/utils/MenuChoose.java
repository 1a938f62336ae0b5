/*
 * Builds a row of tab-like items inside a given LinearLayout, one inflated menu_item per string,
 * each at least the screen width divided by the item count. Tapping an item resets every child's
 * divider and text color, highlights the tapped one and reports its index to the listener. At
 * construction an optional default index is highlighted and reported through onDefault, and
 * updateUI later recolors and renames a single item by index.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbevex.android.R;

/**
 * 选择条目
 */
public class MenuChoose {
    LinearLayout container;
    Context context;
    public OnItemSelectClickListener listener;
    /**
     * When false, no item starts highlighted and onDefault is never called.
     */
    boolean selectDefault;

    public interface OnItemSelectClickListener {
        void onItemClick(int position, TextView tv);

        void onDefault(int position);
    }

    /**
     * Items are built right away, so onDefault can fire before the constructor returns and the
     * listener must be ready to receive it.
     */
    public MenuChoose(Context context, String[] datas,
                      LinearLayout container, OnItemSelectClickListener listener,
                      boolean selectDefault, View mView, int defalutPosition) {
        this.context = context;
        this.container = container;
        this.listener = listener;
        this.selectDefault = selectDefault;
        setMenu(datas, mView, defalutPosition);
    }

    private void setMenu(String[] datas, View mView, int defalutPosition) {

        for (int i = 0; i < datas.length; i++) {
            final View item = LayoutInflater.from(context).inflate(
                    R.layout.menu_item, null);
            // Id and tag both hold the index; the click handler reads the tag back to report the
            // position.
            item.setId(i);
            LinearLayout lin_item = (LinearLayout) item
                    .findViewById(R.id.linear_item);
            final TextView textView = (TextView) item.findViewById(R.id.tv_menu);
            textView.setText(datas[i]);
            final View divider = item.findViewById(R.id.v_line);
            // Integer division: on a 1080-pixel screen with 4 items each gets at least 270 pixels;
            // an empty array never enters the loop, so no division by zero occurs.
            lin_item.setMinimumWidth(RunnerUtils.getSceenWidth() / datas.length);
            item.setTag(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) item.findViewById(R.id.tv_menu);
                    // The reset walks every child of the container, so any view placed there must
                    // also contain v_line and tv_menu, or findViewById returns null and the call
                    // fails.
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View view = container.getChildAt(i);
                        view.findViewById(R.id.v_line).setVisibility(View.INVISIBLE);
                        ((TextView) view.findViewById(R.id.tv_menu))
                                .setTextColor(context.getResources().getColor(R.color.txt_black));
                    }
                    divider.setVisibility(View.VISIBLE);
                    tv.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    if (listener != null)
                        listener.onItemClick(Integer.valueOf(item.getTag()
                                .toString()), tv);
                }
            });
            container.addView(item);
            // Together the two branches highlight the item whose index equals defalutPosition when
            // it is 0 or more; a negative or too large value selects nothing. Example:
            // defalutPosition 2 highlights the third item and calls onDefault(2).
            if (defalutPosition > 0 && defalutPosition == i && selectDefault) {
                divider.setVisibility(View.VISIBLE);
                textView.setTextColor(context.getResources().getColor(R.color.theme_blue));
                if (listener != null) {
                    listener.onDefault(Integer.valueOf(item.getTag().toString()));
                }
            } else if (defalutPosition == 0 && i == 0 && selectDefault) {
                divider.setVisibility(View.VISIBLE);
                textView.setTextColor(context.getResources().getColor(R.color.theme_blue));
                if (listener != null) {
                    listener.onDefault(Integer.valueOf(item.getTag().toString()));
                }
            }
        }
    }

    /**
     * Recolors and retitles only the item at position without resetting the others' colors or
     * dividers; an index past the end changes nothing.
     */
    public void updateUI(int position, String titleName) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (position == i) {
                TextView tv = (TextView) view.findViewById(R.id.tv_menu);
                tv.setTextColor(context.getResources().getColor(R.color.theme_blue));
                tv.setText(titleName);
                break;
            }
        }
    }

}
