/*
 * Stores read articles in DatabaseHelper's read-history table, each row holding the URL, the read
 * time and the whole item as Gson JSON. insert replaces a conflicting row, queryAll parses the
 * JSON back with the newest first, and clear deletes every row. The single instance shares
 * DatabaseHelper's database.
 */
package com.cyralin.eastfirst.common.data.db.history.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper;
import com.cyralin.eastfirst.common.domain.model.HistorysItem;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 阅读历史表：每篇文章一行，再次阅读时更新阅读时间。
 */
public class ReadHistoryDao {

    private static ReadHistoryDao instance;
    private final DatabaseHelper helper;
    private final Gson gson = new Gson();

    private ReadHistoryDao(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Synchronized lazy creation; only the first caller's context reaches DatabaseHelper.
     */
    public static synchronized ReadHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new ReadHistoryDao(context);
        }
        return instance;
    }

    public void insert(HistorysItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.getUrl() == null ? "" : item.getUrl());
        values.put("read_time", item.getReadTime());
        values.put("item", gson.toJson(item));
        // On a constraint clash the old row is deleted and this one inserted. That is how a reread
        // refreshes both read_time and the stored JSON.
        helper.getDatabase().insertWithOnConflict(DatabaseHelper.TABLE_READ_HISTORY, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 全部阅读历史，最近读的在前
     */
    public ArrayList<HistorysItem> queryAll() {
        ArrayList<HistorysItem> items = new ArrayList<HistorysItem>();
        Cursor cursor = helper.getDatabase().query(DatabaseHelper.TABLE_READ_HISTORY,
                new String[]{"item"}, null, null, null, null, "read_time DESC");
        try {
            while (cursor.moveToNext()) {
                // Rows whose JSON parses to null are skipped. Malformed JSON makes Gson throw, and
                // finally still closes the cursor.
                HistorysItem item = gson.fromJson(cursor.getString(0), HistorysItem.class);
                if (item != null) {
                    items.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public void clear() {
        helper.getDatabase().delete(DatabaseHelper.TABLE_READ_HISTORY, null, null);
    }
}
