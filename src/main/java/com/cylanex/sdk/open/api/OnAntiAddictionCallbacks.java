package com.cylanex.sdk.open.api;

/**
 * 防沉迷回调
 */
public interface OnAntiAddictionCallbacks {

    /**
     * @param code 0 满足防沉迷限制；1 限制游戏收益；2 防沉迷时间已到，用户下线；3 疲劳时间，用户下线
     */
    void onCallback(int code);
}
