/*
 * Saves the most recent share url to the shared KeyValueStore under KEY_LAST_SHARE_URL.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 分享链接处理：记录最近一次分享的地址
 */
public class UrlUtils {

    public static final String KEY_LAST_SHARE_URL = "last_share_url";

    public static void saveLastShareUrl(Context context, String url) {
        // A null or empty url is ignored, and the url saved earlier is kept.
        if (!TextUtils.isEmpty(url)) {
            KeyValueStore.getInstance().putString(KEY_LAST_SHARE_URL, url);
        }
    }
}
