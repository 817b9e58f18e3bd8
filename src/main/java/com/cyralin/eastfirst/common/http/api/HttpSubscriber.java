/*
 * Base subscriber whose subclasses override onComplete and onFinish; errors are logged before
 * onFinish runs.
 */
package com.cyralin.eastfirst.common.http.api;

import android.util.Log;

import com.cyralin.common.base.BaseRxSubscriber;

/**
 * 网络请求订阅者：完成时调 onComplete，完成或出错后都调 onFinish。
 */
public class HttpSubscriber<T> extends BaseRxSubscriber<T> {

    @Override
    public boolean handleData(T t) {
        return true;
    }

    @Override
    public void onCompleted() {
        // onComplete runs before onFinish, so finish-time cleanup comes after success handling.
        onComplete();
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        Log.e("HttpSubscriber", "request failed: " + e);
        onFinish();
    }

    /**
     * 请求成功完成
     */
    protected void onComplete() {
    }

    /**
     * 请求结束（成功或失败）
     */
    protected void onFinish() {
    }
}
