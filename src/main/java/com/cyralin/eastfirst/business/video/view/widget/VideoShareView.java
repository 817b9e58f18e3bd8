/*
 * Provides an end-of-video panel with replay and share buttons. Each tap is logged with its own
 * click id and then forwarded to an optional listener. The share button is hidden in restricted
 * mode, and an empty root listener keeps taps from passing through the panel.
 */
package com.cyralin.eastfirst.business.video.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

public class VideoShareView extends RelativeLayout {

    private TextView replayView;
    private TextView shareView;

    private OnReplayListener replayListener;
    private OnShareListener shareListener;

    public VideoShareView(Context context) {
        super(context);
        init(context);
    }

    public VideoShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.video_share, this);

        replayView = (TextView) findViewById(R.id.tv_replay);
        shareView = (TextView) findViewById(R.id.tv_share);

        // Share visibility is decided once, at inflation; a later change to restricted mode does
        // not affect an existing view.
        if(!AppConfig.isRestrictedMode()){
            shareView.setVisibility(VISIBLE);
        }else{
            shareView.setVisibility(GONE);
        }

        //replay
        replayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged even when no listener is set.
                ClickLog.report("224", null);
                if (replayListener != null) {
                    replayListener.onReplay();
                }
            }
        });

        //share
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickLog.report("223", null);
                if (shareListener != null) {
                    shareListener.onShare();
                }
            }
        });

        //拦截事件
        setOnClickListener(new OnClickListener() {
            // The empty listener makes the panel clickable, so taps outside the buttons stop here.
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Passing null makes replay taps log-only; the same holds for the share setter.
     */
    public void setOnReplayListener(OnReplayListener replayListener) {
        this.replayListener = replayListener;
    }

    public void setOnShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Callback for the replay button, invoked after its click has been logged.
     */
    public interface OnReplayListener {
        void onReplay();
    }

    public interface OnShareListener {
        void onShare();
    }
}
