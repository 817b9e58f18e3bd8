/*
 * Formats a millisecond duration as a clock string. The three public names all produce the same
 * output.
 */
package com.cyralin.common.utils.time;

import java.util.Locale;

/**
 * 播放时长格式化：毫秒 → "mm:ss"，满一小时为 "h:mm:ss"
 */
public class TimeFormatter {

    public static String formatTime(long millis) {
        // A negative duration is clamped, so it shows "00:00".
        if (millis < 0) {
            millis = 0;
        }
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped: 3,725,000 ms is 3725 s, which gives "1:02:05".
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    public static String format(long millis) {
        return formatTime(millis);
    }
}
