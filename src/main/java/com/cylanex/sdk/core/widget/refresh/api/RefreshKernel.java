package com.cylanex.sdk.core.widget.refresh.api;

/**
 * 刷新布局内核，交给头部与底部的 onInitialized
 */
public interface RefreshKernel {
}
