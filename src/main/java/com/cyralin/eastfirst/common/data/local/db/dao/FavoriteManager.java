/*
 * Keeps the user's favorites in the favorites table, one row per news url, with the news object
 * stored as Gson JSON. Every write goes through insert, which replaces any row with the same url.
 * That makes adding the same news twice an update rather than a duplicate. saveList either merges
 * into the table or replaces its whole contents, always inside one transaction. Lookups and
 * deletes work only by url, so two items with the same url count as one favorite.
 */
package com.cyralin.eastfirst.common.data.local.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地收藏表：每条收藏以新闻 url 为键，保存服务器的 column、收藏时间和新闻内容（JSON）。
 */
public class FavoriteManager {

    private static FavoriteManager instance;
    private final DatabaseHelper helper;
    /**
     * One Gson instance both writes and reads the news column, so both directions use the same
     * field mapping.
     */
    private final Gson gson = new Gson();

    private FavoriteManager(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public static synchronized FavoriteManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteManager(context);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return helper.getDatabase();
    }

    /**
     * A null item and an item with no url both map to the same fallback key. Such favorites
     * therefore replace one another instead of being stored side by side.
     */
    private static String keyOf(TopNewsInfo info) {
        return info == null || info.getUrl() == null ? "" : info.getUrl();
    }

    /**
     * The item is stamped with the current time. That timestamp is what getAll sorts by, so a
     * re-added favorite moves to the top.
     */
    public FavoritesItem createFavoritesItem(String column, TopNewsInfo topNewsInfo) {
        FavoritesItem item = new FavoritesItem();
        item.setColumn(column);
        item.setTopNewsInfo(topNewsInfo);
        item.setFavoritesTime(System.currentTimeMillis());
        return item;
    }

    private void insert(SQLiteDatabase db, FavoritesItem item) {
        ContentValues values = new ContentValues();
        values.put("uid", keyOf(item.getTopNewsInfo()));
        // A null column is stored as an empty string rather than SQL NULL.
        values.put("column_key", item.getColumn() == null ? "" : String.valueOf(item.getColumn()));
        values.put("favorites_time", item.getFavoritesTime());
        values.put("news", gson.toJson(item.getTopNewsInfo()));
        // uid is the primary key, so this insert overwrites the existing row for the same url.
        db.insertWithOnConflict(DatabaseHelper.TABLE_FAVORITES, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 收藏一条新闻
     */
    public void add(String column, TopNewsInfo topNewsInfo) {
        insert(db(), createFavoritesItem(column, topNewsInfo));
    }

    public boolean contains(TopNewsInfo topNewsInfo) {
        Cursor cursor = db().query(DatabaseHelper.TABLE_FAVORITES, new String[]{"uid"},
                "uid = ?", new String[]{keyOf(topNewsInfo)}, null, null, null);
        try {
            // moveToFirst returns true exactly when at least one row matched, and the finally
            // block closes the cursor even on that early return.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * 全部收藏，新收藏在前
     */
    public List<FavoritesItem> getAll() {
        List<FavoritesItem> items = new ArrayList<>();
        Cursor cursor = db().query(DatabaseHelper.TABLE_FAVORITES,
                new String[]{"column_key", "favorites_time", "news"},
                null, null, null, null, "favorites_time DESC");
        try {
            while (cursor.moveToNext()) {
                // A row whose JSON is empty or malformed makes Gson fail here, and the exception
                // escapes getAll after the cursor is closed.
                TopNewsInfo info = gson.fromJson(cursor.getString(2), TopNewsInfo.class);
                FavoritesItem item = new FavoritesItem();
                item.setColumn(cursor.getString(0));
                item.setFavoritesTime(cursor.getLong(1));
                item.setTopNewsInfo(info);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public List<FavoritesItem> loadAll() {
        return getAll();
    }

    public void remove(TopNewsInfo topNewsInfo) {
        db().delete(DatabaseHelper.TABLE_FAVORITES, "uid = ?", new String[]{keyOf(topNewsInfo)});
    }

    /**
     * Unlike remove, this reports whether a row was actually deleted. It returns false when the
     * url was not stored.
     */
    public boolean removeItem(TopNewsInfo topNewsInfo) {
        return db().delete(DatabaseHelper.TABLE_FAVORITES, "uid = ?",
                new String[]{keyOf(topNewsInfo)}) > 0;
    }

    /**
     * All the deletes commit together or not at all. The method returns true even if none of the
     * items were stored.
     */
    public boolean removeAll(List<FavoritesItem> items) {
        if (items == null) {
            return false;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (FavoritesItem item : items) {
                db.delete(DatabaseHelper.TABLE_FAVORITES, "uid = ?",
                        new String[]{keyOf(item.getTopNewsInfo())});
            }
            // If an exception occurs before this line, endTransaction rolls back every delete, and
            // the method returns false.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public boolean delete(List<FavoritesItem> items) {
        return removeAll(items);
    }

    /**
     * Changes the column of an existing favorite. If no row has this url yet, it adds one, and
     * then checks that the row exists to report the result.
     */
    public boolean updateColumn(String column, TopNewsInfo topNewsInfo) {
        ContentValues values = new ContentValues();
        values.put("column_key", column);
        if (db().update(DatabaseHelper.TABLE_FAVORITES, values, "uid = ?",
                new String[]{keyOf(topNewsInfo)}) > 0) {
            return true;
        }
        // 还没有这条收藏（离线收藏、服务器刚确认的收藏）：按 column 存入
        add(column, topNewsInfo);
        return contains(topNewsInfo);
    }

    /**
     * Stores the list. A list from the server merges into the table; any other list replaces
     * what is stored.
     */
    public void saveList(List<FavoritesItem> items, boolean fromServer) {
        // Either case runs in one transaction, so a failure part-way leaves the table as it was.
        // Unlike removeAll, an exception here reaches the caller.
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Example: the table holds A and B, and the list holds B' and C. From the server, the
            // result is A, B' and C; otherwise it is only B' and C.
            if (!fromServer) {
                db.delete(DatabaseHelper.TABLE_FAVORITES, null, null);
            }
            if (items != null) {
                for (FavoritesItem item : items) {
                    insert(db, item);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveFavorites(List<FavoritesItem> items, boolean fromServer) {
        saveList(items, fromServer);
    }
}
