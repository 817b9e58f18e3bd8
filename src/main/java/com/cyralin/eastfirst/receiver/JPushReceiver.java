/*
 * Turns JPush custom messages into either an in-app callback or a system notification. The message
 * JSON is parsed into NewsPushInfo, and messages that fail to parse or carry no URL are dropped.
 * In the foreground the info goes to NotifyCenter observers. Otherwise a notification is posted,
 * and where its tap leads depends on whether an account was online when the message arrived.
 */
package com.cyralin.eastfirst.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.NewsPushInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.activity.WebViewActivity;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;
import com.google.gson.Gson;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息（新闻推送 NewsPushInfo 的 JSON）：应用在前台时交给当前页面弹框（NotifyCenter 20），
 * 否则发通知，点开后打开推送的页面（未登录时先登录：新闻 from 5，H5 from 6）
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other JPush action that reaches this receiver is ignored.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        NewsPushInfo info;
        try {
            info = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), NewsPushInfo.class);
        } catch (Exception e) {
            return;
        }
        if (info == null || TextUtils.isEmpty(info.getUrl())) {
            return;
        }
        if (BaseApplication.isForeground) {
            NotifyCenter.getInstance().notifyObservers(new NotifyMsgEntity(20, info));
            return;
        }
        // Login is checked when the message arrives, not when the notification is tapped.
        Intent open = AccountManager.getInstance(context).isOnLine()
                ? new Intent(context, WebViewActivity.class).putExtra("url", info.getUrl())
                : new Intent(context, LoginActivity.class).putExtra("from", info.getPush_type() == 1 ? 6 : 5).putExtra("extra", info.getUrl());
        // This flag is needed because the activity starts outside any existing task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URL hash serves as both notification id and request code, so a repeat push for the
        // same URL replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes its intent
        // extras.
        int id = info.getUrl().hashCode();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_east)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(info.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
