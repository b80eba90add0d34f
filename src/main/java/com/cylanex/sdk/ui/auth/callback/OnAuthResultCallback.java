package com.cylanex.sdk.ui.auth.callback;

import com.cylanex.sdk.ui.auth.AuthType;
import com.cylanex.sdk.ui.data.model.Account;

/**
 * 各登录页的结果
 */
public interface OnAuthResultCallback {

    /**
     * 账号已保存
     */
    void onAuthSuccess(Account account, AuthType type);

    /**
     * @param code -1 网络异常或取消；-2 本地保存失败；101 在APP中取消授权；其余为服务器返回码
     */
    void onAuthFailure(int code, String msg);
}
