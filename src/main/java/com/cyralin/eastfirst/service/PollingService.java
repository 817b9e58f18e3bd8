/*
 * Each start triggers one immediate message refresh through the MessageManager singleton, and the
 * service then stops itself for that start id.
 */
package com.cyralin.eastfirst.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyralin.eastfirst.common.domain.interactor.messaging.MessageManager;

/**
 * 登录后每小时由闹钟启动一次：刷新系统消息
 */
public class PollingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MessageManager.getInstance(getApplicationContext()).refreshNow();
        stopSelf(startId);
        // Not sticky: if the process is killed, the service is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }
}
