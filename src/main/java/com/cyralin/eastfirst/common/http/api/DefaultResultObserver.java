/*
 * Subscriber for requests whose outcome nobody uses: each result and any error are only written to
 * the log, and completion does nothing.
 */
package com.cyralin.eastfirst.common.http.api;

import android.util.Log;

import com.cyralin.common.base.BaseRxSubscriber;

/**
 * 调用方不关心结果时使用的订阅者：结果只记日志。
 */
public class DefaultResultObserver<T> extends BaseRxSubscriber<T> {

    @Override
    public void onNext(T t) {
        Log.d("DefaultResultObserver", "result: " + t);
    }

    @Override
    public boolean handleData(T t) {
        return true;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("DefaultResultObserver", "request failed: " + e);
    }
}
