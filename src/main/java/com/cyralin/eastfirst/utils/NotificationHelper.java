/*
 * Asks the user to turn notifications back on when the system has them disabled, with a saved
 * timestamp limiting how often the prompt appears. show checks shouldShow, saves the current time
 * to its own preferences file, then builds a dialog whose positive button opens this app's system
 * settings page. jumpTo, separately, opens the web view screen for a given url.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.cyralin.eastfirst.common.view.activity.WebViewActivity;

/**
 * 通知权限提示：系统通知被关闭时提示用户开启（每 3 天最多一次）；
 * 登录后跳回需要登录的页面
 */
public class NotificationHelper {

    private static final String PREFS = "notification_helper";
    private static final String KEY_LAST_SHOW = "last_show_time";
    /**
     * Three days in milliseconds: 3*24*3600 is 259200, and multiplying by 1000L as a long gives
     * 259200000.
     */
    private static final long SHOW_INTERVAL = 3 * 24 * 3600 * 1000L;

    private static NotificationHelper instance;

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean shouldShow(Context context) {
        // When notifications are enabled there is no prompt, however long ago the last one was.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        // The default of 0 makes the first check pass, because the current time minus 0 is far
        // larger than the interval.
        long last = prefs(context).getLong(KEY_LAST_SHOW, 0);
        return System.currentTimeMillis() - last >= SHOW_INTERVAL;
    }

    /**
     * 弹出提示，确认后打开本应用的系统设置页
     */
    public void show(final Activity activity) {
        if (activity == null || activity.isFinishing() || !shouldShow(activity)) {
            return;
        }
        // The time is saved before the dialog appears, so a cancelled prompt still starts the
        // three-day wait.
        prefs(activity).edit().putLong(KEY_LAST_SHOW, System.currentTimeMillis()).apply();
        new AlertDialog.Builder(activity)
                .setMessage("通知已关闭，开启后可及时收到热点新闻推送")
                .setNegativeButton("取消", null)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" uri points the settings screen at this app's own detail
                        // page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * 登录完成后打开登录前要去的网页
     */
    public void jumpTo(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
