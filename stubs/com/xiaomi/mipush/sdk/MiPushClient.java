// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushClient): no push server is
// reachable, so topic subscriptions are kept in memory only.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MiPushClient {

    private static final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    public static void subscribe(Context context, String topic, String category) {
        if (topic != null) {
            topics.add(topic);
        }
    }

    public static void unsubscribe(Context context, String topic, String category) {
        if (topic != null) {
            topics.remove(topic);
        }
    }

    public static Set<String> getAllTopic(Context context) {
        return new HashSet<>(topics);
    }
}
