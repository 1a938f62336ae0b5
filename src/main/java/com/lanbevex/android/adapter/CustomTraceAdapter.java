/*
 * Fills list rows of custom traces and lets each row slide left to reveal a bar of four action
 * buttons on its right. bindViewHolder resets the recycled row, writes name, length, date, mark
 * state and thumbnail, then attaches the button listeners and a touch listener. Button presses
 * close the row and report the bean, an action code and a value through
 * OnClickCustomTraceListener. The touch listener drags the row by translationX, snaps it open or
 * shut on release, reports up-swipes through OnTouchCustomTraceListener, and treats a near-still
 * touch as a tap that opens the trace screen. The single isItemOpen flag is shared by every row.
 */
package com.lanbevex.android.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.CustomPlaygroundActivity;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.CustomTraceBean;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.ImageDownloadUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class CustomTraceAdapter extends BaseListAdapter<CustomTraceBean> {

    /**
     * Receives all four button actions; while it is null, rename, top and delete do nothing, and
     * mark only toggles its own icon and text.
     */
    private OnClickCustomTraceListener onClickCustomTraceListener;
    /**
     * Told on each touch up or cancel of a row, if set, whether the gesture was an upward swipe.
     */
    OnTouchCustomTraceListener onTouchCustomTraceListener;
    /**
     * One flag for the whole adapter, shared by every row's touch listener and buttons. Each touch
     * down sets it from the touched row's own translation, so a drag takes the "already open" path
     * only on a row whose bar is open.
     */
    boolean isItemOpen = false;//list item open or not

    /**
     * Every row is inflated from the custom_trace_item layout.
     */
    public CustomTraceAdapter(Activity activity) {
        super(activity, R.layout.custom_trace_item);
    }

    /**
     * value carries the current trace name for rename, "1" or "0" for mark, and null for top and
     * delete.
     */
    public interface OnClickCustomTraceListener {
        void onClick(CustomTraceBean data, int type, String value);
    }

    /**
     * Registers the one listener used by all four action buttons; a later call replaces the
     * earlier one.
     */
    public void setOnClickFavoriteListener(OnClickCustomTraceListener onClickCustomTraceListener) {
        this.onClickCustomTraceListener = onClickCustomTraceListener;
    }

    /**
     * scrollUp is true when the finger ended more than 8 px higher with under 8 px of sideways
     * travel, otherwise false.
     */
    public interface OnTouchCustomTraceListener {
        void onTouchUp(Boolean scrollUp);
    }

    public void setOnTouchCustomTraceListener(OnTouchCustomTraceListener onTouchCustomTraceListener) {
        this.onTouchCustomTraceListener = onTouchCustomTraceListener;
    }

    /**
     * Looks up each row view once so binding can reuse them; the name view is found under the
     * tv_homepage_item_artist_name id.
     */
    @Override
    protected Object createViewHolder(View view, int position) {
        CustomTraceHolder holder = new CustomTraceHolder();
        holder.rl_customTrace_item = (RelativeLayout) view.findViewById(R.id.rl_customTrace_item);
        holder.tv_customTrace_name = (TextView) view.findViewById(R.id.tv_homepage_item_artist_name);
        holder.tv_customTrace_create_time = (TextView) view.findViewById(R.id.tv_customTrace_create_time);
        holder.imgV_customTrace_img = (ImageView) view.findViewById(R.id.imgV_customTrace_img);
        holder.imgV_customTrace_mark = (ImageView) view.findViewById(R.id.imgV_customTrace_mark);
        holder.ll_customTrace_right_operation_view = (LinearLayout) view.findViewById(R.id.ll_customTrace_right_operation_view);
        holder.btn_customTrace_modifyName = (Button) view.findViewById(R.id.btn_customTrace_modifyName);
        holder.btn_customTrace_delete = (Button) view.findViewById(R.id.btn_customTrace_delete);
        holder.btn_customTrace_top = (Button) view.findViewById(R.id.btn_customTrace_top);
        holder.btn_customTrace_mark = (Button) view.findViewById(R.id.btn_customTrace_mark);
        return holder;
    }
    /*
    0=edit name
    1=mark
    2=top
    3=delete
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void bindViewHolder(View view, CustomTraceBean customTraceBean, int position, Object holderVo, int type) {
        // A recycled view may still be shifted open from the row it showed before, so its offset
        // is cleared and the shared open flag reset before new data is written.
        final CustomTraceHolder viewHolder = (CustomTraceHolder) holderVo;
        if (viewHolder.rl_customTrace_item.getTranslationX() != 0f) {
            viewHolder.rl_customTrace_item.setTranslationX(0f);
            isItemOpen = false;
        }
        viewHolder.tv_customTrace_name.setText(customTraceBean.getTraceName());
        String overallLength = customTraceBean.getOverallLength();
        // overallLength is divided by 1000 and shown with one decimal before the unit label, e.g.
        // "2500" gives "2.5".
        String km = new DecimalFormat("0.0").format(Double.valueOf(overallLength) / 1000) + "公里";
        String create_time = "";
        // If the create time cannot be converted, the exception is dropped and the date part of
        // the info line stays empty.
        try {
            create_time = DateUtils.converStringToString(customTraceBean.getCreateTime(), "yyyy-MM-dd");
        } catch (Exception e) {
        }
        String info = String.format(Locale.CHINESE, "全长: %s    时间: %s", km, create_time);
        // Hidden must be INVISIBLE rather than GONE, because the mark button reads exactly
        // INVISIBLE as the unmarked state.
        if (customTraceBean.getMark().equals("1")) {
            viewHolder.imgV_customTrace_mark.setVisibility(View.VISIBLE);//show
            viewHolder.btn_customTrace_mark.setText("取消标记");
        } else {
            viewHolder.imgV_customTrace_mark.setVisibility(View.INVISIBLE);//hide
            viewHolder.btn_customTrace_mark.setText("添加标记");
        }
        // Without a small thumbnail URL the default bg100100 image is set, so a recycled view does
        // not keep another trace's picture.
        if (!StringUtils.isEmpty(customTraceBean.getThumbnailSmallUrl())) {
            ImageDownloadUtils.getInstance().downloadHomeSmallImage(viewHolder.imgV_customTrace_img, customTraceBean.getThumbnailSmallUrl());
        } else {
            viewHolder.imgV_customTrace_img.setImageResource(R.drawable.bg100100);
        }
        viewHolder.tv_customTrace_create_time.setText(info);
        //操作栏-Edit
        viewHolder.btn_customTrace_modifyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action button shuts the row at once, without animation, and clears the
                // shared flag before calling out, so the callback sees the row closed.
                if (onClickCustomTraceListener != null) {
                    viewHolder.rl_customTrace_item.setTranslationX(0);
                    isItemOpen = false;
                    onClickCustomTraceListener.onClick(customTraceBean, 0, customTraceBean.getTraceName());
                }
            }
        });
        //操作栏-mark
        viewHolder.btn_customTrace_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value;
                // The new state is the opposite of what the icon shows now: an invisible icon
                // means unmarked, so the press marks and sends "1"; otherwise it unmarks and sends
                // "0". Icon and text change even when no listener is set.
                if (viewHolder.imgV_customTrace_mark.getVisibility() == View.INVISIBLE) {
                    viewHolder.imgV_customTrace_mark.setVisibility(View.VISIBLE);//hide=>show
                    viewHolder.btn_customTrace_mark.setText("取消标记");
                    value = "1";//mark => yes
                } else {
                    viewHolder.imgV_customTrace_mark.setVisibility(View.INVISIBLE);//show=>hide
                    viewHolder.btn_customTrace_mark.setText("添加标记");
                    value = "0";//keep normal
                }
                if (onClickCustomTraceListener != null) {
                    viewHolder.rl_customTrace_item.setTranslationX(0);
                    isItemOpen = false;
                    onClickCustomTraceListener.onClick(customTraceBean, 1, value);
                }
            }
        });
        //操作栏-top
        viewHolder.btn_customTrace_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCustomTraceListener != null) {
                    viewHolder.rl_customTrace_item.setTranslationX(0);
                    isItemOpen = false;
                    // Top and delete send no value; the bean alone identifies the trace.
                    onClickCustomTraceListener.onClick(customTraceBean, 2, null);
                }
            }
        });
        //操作栏-delete
        viewHolder.btn_customTrace_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击事件
                if (onClickCustomTraceListener != null) {
                    viewHolder.rl_customTrace_item.setTranslationX(0);
                    isItemOpen = false;
                    onClickCustomTraceListener.onClick(customTraceBean, 3, null);
                }
            }
        });
        //处理列表item，横向拖动效果～
        viewHolder.rl_customTrace_item.setOnTouchListener(new View.OnTouchListener() {
            // These belong to this row's listener, created anew on every bind; raw screen
            // coordinates are used because view-relative ones would shift as the row itself moves.
            float downX, downY, moveX, moveY, deltaX;
            // Set true on each down so this row keeps receiving the move and up events; it goes
            // false only when a snap-shut animation ends or is cancelled.
            boolean consumed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Drags are limited to the button bar's width, which is also how far left an open
                // row sits.
                int width = viewHolder.ll_customTrace_right_operation_view.getWidth();
                /*格式化动作信息
                    1 ACTION_DOWN   (0)
                    2 ACTION_UP     (1/3)
                    3 ACTION_MOVE   (2)
                * */
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // The shared flag is taken from this row's own offset, so a value left by
                        // another row cannot pick the wrong drag direction.
                        isItemOpen = v.getTranslationX() != 0;
                        consumed = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getRawX();
                        moveY = event.getRawY();
                        deltaX = moveX - downX;//<0: left; >0: right;
                        // An open row sits at -width; a rightward drag places it at deltaX -
                        // width, e.g. width 300 and deltaX 100 give -200. A drag outside 0 to
                        // width leaves the row where it last was.
                        if (isItemOpen) {//左移状态
                            //向右滑动：若可再右移，则右移动；否则不能继续右移
                            if (deltaX > 0 && deltaX < width) {//右移
                                v.setTranslationX(deltaX - width);
                                consumed = true;//消耗掉事件
                            }
                        } else {
                            //向左滑动,当前可以左移，否则不能再移动
                            if (deltaX < 0 && Math.abs(deltaX) < width) {
                                v.setTranslationX(deltaX);
                                consumed = true;//消耗掉事件
                            }
                        }
                        break;//移动事件时停止处理（不break需要处理UP事件啊！）
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only the release point is compared with the down point; the path in
                        // between does not count.
                        moveX = event.getRawX();
                        moveY = event.getRawY();
                        if (onTouchCustomTraceListener != null) {
                            // An upward swipe ends handling here, so neither the tap path nor any
                            // snap animation runs and the row keeps its current offset.
                            if (Math.abs(downX - moveX) < 8 && downY - moveY > 8) {//向上滑动
                                onTouchCustomTraceListener.onTouchUp(true);//scroll
                                break;
                            } else {
                                onTouchCustomTraceListener.onTouchUp(false);//no move
                            }
                        }
                        //小范围移动=浏览该item轨迹
                        if (Math.abs(downX - moveX) < 3 && Math.abs(downY - moveY) < 3) {
                            if (customTraceBean.getType().equals("map")) {
                                //检查网络状况
                                if (RunnerApplication.isNetworkAvailable(activity)) {
                                    Intent intent = new Intent(activity, CustomSystemTraceActivity.class);
                                    intent.putExtra("customTraceID", customTraceBean.getID());
                                    intent.putExtra("trace_name", customTraceBean.getTraceName());
                                    activity.startActivityForResult(intent, 10146);
                                } else {
                                    ToastyUtils.toastWarn("没有网络");
                                }
                            } else {
                                //检查网络状况
                                if (RunnerApplication.isNetworkAvailable(activity)) {
                                    Intent intent = new Intent(activity, CustomPlaygroundActivity.class);
                                    intent.putExtra("customTraceID", customTraceBean.getID());
                                    intent.putExtra("trace_name", customTraceBean.getTraceName());
                                    activity.startActivity(intent);
                                } else {
                                    ToastyUtils.toastWarn("没有网络");
                                }
                            }
                            break;//此时无需更改item位置，直接跳出
                        }
                        deltaX = moveX - downX;//负数，表示左滑；正数表示右滑
                        //当前item的位置
                        final float translation = v.getTranslationX();
                        // An open row snaps shut on any release that was neither a tap nor an
                        // upward swipe, whatever the drag direction.
                        if (isItemOpen) {//左移状态
                            //动画复原
                            ObjectAnimator va = ObjectAnimator
                                    .ofFloat(v, "translationX", translation, 0)
                                    .setDuration(100);
                            va.start();
                            va.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Both values are cleared whether the animation finishes or is
                                    // cancelled, so the row is never left flagged open at offset
                                    // 0.
                                    isItemOpen = false;
                                    consumed = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    isItemOpen = false;
                                    consumed = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                        } else {
                            //小于40像素-无效
                            if (deltaX < 0 && Math.abs(deltaX) > 40) {
                                //动画展开操作栏
                                ObjectAnimator
                                        .ofFloat(v, "translationX", translation, -width)
                                        .setDuration(100)
                                        .start();
                                // The open state is set at once, before the 100 ms animation
                                // finishes.
                                consumed = true;
                                isItemOpen = true;
                            } else {
                                //动画复原
                                ObjectAnimator va = ObjectAnimator
                                        .ofFloat(v, "translationX", translation, 0)
                                        .setDuration(100);
                                va.start();
                                va.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        isItemOpen = false;
                                        consumed = false;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        isItemOpen = false;
                                        consumed = false;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });
                            }
                        }
                        break;//处理完UP事件不必再执行后面的case啦～
                }
                //true表示消耗这一事件，这样就不会滑动/下拉listview了；false表示不消耗这一事件
                return consumed;
            }
        });
    }

    /**
     * Holds the row views found in createViewHolder so each bind skips the layout search.
     */
    class CustomTraceHolder {
        public ImageView imgV_customTrace_img;
        public ImageView imgV_customTrace_mark;
        public RelativeLayout rl_customTrace_item;
        public TextView tv_customTrace_name;
        public TextView tv_customTrace_create_time;
        public LinearLayout ll_customTrace_right_operation_view;
        public Button btn_customTrace_modifyName;
        public Button btn_customTrace_delete;
        public Button btn_customTrace_top;
        public Button btn_customTrace_mark;
    }

}
