package com.cylanex.sdk.ui.auth;

/**
 * 登录方式；name() 存入偏好 "auth_mode" 并以 valueOf 读回，常量名不可改
 */
public enum AuthType {
    /**
     * 平台APP授权登录
     */
    APP_AUTH,
    /**
     * 账号密码登录
     */
    ACCOUNT,
    /**
     * 一键注册
     */
    QUICK,
    /**
     * 手机验证码登录
     */
    MOBILE
}
