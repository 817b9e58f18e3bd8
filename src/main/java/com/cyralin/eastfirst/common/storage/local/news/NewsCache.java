/*
 * Stores and reads preloaded article HTML in one SQLite table through the shared DatabaseHelper,
 * keyed by url. The process-wide instance is created lazily under a lock. save inserts with
 * replace-on-conflict, so a row that clashes with the table's constraints is replaced, which
 * refreshes its html and save_time.
 */
package com.cyralin.eastfirst.common.storage.local.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper;
import com.cyralin.eastfirst.common.domain.model.BaseNewsInfo;

/**
 * 预加载的详情页 HTML 缓存，以新闻 url 为键。
 */
public class NewsCache {

    private static NewsCache instance;
    private final DatabaseHelper helper;

    private NewsCache(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public static synchronized NewsCache getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new NewsCache(context);
        }
        return instance;
    }

    /**
     * 缓存的 HTML，没有时返回 null
     */
    public String get(String url) {
        if (url == null) {
            return null;
        }
        // The url is passed as a bound argument rather than written into the SQL text.
        Cursor cursor = helper.getDatabase().query(DatabaseHelper.TABLE_NEWS_CACHE,
                new String[]{"html"}, "url = ?", new String[]{url}, null, null, null);
        try {
            // Returns the first matching row's html, which can itself be null if it was saved as
            // null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closing in finally releases the cursor even when reading throws.
            cursor.close();
        }
    }

    public void save(BaseNewsInfo news) {
        // Without a url there is no key, so nothing is saved.
        if (news == null || news.getUrl() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", news.getUrl());
        values.put("html", news.getHtmldata());
        // Milliseconds since the epoch.
        values.put("save_time", System.currentTimeMillis());
        helper.getDatabase().insertWithOnConflict(DatabaseHelper.TABLE_NEWS_CACHE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
