package com.cylanex.sdk.open.api;

import com.cylanex.sdk.open.data.AuthResult;

/**
 * 实名认证回调
 */
public interface OnRealNameAuthCallbacks {

    /**
     * @param result getCode()：1 已实名；0 未实名；-1 实名失败；2 已实名但未满18周岁
     */
    void onCallback(AuthResult result);
}
