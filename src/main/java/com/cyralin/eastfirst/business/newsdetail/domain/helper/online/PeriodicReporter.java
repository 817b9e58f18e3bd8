/*
 * Sends an online-presence log for the news item being viewed, then sends it again every 10
 * seconds through a handler message that reschedules itself. start records the item's key, type
 * and source. Unless a send is still waiting for its callback, start drops any scheduled tick and
 * fires one at once. Each tick calls sendOnlineLog and posts the next tick. The ready flag is
 * shared by sendReport and ReportCallback, so start restarts the cycle only after a callback has
 * answered, and cancelPending is the only call that stops the loop.
 */
package com.cyralin.eastfirst.business.newsdetail.domain.helper.online;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyralin.eastfirst.business.newsdetail.data.source.NewsStatisticsReporter;
import com.cyralin.eastfirst.common.data.http.callback.DialogResponseCallback;
import com.cyralin.eastfirst.utils.AppUtils;

/**
 * 详情页在线统计，每10秒上报一次
 */
public class PeriodicReporter {
    private static PeriodicReporter instance;

    /**
     * True until the first send. Each send clears it, and any of the four callback outcomes sets
     * it again.
     */
    private boolean ready = true;
    private String newsKey;
    private String newsType;
    private String newsSource;
    private NewsStatisticsReporter reporter;
    /**
     * Built without a looper argument, so it runs on the looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendReport();
        }
    };

    private PeriodicReporter() {
        reporter = new NewsStatisticsReporter(AppUtils.getContext());
    }

    public static PeriodicReporter getInstance() {
        if (instance == null) {
            instance = new PeriodicReporter();
        }
        return instance;
    }

    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    public void start(String key, String type, String source) {
        newsKey = key;
        newsType = type;
        newsSource = source;

        // 上一次上报已结束时立即上报
        if (ready) {
            // Removing the queued tick first keeps a restart from leaving two loops running.
            handler.removeMessages(500);
            handler.sendEmptyMessage(500);
        }
    }

    private void sendReport() {
        ready = false;
        reporter.sendOnlineLog(AppUtils.getContext(), newsKey, newsType, newsSource, new ReportCallback(AppUtils.getContext(), null));
        // The next tick is posted whether or not the send succeeds, so key, type or source changed
        // in the meantime go out on that tick.
        handler.sendEmptyMessageDelayed(500, 10000); // 10s
    }

    public void setNewsSource(String newsSource) {
        this.newsSource = newsSource;
    }

    class ReportCallback extends DialogResponseCallback {
        public ReportCallback(Context context, Dialog baseDialog) {
            super(context, baseDialog);
        }

        @Override
        public boolean onError() {
            ready = true;
            return true;
        }

        @Override
        public boolean onError(int code) {
            ready = true;
            return true;
        }

        @Override
        public boolean OnSucess() {
            ready = true;
            return true;
        }

        @Override
        public boolean onNotWorkError() {
            ready = true;
            return true;
        }
    }
}
