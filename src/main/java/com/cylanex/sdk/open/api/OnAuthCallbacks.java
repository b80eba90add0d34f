package com.cylanex.sdk.open.api;

import com.cylanex.sdk.open.data.AuthResult;

/**
 * 登录回调
 */
public interface OnAuthCallbacks {

    /**
     * 登录成功：uid、昵称、小号的 token、实名信息
     */
    void onAuthSuccess(AuthResult result);

    /**
     * 登录失败（登录弹框仍在时可多次回调）
     */
    void onAuthFailure(String msg);

    /**
     * 用户不同意隐私协议
     */
    void onDeclinePrivacyAgreement();
}
