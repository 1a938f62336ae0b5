/*
 * Lists trace applications as rows showing name, creation date, a review-status label and a
 * thumbnail, and lets each row be dragged left to reveal a right-side menu with a refused-reason
 * button and a delete button. createViewHolder caches a row's views in a holder, and
 * bindViewHolder fills them and attaches click and touch listeners tied to the bound item. The
 * touch listener follows the finger in raw screen coordinates, moves the row with setTranslationX
 * within the menu's width, and on release either treats the gesture as a tap that opens the trace
 * screen or animates the row fully open or back to zero. The adapter-wide swiped flag is shared by
 * every row's listeners and buttons, so only one open/closed state exists at a time.
 */
package com.lanbevex.android.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbevex.android.R;
import com.lanbevex.android.activity.map.CustomSystemTraceActivity;
import com.lanbevex.android.base.RunnerApplication;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.MyApplicationBean.MyApplicationObj;
import com.lanbevex.android.utils.DateUtils;
import com.lanbevex.android.utils.StringUtils;
import com.lanbevex.android.utils.ToastyUtils;

public class MyApplicationAdapter extends BaseListAdapter<MyApplicationObj> {

    /**
     * Receives menu button presses; both buttons do nothing while it is unset.
     */
    private OnClickMyApplicationListener onClickMyApplicationListener;
    /**
     * Optional; told on each touch release whether the gesture was a short upward stroke, and when
     * that is true the row's own tap and snap handling are skipped.
     */
    OnTouchMyApplicationListener onTouchMyApplicationListener;
    /**
     * A single adapter-wide flag, not one per row. It records whether the touched row's menu is
     * open, set from the row's translation on touch down, and the buttons and close animations
     * clear it.
     */
    boolean swiped=false;
    /**
     * Every row is inflated from the my_application_item layout passed to the base adapter.
     */
    public MyApplicationAdapter(Activity activity) {
        super(activity, R.layout.my_application_item);
    }

    public void setOnClickMyApplicationListener(OnClickMyApplicationListener listener)
    {
        this.onClickMyApplicationListener = listener;
    }

    public void setOnTouchMyApplicationListener(OnTouchMyApplicationListener listener){
        this.onTouchMyApplicationListener = listener;
    }

    /**
     * Looks up each child view once per inflated row so binding a recycled row needs no further
     * findViewById calls.
     */
    @Override
    protected Object createViewHolder(View view, int index) {
        MyApplicationBeanHolder myPublishedBeanHolder = new MyApplicationBeanHolder();
        myPublishedBeanHolder.rl_my_application_item = (RelativeLayout) view.findViewById(R.id.rl_my_application_item);
        myPublishedBeanHolder.tv_trace_name = (TextView) view.findViewById(R.id.tv_trace_name);
        myPublishedBeanHolder.tv_trace_info = (TextView) view.findViewById(R.id.tv_trace_info);
        myPublishedBeanHolder.imgV_my_application_img = (ImageView) view.findViewById(R.id.imgV_my_application_img);
        myPublishedBeanHolder.ll_application_right_operation_view = (LinearLayout) view.findViewById(R.id.ll_application_right_operation_view);
        myPublishedBeanHolder.btn_my_application_delete = (Button) view.findViewById(R.id.btn_my_application_delete);
        myPublishedBeanHolder.btn_refused_reason = (Button) view.findViewById(R.id.btn_refused_reason);
        return myPublishedBeanHolder;
    }

    /**
     * Runs for each item shown, possibly on a recycled row, and attaches fresh listeners each time
     * so they capture this item and this holder.
     */
    @Override
    protected void bindViewHolder(View view, final MyApplicationObj obj, int view_type, Object holder, int index) {
        final MyApplicationBeanHolder viewHolder = (MyApplicationBeanHolder) holder;
        // A recycled row can still carry the offset of a previously opened menu; it is snapped
        // shut so the new item never appears open, and swiped is cleared only in that case.
        if (viewHolder.rl_my_application_item.getTranslationX() != 0) {
            viewHolder.rl_my_application_item.setTranslationX(0);
            swiped = false;
        }
        viewHolder.tv_trace_name.setText(obj.getTraceName());
        String date = obj.getCreateTime();
        // Status "1" and "2" each map to a fixed label; any other value keeps the unknown label
        // unless DateUtils.compareStringToString returns true for the creation date against a
        // fixed cutoff, and a parsing exception also leaves it unknown.
        String status = "未知";
        if(obj.getStatus().equals("1")){
            status = "已发布";
        }else if(obj.getStatus().equals("2")){
            status = "未通过";
        }else{
            try {
                if(DateUtils.compareStringToString(date,"2019-09-01","yyyy-MM-dd"))
                    status = "待审核";
            }catch (Exception x){
            }
        }
        String traceContent = String.format("日期:%s    状态:%s",date,status);
        // An empty URL loads the placeholder drawable directly; otherwise the placeholder shows
        // until the image arrives.
        String img_url = obj.getThumbnailSmallUrl();
        if (!StringUtils.isEmpty(img_url)) {
            Glide.with(activity).load(img_url).placeholder(R.drawable.bg100100).into(viewHolder.imgV_my_application_img);
        } else {
            Glide.with(activity).load(R.drawable.bg100100).into(viewHolder.imgV_my_application_img);
        }
        viewHolder.tv_trace_info.setText(traceContent);
        // Closes the row before reporting, with flag 0 meaning refused reason; the last argument
        // is always null here.
        viewHolder.btn_refused_reason.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(onClickMyApplicationListener!=null) {

                    viewHolder.rl_my_application_item.setTranslationX(0);
                    swiped= false;
                    onClickMyApplicationListener.onClick(obj, 0,null);
                }
            }
        });
        // Same close-then-report sequence, with flag 1 meaning delete.
        viewHolder.btn_my_application_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(onClickMyApplicationListener!=null) {

                    viewHolder.rl_my_application_item.setTranslationX(0);
                    swiped= false;
                    onClickMyApplicationListener.onClick(obj, 1,null);
                }
            }
        });

        // A new listener is made on each bind, so the touch coordinates below belong to this row
        // and this binding, while swiped stays adapter-wide.
        viewHolder.rl_my_application_item.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            float moveX;
            float moveY;
            float deltaX;

            boolean swiping = false;
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Read on every event because the menu's width is only known after layout; while
                // it is 0 neither drag branch can move the row.
                int rightMenuWidths = viewHolder.ll_application_right_operation_view.getWidth();

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN: // 手指 按下
                        // Raw coordinates are measured on screen, so they stay steady while the
                        // row itself is being translated.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // A nonzero offset at touch down means this row is already open, which
                        // decides which drag rule below applies.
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
                        // Open rows follow a rightward drag from the fully open offset: with a 200
                        // px menu, a 50 px drag right gives a translation of 50 - 200 = -150.
                        // Closed rows follow a leftward drag directly, so 50 px left gives -50.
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
                        if (null != onTouchMyApplicationListener) {
                            // Horizontal movement under 8 px with the finger ending more than 8 px
                            // higher counts as an upward stroke; the break then skips the tap and
                            // snap handling below.
                            if (Math.abs(downX - moveX) < 8 && (downY - moveY) > 8) {
                                onTouchMyApplicationListener.onTouchUp(true);
                                break;
                            } else {
                                onTouchMyApplicationListener.onTouchUp(false);
                            }
                        }
                        // Movement under 2 px on both axes counts as a tap, and the row opens the
                        // trace screen for this item instead of animating.
                        if (Math.abs(downX - moveX) < 2 && Math.abs(downY - moveY) < 2) {
                            if (RunnerApplication.isNetworkAvailable(activity)){
                                Intent i = new Intent(activity,CustomSystemTraceActivity.class);
                                i.putExtra("customTraceID",obj.getCollectionID());
                                i.putExtra("trace_name",obj.getTraceName());
                                activity.startActivityForResult(i,10146);
                            }else{
                                ToastyUtils.toastWarn("没有网络");
                            }
                        } else {
                            deltaX = moveX - downX;
                            float transX = v.getTranslationX();
                            // Any release on an already open row animates it closed over 100 ms,
                            // and the flags are cleared only when that animation ends or is
                            // cancelled.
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
                                // A closed row opens fully only when dragged more than 40 px left;
                                // for example -50 animates to minus the menu width and marks it
                                // open, while -30 falls through and snaps back to 0.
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

                return this.swiping; // 要为true，否则无法滑动
            }
        });
    }

    /**
     * Holds the views found once per inflated row so bindViewHolder can reuse them on recycled
     * rows.
     */
    class MyApplicationBeanHolder {
        public RelativeLayout rl_my_application_item;
        public TextView tv_trace_name;
        public TextView tv_trace_info;
        public ImageView imgV_my_application_img;
        public LinearLayout ll_application_right_operation_view;
        public Button btn_my_application_delete;
        public Button btn_refused_reason;
    }
    /**
     * flag tells which menu button was pressed: 0 for refused reason, 1 for delete.
     */
    public interface OnClickMyApplicationListener {
        void onClick(MyApplicationObj obj, int flag,String pwd);
    }
    /**
     * up is true only for the short upward stroke detected on release.
     */
    public interface OnTouchMyApplicationListener {
        void onTouchUp(Boolean up);
    }

}
