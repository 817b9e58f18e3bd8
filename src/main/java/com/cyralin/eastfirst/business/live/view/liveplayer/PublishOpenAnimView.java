/*
 * Pre-broadcast countdown overlay. show makes it visible and starts a one-second tick driven by a
 * Handler, which updates the count and the description each tick. When the count is used up, the
 * view hides itself and calls AnimListener.onAnimEnd, and stopCountdown cancels any pending ticks.
 */
package com.cyralin.eastfirst.business.live.view.liveplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * description: 推流前的准备动画
 */
public class PublishOpenAnimView extends LinearLayout {

    private TextView countView;
    private TextView describeView;
    private AnimListener animListener;
    /**
     * Starts at 3 and only ever decreases, so a second show after the end goes straight to hiding
     * and onAnimEnd.
     */
    private int countdown = 3;
    private Handler handler;

    public PublishOpenAnimView(Context context) {
        this(context, null);
    }

    public PublishOpenAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_liveplay_publishanim, this);
        initViews();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateCountdown();
            }
        };
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.tv_count);
        describeView = (TextView) findViewById(R.id.tv_describe);
    }

    public void show() {
        setVisibility(VISIBLE);
        updateCountdown();
    }

    public void setOnAnimListener(AnimListener listener) {
        animListener = listener;
    }

    /**
     * Each call shows the current count, schedules the next call one second later and then
     * decrements. Starting from 3, the text reads 3, 2 and 1 at 0 s, 1 s and 2 s, and the call at
     * 3 s hides the view and notifies the listener.
     */
    private void updateCountdown() {
        if (countdown > 0) {
            countView.setText(countdown + "");
            describeView.setText("你的观众还有" + countdown + "秒抵达现场");
            handler.sendEmptyMessageDelayed(500, 1000);
            countdown--;
        } else {
            setVisibility(GONE);
            if (animListener != null) {
                animListener.onAnimEnd();
            }
        }
    }

    public void stopCountdown() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public interface AnimListener {

        void onAnimEnd();
    }
}
