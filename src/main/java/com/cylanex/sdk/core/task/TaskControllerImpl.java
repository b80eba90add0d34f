/*
 * One shared scheduler for the process. post and postDelayed queue work on the main looper. run
 * hands work to a cached pool of daemon threads that grows on demand and reuses idle threads, so
 * run tasks may execute concurrently and in any order.
 */
package com.cylanex.sdk.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务调度：post/postDelayed 在主线程执行，run 在后台线程执行（网络请求、图片加载）
 */
public class TaskControllerImpl {
    private static final TaskControllerImpl INSTANCE = new TaskControllerImpl();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Daemon threads, so idle workers never keep the process alive.
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "cylanex-task");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskControllerImpl with() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
