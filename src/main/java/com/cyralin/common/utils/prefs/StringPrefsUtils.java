/*
 * Keeps string values in a private SharedPreferences file named string_cache, separate from the
 * default preferences used by PreferenceUtils.
 */
package com.cyralin.common.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 字符串缓存（如已读新闻 id 列表），单独存一个文件，clear 时整体清空
 */
public class StringPrefsUtils {

    private static final String FILE_NAME = "string_cache";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void clear(Context context) {
        // This wipes every key in string_cache only. Values stored through PreferenceUtils stay.
        sp(context).edit().clear().apply();
    }
}
