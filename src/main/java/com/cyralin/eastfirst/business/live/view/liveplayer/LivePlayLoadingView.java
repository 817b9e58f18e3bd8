/*
 * Overlay for live playback that has three states: hidden, a centered progress spinner while
 * loading, and a centered white retry text on failure. The constructor builds both children in
 * code and hides the whole view, so nothing shows until showLoading or showError is called.
 * Tapping the retry text calls the listener set through setOnReLoadClickListener, and passes this
 * view rather than the text as the clicked view. hide only hides the container, so the children
 * keep whichever state was set last.
 */
package com.cyralin.eastfirst.business.live.view.liveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 直播加载视图：加载中显示进度圈，失败时显示可点击重试的提示
 */
public class LivePlayLoadingView extends FrameLayout {
    private ProgressBar progressBar;
    private TextView errorText;
    /**
     * Null until setOnReLoadClickListener is called; a tap on the retry text before then does
     * nothing.
     */
    private OnClickListener reloadListener;

    public LivePlayLoadingView(Context context) {
        this(context, null);
    }

    public LivePlayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorText = new TextView(context);
        errorText.setText(R.string.live_reload);
        errorText.setTextColor(0xffffffff);
        errorText.setGravity(Gravity.CENTER);
        errorText.setVisibility(GONE);
        errorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onClick(LivePlayLoadingView.this);
                }
            }
        });
        addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void setOnReLoadClickListener(OnClickListener listener) {
        this.reloadListener = listener;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        errorText.setVisibility(GONE);
    }

    public void showError() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
