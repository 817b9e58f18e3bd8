/*
 * Runs a blocking GET on one shared OkHttp client and returns the status and body text, or null on
 * any failure. Because both cases give null, a caller cannot tell a network error from an error
 * status.
 */
package com.cyralin.eastfirst.common.network.http.task;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 同步 GET，在调用线程上执行（调用方负责放到后台线程）。
 */
public class HttpFetcher {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Returns null when the request cannot be made or the server answers with an error status.
     */
    public static HttpResponse get(String url) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            // execute() blocks until the answer arrives or a timeout fires (15 s connect, 20 s
            // read).
            okhttp3.Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    Log.e("HttpFetcher", url + " http " + response.code());
                    return null;
                }
                // The body is read fully here, before the finally block closes the response.
                return new HttpResponse(response.code(),
                        response.body() == null ? "" : response.body().string());
            } finally {
                // Runs on both returns, including the error-status one, so the response is always
                // released.
                response.close();
            }
        } catch (IOException | RuntimeException e) {
            // Reached for I/O failures and for runtime ones, such as the IllegalArgumentException
            // that Request.Builder.url throws on a malformed URL.
            Log.e("HttpFetcher", url + " failed: " + e.getMessage());
            return null;
        }
    }

    public static class HttpResponse {

        private final int code;
        private final String body;

        public HttpResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public String getBody() {
            return body;
        }
    }
}
