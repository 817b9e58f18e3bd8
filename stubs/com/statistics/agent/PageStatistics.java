// Stand-in for a page-statistics agent (com.statistics.agent.PageStatistics): takes the page
// resume/pause calls and sends nothing.
package com.statistics.agent;

import android.content.Context;

public class PageStatistics {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
