/*
 * Writes a debug line under a fixed tag. String.valueOf turns a null message into the text "null".
 */
package com.cyralin.common.utils.log;

import android.util.Log;

/**
 * 简单调试日志
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
