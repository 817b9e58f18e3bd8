/*
 * Tracks push-channel state in static fields: a registered flag that register sets and unregister
 * clears, and the set of subscribed topic tags. Each tag change updates the local set and calls
 * MiPushClient subscribe or unsubscribe. getPushTags reports the local set as a copy.
 */
package com.cyralin.eastfirst.utils;

import android.app.Application;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashSet;
import java.util.Set;

/**
 * 推送通道的注册与标签（订阅主题）管理
 */
public class CrashReporter {

    private static Context appContext;
    private static volatile boolean registered;
    /**
     * Guarded by the class lock; getPushTags hands out a copy, so callers never see later changes.
     */
    private static final Set<String> tags = new HashSet<>();

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static void register(Context context) {
        registered = true;
    }

    public static void unregister(Context context) {
        registered = false;
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static synchronized void addPushTag(Context context, String tag) {
        // Null or empty tags are ignored. Adding a tag that is already present still calls
        // subscribe again.
        if (tag == null || tag.length() == 0) {
            return;
        }
        tags.add(tag);
        MiPushClient.subscribe(context, tag, null);
    }

    public static synchronized void removePushTag(Context context, String tag) {
        if (tag == null) {
            return;
        }
        tags.remove(tag);
        MiPushClient.unsubscribe(context, tag, null);
    }

    public static synchronized void clearPushTags(Context context) {
        // Iterates over a copy because removePushTag removes from tags, which would break
        // iteration over the live set.
        for (String tag : new HashSet<>(tags)) {
            removePushTag(context, tag);
        }
    }

    public static synchronized Set<String> getPushTags() {
        return new HashSet<>(tags);
    }
}
