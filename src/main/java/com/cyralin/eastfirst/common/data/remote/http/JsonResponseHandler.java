package com.cyralin.eastfirst.common.data.remote.http;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;

/**
 * HttpRequest2 的 JSON 响应处理基类，保存发起它的请求。
 */
public class JsonResponseHandler extends BaseHttpCallback {

    protected HttpRequest2 request;

    public JsonResponseHandler(Context context, HttpRequest2 request, CommentCallback callback) {
        super(context, callback);
        this.request = request;
    }
}
