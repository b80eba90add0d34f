/*
 * Lays out one full-size container for each adapter page, side by side, and shows the current page
 * by scrolling to its index times the width. setAdapter builds the containers and setCurrentItem
 * picks the page and scrolls to it. populate asks the adapter to create fragments for the current
 * page and its neighbours, then marks the current one visible. Touches go through onSwipe from
 * both interception and handling. A released swipe goes through setCurrentItem like a call from
 * code, so listeners hear only real page changes.
 */
package com.cylanex.sdk.core.widget.viewpager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面切换容器
 * <p>
 * Shows one page of its {@link FragmentPageAdapter} at a time. The pages lie side by side, each in
 * its own container, and the pager scrolls to the current one; a horizontal swipe moves to the
 * neighbouring page.
 */
public class ViewPager extends ViewGroup {
    private static final int SCROLL_DURATION = 250;

    private final int touchSlop;
    private final List<SimpleOnPageChangeListener> onPageChangeListeners = new ArrayList<>();
    private FragmentPageAdapter adapter;
    /**
     * Index of the shown page; it is clamped to the page range once an adapter with pages is set.
     */
    private int currentItem;
    private int offscreenPageLimit = 1;
    private float downX;
    private float downY;
    /**
     * Scroll offset at ACTION_DOWN. The swipe scrolls relative to it, so the page follows the
     * finger one to one.
     */
    private int downScrollX;
    private boolean dragging;
    /**
     * The running page animation, or null. It is cancelled before a new animation or a swipe
     * starts, so two sources never set the scroll at once.
     */
    private ValueAnimator scrollAnimator;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentPageAdapter adapter) {
        this.adapter = adapter;
        // Containers from an earlier adapter are dropped, so child index i is always page i's
        // container.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            // Each container needs its own id, because the adapter adds its fragment by container
            // id.
            page.setId(View.generateViewId());
            addView(page);
        }
        // Brings an index set before the adapter into range: with 5 pages an index of 7 becomes 4,
        // and with no pages it becomes 0.
        currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
        populate();
    }

    /**
     * Pages within limit of the current one are created ahead of time; a created page is kept.
     */
    public void setOffscreenPageLimit(int limit) {
        // A limit below 1 still keeps the direct neighbours ready.
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(SimpleOnPageChangeListener listener) {
        onPageChangeListeners.add(listener);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            // Stored unchecked here; setAdapter clamps it later.
            currentItem = item;
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        // Creates the target page's fragment before the scroll starts, so the page already has
        // content when it slides in.
        populate();
        stopScrolling();
        if (smoothScroll) {
            scrollAnimator = ValueAnimator.ofInt(getScrollX(), item * getWidth()).setDuration(SCROLL_DURATION);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((int) animation.getAnimatedValue(), 0);
                }
            });
            scrollAnimator.start();
        } else {
            scrollTo(item * getWidth(), 0);
        }
        if (changed) {
            // Iterates over a copy, so a listener may add listeners while it is being called.
            for (SimpleOnPageChangeListener listener : new ArrayList<>(onPageChangeListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    private void stopScrolling() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        // Example: with limit 1 and current page 3 of 5, pages 2 to 4 are asked for; the adapter
        // skips pages it has already created.
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(adapter.getCount() - 1, currentItem + offscreenPageLimit);
        for (int i = first; i <= last; i++) {
            adapter.instantiateItem((FrameLayout) getChildAt(i), i);
        }
        adapter.setPrimaryItem(currentItem);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i spans x from i*width to (i+1)*width, which matches the scroll target
            // item*width.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Snaps to the current page after a resize, but not during a swipe or a page animation,
        // where the snap would make the page jump.
        if (!dragging && (scrollAnimator == null || !scrollAnimator.isRunning())) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        onSwipe(ev);
        // Returning true even before a swipe starts keeps the gesture's later events coming here.
        return true;
    }

    /**
     * Follows one gesture; returns true once it has become a horizontal swipe, which the pager
     * then takes from the page.
     */
    private boolean onSwipe(MotionEvent ev) {
        if (adapter == null || getWidth() == 0) {
            // Without an adapter or a measured width there is nothing to scroll, and the width is
            // used as a divisor below.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Only a move past the touch slop that is more horizontal than vertical becomes a
                // swipe, which leaves vertical scrolling to the page.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    stopScrolling();
                    // Stops ancestors from intercepting the rest of the swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int maxScrollX = (adapter.getCount() - 1) * getWidth();
                    // Moving the finger left (negative dx) raises the scroll toward the next page;
                    // the clamp stops at the first and last pages.
                    scrollTo((int) Math.max(0, Math.min(maxScrollX, downScrollX - dx)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A swipe over a quarter of the width turns the page.
                    float moved = (getScrollX() - currentItem * getWidth()) / (float) getWidth();
                    // Example: with width 1000 on page 1, scrollX 1300 gives 0.3 and turns to page
                    // 2. scrollX 1200 gives 0.2 and springs back to page 1 with no selection
                    // callback.
                    int target = moved > 0.25f ? currentItem + 1 : moved < -0.25f ? currentItem - 1 : currentItem;
                    setCurrentItem(target, true);
                }
                break;
        }
        return dragging;
    }

    /**
     * 页面切换监听；只需重写用到的方法
     */
    public static class SimpleOnPageChangeListener {

        /**
         * Does nothing by default.
         */
        public void onPageSelected(int position) {
        }
    }
}
