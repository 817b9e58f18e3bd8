// Stand-in for the Tencent LiteAV (TXLiveSDK) RTMP pusher. No camera or encoder: it keeps the pusher's
// state and answers as a device would, posting the SDK's push events to the listener on the main thread.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePushListener pushListener;
    private TXLivePushConfig config = new TXLivePushConfig();
    private TXCloudVideoView previewView;
    private boolean previewing;
    private boolean pushing;
    private boolean frontCamera = true;
    private boolean flashOn;
    private int beautyLevel;
    private int whitenessLevel;
    private int logLevel;
    private String pushUrl;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        if (config != null) {
            this.config = config;
            if (!pushing) {
                frontCamera = config.frontCamera;
            }
        }
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.pushListener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        previewing = true;
        postEvent(TXLiveConstants.PUSH_EVT_OPEN_CAMERA_SUCC, "Open camera successfully");
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewing = false;
        flashOn = false;
        if (clearLastFrame && previewView != null) {
            previewView.removeAllViews();
        }
    }

    /**
     * Returns 0 when the push starts, -1 for a url that is not rtmp.
     */
    public int startPusher(String url) {
        if (url == null || !url.trim().toLowerCase().startsWith("rtmp://")) {
            return -1;
        }
        pushUrl = url;
        pushing = true;
        postEvent(TXLiveConstants.PUSH_EVT_CONNECT_SUCC, "Connected to " + pushUrl);
        postEvent(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, "Push begin");
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        pushUrl = null;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPushing() {
        return pushing;
    }

    /**
     * Only a flag flips here; the SDK reopens the camera preview on the other camera.
     */
    public void switchCamera() {
        frontCamera = !frontCamera;
        if (frontCamera) {
            flashOn = false;
        }
    }

    /**
     * Like a phone: the flash only works on the back camera while the preview runs.
     */
    public boolean turnOnFlashLight(boolean enable) {
        if (!previewing || frontCamera) {
            return false;
        }
        flashOn = enable;
        return true;
    }

    /**
     * The levels are only stored in this stub, as there are no camera frames; the SDK applies the
     * beauty and whitening filter to the pushed video.
     */
    public boolean setBeautyFilter(int beautyLevel, int whiteningLevel) {
        if (beautyLevel < 0 || beautyLevel > 9 || whiteningLevel < 0 || whiteningLevel > 9) {
            return false;
        }
        this.beautyLevel = beautyLevel;
        this.whitenessLevel = whiteningLevel;
        return true;
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    private void postEvent(final int event, final String description) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ITXLivePushListener listener = pushListener;
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(TXLiveConstants.EVT_DESCRIPTION, description);
                    listener.onPushEvent(event, bundle);
                }
            }
        });
    }
}
