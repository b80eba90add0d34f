package com.cylanex.sdk.open.api;

/**
 * 注销回调
 */
public interface OnLogoutCallbacks {

    /**
     * @param code 1 注销成功；-1 注销失败
     */
    void onCallback(int code);
}
