/*
 * Posts account and device fields as a form to a given url and shows the returned HTML in the
 * integral mall screen. The request runs synchronously on the calling thread; only opening the
 * screen is posted to the main thread. The three public methods differ only in the request code
 * passed on to openPage.
 */
package com.cyralin.eastfirst.utils.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 商城自动登录 / 提现：在后台线程带账号参数向服务端提交，服务端返回的页面在积分商城页显示。
 * 各方法在调用线程上同步请求，返回 false 表示本次请求已结束（可以再次点击）。
 */
public class PayRequester {

    /**
     * One client is shared by all instances, so OkHttp can reuse its connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PayRequester(Context context) {
        this.context = context;
    }

    /**
     * 商城自动登录
     */
    public boolean requestLogin(String url) {
        return post(url, 0);
    }

    /**
     * 打开商城
     */
    public boolean request(String url) {
        return post(url, 0);
    }

    /**
     * 提现；页面关闭后以 requestCode 回到调用的 Activity
     */
    public boolean withdraw(String url, int requestCode) {
        return post(url, requestCode);
    }

    private boolean post(String url, final int requestCode) {
        if (TextUtils.isEmpty(url)) {
            // An empty url returns at once, without sending a request.
            return false;
        }
        String accid = AccountManager.getInstance(AppUtils.getContext()).getAccid();
        // A missing account id is sent as an empty string, so the accid field is always present.
        FormBody body = new FormBody.Builder()
                .add("accid", accid == null ? "" : accid)
                .add("imei", DeviceInfo.getImei())
                .add("qid", DeviceInfo.getQidInfo())
                .add("appver", DeviceInfo.getVersionName())
                .add("os", DeviceInfo.getPlatformType())
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        String html;
        try {
            // execute blocks until the response arrives, so callers must run this off the main
            // thread.
            Response response = client.newCall(request).execute();
            try {
                // A non-2xx status or a missing body is treated as a failure, the same as a
                // network error.
                if (!response.isSuccessful() || response.body() == null) {
                    showFailure();
                    return false;
                }
                // The body is read before the finally block closes the response, which releases
                // the connection.
                html = response.body().string();
            } finally {
                response.close();
            }
        } catch (IOException e) {
            showFailure();
            return false;
        }
        final String page = html;
        handler.post(new Runnable() {
            @Override
            public void run() {
                openPage(page, requestCode);
            }
        });
        // false is returned on every path, success included, as the signal that the request has
        // finished.
        return false;
    }

    private void openPage(String html, int requestCode) {
        Intent intent = new Intent(context, IntegralActivity.class);
        intent.putExtra("source", IntegralActivity.SOURCE_HTML);
        intent.putExtra("html", html);
        if (context instanceof Activity) {
            // startActivityForResult is used only with an Activity context and a positive request
            // code; for example, withdraw(url, 0) opens the page without a result.
            if (requestCode > 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void showFailure() {
        AppUtils.showToast("网络不给力，请稍后再试");
    }
}
