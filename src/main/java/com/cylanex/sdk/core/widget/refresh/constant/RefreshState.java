/*
 * States of one pull gesture, from idle through pulling and release to refreshing or loading.
 */
package com.cylanex.sdk.core.widget.refresh.constant;

/**
 * 刷新状态
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    RefreshReleased,
    Refreshing,
    PullUpToLoad,
    ReleaseToLoad,
    LoadReleased,
    Loading
}
