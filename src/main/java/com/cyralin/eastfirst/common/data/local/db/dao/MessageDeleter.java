/*
 * Stores messages of several subclasses in the messages table, one row per key. Each row keeps the
 * JSON, the runtime class name and a separate read flag. Reads rebuild each row as its recorded
 * class and then overwrite its read state from the readed column. updateMessages reads the current
 * rows before its transaction so it can carry the read flags across the replacement. Writes use
 * CONFLICT_REPLACE on msg_key, so saving a message with an existing key overwrites it.
 */
package com.cyralin.eastfirst.common.data.local.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyralin.eastfirst.common.domain.model.MessageInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息表：保存、读取、替换和删除消息。每条消息连同它的类名以 JSON 存储，读出时还原为原来的类。
 */
public class MessageDeleter {

    private static MessageDeleter instance;
    private final DatabaseHelper helper;
    private final Gson gson = new Gson();

    private MessageDeleter(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Only the first Context passed in is used; it goes to DatabaseHelper, which keeps its
     * application context.
     */
    public static synchronized MessageDeleter getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDeleter(context);
        }
        return instance;
    }

    /**
     * A message is keyed by its id when it has one, else by title and creation date.
     */
    private String keyOf(MessageInfo message) {
        if (message.getId() != null) {
            return message.getId();
        }
        // Two messages without an id that share a title and creation date get the same key, so one
        // overwrites the other.
        return message.getTitle() + "|" + message.getCreateDate();
    }

    private void insert(SQLiteDatabase db, MessageInfo message) {
        ContentValues values = new ContentValues();
        values.put("msg_key", keyOf(message));
        values.put("kind", message.getClass().getName());
        // The read flag lives in its own column so that it can be changed without touching the
        // JSON, and on read it always overrides the value inside the JSON.
        values.put("readed", message.isReaded() ? 1 : 0);
        values.put("message", gson.toJson(message));
        db.insertWithOnConflict(DatabaseHelper.TABLE_MESSAGES, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<MessageInfo> getAllMessages() {
        List<MessageInfo> messages = new ArrayList<>();
        Cursor cursor = helper.getDatabase().query(DatabaseHelper.TABLE_MESSAGES,
                new String[]{"kind", "readed", "message"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                try {
                    // The stored class name restores the concrete subclass. A name that cannot be
                    // loaded makes that row be skipped and logged, and the rest of the list still
                    // loads.
                    Class<?> kind = Class.forName(cursor.getString(0));
                    MessageInfo message = (MessageInfo) gson.fromJson(cursor.getString(2), kind);
                    message.setReaded(cursor.getInt(1) == 1);
                    messages.add(message);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    public List<MessageInfo> loadAll() {
        return getAllMessages();
    }

    public void saveMessage(MessageInfo message) {
        insert(helper.getDatabase(), message);
    }

    /**
     * All inserts commit together. A failure part-way keeps none of them.
     */
    public void saveMessages(List<MessageInfo> messages) {
        SQLiteDatabase db = helper.getDatabase();
        db.beginTransaction();
        try {
            for (MessageInfo message : messages) {
                insert(db, message);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the stored messages of the kinds in the list with the list. A message that was
     * already stored keeps its read state.
     */
    public void updateMessages(List<MessageInfo> messages) {
        if (messages == null) {
            return;
        }
        // This snapshot is taken before the transaction starts, because the deletes below would
        // remove the old read flags.
        Map<String, Boolean> readState = new HashMap<>();
        for (MessageInfo old : getAllMessages()) {
            readState.put(keyOf(old), old.isReaded());
        }
        Set<String> kinds = new HashSet<>();
        for (MessageInfo message : messages) {
            kinds.add(message.getClass().getName());
        }
        SQLiteDatabase db = helper.getDatabase();
        db.beginTransaction();
        try {
            // Every stored message of a kind in the new list is removed, including those missing
            // from the list. Example: stored A (kind X, read), B (kind X) and C (kind Y); a new
            // list of A' (same key as A) and D (kind X) leaves A' marked read, D, and C.
            for (String kind : kinds) {
                db.delete(DatabaseHelper.TABLE_MESSAGES, "kind = ?", new String[]{kind});
            }
            for (MessageInfo message : messages) {
                Boolean readed = readState.get(keyOf(message));
                // The read state only moves from unread to read. A message that arrives already
                // read stays read, even if the stored copy was unread.
                if (readed != null && readed) {
                    message.setReaded(true);
                }
                insert(db, message);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each delete runs on its own with no transaction, so deletes made before a failure stay done.
     * Keys not found in the table are ignored.
     */
    public void delete(List<MessageInfo> messages) {
        SQLiteDatabase db = helper.getDatabase();
        for (MessageInfo message : messages) {
            db.delete(DatabaseHelper.TABLE_MESSAGES, "msg_key = ?", new String[]{keyOf(message)});
        }
    }
}
