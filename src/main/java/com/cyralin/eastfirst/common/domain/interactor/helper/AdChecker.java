/*
 * Process-wide singleton that allows ads only while the device reports a connected active network.
 * The first getInstance call creates it and keeps that caller's application context, so later
 * calls ignore their argument.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断回到前台时能否展示广告：只在有网络时展示
 */
public class AdChecker {

    private static AdChecker instance;

    private Context context;

    private AdChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AdChecker(context);
        }
        return instance;
    }

    public boolean isAdAllowed() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a null active network both count as offline, so
        // isAdAllowed returns false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
