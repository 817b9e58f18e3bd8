/*
 * Runs subclass data handling off the main thread and reports the outcome on it. load emits one
 * value on the io scheduler, passes it through handleData there, then delivers onNext and
 * onCompleted to this same subscriber on the Android main thread. postError instead sends onError
 * through the handler from BackgroundExecutor.getHandler().
 */
package com.cyralin.common.base;

import com.cyralin.common.utils.BackgroundExecutor;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BaseRxSubscriber<T> extends Subscriber<T> {

    boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onNext(T t) {
    }

    /**
     * The value returned by handleData is ignored, and the map always forwards the original t
     * unchanged.
     */
    public final void load(final T t) {
        Observable.just(t)
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<T, T>() {
                    @Override
                    public T call(final T t) {
                        handleData(t);
                        return t;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    public final void postError(final Throwable e) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BaseRxSubscriber.this.onError(e);
            }
        };
        BackgroundExecutor.getHandler().post(runnable);
    }

    public abstract boolean handleData(T t);
}
