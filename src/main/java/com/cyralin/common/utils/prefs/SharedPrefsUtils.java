/*
 * Reads and writes int values by delegating to PreferenceUtils, so they land in the same default
 * SharedPreferences and share its keys.
 */
package com.cyralin.common.utils.prefs;

import android.content.Context;

/**
 * int 值的读写，存在 PreferenceUtils 同一个 SharedPreferences 中
 */
public class SharedPrefsUtils {

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceUtils.getInt(context, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, key, value);
    }
}
