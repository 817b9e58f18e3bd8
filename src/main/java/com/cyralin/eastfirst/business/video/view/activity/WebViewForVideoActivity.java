/*
 * Shows a video page in a web view under a transparent title bar, with the theme chosen from the
 * night mode flag. onCreate sets the theme, reads the URL from the launching intent, then builds
 * the views and loads it. The title bar back button and the hardware back key both go through
 * goBackOrFinish, which steps back through web history before leaving the screen.
 */
package com.cyralin.eastfirst.business.video.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.webview.CurlWebView;
import com.cyralin.eastnews.R;

public class WebViewForVideoActivity extends BaseActivity {
	
	private TopNewsInfo newsInfo;
	/**
	 * Set only when the intent also carries a "topNewsInfo" extra; otherwise it stays null.
	 */
	private String url;
	
	private TitleBar titleBar;
	private ProgressBar progressBar;
    private CurlWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, because the layout takes its styling from
        // the theme when it is inflated.
        if (BaseApplication.isNightMode) {
			setTheme(R.style.webViewActivity_night);
		} else {
			setTheme(R.style.webViewActivity_day);
		}
		setContentView(R.layout.activity_video_detail_h5);
        // Must run before initViews, since initViews loads url.
        readIntentExtras();
        initViews();
    }

	private void readIntentExtras() {
		Intent intent = getIntent();
		newsInfo = (TopNewsInfo) intent.getSerializableExtra("topNewsInfo");
		// The URL is read only when topNewsInfo is present.
		if (newsInfo != null){
			url = intent.getStringExtra("url");
		}
	}

	private void initViews() {
		initTitleBar();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (CurlWebView) findViewById(R.id.curlWebView);
		// The client and key listener are attached before loadUrl, so the progress and back
		// handling apply from the first page.
		webView.defaultSettings();
		webView.setWebChromeClient(chromeClient);
		webView.setOnKeyListener(keyListener);
		webView.loadUrl(url);
	}
	
	private void initTitleBar() {
		titleBar = (TitleBar)findViewById(R.id.titleBar);
		titleBar.showLeftImgBtnText(false);
		titleBar.showBottomDivider(false);
		titleBar.showLeftSecondBtn(false);
		titleBar.showRightBtn(false);
		titleBar.showRightImgBtn(false);
		titleBar.showTitelText(false);
		titleBar.setBackgroundResource(R.color.transparent);
		titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
			@Override
			public void onClick() {				
				goBackOrFinish();						
			}
		});

	}
	
	/**
	 * Shows the bar while loading and hides it at 100; for example, 40 shows it at 40, and 100
	 * hides it and resets it to 0 for the next load.
	 */
	private WebChromeClient chromeClient = new WebChromeClient(){

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress<100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }
    };

	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			// Consumes both the down and the up back event but acts only on up, so one press moves
			// back just one step and the activity's own back handling does not also fire.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				result = true;
				if (event.getAction() == KeyEvent.ACTION_UP) {
					goBackOrFinish();
				}
			}
			return result;
		}
	};

	private void goBackOrFinish() {
		// Goes back one page in the web view while there is history; with none, or before the view
		// exists, it falls back to onBackPressed.
		if (webView!=null && webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackPressed();
        }
	}
}
