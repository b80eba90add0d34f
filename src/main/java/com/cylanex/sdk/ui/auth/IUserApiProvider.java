/*
 * Contract for the login flow that callers drive: login starts it with the caller's callbacks,
 * setOnAuthCompletedCallbacks receives the saved account once a secondary account is logged in,
 * and onDestroy ends it.
 */
package com.cylanex.sdk.ui.auth;

import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.auth.callback.OnAuthCompletedCallbacks;

/**
 * 登录流程：权限弹框、登录弹框、小号选择与登录结果
 */
public interface IUserApiProvider {

    void login(OnAuthCallbacks callback);

    /**
     * 只通知服务器，本地账号由调用方清除
     */
    void logout(String token);

    void onDestroy();

    void setOnAuthCompletedCallbacks(OnAuthCompletedCallbacks callback);

    void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks);

    /**
     * 自动登录弹框或登录切换弹框
     */
    void showAuthDialog();
}
