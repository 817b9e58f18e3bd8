/*
 * Builds a vertically centered status panel from a spinner, an error image and a hint line, and
 * switches between them in place. onLoading shows the spinner, onNonetwork swaps in the error
 * image, and onLoadingSucess hides the whole panel. Colors follow the global
 * BaseApplication.isNightMode flag. They are applied once by the constructor and again only when
 * updateNightView is called.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastnews.R;

/**
 * 列表上方的加载状态视图：onLoading 显示转圈，onNonetwork 显示“网络不给力，点击重试”（点击由调用方监听），
 * onLoadingSucess 隐藏自己。
 */
public class LoadingView extends LinearLayout {

    private ProgressBar mProgressBar;
    private ImageView mErrorImage;
    private TextView mHintView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 1.5, 36dp gives 54 + 0.5 =
     * 54.5, which truncates to 54.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // A clickable view consumes the taps it receives, so touches on the panel do not fall
        // through to views underneath it.
        setClickable(true);

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        addView(mProgressBar, new LayoutParams(dp(36), dp(36)));

        mErrorImage = new ImageView(context);
        mErrorImage.setImageResource(R.drawable.load_network_error);
        mErrorImage.setVisibility(View.GONE);
        addView(mErrorImage, new LayoutParams(dp(80), dp(80)));

        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintView.setGravity(Gravity.CENTER);
        mHintView.setPadding(0, dp(10), 0, 0);
        addView(mHintView);

        // Starts in the loading state. This must come after all three children are created,
        // because onLoading touches each of them.
        onLoading();
        updateNightView();
    }

    /**
     * 加载中
     */
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorImage.setVisibility(View.GONE);
        mHintView.setText(R.string.widget_loading);
    }

    /**
     * 无网络/加载失败，点击重试
     */
    public void onNonetwork() {
        mProgressBar.setVisibility(View.GONE);
        mErrorImage.setVisibility(View.VISIBLE);
        mHintView.setText(R.string.widget_load_failed);
    }

    /**
     * 加载成功，隐藏
     */
    public void onLoadingSucess() {
        // Only the panel's own visibility changes here. onLoading and onNonetwork never make it
        // visible again, so a caller that reuses the panel must show it itself.
        setVisibility(View.GONE);
    }

    public CharSequence getHintText() {
        return mHintView.getText();
    }

    /**
     * Reads the global night flag at call time, so it must be called again after the mode changes.
     * It resets the background and the hint color, and leaves the error image unchanged.
     */
    public void updateNightView() {
        if (BaseApplication.isNightMode) {
            setBackgroundColor(getResources().getColor(R.color.common_bg_white_night));
            mHintView.setTextColor(Color.parseColor("#707070"));
        } else {
            setBackgroundColor(Color.WHITE);
            mHintView.setTextColor(Color.parseColor("#999999"));
        }
    }
}
