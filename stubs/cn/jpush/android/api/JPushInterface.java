// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service is reachable,
// so it only records whether push is stopped and the alias set; nothing is sent.
package cn.jpush.android.api;

import android.content.Context;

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
}
