// Stand-in for a page-statistics agent (com.statistics.agent.PageStatistics): records page
// resume/pause calls in memory and sends nothing.
package com.statistics.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageStatistics {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        events.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        events.add("pause:" + context.getClass().getSimpleName());
    }

    public static List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
