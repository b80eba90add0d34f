/*
 * Each instance keeps its own page number.
 */
package com.cylanex.sdk.core.util;

/**
 * 分页页码（从1开始）：LoadMore 取下一页，其他刷新方式回到第一页
 */
public class PagingHelper {
    private int page = 1;

    public static PagingHelper create() {
        return new PagingHelper();
    }

    public int getCurrentPage(ViewRefreshState state) {
        // Every LoadMore call advances the page, so two calls for one request return 2 and then 3
        // after a refresh.
        page = state == ViewRefreshState.LoadMore ? page + 1 : 1;
        return page;
    }
}
