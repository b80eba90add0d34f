package com.cylanex.sdk.ui.auth.callback;

/**
 * 登录时小号列表弹框的三个出口
 */
public interface OnSecondaryAccountListCallback {

    /**
     * 创建小号
     */
    void onAddSecondaryAccount();

    /**
     * 登录所选小号
     */
    void onLoginSecondaryAccount(String uid);

    /**
     * 返回账号登录弹框
     */
    void onSwitcherAccount();
}
