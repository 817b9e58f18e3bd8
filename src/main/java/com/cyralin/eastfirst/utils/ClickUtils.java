/*
 * Throttles taps across the whole app: one shared timestamp rejects a click on any view within 800
 * ms of the last accepted click.
 */
package com.cyralin.eastfirst.utils;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 */
public class ClickUtils {

    private static final long MIN_INTERVAL = 800;
    private static long lastClickTime;

    /**
     * 距上次允许的点击超过 800ms 时返回 true
     */
    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        // A lastClickTime of 0 means no click yet. Rejected clicks leave the timestamp unchanged.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
