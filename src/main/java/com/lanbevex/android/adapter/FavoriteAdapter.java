/*
 * Binds saved favorite routes into list rows whose top layer can be dragged left to reveal mark,
 * top and delete buttons. bindViewHolder fills in the text, the mark state and the thumbnail, then
 * attaches button handlers that close the row and report an action code to
 * OnClickFavoriteListener. It also attaches a touch handler that follows drags, snaps the row open
 * or shut with 100 ms animations and treats near-still touches as taps. Taps on "场地跑" items open
 * PlaygroundRunActivity; taps on other items go to OnAdClickListener with a built image URL.
 * Binding, button presses, touches and animation callbacks all write the adapter-wide swiped flag.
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
import com.lanbevex.android.activity.map.PlaygroundRunActivity;
import com.lanbevex.android.framework.adapter.BaseListAdapter;
import com.lanbevex.android.model.FavoriteBean;
import com.lanbevex.android.utils.ImageDownloadUtils;

import java.text.DecimalFormat;

public class FavoriteAdapter extends BaseListAdapter<FavoriteBean.FavoriteObj>{

    /**
     * Receives mark, top and delete actions. When it is null, no button closes the row or reports
     * anything, though the mark button still flips its icon and label.
     */
    private OnClickFavoriteListener onClickFavoriteListener;
    /**
     * Told of taps on items whose source is not "场地跑"; while it is null, such taps do nothing.
     */
    OnAdClickListener onAdClickListener;
    /**
     * Told on every touch release whether the gesture was an upward flick; optional.
     */
    OnTouchFavoriteListener onTouchFavoriteListener;
    /**
     * True while the touched row's menu is open; each touch down sets it from that row's
     * translation. Any button press or a finished close animation clears it. It is one field for
     * the whole adapter, so all rows share it.
     */
    boolean swiped = false;

    public FavoriteAdapter(Activity activity) {
        super(activity, R.layout.favorite_item);
    }
    
    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    public void setOnClickFavoriteListener(OnClickFavoriteListener onClickFavoriteListener) {
        this.onClickFavoriteListener = onClickFavoriteListener;
    }

    public void setOnTouchFavoriteListener(OnTouchFavoriteListener onTouchFavoriteListener) {
        this.onTouchFavoriteListener = onTouchFavoriteListener;
    }

    /**
     * Finds each row view once so bindViewHolder can work from the holder; the delete button is
     * stored as btn_favorite_time_delete but looked up by the btn_favorite_delete id.
     */
    @Override
    protected Object createViewHolder(View itemView, int position) {
        FavoriteBeanHolder holder = new FavoriteBeanHolder();
        holder.rl_favorite_item = itemView.findViewById(R.id.rl_favorite_item);
        holder.tv_favorite_name = itemView.findViewById(R.id.tv_favorite_name);
        holder.tv_favorite_author = itemView.findViewById(R.id.tv_favorite_author);
        holder.imgV_favorite_img = itemView.findViewById(R.id.imgV_favorite_img);
        holder.imgV_favorite_mark = itemView.findViewById(R.id.imgV_favorite_mark);
        holder.ll_favorite_right_operation_view = itemView.findViewById(R.id.ll_favorite_right_operation_view);
        holder.btn_favorite_time_delete = itemView.findViewById(R.id.btn_favorite_delete);
        holder.btn_favorite_top = itemView.findViewById(R.id.btn_favorite_top);
        holder.btn_favorite_mark = itemView.findViewById(R.id.btn_favorite_mark);
        return holder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void bindViewHolder(View controlView, FavoriteBean.FavoriteObj item, int position, Object controlHolder, int controlId) {
        FavoriteBeanHolder holder = (FavoriteBeanHolder) controlHolder;
        // A row view bound to a new item may still be dragged open, so it is snapped back and
        // swiped is cleared; otherwise the next touch would treat the row as an open menu.
        if (holder.rl_favorite_item.getTranslationX() != 0f) {
            holder.rl_favorite_item.setTranslationX(0f);
            swiped = false;
        }
        holder.tv_favorite_name.setText(item.getName());

        String sourceFrom = item.getSourceFrom();
        String thumbnailUrl;
        // overallLength must parse as a number or Double.valueOf throws; it is divided by 1000 and
        // shown with one decimal, so "2500" becomes "2.5公里".
        String length = item.getOverallLength(); // 全长
        DecimalFormat df = new DecimalFormat("0.0");//格式化小数
        String len = df.format(Double.valueOf(length)/1000.0) + "公里";
        // Items not from "场地跑" show the author plus the length and use the small thumbnail; "场地跑"
        // items show only the author and use the full thumbnail URL.
        if (!item.getSourceFrom().equals("场地跑")){
            sourceFrom = String.format("原创者:%s    全长:%s", sourceFrom, len);
            thumbnailUrl = item.getThumbnailSmallUrl();
        }else{
            sourceFrom = String.format("原创者:%s", sourceFrom);
            thumbnailUrl = item.getThumbnailUrl();
        }
        // Only the exact string "1" counts as marked; any other value shows the unmarked state,
        // and a null mark throws.
        String mark = item.getMark();
        if (mark.equals("1")){
            holder.imgV_favorite_mark.setVisibility(View.VISIBLE);
            holder.btn_favorite_mark.setText("取消标记");
        }else {
            holder.imgV_favorite_mark.setVisibility(View.INVISIBLE);
            holder.btn_favorite_mark.setText("添加标记");
        }

        ImageDownloadUtils.getInstance().downloadHomeSmallImage(holder.imgV_favorite_img,thumbnailUrl);

        holder.tv_favorite_author.setText(sourceFrom);

        // Toggles based on the icon's current visibility rather than the item's mark, so repeated
        // presses alternate; the new value "1" or "0" is reported with action code 0.
        holder.btn_favorite_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mark = "0";
                if (holder.imgV_favorite_mark.getVisibility() == View.INVISIBLE){
                    holder.imgV_favorite_mark.setVisibility(View.VISIBLE);
                    holder.btn_favorite_mark.setText("取消标记");
                    mark = "1";
                }else {
                    holder.imgV_favorite_mark.setVisibility(View.INVISIBLE);
                    holder.btn_favorite_mark.setText("添加标记");
                    mark = "0";
                }
                if(onClickFavoriteListener!=null){
                    holder.rl_favorite_item.setTranslationX(0f);
                    swiped = false;
                    onClickFavoriteListener.onClick(item,0,mark);
                }
            }
        });
        // Reports action code 1 with null content, closing the row first.
        holder.btn_favorite_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickFavoriteListener!=null){
                    holder.rl_favorite_item.setTranslationX(0f);
                    swiped = false;
                    onClickFavoriteListener.onClick(item,1,null);
                }
            }
        });
        // Reports action code 2 with null content, closing the row first like the other buttons.
        holder.btn_favorite_time_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickFavoriteListener!=null){
                    holder.rl_favorite_item.setTranslationX(0f);
                    swiped = false;
                    onClickFavoriteListener.onClick(item,2,null);
                }
            }
        });

        // Drags move rl_favorite_item between 0 and minus the menu width, exposing
        // ll_favorite_right_operation_view behind it. Raw screen coordinates are used so the
        // readings do not shift as the row itself translates.
        holder.rl_favorite_item.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            float upX;
            float upY;
            float deltaX;
            // This flag belongs to each row's own listener. ACTION_DOWN sets it so the view keeps
            // receiving MOVE and UP, and a finished close animation clears it.
            boolean consumed = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The menu width is read on every event because it is known only after layout; it
                // bounds drags in both directions.
                int maxMenuWidth = holder.ll_favorite_right_operation_view.getWidth();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // A row that is already shifted counts as open, so this gesture will close
                        // it rather than open it.
                        swiped = v.getTranslationX() != 0;
                        consumed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        upX = event.getRawX();
                        upY = event.getRawY();
                        if(onTouchFavoriteListener !=null){
                            // A release less than 8 px sideways and more than 8 px above the press
                            // counts as an upward flick. The listener gets true, and the break
                            // skips tap and snap handling, leaving the row where it is.
                            if (Math.abs(downX -upX)<8 && (downY -upY)>8){
                                onTouchFavoriteListener.onTouchUp(true);
                                break;//上滑事件
                            }else {
                                onTouchFavoriteListener.onTouchUp(false);
                            }
                        }
                        // Movement under 2 px on both axes counts as a tap.
                        if(Math.abs(downX -upX)<2 && Math.abs(downY -upY)<2){
                            if(!item.getSourceFrom().equals("场地跑")){
                                if(onAdClickListener!=null){
                                    String collectionID = item.getCollectionID();
                                    // Characters 6–7 and 8–9 of the collection ID become path
                                    // segments, so the ID needs at least 10 characters or
                                    // substring throws.
                                    String image = String.format("https://img.tracemap.example/images/cut_trace_images/%s/%s/%s_200_200.jpg?imageMogr2/crop/!180x180a10a10",
                                            collectionID.substring(6,8),
                                            collectionID.substring(8,10),
                                            collectionID);
                                    onAdClickListener.onClick(collectionID,item.getName(),image );
                                }
                            }else{
                                // "场地跑" taps open PlaygroundRunActivity directly with the ID and
                                // the full thumbnail; no listener is needed.
                                Intent intent = new Intent(activity ,PlaygroundRunActivity.class);
                                intent.putExtra("collectionID",item.getCollectionID());
                                intent.putExtra("collection_image",item.getThumbnailUrl());
                                activity.startActivity(intent);
                            }
                        }else{
                            deltaX = upX -downX;
                            float originalX = v.getTranslationX();
                            // Any drag of an open row ends by animating it closed over 100 ms,
                            // whatever its direction or distance. The callbacks clear both flags
                            // once the animation ends or is cancelled.
                            if(swiped){
                                ObjectAnimator anim =ObjectAnimator.ofFloat(v, "translationX", originalX, 0).setDuration(100);
                                anim.start();
                                anim.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        swiped = false;
                                        consumed = false;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        swiped = false;
                                        consumed = false;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                            }else{
                                // A closed row opens only after a leftward drag longer than 40 px.
                                // A press at 500 released at 450 gives deltaX -50 and snaps to
                                // minus the menu width; a release at 470 (-30) snaps back to 0.
                                if(deltaX<0 && Math.abs(deltaX)>40){
                                    ObjectAnimator.ofFloat(v, "translationX", originalX, -maxMenuWidth).setDuration(100).start();
                                    consumed = true;
                                    swiped = true;
                                }else{
                                    ObjectAnimator anim =ObjectAnimator.ofFloat(v, "translationX", originalX, 0).setDuration(100);
                                    anim.start();
                                    anim.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            swiped = false;
                                            consumed = false;
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            swiped = false;
                                            consumed = false;
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        upX = event.getRawX();
                        upY = event.getRawY();
                        deltaX = upX -downX;
                        // An open row follows a rightward drag from its open position: with a 300
                        // px menu, dragging 100 px right sets the translation to -200. Leftward
                        // moves are ignored.
                        if(swiped){
                            if(deltaX>0 && deltaX<maxMenuWidth){
                                v.setTranslationX(deltaX-maxMenuWidth);
                                consumed = true;
                            }
                            break;
                        }
                        // A closed row follows a leftward drag until the drag reaches the menu
                        // width; rightward moves leave it at rest.
                        if(deltaX<0 && Math.abs(deltaX)<maxMenuWidth){
                            v.setTranslationX(deltaX);
                            consumed = true;
                        }
                        break;
                    default:break;
                }
                // Returning true marks the event as handled by this listener.
                if(consumed){
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Holds the views found in createViewHolder so bindViewHolder can reach them without further
     * lookups.
     */
    class FavoriteBeanHolder{
        public RelativeLayout rl_favorite_item;
        public TextView tv_favorite_name;
        public ImageView imgV_favorite_mark;
        public TextView tv_favorite_author;
        public ImageView imgV_favorite_img;
        public LinearLayout ll_favorite_right_operation_view;
        public Button btn_favorite_mark;
        public Button btn_favorite_top;
        public Button btn_favorite_time_delete;
    }

    /**
     * position carries the action code (0 mark, 1 top, 2 delete); content is the new mark for code
     * 0 and null otherwise.
     */
    public interface OnClickFavoriteListener {
        void onClick(FavoriteBean.FavoriteObj item, int position, String content);
    }

    /**
     * isOut is true after an upward-flick release and false after any other release.
     */
    public interface OnTouchFavoriteListener {
        void onTouchUp(Boolean isOut);
    }

    /**
     * Receives the tapped item's collection ID, its name and the built image URL.
     */
    public interface OnAdClickListener{
        void onClick(String collectionID,String name,String image);
    }
}
