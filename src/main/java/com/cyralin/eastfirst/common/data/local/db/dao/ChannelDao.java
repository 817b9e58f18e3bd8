/*
 * Reads and writes the channel table, one row per channel type. query returns rows as plain string
 * maps in insertion order. save upserts by type, which relies on the UNIQUE constraint on that
 * column. deleteAll empties the table.
 */
package com.cyralin.eastfirst.common.data.local.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道表：每个频道一行，以 type 区分；selected 为 "1"/"0"，issearch 存 columntype。
 */
public class ChannelDao {

    /**
     * getInstance keeps the database given on its first call, but the public constructor still
     * lets callers create separate instances.
     */
    private static ChannelDao instance;
    private final SQLiteDatabase db;

    public ChannelDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized ChannelDao getInstance(SQLiteDatabase db) {
        if (instance == null) {
            instance = new ChannelDao(db);
        }
        return instance;
    }

    /**
     * Each row as a map of column name to value.
     */
    public List<Map<String, String>> query(String selection, String[] selectionArgs) {
        List<Map<String, String>> rows = new ArrayList<>();
        // The rows are ordered by _id, which is the order they were inserted. A save that replaces
        // an existing type deletes the old row and inserts a new one with a higher AUTOINCREMENT
        // id. So re-saving the first of three channels moves it to the end of the list.
        Cursor cursor = db.query(DatabaseHelper.TABLE_CHANNEL,
                new String[]{"type", "name", "url", "selected", "issearch"},
                selection, selectionArgs, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                // Each map is keyed by column name (type, name, url, selected, issearch), and
                // every value is read as a String.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        // A selection of null matches every row, and the result is an empty list when nothing
        // matches.
        return rows;
    }

    /**
     * Inserts the channel, or replaces the row with the same type.
     */
    public void save(TitleInfo info) {
        ContentValues values = new ContentValues();
        values.put("type", info.getType());
        values.put("name", info.getName());
        values.put("url", info.getUrl());
        values.put("selected", String.valueOf(info.getSelected()));
        values.put("issearch", String.valueOf(info.getColumntype()));
        // CONFLICT_REPLACE acts on the UNIQUE type column: a second save with the same type
        // overwrites the first instead of failing.
        db.insertWithOnConflict(DatabaseHelper.TABLE_CHANNEL, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteAll() {
        db.delete(DatabaseHelper.TABLE_CHANNEL, null, null);
    }
}
