package com.cylanex.sdk.core.widget.refresh.api;

/**
 * 刷新头部
 */
public interface RefreshHeader extends RefreshComponent {
}
