/*
 * A lazily created singleton that keeps the application context and, on sync, loads ClickLog's
 * saved switches from local storage into memory.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;

import com.cyralin.eastfirst.utils.analytics.ClickLog;

/**
 * 启动时把本地保存的配置同步到内存（点击统计的关闭列表）
 */
public class DataSyncManager {

    private static DataSyncManager instance;

    private final Context context;

    private DataSyncManager(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DataSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataSyncManager(context);
        }
        return instance;
    }

    public void sync() {
        ClickLog.loadSwitches(context);
    }
}
