/*
 * A process-wide singleton holds the auth, logout, exit-game and secondary-account-switch
 * listeners and delivers events to them. Each add method clears its set before adding, so at most
 * one listener of each kind is registered and a new one replaces the old one. Each notify method
 * hands its loop to TaskControllerImpl.post, and the set is read when that task runs rather than
 * when notify is called. It also holds a flag for auto-login after an account switch, which
 * defaults to true.
 */
package com.cylanex.sdk.ui.auth;

import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.data.AuthResult;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 登录接口分发类
 *
 */
public class UserApiDispatcher {

    /**
     * volatile makes the double-checked creation in with() publish a fully built instance to other
     * threads.
     */
    private static volatile UserApiDispatcher dispatcher;
    /**
     * Starts as true and is changed only through setAfterSwitchAccountAutoLogin.
     */
    private final AtomicBoolean isAfterSwitchAccountAutoLogin = new AtomicBoolean(true);
    /**
     * CopyOnWriteArraySet iterates over a snapshot, so replacing a listener during delivery does
     * not disturb a running loop.
     */
    private final CopyOnWriteArraySet<OnAuthCallbacks> onAuthCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnLogoutCallbacks> onLogoutCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnExitGameCallbacks> onExitGameCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnSecondAccountSwitchCallbacks> secondAccountSwitchCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from each creating one.
     */
    public static UserApiDispatcher with() {
        if (dispatcher == null) {
            synchronized (UserApiDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new UserApiDispatcher();
                }
            }
        }
        return dispatcher;
    }

    /**
     * The set is cleared first, so this replaces any previous logout listener instead of adding a
     * second.
     */
    public void addLogoutCallback(OnLogoutCallbacks callbacks) {
        onLogoutCallbacks.clear();
        onLogoutCallbacks.add(callbacks);
    }

    public void addOnExitGameCallback(OnExitGameCallbacks callback) {
        onExitGameCallbacks.clear();
        onExitGameCallbacks.add(callback);
    }

    //注册登录的回调函数
    public void addOnLoginCallback(OnAuthCallbacks callbacks) {
        onAuthCallbacks.clear();
        onAuthCallbacks.add(callbacks);
    }

    public void addSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callback) {
        secondAccountSwitchCallbacks.clear();
        secondAccountSwitchCallbacks.add(callback);
    }

    /**
     * Auth, logout and switch listeners are removed here, but the exit-game listener stays
     * registered.
     */
    public void destroy() {
        this.onAuthCallbacks.clear();
        this.onLogoutCallbacks.clear();
        this.secondAccountSwitchCallbacks.clear();
    }

    public boolean isAfterSwitchAccountAutoLogin() {
        return isAfterSwitchAccountAutoLogin.get();
    }

    /**
     * A declined privacy agreement is reported through the auth listeners, not through a separate
     * listener type.
     */
    public void notifyDeclinePrivacyAgreement() {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnAuthCallbacks callbacks : onAuthCallbacks) {
                    callbacks.onDeclinePrivacyAgreement();
                }
            }
        });
    }

    //登录失败
    public void notifyLoginFailure(final String msg) {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnAuthCallbacks callbacks : onAuthCallbacks) {
                    callbacks.onAuthFailure(msg);
                }
            }
        });
    }

    //通知回调：登录成功
    public void notifyLoginSuccess(final AuthResult result) {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnAuthCallbacks callbacks : onAuthCallbacks) {
                    callbacks.onAuthSuccess(result);
                }
            }
        });
    }

    public void notifyOnExitGameCallbacks() {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnExitGameCallbacks callback : onExitGameCallbacks) {
                    callback.onCallback();
                }
            }
        });
    }

    //通知游戏用户注销登录
    public void notifyOnLogoutCallbacks() {
        // Each registered logout listener always gets the value 1.
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnLogoutCallbacks callbacks : onLogoutCallbacks) {
                    callbacks.onCallback(1);
                }
            }
        });
    }

    /**
     * Hands the same AuthResult to each registered switch listener when the posted task runs.
     */
    public void notifyOnSecondAccountSwitchCallback(final AuthResult result) {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                for (OnSecondAccountSwitchCallbacks callbacks : secondAccountSwitchCallbacks) {
                    callbacks.onResult(result);
                }
            }
        });
    }

    public void setAfterSwitchAccountAutoLogin(boolean isLogin) {
        this.isAfterSwitchAccountAutoLogin.set(isLogin);
    }

}
