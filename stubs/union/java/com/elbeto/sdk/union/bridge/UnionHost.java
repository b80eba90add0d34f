/*
 * Stand-in for the union aggregation SDK's own part, the host of channel plug-ins (not a type the
 * plug-in names). It creates the channel plug-in with a Context, calls onApplicationCreate with
 * the channel parameters (JSON), takes the game's Activity lifecycle and results and hands them
 * on, and offers the game the union calls: login, pay, logout, exit, role report, and its logout
 * and small-account ("trumpet") switch listeners. Login and pay results reach the game's
 * OnResultListener on the main thread. Not part of the SDK.
 */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.plugin.CylaNexSDKPlugin;

public class UnionHost {

    public interface OnResultListener {
        void onLoginSuccess(UserInfo userInfo);

        void onLoginFailed(String msg);

        void onPaySuccess();

        void onPayFailed(String msg);
    }

    public interface OnSdkLogoutListener {
        void onLogout(Bundle extra);
    }

    public interface OnTrumpetSwitchListener {
        void onTrumpetSwitch(Bundle bundle);
    }

    private static UnionHost current;

    private final AbsSDKPlugin plugin;
    final String sdkParams;
    final OnResultListener listener;
    OnSdkLogoutListener logoutListener;
    OnTrumpetSwitchListener trumpetSwitchListener;
    Activity activity;

    public UnionHost(Application application, String sdkParams, OnResultListener listener) {
        this.sdkParams = sdkParams;
        this.listener = listener;
        current = this;
        plugin = new CylaNexSDKPlugin(application);
        plugin.host = this;
        plugin.onApplicationCreate(application);
        plugin.onUSDKInit();
    }

    /** The host the game made last (what the union's static calls act on). */
    public static UnionHost current() {
        return current;
    }

    public void setOnSdkLogoutListener(OnSdkLogoutListener listener) {
        logoutListener = listener;
    }

    public void setOnTrumpetSwitchListener(OnTrumpetSwitchListener listener) {
        trumpetSwitchListener = listener;
    }

    public void login(Activity activity) {
        this.activity = activity;
        plugin.login(activity);
    }

    public void pay(Activity activity, PayInfo info) {
        this.activity = activity;
        plugin.pay(activity, info);
    }

    public void logout(Activity activity) {
        this.activity = activity;
        plugin.logout(activity);
    }

    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        this.activity = activity;
        plugin.exit(activity, roleInfo, listener);
    }

    public void reportRoleInfo(RoleInfo roleInfo) {
        plugin.onReportRoleInfo(roleInfo);
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
        plugin.onCreate(activity);
    }

    public void onStart(Activity activity) {
        plugin.onStart(activity);
    }

    public void onRestart(Activity activity) {
        plugin.onRestart(activity);
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        plugin.onResume(activity);
    }

    public void onPause(Activity activity) {
        plugin.onPause(activity);
    }

    public void onStop(Activity activity) {
        plugin.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        plugin.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        plugin.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        plugin.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        plugin.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onBackPressed(Activity activity) {
        plugin.onBackPressed(activity);
    }
}
