// Stand-in for a page-statistics agent (com.stats.agent.PageStatistics): takes the page
// resume/pause calls and sends nothing.
package com.stats.agent;

import android.content.Context;

public class PageStatistics {

    public static void onPageResume(Context context) {
    }

    public static void onPagePause(Context context) {
    }
}
