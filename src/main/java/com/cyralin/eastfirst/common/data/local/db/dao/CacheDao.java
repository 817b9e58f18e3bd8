/*
 * Clears the detail-page cache by deleting every row of the news_cache table through the shared
 * DatabaseHelper. One lazily created instance serves the whole app.
 */
package com.cyralin.eastfirst.common.data.local.db.dao;

import android.content.Context;

/**
 * 清除缓存时使用：删除数据库里缓存的详情页内容。
 */
public class CacheDao {

    private static CacheDao instance;
    private final DatabaseHelper helper;

    private CacheDao(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * The Context is only used on the first call; every later call returns that same instance.
     */
    public static synchronized CacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDao(context);
        }
        return instance;
    }

    /**
     * Passing null as the where clause removes every row in one statement and leaves the table
     * itself in place.
     */
    public void clear() {
        helper.getDatabase().delete(DatabaseHelper.TABLE_NEWS_CACHE, null, null);
    }
}
