/*
 * Wraps the platform CountDownTimer so that it reports whole seconds to one replaceable callback.
 * The callback field is read at each tick, so it can be set before or after start.
 */
package com.cylanex.sdk.core.util;

import android.os.CountDownTimer;

/**
 * 倒计时，onTick 回调剩余的秒数（四舍五入），调用方显示为 "59s"；cancel 也回调 onFinish，调用方的按钮恢复可点
 */
public class CustomCountDownTimer {
    private final CountDownTimer timer;
    private Callback callback;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callback != null) {
                    // Rounds to the nearest second, so 59,600 ms left reports 60 and 59,400 ms
                    // reports 59.
                    callback.onTick(Math.round(millisUntilFinished / 1000d));
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        // onFinish fires here synchronously after the timer is stopped, even if the timer was
        // never started.
        timer.cancel();
        if (callback != null) {
            callback.onFinish();
        }
    }

    public interface Callback {
        void onTick(long secondsUntilFinished);

        void onFinish();
    }
}
