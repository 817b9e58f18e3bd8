/*
 * Keeps an in-memory history of the latest request lines and also writes each one to the debug
 * log. log URL-encodes parameter values first, while logRaw records them untouched. Both format
 * with LogUtils.buildRequestLine and feed add, which trims the shared list under its lock.
 */
package com.cyralin.eastfirst.utils;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 统计请求记录：保留最近的请求（url 与参数），并写入应用日志
 */
public class RequestLogUtils {

    /**
     * Limit on the history size; the oldest entries are dropped first once it is exceeded.
     */
    private static final int MAX_RECORDS = 100;
    private static final LinkedList<String> records = new LinkedList<>();

    /**
     * 参数按 UTF-8 编码后记录
     */
    public static void log(String url, List<NameValuePair> params) {
        List<NameValuePair> encoded = null;
        if (params != null) {
            encoded = new ArrayList<>();
            for (final NameValuePair pair : params) {
                // Each value is encoded once, up front, so the wrapper returns a fixed string; for
                // example, "a b&c" becomes "a+b%26c".
                final String value = encode(pair.getValue());
                encoded.add(new NameValuePair() {
                    @Override
                    public String getName() {
                        return pair.getName();
                    }

                    @Override
                    public String getValue() {
                        return value;
                    }
                });
            }
        }
        add(LogUtils.buildRequestLine(url, encoded));
    }

    /**
     * 参数原样记录
     */
    public static void logRaw(String url, List<NameValuePair> params) {
        add(LogUtils.buildRequestLine(url, params));
    }

    private static String encode(String value) {
        if (value == null) {
            // A null value is recorded as an empty string, giving "name=".
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static void add(String line) {
        synchronized (records) {
            records.addLast(line);
            // Removes from the front until at most 100 remain, so the 101st line pushes out the
            // earliest one.
            while (records.size() > MAX_RECORDS) {
                records.removeFirst();
            }
        }
        // Logging happens outside the lock, so slow log output doesn't hold up other threads that
        // are adding records.
        LogUtils.debug(line);
    }

    public static List<String> getRecords() {
        synchronized (records) {
            // Returns a copy made under the lock, so callers can iterate over it while new records
            // arrive.
            return new ArrayList<>(records);
        }
    }
}
