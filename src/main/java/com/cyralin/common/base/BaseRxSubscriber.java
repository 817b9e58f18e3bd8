package com.cyralin.common.base;

import com.cyralin.common.utils.BackgroundExecutor;
import e.h_2;

/**
 * Subclasses do their work in handleData; onNext is left empty.
 */
public abstract class BaseRxSubscriber<T> extends h_2<T> {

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
     * handleData runs inside the mapping step. Its boolean result is dropped, and t is passed on
     * unchanged to this subscriber.
     */
    public final void load(final T t) {
        e.b_2.a(t)
                .c(e.g.a_2.b())
                .b(e.g.a_2.b())
                .a(new e.c.d_2<T, T>() {
                    @Override
                    public T call(final T t) {
                        handleData(t);
                        return t;
                    }
                })
                .a(e.a.b.a_2.a())
                .b(this);
    }

    /**
     * onError is delivered through the BackgroundExecutor handler, not on the calling thread.
     */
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
