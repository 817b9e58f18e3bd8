// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service is reachable,
// so it only records which page is in front; nothing is sent.
package cn.jpush.android.api;

import android.content.Context;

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
}
