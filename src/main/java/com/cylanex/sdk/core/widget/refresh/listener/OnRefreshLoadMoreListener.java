/*
 * Called when a released pull starts a refresh or the loading of the next page.
 */
package com.cylanex.sdk.core.widget.refresh.listener;

import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;

/**
 * 下拉刷新与上拉加载监听
 */
public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
