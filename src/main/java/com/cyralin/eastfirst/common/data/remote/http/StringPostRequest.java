/*
 * A POST whose parameters are already in the url, so its form body is always empty.
 */
package com.cyralin.eastfirst.common.data.remote.http;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

/**
 * 参数已拼在地址里的 POST 请求（无表单字段）。
 */
public class StringPostRequest extends HttpPostTask {

    public StringPostRequest(Context context, String url) {
        // An empty list makes buildRequest produce a form body with no fields.
        super(context, url, new ArrayList<NameValuePair>());
    }
}
