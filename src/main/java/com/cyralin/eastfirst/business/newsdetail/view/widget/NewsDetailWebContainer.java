/*
 * Wraps the inflated nativeWebcontent layout so it holds at most one WebView at a time.
 * attachWebView swaps in a new one, and release empties the container and drops the reference to
 * it.
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cyralin.eastnews.R;

/**
 * 承载详情页 WebView 的容器
 */

public class NewsDetailWebContainer extends LinearLayout {

    private LinearLayout webContainer;


    public NewsDetailWebContainer(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        inflate(context, R.layout.view_new_detail_webview, this);
        webContainer = (LinearLayout) findViewById(R.id.nativeWebcontent);
    }

    public void release() {
        try {
            webContainer.removeAllViews();
            // attachWebView needs this field, so it must not be called after release.
            webContainer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attachWebView(WebView webView) {
        // Full width, with the height following the web content.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webContainer.removeAllViews();
        webContainer.addView(webView, p);
    }
}
