/*
 * Owns the single SQLite database file and creates all six tables when the file is first opened.
 * Every DAO reaches the database through getInstance and getDatabase. Each table is keyed so that
 * writes using CONFLICT_REPLACE overwrite an existing row instead of adding a duplicate.
 */
package com.cyralin.eastfirst.common.data.local.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库：频道、收藏、消息、阅读历史、详情页缓存、离线任务。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "eastnews.db";
    /**
     * With onUpgrade empty, raising this number would leave existing tables exactly as they are.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_CHANNEL = "channel";
    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_MESSAGES = "messages";
    public static final String TABLE_READ_HISTORY = "read_history";
    public static final String TABLE_NEWS_CACHE = "news_cache";
    public static final String TABLE_OFFLINE_TASK = "offline_task";

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The application context is stored so the helper never keeps an Activity alive, and the lock
     * makes sure only one helper is ever created.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * getWritableDatabase opens the file and, on first use, creates it and runs onCreate. That
     * makes this call able to block, and it can throw if the database cannot be opened.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // type is UNIQUE so ChannelDao.save replaces a channel by its type. _id grows with every
        // insert and gives the channel list its order.
        db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type TEXT UNIQUE, name TEXT, url TEXT, selected TEXT, issearch TEXT)");
        // uid holds the news url that FavoriteManager uses as the key. news holds the item
        // serialized as JSON.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (uid TEXT PRIMARY KEY,"
                + " column_key TEXT, favorites_time INTEGER, news TEXT)");
        // kind holds a Java class name so that MessageDeleter can rebuild each message as its own
        // subclass.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (msg_key TEXT PRIMARY KEY,"
                + " kind TEXT, readed INTEGER, message TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_READ_HISTORY + " (url TEXT PRIMARY KEY,"
                + " read_time INTEGER, item TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NEWS_CACHE + " (url TEXT PRIMARY KEY,"
                + " html TEXT, save_time INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_OFFLINE_TASK + " (channel_type TEXT PRIMARY KEY,"
                + " channel_name TEXT, state INTEGER, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
