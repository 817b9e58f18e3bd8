/*
 * Runs a self-rescheduling report loop on a Handler. reportTask fires at once on the first start
 * and then every INTERVAL. It sends one report to AppConfig.urlOnlineUplog only while the app is
 * in the foreground and the URL is non-empty. The running flag keeps repeated starts from posting
 * a second loop, and onDestroy removes the pending task.
 */
package com.cyralin.eastfirst.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.config.AppConfig;

/**
 * 在线统计：应用在前台时每 5 分钟向在线日志地址上报一次
 */
public class StatisticalService extends Service {

    /**
     * 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
     */
    public static final long INTERVAL = 5 * 60 * 1000L;

    private final Handler handler = new Handler();
    private boolean running;

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            if (BaseApplication.isForeground && !TextUtils.isEmpty(AppConfig.urlOnlineUplog)) {
                StatsReporter.reportOnce(AppConfig.urlOnlineUplog);
            }
            // Reschedules even when nothing was sent, so the loop keeps ticking while in the
            // background and reporting resumes once the app is in the foreground again.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            handler.post(reportTask);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(reportTask);
        super.onDestroy();
    }
}
