/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler): the handle of a running download,
 * which can be cancelled. Backed by an okhttp Call.
 */
package com.lidroid.xutils.http;

import okhttp3.Call;

public class HttpHandler<T> {

    private final Call call;
    private volatile boolean cancelled;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public void cancel() {
        cancelled = true;
        call.cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
