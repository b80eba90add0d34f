/*
 * Refresh layout preset with this package's header and footer and with over-scroll drag enabled,
 * plus finish helpers that end either the refresh or the load-more depending on a
 * ViewRefreshState.
 */
package com.cylanex.sdk.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.cylanex.sdk.core.util.ViewRefreshState;

/**
 * 刷新视图布局
 */
public class RefreshViewLayout extends SmartRefreshLayout {

    public RefreshViewLayout(Context context) {
        this(context, null);
    }

    public RefreshViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshHeader(new RefreshViewHeader(context));
        setRefreshFooter(new RefreshViewFooter(context));
        setEnableOverScrollDrag(true);
    }

    public void finish(ViewRefreshState state) {
        finish(state, true);
        // Passes true as the no-more-data flag, then turns off footer follow for that case.
        setEnableFooterFollowWhenNoMoreData(false);
    }

    public void finish(ViewRefreshState state, boolean isNoMoreData) {
        // Any state other than LoadMore, null included, ends the refresh; both paths pass a delay
        // of 500.
        if (state != ViewRefreshState.LoadMore) {
            super.finishRefresh(500);
        } else {
            super.finishLoadMore(500, true, isNoMoreData);
        }
    }
}
