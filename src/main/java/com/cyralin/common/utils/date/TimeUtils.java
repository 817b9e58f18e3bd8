/*
 * Turns timestamps and date strings into display text. It buckets elapsed time into relative
 * labels, rewrites a date from one pattern to another, and gives today's date in two fixed
 * layouts. Every formatter uses the China locale and the device's default time zone.
 */
package com.cyralin.common.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示：刚刚 / N分钟前 / N小时前 / 日期
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 相对时间：刚刚 / N分钟前 / N小时前 / 一天前 / 两天前 / 三天前（三天及更早）
     * @param time 时间戳，秒或毫秒均可
     */
    public static String formatTime(long time) {
        // Values below 10^11 are treated as seconds and scaled to milliseconds, so 1,600,000,000
        // becomes 1,600,000,000,000. A millisecond value that small would lie in early 1973.
        if (time < 100000000000L) {
            time = time * 1000;
        }
        // A timestamp in the future gives a negative diff, which lands in the first branch and
        // reads as just now.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division floors, so 119 seconds gives 1 and 2.5 hours later gives "2小时前".
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 2 * DAY) {
            return "一天前";
        } else if (diff < 3 * DAY) {
            return "两天前";
        }
        // Anything three days old or older gets this same label, whatever its real age.
        return "三天前";
    }

    /**
     * 把 fromPattern 格式的日期改写为 toPattern 格式，解析失败时原样返回
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return "";
        }
        try {
            Date d = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * 当天的键，如 20260101
     */
    public static String getDayKey() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * 当天日期，如 2026-01-01
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
