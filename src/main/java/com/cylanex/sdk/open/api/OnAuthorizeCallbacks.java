package com.cylanex.sdk.open.api;

/**
 * 权限与隐私协议弹框的结果
 */
public interface OnAuthorizeCallbacks {

    /**
     * 已授权并同意隐私协议
     */
    void onGranted();

    /**
     * 用户拒绝
     */
    void onDenied();
}
