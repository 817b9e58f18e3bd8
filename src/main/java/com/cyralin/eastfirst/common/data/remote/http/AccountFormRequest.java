/*
 * A form POST for account endpoints. It behaves exactly like HttpPostTask, with no overrides of
 * its own.
 */
package com.cyralin.eastfirst.common.data.remote.http;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 账户类接口的表单请求，响应交给 JsonResponseHandler。
 */
public class AccountFormRequest extends HttpPostTask {

    /**
     * The parameters go to HttpPostTask, which copies them into its own list.
     */
    public AccountFormRequest(Context context, String url, List<? extends NameValuePair> params) {
        super(context, url, params);
    }
}
