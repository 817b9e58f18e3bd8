package com.cyralin.common.utils;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;

import java.util.UUID;

/**
 * 本机唯一 id：第一次生成后保存，之后一直返回同一个
 */
public class UniqueIdUtils {

    private static final String KEY = "unique_id";

    public static synchronized String getUniqueId(Context context) {
        String id = PreferenceUtils.getString(context, KEY, null);
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtils.putString(context, KEY, id);
        }
        return id;
    }
}
