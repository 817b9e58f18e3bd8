/*
 * Process-wide Observable that delivers NotifyMsgEntity messages to registered observers on the
 * main thread. Calls made on the main thread dispatch at once; calls from other threads are posted
 * to the main looper and delivered later, in the order they were posted.
 */
package com.cyralin.eastfirst.utils.analytics;

import android.os.Handler;
import android.os.Looper;

import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;

import java.util.Observable;

/**
 * 全局通知中心：观察者通过 addObserver 注册，update(Observable, Object) 收到 NotifyMsgEntity。
 * 通知在主线程分发；主线程上的调用同步分发。
 */
public class NotifyCenter extends Observable {

    private static NotifyCenter instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NotifyCenter() {
    }

    public static synchronized NotifyCenter getInstance() {
        if (instance == null) {
            instance = new NotifyCenter();
        }
        return instance;
    }

    /**
     * 只带通知码的通知
     */
    public void notifyObservers(int code) {
        NotifyMsgEntity msgEntity = new NotifyMsgEntity();
        msgEntity.setCode(code);
        // Goes through the overriding notifyObservers, so the code-only form gets the same thread
        // handling.
        notifyObservers(msgEntity);
    }

    /**
     * 分发一条通知给所有观察者
     */
    @Override
    public void notifyObservers(final Object data) {
        // Comparing loopers tells whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatchNow(data);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchNow(data);
                }
            });
        }
    }

    private void dispatchNow(Object data) {
        synchronized (this) {
            // Observable only notifies after setChanged, and super.notifyObservers clears that
            // flag again, so every dispatch must mark a change first.
            setChanged();
        }
        // Called outside this lock; Observable copies its observer list before calling update.
        super.notifyObservers(data);
    }
}
