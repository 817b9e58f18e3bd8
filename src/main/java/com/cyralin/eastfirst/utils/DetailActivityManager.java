/*
 * Keeps two synchronized lists of activities, detail pages and login pages, chosen by the normal
 * flag when an activity is added. removeActivity drops an activity from both lists, and
 * finishLoginActivity finishes every tracked login page in one call.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页栈：普通详情页与从详情页打开的登录页（from 为 newsDetailLogin）分开记录，
 * 登录完成后可以一次关闭所有登录页
 */
public class DetailActivityManager {

    private static final List<Activity> detailActivities = new ArrayList<>();
    private static final List<Activity> loginActivities = new ArrayList<>();

    /**
     * @param normal false 表示登录页
     */
    public static synchronized void addActivity(Activity activity, boolean normal) {
        if (activity == null) {
            return;
        }
        List<Activity> target = normal ? detailActivities : loginActivities;
        // Duplicates are ignored, so adding the same activity twice keeps a single entry.
        if (!target.contains(activity)) {
            target.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        detailActivities.remove(activity);
        loginActivities.remove(activity);
    }

    public static synchronized void finishLoginActivity() {
        // The loop walks a snapshot, and the live list is already empty before any finish() runs.
        List<Activity> copy = new ArrayList<>(loginActivities);
        loginActivities.clear();
        for (Activity activity : copy) {
            // Pages that are already finishing are skipped.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
