/*
 * Static shortcuts over the shared ActivityStack that fix the class names used in its queries to
 * MainActivity or OffLineDownloadActivity, and log each query result under the devtrace tag.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.util.Log;

import com.cyralin.eastfirst.business.offdownload.view.activity.OffLineDownloadActivity;
import com.cyralin.eastfirst.common.view.activity.MainActivity;

public class ActivityStackUtils {
    public static void addActivity(Activity activity) {
        ActivityStack.getInstance().addActivity(activity);
    }

    public static void removeActivity(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }

    /**
     * Every MainActivity instance keeps running, because the stack compares by class name rather
     * than by instance.
     */
    public static void finishAllExceptMain() {
        ActivityStack.getInstance().finishActivitiesExcept(MainActivity.class.getCanonicalName());
    }

    public static boolean isMainActivityActive() {
        boolean b = ActivityStack.getInstance().isActivityActive(MainActivity.class.getCanonicalName());
        Log.i("devtrace", "isMainActivityActive b = " + b);
        return b;
    }

    /**
     * True while any OffLineDownloadActivity that was added has not been removed, whether or not
     * it is finishing.
     */
    public static boolean isOffLineDownloadActivityActive() {
        boolean b = ActivityStack.getInstance().isActivityActive(OffLineDownloadActivity.class.getCanonicalName());
        Log.i("devtrace", "isOffLineDownloadActivityActive b = " + b);
        return b;
    }

}
