/*
 * Passed to the register overloads of IYCSDKApi; failure carries a message.
 */
package com.cylanex.sdk.open.api;

/**
 * SDK初始化回调
 */
public interface OnInitCallbacks {

    void onInitSuccess();

    void onInitFailure(String msg);
}
