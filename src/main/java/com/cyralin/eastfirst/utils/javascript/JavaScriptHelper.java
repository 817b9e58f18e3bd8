/*
 * Binds one JsCallback object to a WebView under the name given at construction, and runs
 * javascript: URLs in that WebView from any thread. The callback and name are fixed in the
 * constructor. addJavascriptInterface turns scripts on and registers the object. excuteJavaScript
 * hands the script to loadUrl on the main thread.
 */
package com.cyralin.eastfirst.utils.javascript;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 把 JsCallback 以给定名字注册到 WebView，并在主线程执行 JS
 */
public class JavaScriptHelper {

    private final JsCallback callback;
    private final String name;
    /**
     * Bound to the main looper, so a runnable posted from a background thread runs on the UI
     * thread, where WebView calls belong.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JavaScriptHelper(JsCallback callback, String name) {
        this.callback = callback;
        this.name = name;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(WebView webView) {
        // Does nothing when either the view or the callback is null. JavaScript is enabled first,
        // because a page with scripts disabled cannot call the bound object.
        if (webView != null && callback != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(callback, name);
        }
    }

    /**
     * script 为 "javascript:..." 形式
     */
    public void excuteJavaScript(final WebView webView, final String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        // On the main thread the script loads at once. From any other thread the load is posted,
        // so it runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(script);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }
}
