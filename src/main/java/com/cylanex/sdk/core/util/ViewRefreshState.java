package com.cylanex.sdk.core.util;

/**
 * 列表刷新方式：Default 首次加载，Refresh 下拉刷新，LoadMore 加载下一页（追加），Append 外部变化后重新加载（替换）
 */
public enum ViewRefreshState {
    Default, Refresh, LoadMore, Append
}
