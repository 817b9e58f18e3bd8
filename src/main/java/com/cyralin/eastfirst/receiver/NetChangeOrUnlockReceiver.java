/*
 * Handles two system broadcasts: a connectivity change reports a connected mobile network to
 * NotifyCenter observers, and a user unlock asks MessageManager to schedule a refresh.
 */
package com.cyralin.eastfirst.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyralin.eastfirst.common.domain.interactor.messaging.MessageManager;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

/**
 * 网络变化与解锁广播：切换到移动网络时通知（-7，视频页提示流量）；
 * 解锁后按间隔刷新消息
 */
public class NetChangeOrUnlockReceiver extends BroadcastReceiver {

    public static final int CODE_MOBILE_NETWORK = -7;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action matches neither branch, so nothing happens.
        String action = intent == null ? null : intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Wi-Fi, other network types and disconnects send nothing; each broadcast while mobile
            // is active sends -7 again, with no de-duplication here.
            if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                NotifyCenter.getInstance().notifyObservers(CODE_MOBILE_NETWORK);
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            MessageManager.getInstance(context.getApplicationContext()).scheduleRefresh();
        }
    }
}
