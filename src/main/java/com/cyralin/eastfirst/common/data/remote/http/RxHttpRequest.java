/*
 * Wraps an Observable so that subscribing runs its work on the io scheduler and delivers items to
 * the subscriber on the Android main thread.
 */
package com.cyralin.eastfirst.common.data.remote.http;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 把一个 Observable 请求放到 io 线程执行，结果在主线程交给订阅者。
 */
public class RxHttpRequest<T> {

    private final Observable<T> observable;

    public RxHttpRequest(Observable<T> observable) {
        this.observable = observable;
    }

    public Subscription execute(Subscriber<? super T> subscriber) {
        // Unsubscribing also runs on io, so any teardown work the source does never runs on the
        // main thread. The returned Subscription lets the caller cancel the request.
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public Subscription subscribe(Subscriber<? super T> subscriber) {
        return execute(subscriber);
    }
}
