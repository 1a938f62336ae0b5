/*
 * Lists published traces as rows showing alias, a sort value, overall length in kilometres,
 * creation date and a thumbnail, and lets each row be dragged left to reveal a right-side menu
 * holding a sort button. createViewHolder caches the row's views and applies a font from the app's
 * assets to the sort label; bindViewHolder fills those views and attaches click and touch
 * listeners for the bound item. The touch listener tracks a drag in raw screen coordinates,
 * translates the row within the menu's width, and on release treats near-zero movement as a tap
 * that opens the trace screen, or animates the row open or shut. The adapter-wide swiped flag is
 * shared by every row's listener and the sort button.
 */
package com.lanbevex.android.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.SystemTraceActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.MyPublishedBean.MyPublishedObj;
import com.lanbevex.android.utils.StringUtils;

public class MyPublishedAdapter extends BaseListAdapter<MyPublishedObj> {

    /**
     * Receives sort button presses; the button does nothing while this is unset.
     */
    private OnClickMyPublishedListener onClickMyPublishedListener;
    /**
     * Stored through its setter but never called by the touch handling in this adapter.
     */
    private OnTouchMyPublishedListener onTouchMyPublishedListener;
    /**
     * A single adapter-wide flag recording whether the touched row's menu is open; it is set from
     * the row's translation on touch down. The sort button and close animations clear it.
     */
    boolean swiped=false;

    /**
     * Every row is inflated from the my_published_item layout passed to the base adapter.
     */
    public MyPublishedAdapter(Activity activity) {
        super(activity, R.layout.my_published_item);
    }

    public void setOnClickMyPublishedListener(OnClickMyPublishedListener listener)
    {
        this.onClickMyPublishedListener = listener;
    }

    public void setOnTouchMyPublishedListener(OnTouchMyPublishedListener listener){
        this.onTouchMyPublishedListener = listener;
    }

    /**
     * Looks up each child view once per inflated row; the typeface is loaded from assets each time
     * a new holder is made.
     */
    @Override
    protected Object createViewHolder(View view, int index) {
        MyPublishedBeanHolder myPublishedBeanHolder = new MyPublishedBeanHolder();
        myPublishedBeanHolder.rl_trace_item = (RelativeLayout) view.findViewById(R.id.rl_trace_item);
        myPublishedBeanHolder.tv_trace_name = (TextView) view.findViewById(R.id.tv_trace_name);
        myPublishedBeanHolder.tv_my_published_info = (TextView) view.findViewById(R.id.tv_my_published_info);
        myPublishedBeanHolder.imgV_trace_img = (ImageView) view.findViewById(R.id.imgV_trace_img);
        myPublishedBeanHolder.ll_my_published_right_operation_view = (LinearLayout) view.findViewById(R.id.ll_my_published_right_operation_view);
        myPublishedBeanHolder.btn_published_sort = (Button) view.findViewById(R.id.btn_published_sort);
        myPublishedBeanHolder.tv_sort = (TextView) view.findViewById(R.id.tv_sort);
        Typeface typeFace =Typeface.createFromAsset(activity.getAssets(),"fonts/DINOT-CondBold.otf");
        myPublishedBeanHolder.tv_sort.setTypeface(typeFace);
        return myPublishedBeanHolder;
    }

    /**
     * Runs for each item shown, possibly on a recycled row, attaching fresh listeners that capture
     * this item and holder.
     */
    @Override
    protected void bindViewHolder(View view, final MyPublishedObj obj, int view_type, Object holder, int index) {
        final MyPublishedBeanHolder viewHolder = (MyPublishedBeanHolder) holder;
        // Clears any offset left by a recycled row whose menu was open, without touching swiped.
        viewHolder.rl_trace_item.setTranslationX(0);
        viewHolder.tv_trace_name.setText(obj.getAlias());
        viewHolder.tv_sort.setText(obj.getSort());
        // The length is shown with a kilometre suffix appended to whatever getOverallLength
        // returns.
        String traceContent = String.format("全长:%s\t 日期:%s",obj.getOverallLength()+"公里",obj.getCreateTime());
        String img_url = obj.getTransparentThumbnailUrl();
        if (!StringUtils.isEmpty(img_url)) {
            Glide.with(activity).load(img_url).placeholder(R.drawable.bg100100).into(viewHolder.imgV_trace_img);
        } else {
            Glide.with(activity).load(R.drawable.bg100100).into(viewHolder.imgV_trace_img);
        }
        viewHolder.tv_my_published_info.setText(traceContent);
        // Closes the row, clears the shared flag, then reports flag 0 with a null last argument.
        viewHolder.btn_published_sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(onClickMyPublishedListener!=null) {

                    viewHolder.rl_trace_item.setTranslationX(0);
                    swiped= false;
                    onClickMyPublishedListener.onClick(obj, 0,null);
                }
            }
        });

        // A new listener per bind, so the coordinates below belong to this row while swiped is
        // adapter-wide.
        viewHolder.rl_trace_item.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            float moveX;
            float moveY;
            float deltaX;

            boolean swiping = false;
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Read on every event since the width is only known after layout; a width of 0
                // blocks all dragging.
                int rightMenuWidths = viewHolder.ll_my_published_right_operation_view.getWidth();

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN: // 手指 按下
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // A nonzero offset at touch down means this row is open, which selects the
                        // drag rule below.
                        swiped = v.getTranslationX() != 0;
                        this.swiping=true;
                        break;
                    case MotionEvent.ACTION_MOVE: // 手指 移动
                        // 已有效果包括：
                        // 1、菜单已展开时，右滑在菜单宽度内可收回
                        // 2、dx>0右移，dx<0左移，未展开时左滑不超过菜单宽度
                        moveX = event.getRawX();
                        moveY = event.getRawY();
                        deltaX = moveX - downX;
                        // With a 200 px menu, an open row dragged 50 px right sits at -150, and a
                        // closed row dragged 50 px left sits at -50; drags outside the menu width
                        // leave the row where it is.
                        if(swiped){
                            if (deltaX > 0 && deltaX < rightMenuWidths) {
                                v.setTranslationX(deltaX - rightMenuWidths);
                                swiping=true;
                            }
                        }else {
                            if (deltaX < 0 && Math.abs(deltaX) < rightMenuWidths) {
                                v.setTranslationX(deltaX);
                                swiping=true;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP: // 手指 离开
                    case MotionEvent.ACTION_CANCEL:
                        moveX = event.getRawX();
                        moveY = event.getRawY();
                        // Under 2 px of movement on both axes counts as a tap, which opens the
                        // trace screen for this item with no network check.
                        if (Math.abs(downX - moveX) < 2 && Math.abs(downY - moveY) < 2) {
                            Intent i = new Intent(activity,SystemTraceActivity.class);
                            i.putExtra("collectionID",obj.getCollectionID());
                            activity.startActivity(i);
                        } else {
                            deltaX = moveX - downX;
                            float transX = v.getTranslationX();
                            // An open row always animates shut over 100 ms on release; the flags
                            // reset when that animation ends or is cancelled.
                            if(swiped){
                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationX", transX, 0);
                                objectAnimator.setDuration(100).start();
                                objectAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }
                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        swiped = false;
                                        swiping=false;
                                    }
                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        swiped= false;
                                        swiping=false;
                                    }
                                });
                            }else {
                                // Beyond 40 px left, a closed row snaps fully open to minus the
                                // menu width; a shorter drag such as -30 snaps back to 0.
                                if (deltaX < 0 && Math.abs(deltaX) > 40) {
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationX", transX, -rightMenuWidths);
                                    objectAnimator.setDuration(100).start();
                                    swiping=true;
                                    swiped = true;
                                } else {
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationX", transX, 0);
                                    objectAnimator.setDuration(100).start();
                                    objectAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }
                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            swiped = false;
                                            swiping=false;
                                        }
                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            swiped = false;
                                            swiping=false;
                                        }
                                    });
                                }
                            }

                            //进行滑动事件处理
                        }
                        break;
                }

                // Once set true at touch down, swiping keeps later events consumed by this row
                // until a close animation finishes.
                return this.swiping; // 要为true，否则无法滑动
            }
        });
    }

    /**
     * Holds views found once per inflated row for reuse when rows are recycled.
     */
    class MyPublishedBeanHolder {
        public RelativeLayout rl_trace_item;
        public TextView tv_trace_name;
        public TextView tv_sort;
        public TextView tv_my_published_info;
        public ImageView imgV_trace_img;
        public LinearLayout ll_my_published_right_operation_view;
        public Button btn_published_sort;
    }
    /**
     * Only flag 0, for the sort button, is ever sent by this adapter.
     */
    public interface OnClickMyPublishedListener {
        void onClick(MyPublishedObj obj, int flag,String pwd);
    }
    public interface OnTouchMyPublishedListener {
        void onTouchUp(Boolean up);
    }

}
