package com.cylanex.sdk.core.widget.wheelview.listener;

/**
 * 时间滚轮选中变化监听
 */
public interface OnTimeSelectedChangedListener {

    /**
     * Called with {@code TimeWheelView.getTime()} each time a wheel settles.
     */
    void onTimeSelectedChanged(String time);
}
