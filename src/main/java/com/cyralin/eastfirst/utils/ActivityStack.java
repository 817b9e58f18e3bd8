/*
 * Keeps one process-wide list of live activities that callers add and remove, so other code can
 * ask whether an activity of a given class is listed or finish all but one class. Add and remove
 * match by object, while the queries match by canonical class name. The list is logged only after
 * it actually changes.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    /**
     * Created lazily by getInstance; the second null check inside the synchronized block keeps two
     * threads from each building an instance.
     */
    private static ActivityStack instance;
    /**
     * Keeps insertion order, and a repeated add is ignored, so each activity appears at most once.
     */
    private List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }

        return instance;
    }

    public void addActivity(Activity activity) {
        if (activities == null) {
            return;
        }

        if (!activities.contains(activity)) {
            activities.add(activity);
            logActivities("add");
        }
    }

    public int getActivityCount() {
        return activities == null ? 0 : activities.size();
    }

    public void removeActivity(Activity activity) {
        if (activities == null) {
            return;
        }

        if (activities.contains(activity)) {
            activities.remove(activity);
            logActivities("remove");
        }
    }

    /**
     * Calls finish only on non-matching activities that are not already finishing; entries stay
     * listed until removeActivity is called for them. An empty name does nothing rather than
     * finishing everything.
     */
    public void finishActivitiesExcept(String canonicalName) {
        if (TextUtils.isEmpty(canonicalName) || activities == null) {
            return;
        }

        for (Activity activity : activities) {
            if (!canonicalName.equals(activity.getClass().getCanonicalName())) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public boolean isActivityActive(String canonicalName) {
        if (!TextUtils.isEmpty(canonicalName) && activities != null) {
            for (Activity activity : activities) {
                if (canonicalName.equals(activity.getClass().getCanonicalName())) {
                    return true;
                }
            }
        }

        return false;
    }

    private void logActivities(String logTag) {
        if (activities != null) {
            for (Activity activity : activities) {
                Log.i("devtrace", logTag + "activity = " + activity);
            }
        }
    }
}
