/*
 * Lazily created singleton that wraps one private SharedPreferences file; getInstance needs
 * AppUtils to be able to supply a context.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的键值存储（SharedPreferences "key_value_store"）
 */
public class KeyValueStore {

    private static KeyValueStore instance;

    private final SharedPreferences preferences;

    private KeyValueStore(Context context) {
        preferences = context.getSharedPreferences("key_value_store", Context.MODE_PRIVATE);
    }

    public static synchronized KeyValueStore getInstance() {
        if (instance == null) {
            // Created on the first request only; because getInstance is synchronized, two threads
            // making the first call at once can't build two instances.
            instance = new KeyValueStore(AppUtils.getContext());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getString that follows sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
