/*
 * Hosts a WebView for in-app web pages, with a title bar, a progress bar and back navigation
 * through the page history. load picks the content from the intent. With source SOURCE_HTML and an
 * "html" extra it renders that markup. Otherwise it loads "url", then "rurl", then defaultUrl.
 * Subclasses change the initial title through titleRes and the fallback page through defaultUrl.
 * The page's own title replaces the initial title once it arrives.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.config.ApiConstants;
import com.cyralin.eastnews.R;

/**
 * 积分商城 / 幸运夺宝等网页：按 "url"（或 "rurl"）打开网页，来源为 SOURCE_HTML 时显示 "html" 给出的页面内容。
 * 没有给出地址时打开夺宝页。
 */
public class IntegralActivity extends BaseActivity {

    // "source" extra 的取值：打开者
    public static final int DEFAULT_SOURCE = 0;
    public static final int FROM_NEWS_LIST = 1;
    public static final int SOURCE_SEARCH = 2;
    public static final int SOURCE_AD = 3;
    public static final int SOURCE_HTML = 4;
    public static final int SOURCE_BONUS = 5;
    public static final int SOURCE_DIALOG = 6;
    public static final int SOURCE = 7;
    public static int sourceSetting = 8;

    /**
     * Protected so subclasses can use the same WebView.
     */
    protected WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_web);
        titleView = (TextView) findViewById(R.id.screen_title);
        // Shown until the page reports a non-empty title of its own.
        titleView.setText(titleRes());
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        progressBar = (ProgressBar) findViewById(R.id.screen_progress);
        webView = (WebView) findViewById(R.id.screen_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 网页内的 http 链接留在本页打开，其它协议交给系统
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load http and https links itself.
                    return false;
                }
                try {
                    // Other schemes, such as tel: or app links, are handed to the system. If no
                    // app can handle one, the exception is caught and the link is dropped.
                    startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from trying to load a scheme it cannot show.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
        load(getIntent());
    }

    private void load(Intent intent) {
        source = intent.getIntExtra("source", DEFAULT_SOURCE);
        String html = intent.getStringExtra("html");
        // SOURCE_HTML without an "html" extra falls through to loading by URL.
        if (source == SOURCE_HTML && html != null) {
            // A null base URL means relative links in the markup have no base to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            return;
        }
        String url = intent.getStringExtra("url");
        // Fallback order: "url", then "rurl", then defaultUrl. An empty string counts as missing.
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("rurl");
        }
        if (TextUtils.isEmpty(url)) {
            url = defaultUrl();
        }
        webView.loadUrl(url);
    }

    protected int titleRes() {
        return R.string.screen_title_integral;
    }

    /**
     * 没有给出地址时打开夺宝页，已登录时带上账号
     */
    protected String defaultUrl() {
        String url = ApiConstants.duobaoUrl;
        AccountManager manager = AccountManager.getInstance(getApplicationContext());
        if (manager.isOnLine()) {
            // The account is appended as a query string. For example, accid 123 gives duobaoUrl +
            // "?accid=123".
            url = url + "?accid=" + manager.getAccid();
        }
        return url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history, and only leaves the screen when there is
        // nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy to free its resources while the
            // activity still exists.
            webView.destroy();
        }
        super.onDestroy();
    }
}
