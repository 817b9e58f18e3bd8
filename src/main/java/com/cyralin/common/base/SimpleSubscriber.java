/*
 * Subscriber that ignores every value and completion and only passes errors to Logger.error.
 */
package com.cyralin.common.base;

import com.cyralin.common.utils.log.Logger;
import rx.Subscriber;

public class SimpleSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) {
        Logger.error(e);
    }

    @Override
    public void onNext(T tt) {

    }
}
