/*
 * Routes payment outcomes to listeners through one shared instance obtained from with(). There are
 * two channels: notifyResult reaches the single listener set by setCallback, and
 * notifyRechargeResult reaches every listener added by setRechargeCallback until it is removed.
 * Each notify call posts a Runnable to TaskControllerImpl, and the listeners are invoked when that
 * Runnable runs.
 */
package com.cylanex.sdk.ui.pay;

import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 支付调度器
 * 负责把支付接口回调转换为统一的SDK端接口
 */
public class PayDispatcher {

    public static String PAYMENT_METHOD_ALIPAY = "alipay";  //支付宝支付
    public static String PAYMENT_METHOD_WECHAT = "wxpay";   //微信支付
    /**
     * Result codes handed to each listener's onResult; WebPayActivity maps its outcomes onto these
     * two values.
     */
    public static final int PAYMENT_SUCCESS   = 1;  //支付成功
    public static final int PAYMENT_FAILURE   = 0;  //支付失败

    /**
     * volatile lets the unsynchronized first check in with() see a fully constructed instance.
     */
    private static volatile PayDispatcher dispatcher;

    /**
     * Copy-on-write sets let a posted loop iterate a snapshot while listeners are added or
     * removed, and hold each listener at most once.
     */
    private final CopyOnWriteArraySet<OnRechargeResultCallbacks> callbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnRechargeResultCallbacks> rechargeCallbacks = new CopyOnWriteArraySet<>();

    public static PayDispatcher with() {
        if(dispatcher == null) {
            synchronized (PayDispatcher.class) {
                if(dispatcher == null) {
                    dispatcher = new PayDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void notifyRechargeResult(final int code) {
        synchronized (this) {
            TaskControllerImpl.with().post(new Runnable() {
                @Override
                public void run() {
                    for (OnRechargeResultCallbacks callback : rechargeCallbacks) {
                        callback.onResult(code);
                    }
                }
            });
        }
    }

    public void notifyResult(final int code) {
        synchronized (this) {
            TaskControllerImpl.with().post(new Runnable() {
                @Override
                public void run() {
                    for (OnRechargeResultCallbacks callback : callbacks) {
                        callback.onResult(code);
                    }
                }
            });
        }
    }

    public void setCallback(OnRechargeResultCallbacks callbacks) {
        // Clearing first leaves only the latest listener on this channel, whereas the recharge
        // channel accumulates listeners.
        this.callbacks.clear();
        this.callbacks.add(callbacks);
    }

    public void setRechargeCallback(OnRechargeResultCallbacks callbacks) {
        this.rechargeCallbacks.add(callbacks);
    }

    public void removeRechargeCallback(OnRechargeResultCallbacks callbacks) {
        this.rechargeCallbacks.remove(callbacks);
    }

}
