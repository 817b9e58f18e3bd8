/*
 * Sends a URL-encoded form POST synchronously through one shared OkHttpClient. It returns the
 * status code and body text, or null on any failure. Parameters arrive as Apache NameValuePairs
 * and are copied into an OkHttp FormBody.
 */
package com.cyralin.eastfirst.common.data.http.request;

import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.http.NameValuePair;

/**
 * 同步表单 POST，在调用线程上执行（调用方负责放到后台线程）。
 */
public class SyncHttpClient {

    /**
     * One shared client, so every call reuses the same connection pool and dispatcher, with 15 s
     * connect and 20 s read timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Returns null when the request cannot be made or the server answers with an error status.
     */
    public static Response post(String url, List<? extends NameValuePair> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair pair : params) {
                // Null pairs and pairs without a name are dropped. A null value is sent as an
                // empty field.
                if (pair == null || pair.getName() == null) {
                    continue;
                }
                form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
        }
        try {
            // A malformed url makes the builder throw IllegalArgumentException, which the
            // RuntimeException catch turns into null.
            Request request = new Request.Builder().url(url).post(form.build()).build();
            okhttp3.Response response = client.newCall(request).execute();
            try {
                // Any status outside 200 to 299 is logged and gives null, so callers cannot tell
                // it apart from a transport failure.
                if (!response.isSuccessful()) {
                    Log.e("SyncHttpClient", url + " http " + response.code());
                    return null;
                }
                // The body is read fully into a String before closing; a missing body becomes an
                // empty result.
                return new Response(response.code(),
                        response.body() == null ? "" : response.body().string());
            } finally {
                // Closing in finally frees the connection on both the error-status path and the
                // success path.
                response.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e("SyncHttpClient", url + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Immutable code and body pair. Its code is always 2xx, because error statuses never reach the
     * constructor.
     */
    public static class Response {

        private final int code;
        private final String result;

        public Response(int code, String result) {
            this.code = code;
            this.result = result;
        }

        public int getCode() {
            return code;
        }

        public String getResult() {
            return result;
        }
    }
}
