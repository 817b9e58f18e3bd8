package com.cyralin.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 后台线程：一个 HandlerThread 顺序执行投递的任务
 */
public class BackgroundExecutor {

    private static HandlerThread thread;
    private static Handler handler;
    private static Handler delayHandler;

    private static synchronized void ensure() {
        // a task that threw ends the thread; the next post starts a new one
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("BackgroundExecutor");
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper());
            delayHandler = new Handler(thread.getLooper());
        }
    }

    public static void execute(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getDelayHandler().postDelayed(runnable, delayMillis);
    }

    public static Looper getLooper() {
        ensure();
        return thread.getLooper();
    }

    public static Handler getHandler() {
        ensure();
        return handler;
    }

    public static Handler getDelayHandler() {
        ensure();
        return delayHandler;
    }
}
