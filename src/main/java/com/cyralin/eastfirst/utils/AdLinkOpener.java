/*
 * Opens a URL in the in-app WebViewActivity and can pass an extra object indirectly: the object is
 * stored in SoftCache under a key, and only the key travels in the intent.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyralin.eastfirst.common.domain.interactor.helper.SoftCache;
import com.cyralin.eastfirst.common.view.activity.WebViewActivity;

/**
 * 在应用内网页中打开广告链接
 */
public class AdLinkOpener {

    public static void open(Context context, String url) {
        open(context, url, null, null);
    }

    /**
     * extendParam 按 extendParamKey 暂存到 SoftCache，网页页面取出后用于下载上报
     */
    public static void open(Context context, String url, String extendParamKey, Object extendParam) {
        // A null context or an empty URL opens nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // The extra is stored only when both key and value are present; otherwise the intent
        // carries no extendParamKey.
        if (!TextUtils.isEmpty(extendParamKey) && extendParam != null) {
            SoftCache.getInstance(context).put(extendParamKey, extendParam);
            intent.putExtra("extendParamKey", extendParamKey);
        }
        // Starting an activity from a non-activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
