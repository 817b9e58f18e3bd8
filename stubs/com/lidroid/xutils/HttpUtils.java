/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), which no package registry serves.
 * Only the members the app calls: timeouts, pool size and file download. The download itself is
 * done by okhttp; callbacks are delivered on the main thread as xUtils does.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int connectTimeout = 15 * 1000;
    private int soTimeout = 15 * 1000;
    private int poolSize = 3;
    private ExecutorService executor;

    public HttpUtils() {
    }

    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        this.poolSize = Math.max(1, threadPoolSize);
        return this;
    }

    /**
     * Unlike xUtils, which keeps one executor shared by all HttpUtils instances and resizes it in
     * place, this stub gives each instance its own pool and builds it at the first download, so a
     * pool size set after that has no effect.
     */
    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(poolSize);
        }
        return executor;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, false, false, callBack);
    }

    /**
     * Downloads url into the file target. With autoResume an existing partial file is continued
     * with a Range request. autoRename (naming the file from the response) is not supported: the
     * file is always written to target.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      boolean autoRename, final RequestCallBack<File> callBack) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(soTimeout, TimeUnit.MILLISECONDS)
                .build();
        final File file = new File(target);
        final long existing = autoResume && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        final Call call = client.newCall(builder.build());
        final HttpHandler<File> handler = new HttpHandler<File>(call);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled() && callBack != null) {
                    callBack.onStart();
                }
            }
        });
        executor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = call.execute();
                    try {
                        if (!response.isSuccessful()) {
                            fail(handler, callBack, new HttpException(response.code(), response.message()),
                                    response.message());
                            return;
                        }
                        boolean append = existing > 0 && response.code() == 206;
                        ResponseBody body = response.body();
                        long length = body == null ? -1 : body.contentLength();
                        final long total = length < 0 ? -1 : length + (append ? existing : 0);
                        File parent = file.getParentFile();
                        if (parent != null && !parent.exists()) {
                            parent.mkdirs();
                        }
                        long current = append ? existing : 0;
                        long lastReport = 0;
                        InputStream in = body == null ? null : body.byteStream();
                        OutputStream out = new FileOutputStream(file, append);
                        try {
                            byte[] buffer = new byte[8192];
                            int read;
                            while (in != null && (read = in.read(buffer)) != -1) {
                                if (handler.isCancelled()) {
                                    return;
                                }
                                out.write(buffer, 0, read);
                                current += read;
                                long now = System.currentTimeMillis();
                                if (now - lastReport > 200) {
                                    lastReport = now;
                                    progress(handler, callBack, total, current);
                                }
                            }
                        } finally {
                            out.close();
                        }
                        progress(handler, callBack, total < 0 ? current : total, current);
                        final ResponseInfo<File> info = new ResponseInfo<File>(response.code(), file);
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!handler.isCancelled() && callBack != null) {
                                    callBack.onSuccess(info);
                                }
                            }
                        });
                    } finally {
                        response.close();
                    }
                } catch (IOException e) {
                    if (!handler.isCancelled()) {
                        fail(handler, callBack, new HttpException(e), e.getMessage());
                    }
                }
            }
        });
        return handler;
    }

    private static void progress(final HttpHandler<File> handler, final RequestCallBack<File> callBack,
                                 final long total, final long current) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled() && callBack != null) {
                    callBack.onLoading(total, current, false);
                }
            }
        });
    }

    private static void fail(final HttpHandler<File> handler, final RequestCallBack<File> callBack,
                             final HttpException error, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled() && callBack != null) {
                    callBack.onFailure(error, msg);
                }
            }
        });
    }
}
