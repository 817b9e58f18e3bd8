/*
 * Reports whether any network is connected by delegating to NetworkUtils.isConnected.
 */
package com.cyralin.common.utils.net;

import android.content.Context;

/**
 * 是否联网
 */
public class NetUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isConnected(context);
    }
}
