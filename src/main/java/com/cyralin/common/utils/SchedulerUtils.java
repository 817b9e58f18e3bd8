package com.cyralin.common.utils;

import rx.Scheduler;

/**
 * 网络请求订阅所在的线程
 */
public class SchedulerUtils {

    public static Scheduler getScheduler() {
        return TaskExecutor.getScheduler();
    }
}
