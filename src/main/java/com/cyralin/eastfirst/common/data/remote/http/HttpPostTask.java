/*
 * Sends a form-encoded POST on OkHttp's background threads and delivers the outcome on the main
 * thread. Both the client and the main-thread Handler are created once and shared by all tasks.
 * execute builds the request, enqueues it and posts exactly one result to the callback. A
 * successful response hands its body to BaseHttpCallback.onSuccess(String). Every failure goes to
 * onNetworkError, whether it is a bad url, an I/O error, a non-2xx status or a failed body read.
 * Subclasses can change the request by overriding buildRequest.
 */
package com.cyralin.eastfirst.common.data.remote.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;

/**
 * 表单 POST 请求：参数按顺序作为表单字段发送，结果在主线程交给 BaseHttpCallback。
 */
public class HttpPostTask {

    private static final String TAG = "HttpPostTask";
    /**
     * One client is shared by every task, which lets all requests share its connection pool and
     * its 15 s connect and 20 s read timeouts.
     */
    private static OkHttpClient client;
    private static Handler mainHandler;

    protected Context context;
    protected String url;
    protected List<NameValuePair> params;

    public HttpPostTask(Context context, String url, List<? extends NameValuePair> params) {
        this.context = context;
        this.url = url;
        // The parameters are copied into a new list, so later changes to the caller's list do not
        // change what is sent. A null list becomes an empty form.
        this.params = new ArrayList<NameValuePair>();
        if (params != null) {
            this.params.addAll(params);
        }
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    protected Request buildRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (NameValuePair pair : params) {
            // Pairs that are null or have no name are skipped, a null value is sent as an empty
            // field, and the remaining fields keep their order.
            if (pair == null || pair.getName() == null) {
                continue;
            }
            form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    public void execute(final BaseHttpCallback callback) {
        Request request;
        try {
            // OkHttp's Request.Builder.url throws a RuntimeException for a null or malformed url.
            // That is caught here and reported like a network failure, without any request being
            // sent.
            request = buildRequest();
        } catch (RuntimeException e) {
            // 地址无效（空或格式错误）
            Log.e(TAG, "bad url: " + url);
            deliverError(callback);
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, url + " failed: " + e.getMessage());
                deliverError(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body;
                try {
                    // A non-2xx status such as 404 or 500 also ends in onNetworkError, so the
                    // callback never sees the error body.
                    if (!response.isSuccessful()) {
                        Log.e(TAG, url + " http " + response.code());
                        deliverError(callback);
                        return;
                    }
                    // The body is read here on OkHttp's thread, because string() reads the network
                    // stream and the main thread should not do that.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    Log.e(TAG, url + " failed: " + e.getMessage());
                    deliverError(callback);
                    return;
                } finally {
                    // The response is closed on every path, including the early return, which
                    // releases its connection back to the pool.
                    response.close();
                }
                // Posting to the main looper lets the callback update the UI directly. A null
                // callback means the result is dropped.
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(body);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every failure path goes through here, so errors also reach the callback on the main thread
     * and only through onNetworkError.
     */
    private void deliverError(final BaseHttpCallback callback) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
    }
}
