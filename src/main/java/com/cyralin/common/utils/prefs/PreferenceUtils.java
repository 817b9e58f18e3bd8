/*
 * Stores and reads primitive and string values in the app's default SharedPreferences. The
 * overloaded put and get pick a typed method by the Java type of the value or default. For
 * example, put(ctx, "k", 5) writes an int while put(ctx, "k", 5L) writes a long, so a key must be
 * read back with the type it was written with. Every write goes through its own editor and apply.
 */
package com.cyralin.common.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 读写工具，所有值存在应用默认的 SharedPreferences 中
 */
public class PreferenceUtils {

    /**
     * Resolving to the application context when there is one makes every caller reach the same
     * default preferences file.
     */
    private static SharedPreferences sp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    // ---------- put ----------

    public static void put(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void put(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void put(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static void put(Context context, String key, float value) {
        // Floats have no named putter, so the overload writes directly.
        sp(context).edit().putFloat(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Only a boolean variant exists under this name.
     */
    public static void saveValue(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    // ---------- get ----------

    public static boolean get(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    public static long get(Context context, String key, long defValue) {
        return getLong(context, key, defValue);
    }

    public static float get(Context context, String key, float defValue) {
        return sp(context).getFloat(key, defValue);
    }

    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key that was stored as another type, such as a long, throws ClassCastException
        // instead of returning defValue.
        return sp(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        // defValue is returned only when the key is absent, and a stored null string comes back as
        // null.
        return sp(context).getString(key, defValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
