package com.cylanex.sdk.open.api;

import com.cylanex.sdk.open.data.AuthResult;

/**
 * 小号切换回调
 */
public interface OnSecondAccountSwitchCallbacks {

    /**
     * @param result getCode()：2 切换成功（uid 与小号 token）；-2 切换失败
     */
    void onResult(AuthResult result);
}
