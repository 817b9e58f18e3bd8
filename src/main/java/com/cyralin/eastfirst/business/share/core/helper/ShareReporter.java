/*
 * Posts one form to the share statistics URL per report call, carrying platform, title, content
 * and device id. The request runs asynchronously on a client shared by all instances, and its
 * outcome is ignored.
 */
package com.cyralin.eastfirst.business.share.core.helper;

import android.content.Context;

import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.DeviceInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 分享统计：用户选定分享平台后上报一次（平台、分享标题、内容）
 */
public class ShareReporter {
    /**
     * One client for all reporters, so its connection pool and threads are reused across reports.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private Context context;
    private String title;
    private String content;

    public ShareReporter(Context context, String title, String content) {
        this.context = context;
        this.title = title;
        this.content = content;
    }

    public void report(String platform) {
        // Each null value becomes an empty string, because OkHttp's FormBody.Builder.add rejects
        // null names and values.
        FormBody.Builder body = new FormBody.Builder()
                .add("platform", platform == null ? "" : platform)
                .add("title", title == null ? "" : title)
                .add("content", content == null ? "" : content)
                .add("ime", DeviceInfo.getDeviceId() == null ? "" : DeviceInfo.getDeviceId());
        Request request = new Request.Builder().url(ApiUrls.statShareUrl).post(body.build()).build();
        // Failures are dropped silently; a received response is closed so its connection is
        // released.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }
}
