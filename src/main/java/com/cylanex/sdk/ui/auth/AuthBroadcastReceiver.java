/*
 * Listens for the authorization broadcast and turns its intent into a login. Account.formatAppAuth
 * reads the result: code 101 is reported as a cancelled login, and code 200 saves the account
 * through AccountManager before reporting success. Any other code is passed on as a failure.
 * register creates an instance, attaches the callback and registers it on the given activity.
 */
package com.cylanex.sdk.ui.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.ui.auth.callback.OnAuthResultCallback;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

public class AuthBroadcastReceiver extends BroadcastReceiver {


    //接收游尘app已授权广播
    private static final String ACTION_AUTH_RECEIVER = "com.youcsy.gameapp.authorization";

    //接口回调
    private OnAuthResultCallback callback;

    //注册广播
    public static AuthBroadcastReceiver register(Activity activity, OnAuthResultCallback callback) {
        AuthBroadcastReceiver receiver = new AuthBroadcastReceiver();
        receiver.setOnAppAuthLoginCallback(callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_AUTH_RECEIVER);
        // The caller keeps the returned receiver so it can unregister it from the same activity;
        // nothing here unregisters it.
        activity.registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ResultBody<Account> rs = Account.formatAppAuth(intent);
        // A 101 with no callback set matches none of the branches and is ignored.
        if (rs.getCode() == 101 && callback != null) {
            callback.onAuthFailure(101, "取消登录");
        } else if (rs.getCode() == 200) {
            Account account = rs.getData();
            PreferencesHelper.getDefault().put("auth_mode", AuthType.APP_AUTH.name());
            // The stored name comes from the account itself, whereas password login stores the
            // name the user typed.
            AccountManager.with().save(account, account.getUsername(), AuthType.APP_AUTH, new Callback.Callable<Boolean>() {
                @Override
                public void call(Boolean tag) {
                    if (callback != null) {
                        if (tag) {
                            callback.onAuthSuccess(account, AuthType.APP_AUTH);
                        } else {
                            // A failed save reuses code 101, the same code as a cancel, but with a
                            // different message.
                            callback.onAuthFailure(101, "登录失败");
                        }
                    }
                }
            });
        } else if (callback != null) {
            callback.onAuthFailure(rs.getCode(), rs.getMsg());
        }
    }

    /**
     * 监听应用授权登录回调
     */
    public void setOnAppAuthLoginCallback(OnAuthResultCallback callback) {
        this.callback = callback;
    }
}
