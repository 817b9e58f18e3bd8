// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service is reachable,
// so it records which page is in front, whether push is stopped and the alias and tags set, and
// deliverMessage hands a custom message to the app's receiver as the SDK's service does; nothing is sent.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static volatile String resumedPage;

    public static void onResume(Context context) {
        resumedPage = context == null ? null : context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context != null && context.getClass().getName().equals(resumedPage)) {
            resumedPage = null;
        }
    }

    public static String getResumedPage() {
        return resumedPage;
    }

    private static volatile boolean stopped;
    private static volatile String alias = "";
    private static volatile Set<String> tags = Collections.emptySet();

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
        alias = newAlias == null ? "" : newAlias;
        tags = newTags == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(newTags);
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return new LinkedHashSet<String>(tags);
    }

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    /** A custom message arrives: broadcast to the app's receiver (category = package), unless push is stopped. */
    public static void deliverMessage(Context context, String message) {
        if (!stopped) {
            context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).addCategory(context.getPackageName())
                    .setPackage(context.getPackageName()).putExtra(EXTRA_MESSAGE, message));
        }
    }
}
