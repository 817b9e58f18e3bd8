/*
 * Connects the app to the trade SDK. attach and detach set and clear KernelContext.context, and
 * the WebViewActivity hooks would let the SDK take over URLs, JS prompts and activity results. In
 * the code here, loadUrlWithCallback always reports failure, and every hook answers false or does
 * nothing, so callers always fall back to their own handling.
 */
package com.cyralin.eastfirst.utils;

import android.app.Application;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ali.auth.third.core.context.KernelContext;
import com.alimama.tunion.sdk.TUnionTradeServiceCallBack;
import com.cyralin.eastfirst.common.view.widget.webview.CurlWebView;
import com.cyralin.eastfirst.common.view.activity.WebViewActivity;

/**
 * 电商交易服务的生命周期入口：应用启动时登记 Context，网页由交易服务接管时回调结果。
 * 没有可用的交易服务时 loadUrlWithCallback 返回非 0，由调用方自己加载网页。
 */
public class AppLifecycle {

    /** 交易服务未接管 */
    public static final int CODE_NOT_HANDLED = -1;

    public static void attach(Application application) {
        KernelContext.context = application.getApplicationContext();
    }

    public static void detach() {
        KernelContext.context = null;
    }

    /**
     * @return 0 表示交易服务已接管该网页
     */
    public static int loadUrlWithCallback(WebViewActivity activity, CurlWebView webView, String url,
                                          TUnionTradeServiceCallBack callBack) {
        // When a callback is given, it receives onFailure with CODE_NOT_HANDLED before the method
        // returns that same code, so both paths tell the caller to load the page itself.
        if (callBack != null) {
            callBack.onFailure(CODE_NOT_HANDLED, "trade service unavailable");
        }
        return CODE_NOT_HANDLED;
    }

    public static boolean handleUrlOverride(WebViewActivity activity, WebView view, String url) {
        // False tells the web view client that the URL was not consumed here.
        return false;
    }

    public static boolean handleJsPrompt(WebView view, String url, String message, String defaultValue,
                                         JsPromptResult result) {
        return false;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
