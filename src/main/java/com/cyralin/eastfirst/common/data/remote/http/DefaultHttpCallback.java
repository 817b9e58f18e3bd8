/*
 * A callback for requests whose results are ignored. It logs the raw body or the network error
 * against the url and never reaches a caller.
 */
package com.cyralin.eastfirst.common.data.remote.http;

import android.content.Context;
import android.util.Log;

/**
 * 只上报、不关心结果的请求所用的回调：把结果写进日志。
 */
public class DefaultHttpCallback extends BaseHttpCallback {

    private final String url;

    public DefaultHttpCallback(Context context) {
        this(context, "");
    }

    public DefaultHttpCallback(Context context, String url) {
        // A null CommentCallback makes every inherited helper that forwards results do nothing.
        super(context, null);
        this.url = url;
    }

    @Override
    public void handleStringResponse(String response) {
        // Overriding this stops the JSON parse and the hook chain, so any body is logged as it
        // arrived.
        Log.d("DefaultHttpCallback", url + " -> " + response);
    }

    @Override
    public void onNetworkError() {
        Log.d("DefaultHttpCallback", url + " -> network error");
    }
}
