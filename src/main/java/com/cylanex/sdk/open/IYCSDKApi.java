/*
 * Surface a game calls into the SDK: registration with an Activity and either an Option object or
 * an assets config file, login and auto-login, logout, recharge, role reporting, float window and
 * personal-center display, exit handling and privacy consent. Results come back through callback
 * interfaces, either passed to the call itself or registered ahead of time through the set
 * methods.
 */
package com.cylanex.sdk.open;

import android.app.Activity;
import android.content.Intent;

import com.cylanex.sdk.open.api.OnAntiAddictionCallbacks;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnAuthorizeCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnRealNameAuthCallbacks;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.open.data.RoleBody;

/**
 * 游戏调用SDK的接口，由 YCSDKApi.with() 取得
 */
public interface IYCSDKApi {

    /**
     * 用已保存的账号自动登录
     */
    void autoLogin();

    /**
     * 结束所有页面并退出进程
     */
    void exit();

    String getVersion();

    boolean isShowingFloatWindow();

    /**
     * The outcome arrives on the given callbacks, including the case where the privacy agreement
     * is declined.
     */
    void login(OnAuthCallbacks callbacks);

    void logout();

    /**
     * 由游戏的 Activity.onActivityResult 转入（选择图片、拍照）
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The payment result for the order arrives on the callbacks as a code.
     */
    void recharge(OrderBody order, OnRechargeResultCallbacks callbacks);

    /**
     * Options come either as an Option object or, in the String overloads, as an assets file name;
     * the three-argument forms add OnInitCallbacks.
     */
    void register(Activity activity, Option option);

    void register(Activity activity, Option option, OnInitCallbacks callbacks);

    /**
     * @param optionString assets 中的配置文件名，以 .json 结尾
     */
    void register(Activity activity, String optionString);

    void register(Activity activity, String optionString, OnInitCallbacks callbacks);

    void setAfterSwitchAccountAutoLogin(boolean autoLogin);

    /**
     * Listeners for events that arrive outside any single call, such as anti-addiction and
     * real-name results.
     */
    void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks);

    void setOnExitGameCallback(OnExitGameCallbacks callbacks);

    void setOnLogoutCallback(OnLogoutCallbacks callbacks);

    void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks);

    void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks);

    /**
     * 上报角色信息
     */
    void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks);

    void showExitGameAlertDialog(OnExitGameCallbacks callbacks);

    void showFloatWindow(boolean isVisible);

    /**
     * 打开（true）或关闭（false）个人中心
     */
    void showMenu(boolean isShow);

    /**
     * 权限与隐私协议弹框
     */
    void showPrivacyAgreementDialog(Activity activity, OnAuthorizeCallbacks callbacks);
}
