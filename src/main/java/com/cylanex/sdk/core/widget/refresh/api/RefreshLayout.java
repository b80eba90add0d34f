package com.cylanex.sdk.core.widget.refresh.api;

/**
 * 刷新布局，交给头部、底部与监听器的回调
 */
public interface RefreshLayout {
}
