package com.cyralin.common.data.prefs;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;

/**
 * 读取 PreferenceUtils 写入的配置值
 */
public class SharedPrefsHelper {

    public static long getLong(Context context, String key, long defValue) {
        return PreferenceUtils.getLong(context, key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return PreferenceUtils.getString(context, key, defValue);
    }
}
