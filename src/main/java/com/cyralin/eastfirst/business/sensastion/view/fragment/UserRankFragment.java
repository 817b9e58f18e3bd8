/*
 * Shows the user ranking web page in a WebView with JavaScript enabled. The view is inflated and
 * the page loaded only on the first onCreateView; later calls detach and reuse the same view, so
 * the page is not reloaded. The WebView is destroyed together with the fragment.
 */
package com.cyralin.eastfirst.business.sensastion.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastnews.R;

/**
 * 发现页“红人”：用户排行网页
 */
public class UserRankFragment extends Fragment {

    /**
     * Same value as ApiUrls.topListUrl, read once when the class is initialised.
     */
    public static final String USER_RANK_URL = ApiUrls.topListUrl;

    /**
     * Kept across onCreateView calls so the loaded page survives the fragment's view being
     * recreated.
     */
    private View rootView;
    private WebView webView;

    public static UserRankFragment newInstance() {
        return new UserRankFragment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 只创建一次，之后从旧的父布局中移出再复用
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_rank, container, false);
            webView = (WebView) rootView.findViewById(R.id.wv_user_rank);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            // Background colour is chosen once at creation, so a later night mode change does not
            // recolour the page.
            webView.setBackgroundColor(BaseApplication.isNightMode ? Color.parseColor("#212121") : Color.WHITE);
            webView.loadUrl(USER_RANK_URL);
        } else {
            // A view can have only one parent, and adding it to the new container while still
            // attached throws IllegalStateException, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView ever ran.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
