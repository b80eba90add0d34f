package com.cylanex.sdk.core.util;

import android.os.CountDownTimer;

/**
 * 倒计时，onTick 回调剩余的毫秒数
 */
public class CustomCountDownTimer {
    private final CountDownTimer timer;
    private Callback callback;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callback != null) {
                    callback.onTick(millisUntilFinished);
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
        timer.cancel();
    }

    public interface Callback {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
