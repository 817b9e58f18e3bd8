/*
 * Answers connectivity and permission questions for the current process. getNetworkType(Context)
 * reduces the active NetworkInfo to none, WiFi or mobile, and the boolean connectivity checks all
 * build on it. The no-argument getNetworkType and the camera and microphone checks take their
 * context from ContextInitializer instead. In these checks a missing context or service yields "no
 * network" or "not granted" rather than an exception.
 */
package com.cyralin.common.utils.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cyralin.common.utils.ContextInitializer;

/**
 * 网络状态、设备信息与录音/摄像权限检查
 */
public class NetworkUtils {

    /** 网络类型：0 无网络，1 WiFi，2 移动网络 */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * Returns null for a null context or a missing ConnectivityManager, and callers treat null as
     * no network. It goes through the application context to reach the service.
     */
    static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Every connected type other than WiFi is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isConnected(Context context) {
        return getNetworkType(context) != NETWORK_NONE;
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    /**
     * "wifi"、移动网络的子类型名（如 "LTE"），无网络时为 "none"
     */
    public static String getNetworkType() {
        // If ContextInitializer's context is still null, activeInfo returns null and the result is
        // "none".
        NetworkInfo info = activeInfo(ContextInitializer.getInstance().getContext());
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String sub = info.getSubtypeName();
        // A null or empty subtype name falls back to "mobile".
        return sub == null || sub.length() == 0 ? "mobile" : sub;
    }

    /**
     * 厂商 + 型号
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static boolean granted(Context context, String permission) {
        if (context == null) {
            return false;
        }
        // The check runs against this process's own pid and uid. A null context gives false.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCameraEnabled() {
        return granted(ContextInitializer.getInstance().getContext(), Manifest.permission.CAMERA);
    }

    public static boolean isMicEnabled() {
        return granted(ContextInitializer.getInstance().getContext(), Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasAudioPermission() {
        return isMicEnabled();
    }

    /**
     * Unlike isMicEnabled, this checks against the caller's context rather than
     * ContextInitializer's.
     */
    public static boolean hasRecordPermission(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }
}
