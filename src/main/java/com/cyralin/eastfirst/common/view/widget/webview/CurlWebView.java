/*
 * Wraps the platform WebView with a single call that applies a fixed configuration, plus a
 * text-zoom setter. Nothing is configured until defaultSettings is called.
 */
package com.cyralin.eastfirst.common.view.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页视图：defaultSettings() 打开 JavaScript、DOM 存储、缓存和自适应屏幕，链接在本视图内打开。
 */
public class CurlWebView extends WebView {

    public CurlWebView(Context context) {
        super(context);
    }

    public CurlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurlWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void defaultSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Wide viewport with overview mode lays the page out at its declared width, then zooms out
        // to fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Pinch zoom is off; text size changes go through setTextZoom instead.
        settings.setSupportZoom(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // A plain WebViewClient keeps link navigation in this view; with no client set, the
        // platform hands the URL to another app.
        setWebViewClient(new WebViewClient());
    }

    /**
     * 正文字号缩放百分比（100 为默认）
     */
    public void setTextZoom(int textZoom) {
        // Takes effect on the current settings; for example, 120 shows text at 1.2 times the
        // default size.
        getSettings().setTextZoom(textZoom);
    }
}
