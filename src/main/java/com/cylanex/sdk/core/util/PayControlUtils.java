/*
 * Holds one process-wide flag; volatile makes a write from one thread visible to readers on any
 * other thread.
 */
package com.cylanex.sdk.core.util;

/**
 * 充值入口开关，由游戏公告的 if_fracture 设置，默认显示
 */
public class PayControlUtils {
    private static final PayControlUtils INSTANCE = new PayControlUtils();
    private volatile boolean canShow = true;

    public static PayControlUtils getInstance() {
        return INSTANCE;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public boolean checkCanShow() {
        return canShow;
    }
}
