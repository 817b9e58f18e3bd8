// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service is reachable,
// so it records whether push is stopped and the alias set, and deliverMessage hands a custom message to
// the app's receiver as the SDK's service does; nothing is sent.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    private static volatile boolean stopped;
    private static volatile String alias = "";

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
    }

    public static String getAlias() {
        return alias;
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
