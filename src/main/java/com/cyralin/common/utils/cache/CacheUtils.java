package com.cyralin.common.utils.cache;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;

import java.io.Serializable;

/**
 * 配置值读自 PreferenceUtils；对象缓存写在 CacheWriter 的文件目录下
 */
public class CacheUtils {

    public static String getString(Context context, String key, String defValue) {
        return PreferenceUtils.getString(context, key, defValue);
    }

    public static Object readObject(Context context, String dir, String name) {
        return CacheWriter.readObject(context, dir, name);
    }

    public static boolean saveObject(Context context, String dir, String name, Object obj) {
        return CacheWriter.write(context, dir, name, obj);
    }

    public static boolean saveObject(Context context, Serializable obj, String dir, String name) {
        return CacheWriter.write(context, dir, name, (Object) obj);
    }
}
