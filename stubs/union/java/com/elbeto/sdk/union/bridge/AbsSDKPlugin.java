/*
 * Stand-in for the union SDK's base class of channel plug-ins: the callbacks a plug-in answers
 * and the members it calls. Results go to the game through the host (UnionHost) on the main
 * thread; tokenVerify stands in for the union server's token check. Not part of the SDK.
 */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.plugin.TokenVerifyResponse;

import java.util.Hashtable;

public abstract class AbsSDKPlugin {

    UnionHost host;
    private UserInfo currentUser;

    public AbsSDKPlugin(Context context) {
    }

    public abstract void onApplicationCreate(Application application);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onBackPressed(Activity activity);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo info);

    protected void debug(String msg) {
        Log.d("UnionSDK", msg);
    }

    protected String getSDKParams() {
        return host.sdkParams;
    }

    protected void notifyLoginSuccess(final UserInfo userInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.listener.onLoginSuccess(userInfo);
            }
        });
    }

    protected void notifyLoginFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.listener.onLoginFailed(msg);
            }
        });
    }

    protected void notifyPaySuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.listener.onPaySuccess();
            }
        });
    }

    protected void notifyPayFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.listener.onPayFailed(msg);
            }
        });
    }

    /**
     * The union server's check of a channel login. That server is not here, and no call of the
     * channel's backend verifies a token for it, so it checks what it is given: a user id, the
     * same user id in the parameters, and a token.
     */
    protected TokenVerifyResponse tokenVerify(Activity activity, String uid, Hashtable<String, Object> params) {
        Object token = params.get("token");
        if (TextUtils.isEmpty(uid) || !uid.equals(params.get("user_id"))) {
            return new TokenVerifyResponse(false, "token verify failed: user id mismatch", null, null);
        }
        if (token == null || TextUtils.isEmpty(token.toString())) {
            return new TokenVerifyResponse(false, "token verify failed: empty token", null, null);
        }
        return new TokenVerifyResponse(true, "ok", uid, token.toString());
    }

    protected UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        return new UserInfo(response.getUserId(), response.getToken());
    }

    protected void setCurrentUser(UserInfo userInfo) {
        currentUser = userInfo;
    }

    protected boolean isLogin() {
        return currentUser != null;
    }

    protected Activity getCurrentActivity() {
        return host.activity;
    }

    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected UnionHost.OnTrumpetSwitchListener getOnTrumpetSwitchListener() {
        return host.trumpetSwitchListener;
    }

    protected UnionHost.OnSdkLogoutListener getOnSdkLogoutListener() {
        return host.logoutListener;
    }
}
