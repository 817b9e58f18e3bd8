/*
 * Shows a single web page from the "url" extra in a CurlWebView, with a title bar and a progress
 * bar above it. onCreate picks the day or night theme and reads the extras, including an optional
 * extension object taken out of SoftCache. It then configures the WebView and lets AppLifecycle
 * load the page, loading it directly as a fallback. Navigation, JavaScript prompts and downloads
 * go through the client objects and DownloadHandler. The back button and the back key share one
 * exit path, which delays an exit that follows the previous recorded exit too closely, using a
 * timestamp kept in preferences.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alimama.tunion.sdk.TUnionTradeServiceCallBack;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;
import com.cyralin.eastfirst.common.domain.interactor.messaging.ApkDownloadManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.SoftCache;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialog;
import com.cyralin.eastfirst.common.view.widget.webview.CurlWebView;
import com.cyralin.eastfirst.utils.AppLifecycle;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastnews.R;

/**
 * 类的功能：只有WebView的Activity
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Target address from the launching intent; it may be null when the extra is absent, and it is
     * passed unchanged to both loading paths.
     */
    private String url;
    private CurlWebView webView;
    private ProgressBar progressBar;
    private TitleBar titleBar;
    // 退出中
    private boolean exiting;
    /**
     * Shown only while a delayed exit is pending; onDestroy dismisses it and clears the field.
     */
    private WProgressDialog progressDialog;

    /**
     * Object fetched from SoftCache by the extendParamKey extra; it is used only by
     * DownloadHandler, and only when it is a DspAdTag.
     */
    private Object extendParam;

    /**
     * Message 1 is the delayed exit posted by handleBack; it finishes through finishWithRecord so
     * the exit time is stored again. onDestroy drops any message still queued.
     */
    public Handler handler = new Handler(){
        @Override
        public void  handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finishWithRecord();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The theme is set before setContentView so the inflated layout already uses the day or
        // night style.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.webViewActivity_night);
        } else {
            setTheme(R.style.webViewActivity_day);
        }
        setContentView(R.layout.activity_webview);
        if (!readIntentExtras()) {
            finish();
            return;
        }
        initWebView();
    }

    private boolean readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // 若extendParam的key不为空，向SoftCache中获取扩展参数，并从缓存中删除
        String extendParamKey = intent.getStringExtra("extendParamKey");
        if (!TextUtils.isEmpty(extendParamKey)) {
            extendParam = SoftCache.getInstance(context).get(extendParamKey);
            // The entry is removed right after it is read, so the cached object is consumed by
            // this activity instance.
            SoftCache.getInstance(context).remove(extendParamKey);
        }
        return true;
    }

    private void initWebView() {
        // 初始化titleBar
        initTitleBar();
        // 初始化progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // 初始化CurlWebView
        webView = (CurlWebView) findViewById(R.id.curlWebView);

        // defaultSettings runs first so the explicit calls after it win: no HTTP cache, but file
        // access, app cache, DOM storage and databases are all enabled.
        webView.defaultSettings();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The clients are attached before any load, so the first navigation already passes through
        // the override, progress and prompt handlers.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new DownloadHandler());

        // 加载url
        if (AppLifecycle.loadUrlWithCallback(this, webView, url, new TradeCallback()) != 0) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                webView.loadUrl(url);
            } else {
                AppUtils.showToast(getResources().getString(R.string.load_network_error_no_refresh));
            }
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showBottomDivider(true);
        // 设置返回按钮
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                // The title bar's back button uses the same handling as the hardware back key.
                handleBack();
            }
        });

        // 设置退出按钮
        titleBar.setLeftSecondBtnOnClickListener(new TitleBar.LeftSecondBtnOnClickListener() {
            @Override
            public void onClick() {
                // The second left button closes the page at once, without storing the exit time
                // that handleBack checks.
                finish();
            }
        });
    }

    /**
     * Steps back in the WebView history when possible; otherwise it exits. If the last recorded
     * exit was less than 3000 ms ago, a non-cancelable dialog is shown and finishing waits 2000
     * ms. E.g. last exit at 10,000 ms and a press at 11,500 ms gives 1,500 < 3000, so the page
     * closes at 13,500 ms. While that is pending, exiting makes every further press do nothing.
     */
    private void handleBack() {
        if (!exiting) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                long time = System.currentTimeMillis();
                // The stored time defaults to 0, so with no earlier exit the difference is huge
                // and the page finishes immediately.
                long lastFinishTime = PreferenceUtils.getLong(App.getInstance().getAppContext(),
                        "last_ad_webview_finish_time", 0L);
                if (time - lastFinishTime < 3000) {
                    progressDialog = WProgressDialog.createDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.finishing_activity));
                    progressDialog.show();
                    exiting = true;
                    handler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    finishWithRecord();
                }
            }
        }
    }

    /**
     * Writes the current time under the same key handleBack reads, so a page closed within the
     * next 3 seconds is delayed.
     */
    private void finishWithRecord() {
        long time = System.currentTimeMillis();
        PreferenceUtils.putLong(context, "last_ad_webview_finish_time", time);
        finish();
    }

    /**
     * Runs on every page start and finish, so the close button is visible only while there is
     * history to go back in.
     */
    private void updateLeftSecondBtn() {
        if (webView != null && webView.canGoBack()) {
            titleBar.showLeftSecondBtn(true);
        } else {
            titleBar.showLeftSecondBtn(false);
        }
    }

    /**
     * Comment:在Activity销毁时关闭进度对话框
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages keeps the delayed exit from calling finish after destruction;
        // the dialog is dismissed so it does not outlive the activity.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Comment:监听返回键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;
        // 监听返回键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBack();
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret;
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                ret = true;
            } else if (AppLifecycle.handleUrlOverride(WebViewActivity.this, view, url)) {
                ret = true;
            } else {
                // Only URLs claimed by neither the pay check nor AppLifecycle get the default
                // WebViewClient result.
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
            updateLeftSecondBtn();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateLeftSecondBtn();
        }
    };

    /**
     * Comment:更新网页加载进度
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress below 100 shows and advances the bar; 100 hides it and resets it to 0, so
            // the next page starts from empty.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        // js prompt()回调
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            boolean ret;
            // AppLifecycle sees every prompt() call first; when it returns true the prompt is
            // reported as handled, otherwise the standard prompt handling runs.
            if (AppLifecycle.handleJsPrompt(view, url, message, defaultValue, result)) {
                ret =  true;
            } else {
                ret =  super.onJsPrompt(view, url, message, defaultValue, result);
            }
            return ret;
        }
    };

    /**
     * Every download the page starts becomes an APK download request under this app's package
     * name. The DspAdTag extension object is passed along when one was supplied.
     */
    private class DownloadHandler implements DownloadListener {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onDownloadStart(String string, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            ApkDownloadManager requester = ApkDownloadManager.getInstance(context);
            // 检查是否有扩展参数
            if (extendParam != null && extendParam instanceof DspAdTag) {
                requester.downloadApk(context, context.getPackageName(), string, extendParam);
            } else {
                requester.downloadApk(context, context.getPackageName(), string);
            }
        }
    }

    /**
     * Receives results from loadUrlWithCallback. Failures are ignored, and only a show result with
     * code 1 closes the activity.
     */
    private class TradeCallback implements TUnionTradeServiceCallBack {
        @Override
        public void onFailure(final int code, String msg) {
        }

        @Override
        public void onShowSuccess(final int code) {
            if (code == 1) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded after the base handling, so AppLifecycle sees every result
        // returned to this page.
        AppLifecycle.handleActivityResult(requestCode, resultCode, data);
    }

}
