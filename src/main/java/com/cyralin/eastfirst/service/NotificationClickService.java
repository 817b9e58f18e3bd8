/*
 * Handles a tap on a download notification's button in an IntentService worker thread: an intent
 * with action "cancel" and a non-null "apkUrl" extra cancels that download through the
 * ApkDownloadManager singleton, and every other intent is ignored.
 */
package com.cyralin.eastfirst.service;

import android.app.IntentService;
import android.content.Intent;

import com.cyralin.eastfirst.common.domain.interactor.messaging.ApkDownloadManager;

/**
 * 下载通知上的按钮：action "cancel" 取消 extra "apkUrl" 对应的下载
 */
public class NotificationClickService extends IntentService {

    public NotificationClickService() {
        super("NotificationClickService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "cancel".equals(intent.getAction())) {
            String url = intent.getStringExtra("apkUrl");
            if (url != null) {
                ApkDownloadManager.getInstance(getApplicationContext()).cancelDownload(url);
            }
        }
    }
}
