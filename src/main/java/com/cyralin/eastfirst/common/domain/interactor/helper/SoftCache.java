/*
 * A process-wide cache that holds objects through soft references, so the garbage collector may
 * clear entries under memory pressure. getInstance creates the single instance on first use from
 * the application context. put, get and remove all work on one shared map.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftCache {

    private Context appContext;
    private Map<String, SoftReference<Object>> cache;
    private static SoftCache instance;

    public static SoftCache getInstance(Context context){
        if (instance == null){
            synchronized (SoftCache.class) {
                if (instance == null) {
                    instance = new SoftCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SoftCache(Context context){
        appContext = context;
        cache = new HashMap<>();
    }

    public void put(String key, Object value){
        // Empty keys and null values are ignored, not stored.
        if (!TextUtils.isEmpty(key) && value != null){
            SoftReference<Object> ref = new SoftReference<Object>(value);
            cache.put(key, ref);
        }
    }

    public Object get(String key){
        if (TextUtils.isEmpty(key)){
            return null;
        }
        SoftReference<Object> reference = cache.get(key);
        if (reference == null){
            return null;
        }else{
            // Returns null once the value has been collected. The stale key stays in the map until
            // it is overwritten or removed.
            return reference.get();
        }
    }


    public void remove(String key){
        if (!TextUtils.isEmpty(key)) {
            cache.remove(key);
        }
    }
}
