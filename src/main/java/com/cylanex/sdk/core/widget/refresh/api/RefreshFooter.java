package com.cylanex.sdk.core.widget.refresh.api;

/**
 * 加载底部
 */
public interface RefreshFooter extends RefreshComponent {

    /**
     * Returns whether the no-more-data state changed.
     */
    boolean setNoMoreData(boolean noMoreData);
}
