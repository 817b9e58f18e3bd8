/*
 * Gates Android log output behind two flags: a debug flag captured by init and a user switch set
 * at runtime. debug, info and log print only when either flag is on, while error always prints.
 * buildRequestLine is also used by RequestLogUtils, and it formats a url and its parameters as one
 * query-style line.
 */
package com.cyralin.eastfirst.utils;

import android.util.Log;

import com.cyralin.eastfirst.BaseApplication;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 应用日志：调试版本或用户打开日志开关时输出
 */
public class LogUtils {

    private static final String TAG = "EastFirst";

    private static boolean debugEnabled;
    private static boolean userLogEnabled;

    public static void init() {
        // The build flags are read only here, so until init runs only the user switch can turn
        // output on.
        debugEnabled = BaseApplication.isDebugMode || BaseApplication.isDebugLog;
    }

    public static void setUserLogEnabled(boolean enabled) {
        userLogEnabled = enabled;
    }

    public static boolean isEnabled() {
        return debugEnabled || userLogEnabled;
    }

    public static void debug(String msg) {
        if (isEnabled()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (isEnabled()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg, Throwable t) {
        // Not gated by isEnabled, so errors reach logcat even when logging is switched off.
        Log.e(TAG, String.valueOf(msg), t);
    }

    /**
     * 请求日志：url?name=value&...
     */
    public static void log(String url, List<NameValuePair> params) {
        if (isEnabled()) {
            Log.d(TAG, buildRequestLine(url, params));
        }
    }

    static String buildRequestLine(String url, List<NameValuePair> params) {
        // String.valueOf turns a null url into the text "null" instead of throwing.
        StringBuilder sb = new StringBuilder(String.valueOf(url));
        if (params != null && !params.isEmpty()) {
            sb.append('?');
            for (int i = 0; i < params.size(); i++) {
                NameValuePair pair = params.get(i);
                // A separator goes only between pairs; for example, url "u" with (a,1),(b,2) gives
                // "u?a=1&b=2", and a null or empty list adds no '?'.
                if (i > 0) {
                    sb.append('&');
                }
                sb.append(pair.getName()).append('=').append(pair.getValue());
            }
        }
        return sb.toString();
    }
}
