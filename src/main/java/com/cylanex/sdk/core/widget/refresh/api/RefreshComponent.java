package com.cylanex.sdk.core.widget.refresh.api;

import android.view.View;

import com.cylanex.sdk.core.widget.refresh.constant.RefreshState;
import com.cylanex.sdk.core.widget.refresh.constant.SpinnerStyle;

/**
 * 刷新组件（头部与底部共有的回调）
 */
public interface RefreshComponent {

    View getView();

    SpinnerStyle getSpinnerStyle();

    /**
     * Each component hears every state, including those of the other.
     */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /**
     * Called once the layout knows the component's height, before any other callback.
     */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /**
     * percent is offset / height, so 1 means the component is fully pulled out.
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight);

    /**
     * Called when released past the threshold, just before the running state is entered.
     */
    void onReleased(RefreshLayout refreshLayout, int height, int extendHeight);

    /**
     * Called right after Refreshing or Loading is set.
     */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight);

    /**
     * Returns the extra delay in milliseconds before the layout closes the component.
     */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    boolean isSupportHorizontalDrag();

    void setPrimaryColors(int... colors);
}
