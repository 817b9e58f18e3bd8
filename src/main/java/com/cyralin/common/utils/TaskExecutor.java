package com.cyralin.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * 线程池：execute 在池中运行任务，各 scheduler 方法给 Rx 用的同一个池
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TaskExecutor-" + count.incrementAndGet());
            // 后台线程不阻止进程退出
            t.setDaemon(true);
            return t;
        }
    });
    private final Scheduler scheduler = Schedulers.from(executor);

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static Scheduler scheduler() {
        return INSTANCE.scheduler;
    }

    public static Scheduler getScheduler() {
        return INSTANCE.scheduler;
    }

    public static Scheduler getBackgroundScheduler() {
        return INSTANCE.scheduler;
    }

    public static Scheduler getWorkerScheduler() {
        return INSTANCE.scheduler;
    }

    public static Scheduler ioScheduler() {
        return Schedulers.io();
    }
}
