package com.cyralin.common.utils;

import android.content.Context;

import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.prefs.PreferenceUtils;

/**
 * 统计用的本地存储：日志目录和首次启动时间
 */
public class LocalStore {

    private static LocalStore instance;

    private final Context context;

    private LocalStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LocalStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStore(context);
        }
        return instance;
    }

    /**
     * 建好统计日志目录，并记下首次启动时间
     */
    public void init() {
        CacheWriter.getDir(context, CacheWriter.LOG_DIR);
        if (PreferenceUtils.getLong(context, "first_start_time", 0L) == 0L) {
            PreferenceUtils.putLong(context, "first_start_time", System.currentTimeMillis());
        }
    }

}
