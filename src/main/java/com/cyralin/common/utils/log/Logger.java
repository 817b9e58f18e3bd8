/*
 * Thin wrappers over android.util.Log that pick a level and use the fixed TAG when no tag is
 * given. Several names map to the same call: debug(tag, msg) and d, i and info, and
 * error(Throwable) and logError. Every message passes through String.valueOf, so a null prints as
 * "null".
 */
package com.cyralin.common.utils.log;

import android.util.Log;

/**
 * 日志输出，统一走 android.util.Log
 */
public class Logger {

    public static final String TAG = "eastnews";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Unlike debug, this logs at verbose level.
     */
    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void log(Throwable e) {
        // The throwable's toString becomes the message, and the throwable itself supplies the
        // stack trace at warning level.
        Log.w(TAG, String.valueOf(e), e);
    }

    public static void logTag(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
