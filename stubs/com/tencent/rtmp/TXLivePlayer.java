// Stand-in for the Tencent LiteAV (TXLiveSDK) player. No decoder: it keeps the player's state and answers
// as a player would, posting loading / play-begin / progress events to the listener on the main thread.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_VOD_FLV = 2;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener playListener;
    private TXLivePlayConfig config = new TXLivePlayConfig();
    private TXCloudVideoView playerView;
    private int renderMode;
    private int renderRotation;
    private int logLevel;
    private String url;
    private int playType;
    private boolean playing;
    private boolean paused;
    /** played time in ms before the last resume, and the clock value of that resume */
    private long playedMs;
    private long resumedAt;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (playing && !paused) {
                Bundle bundle = new Bundle();
                bundle.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, (int) (currentMs() / 1000));
                // the stand-in decodes no media, so the length of the file is unknown
                bundle.putInt(TXLiveConstants.EVT_PLAY_DURATION, 0);
                dispatch(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, bundle);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.playListener = listener;
    }

    /**
     * Rotation and render mode are only stored in this stub, since nothing is drawn; the SDK
     * player applies them to the video it renders into the view.
     */
    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setConfig(TXLivePlayConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    /**
     * Returns 0 when playback starts, -1 for an empty url.
     */
    public int startPlay(String playUrl, int type) {
        if (playUrl == null || playUrl.trim().length() == 0) {
            return -1;
        }
        stopPlay(false);
        url = playUrl;
        playType = type;
        playing = true;
        paused = false;
        playedMs = 0;
        resumedAt = SystemClock.elapsedRealtime();
        postEvent(TXLiveConstants.PLAY_EVT_PLAY_LOADING);
        postEvent(TXLiveConstants.PLAY_EVT_CONNECT_SUCC);
        postEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        if (isVod()) {
            handler.postDelayed(progressTick, 1000);
        }
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        paused = false;
        handler.removeCallbacksAndMessages(null);
        if (clearLastFrame && playerView != null) {
            playerView.removeAllViews();
        }
        return 0;
    }

    /**
     * Here pause only freezes the clock and stops the progress ticks; the SDK player also stops
     * pulling and rendering the stream.
     */
    public void pause() {
        if (playing && !paused) {
            playedMs = currentMs();
            paused = true;
            handler.removeCallbacks(progressTick);
        }
    }

    public void resume() {
        if (playing && paused) {
            paused = false;
            resumedAt = SystemClock.elapsedRealtime();
            if (isVod()) {
                handler.postDelayed(progressTick, 1000);
            }
        }
    }

    /**
     * Seeks an on-demand stream to the given second.
     */
    public int seek(int seconds) {
        if (!playing || !isVod()) {
            return -1;
        }
        playedMs = Math.max(0, seconds) * 1000L;
        resumedAt = SystemClock.elapsedRealtime();
        return 0;
    }

    public boolean isPlaying() {
        return playing && !paused;
    }

    private boolean isVod() {
        return playType == PLAY_TYPE_VOD_FLV || playType == PLAY_TYPE_VOD_HLS || playType == PLAY_TYPE_VOD_MP4;
    }

    private long currentMs() {
        return paused ? playedMs : playedMs + (SystemClock.elapsedRealtime() - resumedAt);
    }

    private void postEvent(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(TXLiveConstants.EVT_DESCRIPTION, "event " + event + " for " + url);
                dispatch(event, bundle);
            }
        });
    }

    private void dispatch(int event, Bundle bundle) {
        ITXLivePlayListener listener = playListener;
        if (listener != null && playing) {
            listener.onPlayEvent(event, bundle);
        }
    }
}
