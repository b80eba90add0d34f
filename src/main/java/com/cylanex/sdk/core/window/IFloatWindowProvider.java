/*
 * Shows and hides a float window once create() has attached it.
 */
package com.cylanex.sdk.core.window;

public interface IFloatWindowProvider {

    /**
     * 把悬浮窗加到 Activity 上（先隐藏）
     */
    IFloatWindowProvider create();

    boolean isShowing();

    void setVisible(boolean visible);
}
