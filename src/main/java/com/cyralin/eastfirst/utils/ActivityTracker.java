/*
 * Keeps a static list of live activities, each tagged with an integer type, so callers can count
 * how many of a given type are open. attach replaces any earlier entry for the same activity,
 * detach removes it, and all access is synchronized on the class.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开中的页面及其类型，页面销毁时移除
 */
public class ActivityTracker {

    /**
     * Entries hold strong references to their activities until detach removes them.
     */
    private static final List<Entry> entries = new ArrayList<>();

    private static class Entry {
        final Activity activity;
        final int type;

        Entry(Activity activity, int type) {
            this.activity = activity;
            this.type = type;
        }
    }

    public static synchronized void attach(Activity activity, int type) {
        // Removing first means that re-attaching with a new type updates the entry instead of
        // counting the activity twice.
        detach(activity);
        entries.add(new Entry(activity, type));
    }

    public static synchronized void detach(Activity activity) {
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().activity == activity) {
                iterator.remove();
            }
        }
    }

    /**
     * 指定类型的页面数量
     */
    public static synchronized int count(int type) {
        int count = 0;
        for (Entry entry : entries) {
            if (entry.type == type) {
                count++;
            }
        }
        return count;
    }
}
