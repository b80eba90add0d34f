/*
 * Shows a short toast with the application context. Calls from a thread other than the main one
 * are reposted to the main looper and re-enter show, where the looper check then passes.
 */
package com.cylanex.sdk.core.util;

import android.os.Looper;
import android.widget.Toast;

import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.task.TaskControllerImpl;

/**
 * 提示帮助类，可在任意线程调用
 */
public class ToastHelper {

    public static void show(final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TaskControllerImpl.with().post(new Runnable() {
                @Override
                public void run() {
                    show(message);
                }
            });
            return;
        }
        Toast.makeText(ApplicationWrapper.context(), message, Toast.LENGTH_SHORT).show();
    }
}
