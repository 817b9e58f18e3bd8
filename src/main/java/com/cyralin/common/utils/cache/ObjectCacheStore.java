/*
 * Reads and writes serialized objects under a directory and name by passing each call straight to
 * CacheWriter. readObject and loadObject make the same call, as do writeObject and saveObject, so
 * either name reaches the same stored file.
 */
package com.cyralin.common.utils.cache;

import android.content.Context;

import java.io.Serializable;

/**
 * 对象缓存（序列化写在 CacheWriter 的目录 dir/name 下，与 CacheUtils 共用）
 */
public class ObjectCacheStore {

    public static Object readObject(Context context, String dir, String name) {
        return CacheWriter.readObject(context, dir, name);
    }

    public static boolean writeObject(Context context, Serializable data, String dir, String name) {
        // The cast makes the call resolve as if data were a plain Object, not a Serializable.
        return CacheWriter.write(context, dir, name, (Object) data);
    }

    public static Object loadObject(Context context, String dir, String name) {
        return CacheWriter.readObject(context, dir, name);
    }

    public static boolean saveObject(Context context, Serializable data, String dir, String name) {
        return CacheWriter.write(context, dir, name, (Object) data);
    }
}
