/*
 * Turns a plain AbsListView into a list with pull-to-refresh edges. Touches reach
 * onInterceptTouchEvent first; once startDragIfPulled sees a vertical pull at an edge the mode
 * allows, the wrapper takes the gesture, and onTouchEvent opens the header or footer LoadingLayout
 * by half the finger's travel. On release, a fully opened view starts a refresh and calls the
 * listener; the refreshing flag then blocks every pull until onRefreshComplete resets both views.
 * The wrapper also listens to the list's scrolling, to report when the last row comes into view
 * and to pass scroll events on.
 */
package com.lanbevex.android.framework.view.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbevex.android.framework.view.library.internal.EmptyViewMethodAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh wrapper: a vertical layout holding a loading view on top, the list made in code
 * by the subclass, and a loading view below. Dragging down while the list shows its first row (or
 * up while it shows its last row) and letting go once the loading view is fully out starts a
 * refresh and calls the OnRefreshListener2; onRefreshComplete folds the loading view away again.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout implements AbsListView.OnScrollListener {

    /**
     * Which pulls are allowed. BOTH adds pull-up (load more) to pull-down (refresh);
     * PULL_FROM_END allows pull-up alone.
     */
    public enum Mode {
        /**
         * DISABLED allows no pull at all; both touch methods check it first, so no pull ever
         * starts.
         */
        DISABLED, PULL_FROM_START, BOTH, PULL_FROM_END;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH || this == PULL_FROM_END;
        }
    }

    /**
     * Called once per completed pull, on the UI thread inside the touch handling. Each call must
     * be followed by onRefreshComplete, or the wrapper ignores every later pull.
     */
    public interface OnRefreshListener2<V extends AbsListView> {
        /**
         * The user pulled down from the top and let go: reload from the first page.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * The user pulled up from the bottom and let go: load the next page.
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Called from onScroll when the last row scrolls into view, at most once until it scrolls out
     * again.
     */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * A pull moves the loading view by half the finger's travel.
     */
    private static final float FRICTION = 2.0f;

    /**
     * Built by the subclass inside the constructor and held inside refreshableViewWrapper.
     */
    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;

    /**
     * Defaults to pull-down only, so a caller that wants the footer must change the mode.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private boolean showIndicator = true;
    /**
     * True from the release that starts a refresh until onRefreshComplete. While it is set, both
     * touch methods return false, so the list scrolls normally and no new pull starts.
     */
    private boolean refreshing = false;

    /**
     * Set once a pull is recognised in the current gesture. onInterceptTouchEvent returns it, so
     * from that move on the list no longer gets the gesture.
     */
    private boolean dragging = false;
    /**
     * The direction of the current pull, chosen in startDragIfPulled: true uses headerLayout,
     * false uses footerLayout.
     */
    private boolean pullingFromStart = true;
    private float initialX;
    /**
     * The position of the down event; initialY is moved to the point where a pull is recognised.
     */
    private float initialY;

    private OnRefreshListener2<T> onRefreshListener;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private AbsListView.OnScrollListener onScrollListener;
    /**
     * Whether the last row was in view at the previous onScroll call, so the listener fires only
     * on the change to visible.
     */
    private boolean lastItemVisible = false;
    private View emptyView;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);

        // createRefreshableView runs inside this constructor, before the subclass's own field
        // initialisers, so it must not depend on the subclass's fields.
        refreshableView = createRefreshableView(context, attrs);
        // The list is built from the same attributes as this wrapper; it must not share its id, or
        // findViewById could return the inner list instead of the wrapper.
        refreshableView.setId(View.NO_ID);
        // The wrapper takes the list's only scroll listener slot. Outside listeners go through
        // this class's setOnScrollListener and are forwarded from onScroll; setting one on the
        // list directly would stop last-row detection.
        refreshableView.setOnScrollListener(this);

        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Index -1 appends, giving header, list, footer from top to bottom. The loading views
        // start 0 high, and the list frame takes all remaining height through its weight of 1.
        super.addView(headerLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(footerLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Builds the list this wrapper scrolls and refreshes.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.onLastItemVisibleListener = listener;
    }

    /**
     * Stores the listener for forwarding instead of setting it on the list, which keeps the
     * wrapper as the list's scroll listener.
     */
    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    /**
     * Shows or hides the arrow beside the label while pulling.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        // Both views record the choice, so reset can restore the arrow after a refresh has hidden
        // it.
        headerLayout.showIndicator(showIndicator);
        footerLayout.showIndicator(showIndicator);
    }

    /**
     * Turns the list's own over-scroll effect at its edges on or off.
     */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        refreshableView.setOverScrollMode(enabled ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
    }

    /**
     * Shows newEmptyView over the list while the list has no rows.
     */
    public void setEmptyView(View newEmptyView) {
        // Only the previous empty view this wrapper added is removed; passing null just clears it.
        if (emptyView != null) {
            refreshableViewWrapper.removeView(emptyView);
        }
        emptyView = newEmptyView;
        if (newEmptyView != null) {
            // A view can have only one parent, so it is taken out of its current one before being
            // added over the list.
            if (newEmptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) newEmptyView.getParent()).removeView(newEmptyView);
            }
            refreshableViewWrapper.addView(newEmptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // A list implementing EmptyViewMethodAccessor receives the view through
        // setEmptyViewInternal. Any other list uses AbsListView.setEmptyView, which switches
        // between the list and the empty view as the adapter becomes empty or not.
        if (refreshableView instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(newEmptyView);
        } else {
            refreshableView.setEmptyView(newEmptyView);
        }
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /**
     * The returned object passes each setter on to the top view, the bottom view or both.
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // A new proxy is built on every call and keeps direct references to the chosen views; with
        // both flags false, its setters do nothing.
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.layouts.add(headerLayout);
        }
        if (includeEnd) {
            proxy.layouts.add(footerLayout);
        }
        return proxy;
    }

    /**
     * Ends a refresh: the loading views fold away and a new pull may start.
     */
    public final void onRefreshComplete() {
        // Clearing refreshing is what lets the touch methods handle pulls again; resetting both
        // views folds away whichever one was open.
        refreshing = false;
        dragging = false;
        headerLayout.reset();
        footerLayout.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or refreshing, the list keeps the whole gesture, so scrolling during a
        // load still works.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Checked on every move until a pull is recognised, so a gesture that first
                    // scrolls the list to its top can still turn into a pull.
                    startDragIfPulled(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true makes the framework send ACTION_CANCEL to the list and route the rest of
        // the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                // Accepting the down is needed to receive later moves when no child took it, such
                // as a touch on an empty area.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(event);
                }
                if (dragging) {
                    // The distance is half the travel, measured from where the pull was
                    // recognised: a 240 px drag opens the view 120 px, which is the full 60 dp
                    // height at a density of 2.
                    float distance = (event.getY() - initialY) / FRICTION;
                    LoadingLayout layout = pullingFromStart ? headerLayout : footerLayout;
                    // A pull-up moves the finger upward, so its negative distance is flipped.
                    // Moving back past the start clamps the height at 0 instead of going negative.
                    layout.pull(Math.max(0, Math.round(pullingFromStart ? distance : -distance)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    LoadingLayout layout = pullingFromStart ? headerLayout : footerLayout;
                    // The decision uses the height the view had reached, so a refresh starts only
                    // if the view was fully out at release. A cancel is treated the same as a
                    // release.
                    if (layout.isPulledEnough()) {
                        startRefresh(pullingFromStart);
                    } else {
                        layout.reset();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * A vertical move past the touch slop starts a pull when the list sits at the matching edge.
     */
    private void startDragIfPulled(MotionEvent event) {
        float dy = event.getY() - initialY;
        float dx = event.getX() - initialX;
        // Moves within the touch slop, or more sideways than vertical, never start a pull. With a
        // slop of 16 px, dy 20 and dx 5 pulls, while dy 20 and dx 25 does not.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        // A downward move needs the list at its top and an upward one needs it at its bottom. When
        // neither fits, dragging stays false and the next move is checked again.
        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
            dragging = true;
            pullingFromStart = true;
        } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            dragging = true;
            pullingFromStart = false;
        }
        if (dragging) {
            // The pull is measured from here, so the slop itself does not count.
            initialY = event.getY();
        }
    }

    private void startRefresh(boolean fromStart) {
        // refreshing is set before the listener runs, so a listener that finishes at once and
        // calls onRefreshComplete leaves the views reset.
        refreshing = true;
        (fromStart ? headerLayout : footerLayout).refreshing();
        // With no listener set, the view stays refreshing until onRefreshComplete is called from
        // elsewhere.
        if (onRefreshListener != null) {
            if (fromStart) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private boolean isReadyForPullStart() {
        if (refreshableView.getCount() == 0) {
            return true;
        }
        if (refreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = refreshableView.getChildAt(0);
        // At position 0, the list is fully at the top only when the first child is not scrolled
        // above the top padding. A null child, when nothing is laid out yet, counts as ready.
        return first == null || first.getTop() >= refreshableView.getPaddingTop();
    }

    private boolean isReadyForPullEnd() {
        int count = refreshableView.getCount();
        if (count == 0) {
            return true;
        }
        if (refreshableView.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        // Mirrors the top check: the last position must be on screen, with its child's bottom
        // inside the bottom padding.
        return last == null || last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once each time scrolling brings the last row into view; a list short enough to
        // show every row at once never scrolls, so it does not fire.
        boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // The call is skipped while the list is also at its top, so a list that shows every row
        // from the first one does not report its last row.
        if (visible && !lastItemVisible && !isReadyForPullStart() && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
        // Updated on every call, even with no listener, so a listener set later does not fire for
        // a row already in view.
        lastItemVisible = visible;
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Passes the label, picture and font setters on to several loading views.
     */
    private static class LoadingLayoutProxy implements ILoadingLayout {
        private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            for (LoadingLayout layout : layouts) layout.setPullLabel(pullLabel);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout layout : layouts) layout.setRefreshingLabel(refreshingLabel);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            for (LoadingLayout layout : layouts) layout.setReleaseLabel(releaseLabel);
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            for (LoadingLayout layout : layouts) layout.setLoadingDrawable(imageDrawable);
        }

        @Override
        public void setTextTypeface(Typeface typeface) {
            for (LoadingLayout layout : layouts) layout.setTextTypeface(typeface);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) layout.setLastUpdatedLabel(label);
        }
    }

    /**
     * The view that opens above (or below) the list while pulling: an arrow or picture, a progress
     * wheel while refreshing, the state label and the last-updated label. Its height follows the
     * pull; it stays fully open while refreshing.
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        /**
         * This is 60 dp in pixels: the height a pull must reach to allow a refresh, and the height
         * held while refreshing.
         */
        private final int fullHeight;
        private final TextView indicatorView;
        private final ImageView imageView;
        private final ProgressBar progressBar;
        private final TextView labelView;
        private final TextView lastUpdatedView;
        private CharSequence pullLabel;
        private CharSequence refreshingLabel;
        private CharSequence releaseLabel;
        /**
         * Remembers the caller's choice, because refreshing hides the arrow and both reset and
         * setLoadingDrawable rebuild its visibility from this flag.
         */
        private boolean indicatorShown = true;

        LoadingLayout(Context context, boolean start) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            fullHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    context.getResources().getDisplayMetrics());
            // Header and footer differ only in the pull label and the arrow; the refreshing and
            // release labels are shared defaults.
            pullLabel = start ? "下拉刷新..." : "上拉加载...";
            refreshingLabel = "正在载入...";
            releaseLabel = "放开刷新...";

            indicatorView = new TextView(context);
            indicatorView.setText(start ? "↓" : "↑");
            imageView = new ImageView(context);
            imageView.setVisibility(View.GONE);
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.GONE);
            // Half the full height gives 30 dp for the picture and the progress wheel, and half of
            // that, 15 dp, is the gap before the labels.
            int iconSize = fullHeight / 2;
            addView(indicatorView);
            addView(imageView, new LinearLayout.LayoutParams(iconSize, iconSize));
            addView(progressBar, new LinearLayout.LayoutParams(iconSize, iconSize));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            texts.setPadding(iconSize / 2, 0, 0, 0);
            labelView = new TextView(context);
            labelView.setText(pullLabel);
            lastUpdatedView = new TextView(context);
            lastUpdatedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            lastUpdatedView.setVisibility(View.GONE);
            texts.addView(labelView);
            texts.addView(lastUpdatedView);
            addView(texts);
        }

        void showIndicator(boolean show) {
            indicatorShown = show;
            // A picture set with setLoadingDrawable takes the arrow's place, so the arrow shows
            // only when it is allowed and no picture is visible.
            indicatorView.setVisibility(show && imageView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        }

        /**
         * Opens the view by the pulled distance in pixels; past full height it asks to be let go.
         */
        void pull(int distance) {
            setHeight(distance);
            // The label turns to releaseLabel once the view is fully open and back to pullLabel if
            // the finger returns. isPulledEnough reads the same height.
            labelView.setText(distance >= fullHeight ? releaseLabel : pullLabel);
        }

        boolean isPulledEnough() {
            // Reads the height last set; before the view has layout params, it counts as not
            // pulled.
            return getLayoutParams() != null && getLayoutParams().height >= fullHeight;
        }

        void refreshing() {
            // Sets the full height whatever the pull reached, since a pull past it leaves the view
            // taller.
            setHeight(fullHeight);
            labelView.setText(refreshingLabel);
            indicatorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        void reset() {
            setHeight(0);
            labelView.setText(pullLabel);
            progressBar.setVisibility(View.GONE);
            // The picture's visibility is left as it was set; only the arrow is restored from
            // indicatorShown.
            showIndicator(indicatorShown);
        }

        private void setHeight(int height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // Skipping an unchanged height avoids a layout pass on moves that keep the same
            // rounded distance. Without params, before the view is added, nothing happens.
            if (params != null && params.height != height) {
                params.height = height;
                setLayoutParams(params);
            }
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
            // A visible progress wheel means a refresh is showing, so the new pull label waits for
            // reset.
            if (progressBar.getVisibility() != View.VISIBLE) {
                labelView.setText(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
            // Applied at once only during a refresh; otherwise the next call to refreshing uses
            // it.
            if (progressBar.getVisibility() == View.VISIBLE) {
                labelView.setText(refreshingLabel);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            // Only stored; it appears at the next pull past full height.
            this.releaseLabel = releaseLabel;
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            imageView.setImageDrawable(imageDrawable);
            // A null drawable hides the picture, which lets showIndicator bring the arrow back.
            imageView.setVisibility(imageDrawable != null ? View.VISIBLE : View.GONE);
            showIndicator(indicatorShown);
        }

        @Override
        public void setTextTypeface(Typeface typeface) {
            labelView.setTypeface(typeface);
            lastUpdatedView.setTypeface(typeface);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedView.setText(label);
            // An empty or null label hides this line, so no blank row takes up space under the
            // state label.
            lastUpdatedView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
