/*
 * Hosts the points mall in a WebView. onCreateView inflates and binds the views once, builds the
 * WebView and asks the presenter for a signed URL, which comes back through showUrl. The
 * WebViewClient routes js-m-action links and certain URLs to activities, the JsBridge or an
 * external handler. The WebChromeClient decides at full progress, from the page title, whether the
 * page counts as loaded. The shared loaded flag picks between the content and the error layout.
 * The WebView is destroyed, rebuilt and reloaded on retry, on certain NotifyCenter codes, and on
 * resume after 30 minutes.
 */
package com.cyralin.eastfirst.business.webmall.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.webmall.presenter.MallContract;
import com.cyralin.eastfirst.business.webmall.presenter.impl.MallPresenter;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.JsBridge;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.Observable;
import java.util.Observer;

/**
 * 积分商城
 */

public class WebMallFragment extends Fragment implements MallContract.View2, Observer {

    /**
     * Recreated on every onCreateView, even when the cached rootView is reused.
     */
    private MallContract.Presenter presenter;

    /**
     * Written by both web clients. It is set at full progress, cleared for failure titles, and
     * cleared on any reported error.
     */
    private boolean loaded;

    private WebView webView;
    private JsBridge jsBridge;

    /**
     * Javascript call Java native method action
     */
    private static String newWebViewAction = "js-m-action://newWebViewWithUrl";
    private static String backToLastViewAction = "js-m-action://backToLastView";
    private static String goToViewAction = "js-m-action://goToViewWithTag";
    private static String backToNotWebViewAction = "js-m-action://backToNotWebView";
    private static String shareAction = "js-m-action://shareWithWebdata";
    /**
     * Any URL containing this marker opens in IntegralActivity instead of this WebView.
     */
    private static String newWebViewParam = "&m_action=newWebViewWithUrl";

    /**
     * Page titles treated as failures: this text in any case, or any title containing loginPath.
     */
    private static String webpageNotAvailable = "Webpage not available";
    private static String loginPath = "autoLogin/login";
    private static String apkExtension = ".apk";
    private static String typeKey = "type";
    private static String urlKey = "url";

    /**
     * Action names passed to JsBridge.handleAction for the matching js-m-action URLs.
     */
    private static String newWebViewTag = "newWebViewWithUrl";
    private static String goToViewTag = "goToViewWithTag";
    private static String shareTag = "shareWithWebdata";


    private WebSettings webSettings;

    @Override
    public void setPresenter(MallContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    public static WebMallFragment newInstance() {
        return new WebMallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.presenter = new MallPresenter(this);
        // rootView outlives the fragment's view. The first call inflates it, registers with
        // NotifyCenter and loads the mall. Later calls detach it from its old parent, since a view
        // can have only one parent, and return it without reloading.
        if (rootView == null) {
            NotifyCenter.getInstance().addObserver(this);
            rootView = inflater.inflate(R.layout.fragment_webview, container, false);
            bindViews(rootView);
            loadMall();
        } else {
            ViewGroup mContainer = (ViewGroup) rootView.getParent();
            if (mContainer != null) {
                mContainer.removeView(rootView);
            }
        }
        return rootView;
    }

    private LinearLayout contentLayout;
    //加载相关
    private LinearLayout loadingLayout, errorLayout;
    private TextView errorText;
    private ImageView errorIcon, loadingIcon;
    private AnimationDrawable loadingAnimation;
    private View rootView;
    private View nightShadeView;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Checks run in this order and the first match wins. newWebViewAction uses equals,
            // while the other actions use action.contains(url), which matches any substring of the
            // action string. Every branch returns true, so the final branch must load the URL
            // itself.
            if (url.contains(newWebViewParam)) {
                Intent intent = new Intent(AppUtils.getContext(), IntegralActivity.class);
                intent.putExtra(urlKey, url);
                startActivity(intent);
            } else if (newWebViewAction.equals(url)) {
                jsBridge.handleAction(view, newWebViewTag, true);
            } else if (backToLastViewAction.contains(url)) {

            } else if (goToViewAction.contains(url)) {
                jsBridge.handleAction(view, goToViewTag, true);
            } else if (backToNotWebViewAction.contains(url)) {
                //回到首页
                Intent intent = new Intent(AppUtils.getContext(), MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and finishes the activities
                // above it; type 1 is passed as an extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(typeKey, 1);
                startActivity(intent);
            } else if (shareAction.contains(url)) {
                jsBridge.handleAction(view, shareTag, true);
            } else if (url.endsWith(apkExtension)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the error layout right away. The loading layout is hidden only by the chrome
            // client.
            loaded = false;
            showContentOrError();
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only full progress decides the outcome. With an empty title, loaded becomes true but
            // no layout changes and loading stays visible.
            if (newProgress == 100) {
                loaded = true;

                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    // These localized titles are checked only while attached, because getString
                    // needs the fragment's resources.
                    if (isAdded() && getActivity() != null
                            && (getString(R.string.can_not_find_webview).equals(title)
                            || getString(R.string.can_not_find_webview02).equals(title))) {
                        loaded = false;
                    }
                    if (webpageNotAvailable.equalsIgnoreCase(title)) {

                        loaded = false;
                    } else if (title.contains(loginPath)) {
                        loaded = false;
                    }
                    showContentOrError();
                    hideLoading();
                }
            }
        }
    };

    /**
     * Must run before initWebView and applyNightMode, which use the layouts and views found here.
     */
    @SuppressLint("InlinedApi")
    public void bindViews(View rootView) {

        nightShadeView = rootView.findViewById(R.id.view_night_shade);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_webcontent);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading_error);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading);
        errorLayout.setOnClickListener(retryClickListener);
        errorText = (TextView) rootView.findViewById(R.id.tv_loading_error);
        errorIcon = (ImageView) rootView.findViewById(R.id.iv_loading_error);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        // showLoading and hideLoading do nothing while this is null.
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();

        initWebView();
        applyNightMode();
    }

    /**
     * Builds a fresh WebView in contentLayout, replacing any child, so it can follow
     * destroyWebView. JavaScript and script-opened windows are on; caching, DOM storage, databases
     * and file access are off, so every load fetches anew. A new JsBridge is attached to each
     * WebView.
     */
    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    public void initWebView() {
        LinearLayout.LayoutParams contentMarginParam = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new WebView(getActivity());
        contentLayout.removeAllViews();
        contentLayout.addView(webView, contentMarginParam);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(false);
        jsBridge = new JsBridge(getActivity());
        jsBridge.attach(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }


    /**
     * Also reapplied whenever NotifyCenter sends code 17.
     */
    public void applyNightMode() {

        if (BaseApplication.isNightMode) {
            nightShadeView.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundResource(R.drawable.sharp_toast_night);
            errorText.setTextColor(AppUtils.getColor(R.color.color_3));
        } else {
            nightShadeView.setVisibility(View.GONE);
            loadingLayout.setBackgroundResource(R.drawable.sharp_toast_day);
            errorText.setTextColor(AppUtils.getColor(R.color.color_7));
        }

    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only the error layout uses this listener. Tapping it rebuilds the WebView and
            // requests a newly signed URL.
            switch (v.getId()) {
                case R.id.layout_loading_error://点击加载异常页面
                    destroyWebView();
                    initWebView();
                    loadMall();
                    break;
                default:
                    break;
            }
        }
    };


    @SuppressLint("NewApi")
    public void loadMall() {
        // The loading layout is shown before the asynchronous request, whose result comes back
        // through showUrl.
        showLoading();
        presenter.loadMall();
    }

    @Override
    public void showUrl(String url) {
        // A URL arriving after destroyWebView has cleared webView is dropped.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the time MallPresenter stores when a URL is delivered. If none is stored, the
        // default 0 makes the check below pass.
        long lastLoadtime = PreferenceUtils.getLong(getActivity(), "lastMallUrl", 0L);

        // 30 * 60 * 1000 = 1,800,000 ms. A page last loaded 31 minutes ago is rebuilt and
        // reloaded.
        if (System.currentTimeMillis() - lastLoadtime > 30 * 60 * 1000) {
            //用户离开页面30分钟后再切回页面，刷新好片区域

            destroyWebView();
            initWebView();
            loadMall();
        }
    }

    /**
     * Guarded by loadingAnimation, so calls before bindViews do nothing.
     */
    public void showLoading() {
        if (loadingAnimation != null) {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    public void hideLoading() {
        if (loadingAnimation != null) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
    }

    /**
     * The error state always shows the network-error icon and text, whatever the cause.
     */
    public void showContentOrError() {
        if (loaded) {
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorIcon.setImageResource(R.drawable.load_network_error);
            errorText.setText(AppUtils.getString(R.string.load_network_error));
        }
    }

    /**
     * Detaches, stops and destroys the WebView, then nulls the field so late showUrl calls are
     * ignored. Calling it when webView is already null throws inside the try, and the exception is
     * printed.
     */
    public void destroyWebView() {
        try {
            contentLayout.removeAllViews();
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void update(Observable o, Object arg) {
        // Every argument is cast to NotifyMsgEntity. Code 17 reapplies night mode; codes 0, 2 and
        // 48 rebuild the WebView and reload with a newly signed URL; other codes are ignored.
        NotifyMsgEntity message = (NotifyMsgEntity) arg;
        int messageCode = message.getCode();
        switch (messageCode) {
            case 17:
                applyNightMode();
                break;
            case 0:
            case 2:
            case 48:
                destroyWebView();
                initWebView();
                loadMall();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // 页面销毁后不再接收通知（登录状态变化时会重建 WebView）
        NotifyCenter.getInstance().deleteObserver(this);
        // Runs after deregistering, so no later notification rebuilds the WebView during teardown.
        destroyWebView();
        super.onDestroy();
    }

    /**
     * Empty: the presenter is created directly in onCreateView, so setPresenter has no effect.
     */
    public void bindPresenter(MallContract.Presenter presenter) {
    }
}
