package com.cylanex.sdk.core.widget.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.cylanex.sdk.core.widget.refresh.api.RefreshFooter;
import com.cylanex.sdk.core.widget.refresh.api.RefreshHeader;
import com.cylanex.sdk.core.widget.refresh.api.RefreshKernel;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.constant.RefreshState;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;

/**
 * 下拉刷新、上拉加载布局
 * <p>
 * Holds the header above, the single content child of the layout (a list) and the footer below,
 * and moves all three together: pulling the content down past the header's height and releasing
 * starts a refresh, pulling it up at its end starts a load-more.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {
    /**
     * The content moves half as far as the finger.
     */
    private static final float DRAG_RATE = 2f;
    private static final int ANIMATION_DURATION = 250;

    private final int touchSlop;
    private RefreshHeader refreshHeader;
    private RefreshFooter refreshFooter;
    private OnRefreshLoadMoreListener onRefreshLoadMoreListener;
    /**
     * A pull can start only in None; every close animates back to None.
     */
    private RefreshState state = RefreshState.None;
    private boolean enableLoadMore = true;
    private boolean enableOverScrollDrag = false;
    private boolean enableFooterFollowWhenNoMoreData = false;
    private boolean noMoreData = false;
    private int headerHeight;
    private int footerHeight;
    /**
     * How far the content is moved: positive shows the header, negative the footer.
     */
    private int spinner;
    /**
     * Limits of spinner for the current pull, fixed when the pull starts.
     */
    private int minSpinner;
    private int maxSpinner;
    private ValueAnimator animator;
    private float downX;
    private float downY;
    private float dragStartY;
    private boolean dragging;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshHeader(RefreshHeader header) {
        refreshHeader = header;
        addView(header.getView());
    }

    public void setRefreshFooter(RefreshFooter footer) {
        refreshFooter = footer;
        addView(footer.getView());
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        onRefreshLoadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /**
     * Lets the content be pulled up even when it would not load more; it then springs back.
     */
    public void setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
    }

    /**
     * When enabled, the footer stays shown below the content once there is no more data.
     */
    public void setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        enableFooterFollowWhenNoMoreData = enabled;
    }

    /**
     * Closes the header after the delay. A refresh reloads the first page, so load-more is
     * possible again afterwards.
     */
    public void finishRefresh(int delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset even when no refresh is running, so a late call still clears no-more-data.
                setNoMoreData(false);
                if (state == RefreshState.Refreshing) {
                    close(refreshHeader.onFinish(SmartRefreshLayout.this, true));
                }
            }
        }, delayMillis);
    }

    /**
     * Closes the footer after the delay; with noMoreData the footer shows its no-more-data state
     * and pulling up no longer loads.
     */
    public void finishLoadMore(int delayMillis, final boolean success, final boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // -1 marks that no load was running: the footer is neither finished nor closed,
                // but no-more-data is still applied.
                int extraDelay = state == RefreshState.Loading ? refreshFooter.onFinish(SmartRefreshLayout.this, success) : -1;
                setNoMoreData(noMoreData);
                if (extraDelay >= 0) {
                    close(extraDelay);
                }
            }
        }, delayMillis);
    }

    private void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (refreshFooter != null) {
            refreshFooter.setNoMoreData(noMoreData);
        }
    }

    private void close(int delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The footer stays out only if it was showing (spinner below zero); a closing
                // header always goes to 0.
                boolean keepFooter = spinner < 0 && noMoreData && enableFooterFollowWhenNoMoreData;
                animateSpinner(keepFooter ? -footerHeight : 0, RefreshState.None);
            }
        }, delayMillis);
    }

    private boolean isComponent(View child) {
        return (refreshHeader != null && child == refreshHeader.getView())
                || (refreshFooter != null && child == refreshFooter.getView());
    }

    /**
     * Returns the first child that is neither header nor footer; canPull checks only that child.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!isComponent(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header and footer take their own height; the content fills the layout.
            child.measure(childWidthSpec, isComponent(child)
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            // The header waits just above the top edge and the footer just below the bottom one.
            int top = refreshHeader != null && child == refreshHeader.getView() ? -childHeight
                    : refreshFooter != null && child == refreshFooter.getView() ? height : 0;
            child.layout(0, top, width, top + childHeight);
        }
        // Heights are known only after measuring, so components are initialized here, and again
        // whenever their height changes.
        if (refreshHeader != null && headerHeight != refreshHeader.getView().getMeasuredHeight()) {
            headerHeight = refreshHeader.getView().getMeasuredHeight();
            refreshHeader.onInitialized(this, headerHeight, headerHeight);
        }
        if (refreshFooter != null && footerHeight != refreshFooter.getView().getMeasuredHeight()) {
            footerHeight = refreshFooter.getView().getMeasuredHeight();
            refreshFooter.onInitialized(this, footerHeight, footerHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a pull starts, intercepting sends the rest of the gesture to onTouchEvent.
        return onDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        onDrag(ev);
        // Returning true keeps the gesture's later events coming, even when the content did not
        // take the down event.
        return true;
    }

    /**
     * Follows one gesture; returns true once it has become a pull of the header or the footer,
     * from which point the layout takes the gesture from the content.
     */
    private boolean onDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX) && canPull(dy)) {
                    dragging = true;
                    // Keeps scrolling parents from taking the vertical gesture during the pull.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (animator != null) {
                        animator.cancel();
                    }
                    // A pull goes one way only, at most as far again as the header or footer is high.
                    minSpinner = dy > 0 ? 0 : -2 * footerHeight;
                    maxSpinner = dy > 0 ? 2 * headerHeight : 0;
                    // Offsets the start so the pull continues from the current spinner, e.g. from
                    // a footer kept shown at -footerHeight.
                    dragStartY = ev.getY() - spinner * DRAG_RATE;
                }
                if (dragging) {
                    // Example: with spinner 0, a finger 200px below the start gives offset 100.
                    pull((int) ((ev.getY() - dragStartY) / DRAG_RATE));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                dragging = false;
                break;
        }
        return dragging;
    }

    private boolean canLoadMore() {
        return enableLoadMore && !noMoreData && refreshFooter != null;
    }

    private boolean canPull(float dy) {
        View content = getContentView();
        // No new pull during a refresh or load, nor while closing from one.
        if (state != RefreshState.None || content == null || refreshHeader == null) {
            return false;
        }
        if (dy > 0) {
            // canScrollVertically(-1) false means the content is at its top.
            return !content.canScrollVertically(-1);
        }
        // An over-scroll pull without load-more only reaches PullUpToLoad and springs back on
        // release.
        return !content.canScrollVertically(1) && (canLoadMore() || enableOverScrollDrag);
    }

    private void pull(int offset) {
        // Clamped to the limits set when the pull started, e.g. headerHeight 100 allows 0 to 200.
        offset = Math.max(minSpinner, Math.min(maxSpinner, offset));
        moveSpinner(offset, true);
        // At exactly 0 the state is left unchanged.
        if (offset > 0) {
            setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (offset < 0) {
            setState(canLoadMore() && -offset >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    /**
     * Refresh and load jump straight to their running state; the listener is called at once, while
     * the spinner still animates to the held position.
     */
    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.RefreshReleased);
            refreshHeader.onReleased(this, headerHeight, headerHeight);
            // null end state: Refreshing is set right below and must not be overwritten when the
            // animation ends.
            animateSpinner(headerHeight, null);
            setState(RefreshState.Refreshing);
            refreshHeader.onStartAnimator(this, headerHeight, headerHeight);
            if (onRefreshLoadMoreListener != null) {
                onRefreshLoadMoreListener.onRefresh(this);
            }
        } else if (state == RefreshState.ReleaseToLoad) {
            setState(RefreshState.LoadReleased);
            refreshFooter.onReleased(this, footerHeight, footerHeight);
            animateSpinner(-footerHeight, null);
            setState(RefreshState.Loading);
            refreshFooter.onStartAnimator(this, footerHeight, footerHeight);
            if (onRefreshLoadMoreListener != null) {
                onRefreshLoadMoreListener.onLoadMore(this);
            }
        } else {
            // Any other release, including an over-scroll or a pull short of the threshold,
            // springs back to None.
            animateSpinner(0, RefreshState.None);
        }
    }

    /**
     * Every child, header and footer included, moves by the same offset, so they stay attached to
     * the content.
     */
    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
        // At offset 0 both components hear that they are closed; a height of 0 means not yet laid
        // out, so no callback.
        if (offset >= 0 && headerHeight > 0) {
            refreshHeader.onMoving(isDragging, offset / (float) headerHeight, offset, headerHeight, headerHeight);
        }
        if (offset <= 0 && footerHeight > 0) {
            refreshFooter.onMoving(isDragging, -offset / (float) footerHeight, -offset, footerHeight, footerHeight);
        }
    }

    /**
     * Moves the content to the target offset, then enters endState (null keeps the state).
     */
    private void animateSpinner(int target, final RefreshState endState) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current spinner, so an interrupted move continues smoothly.
        animator = ValueAnimator.ofInt(spinner, target).setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((int) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endState != null) {
                    setState(endState);
                }
            }
        });
        animator.start();
    }

    private void setState(RefreshState newState) {
        // Repeated states are dropped, so components hear only real transitions.
        if (state == newState) {
            return;
        }
        RefreshState oldState = state;
        state = newState;
        // Both components hear every state: each shows a waiting text while the other works.
        if (refreshHeader != null) {
            refreshHeader.onStateChanged(this, oldState, newState);
        }
        if (refreshFooter != null) {
            refreshFooter.onStateChanged(this, oldState, newState);
        }
    }
}
