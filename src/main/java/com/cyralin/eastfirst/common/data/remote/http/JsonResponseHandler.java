/*
 * The base response handler for AccountFormRequest. It adds a reference to the request to
 * everything BaseHttpCallback already does.
 */
package com.cyralin.eastfirst.common.data.remote.http;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;

/**
 * AccountFormRequest 的 JSON 响应处理基类，保存发起它的请求。
 */
public class JsonResponseHandler extends BaseHttpCallback {

    /**
     * This keeps the request that produced the response, so subclasses can read it or send it
     * again.
     */
    protected AccountFormRequest request;

    public JsonResponseHandler(Context context, AccountFormRequest request, CommentCallback callback) {
        super(context, callback);
        this.request = request;
    }
}
