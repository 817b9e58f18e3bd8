/*
 * Drives an RtmpPusher camera stream for a broadcaster screen and reports back to a LivePushView.
 * Beauty, whiteness, quality, camera and flash choices are kept in fields. They are written into
 * one shared RtmpPushConfig, which is handed to the pusher through setConfig. A typical order is:
 * construct, call applyDefaults, call start with a video view and an rtmp URL, then call stop or
 * stopPushing. Pusher events come back through onPushEvent and are forwarded to the view.
 */
package com.cyralin.eastfirst.business.live.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cyralin.eastfirst.business.live.view.LivePushView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.rtmp.CloudVideoView;
import com.cyralin.eastfirst.utils.rtmp.RtmpPushConfig;
import com.cyralin.eastfirst.utils.rtmp.RtmpPushListener;
import com.cyralin.eastfirst.utils.rtmp.RtmpPusher;

/**
 * 视频直播推流
 */
public class LivePushController implements RtmpPushListener {
    private RtmpPusher pusher;
    private LivePushView listener;
    //美颜级别
    private int beautyLevel;
    //美白级别
    private int whiteness;
    //清晰度级别
    private int resolutionLevel;
    //是否开启前置摄像头
    private boolean frontCamera;
    //是否开启闪光灯
    private boolean flashOn;
    //RTMP推流配置
    private RtmpPushConfig pushConfig;
    //是否正在推流
    private boolean pushing;

    /**
     * The pusher and its config are created here, so they exist before any setter or applyDefaults
     * runs.
     */
    public LivePushController(Context context, LivePushView listener) {
        this.listener = listener;

        pusher = new RtmpPusher(context);
        pushConfig = new RtmpPushConfig();
    }

    /**
     * 应用默认配置
     */
    public void applyDefaults() {
        //设置美颜效果
        beautyLevel = 5;
        whiteness = 5;
        // Beauty and whiteness always go to the pusher as a pair; each setter below resends both
        // current values.
        pusher.setBeautyFilter(beautyLevel, whiteness);
        //设置视频清晰度
        resolutionLevel = 2;
        // Level 2 selects resolution 0 with a fixed bitrate of 700 in setQuality.
        setQuality(resolutionLevel);
    }

    /**
     * Calls stopCameraPreview(false) on the pusher, then stopPushing, which calls
     * stopCameraPreview(true) again before stopping the stream.
     */
    public void stop(CloudVideoView videoView) {
        if (pusher != null) {
            pusher.stopCameraPreview(false);
            stopPushing(videoView);
        }
    }

    /**
     * The pushing field records whether startPushing accepted the URL. The top and bottom views
     * are shown in both cases.
     */
    public void start(CloudVideoView videoView, String pushUrl) {
        pushing = startPushing(videoView, pushUrl);

        if (listener != null) {
            listener.showTopView();
            listener.showBottomView();
        }
    }

    /**
     * Clears the push listener before stopping, then hides the view; videoView must be non-null.
     */
    public void stopPushing(CloudVideoView videoView) {
        pusher.stopCameraPreview(true);
        pusher.setPushListener(null);
        pusher.stopPusher();
        videoView.setVisibility(View.GONE);
    }

    /**
     * 设置美颜
     */
    public void setBeautyLevel(int level) {
        beautyLevel = level;
        if (pusher != null) {
            pusher.setBeautyFilter(beautyLevel, whiteness);
        }
    }

    /**
     * 设置美白
     */
    public void setWhiteness(int level) {
        whiteness = level;
        if (pusher != null) {
            pusher.setBeautyFilter(beautyLevel, whiteness);
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // The flag flips first. While the pusher is pushing, the camera is switched on the pusher
        // directly. Otherwise the choice is only stored in pushConfig and reaches the pusher at
        // the next setConfig, from setQuality or startPushing.
        frontCamera = !frontCamera;
        if (pusher.isPushing()) {
            pusher.switchCamera();
        } else {
            pushConfig.setFrontCamera(frontCamera);
        }
        if (listener != null) {
            listener.updateBottomState(frontCamera);
        }
    }

    /**
     * 切换闪光灯
     */
    public void toggleFlash(Context context) {
        if (pusher != null) {
            // The flag stays toggled even when turnOnFlashLight returns false. The toast then says
            // that most front cameras lack a flash and that the call only works after preview has
            // started.
            flashOn = !flashOn;
            if (!pusher.turnOnFlashLight(flashOn)) {
                MToast.makeText(context.getApplicationContext(), "打开闪光灯失败（1）大部分前置摄像头并不支持闪光灯（2）该接口需要在启动预览之后调用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 设置推流的清晰度
     */
    public void setQuality(int quality) {
        // Only levels 1 to 4 are handled; any other value leaves the config unchanged. Level 1
        // lets the bitrate adjust between 500 and 1000, starting at 700. Levels 2, 3 and 4 turn
        // adjustment off and fix the bitrate at 700, 1000 and 1500, with resolution 0, 1 and 2.
        switch (quality) {
            case 1:
                // pushConfig is shared, so values from an earlier level persist. For example, the
                // 1000 and 500 bounds set by level 1 remain in the config after level 2 turns auto
                // adjustment off.
                if (pusher != null) {
                    pushConfig.setVideoResolution(0);
                    pushConfig.setAutoAdjustBitrate(true);
                    pushConfig.setMaxVideoBitrate(1000);
                    pushConfig.setMinVideoBitrate(500);
                    pushConfig.setVideoBitrate(700);
                    pusher.setConfig(pushConfig);
                }
                break;
            case 2:
                if (pusher != null) {
                    pushConfig.setVideoResolution(0);
                    pushConfig.setAutoAdjustBitrate(false);
                    pushConfig.setVideoBitrate(700);
                    pusher.setConfig(pushConfig);
                }
                break;
            case 3:
                if (pusher != null) {
                    pushConfig.setVideoResolution(1);
                    pushConfig.setAutoAdjustBitrate(false);
                    pushConfig.setVideoBitrate(1000);
                    pusher.setConfig(pushConfig);
                }
                break;
            case 4:
                if (pusher != null) {
                    pushConfig.setVideoResolution(2);
                    pushConfig.setAutoAdjustBitrate(false);
                    pushConfig.setVideoBitrate(1500);
                    pusher.setConfig(pushConfig);
                }
                break;
        }
    }

    private boolean startPushing(CloudVideoView videoView, String pushUrl) {
        if (!TextUtils.isEmpty(pushUrl) && pushUrl.trim().toLowerCase().startsWith("rtmp://")) {
            videoView.setVisibility(View.VISIBLE);
            // The config is applied and this listener attached before preview and push start, so
            // the first events reach onPushEvent.
            pushConfig.setCustomModeType(0);
            pusher.setConfig(pushConfig);

            pusher.setPushListener(this);

            pusher.startCameraPreview(videoView);
            pusher.startPusher(pushUrl.trim());

            pusher.setLogLevel(4);
            return true;
        } else {
            // A rejected URL leaves the view's visibility unchanged and does not touch the pusher.
            pushing = false;
            return false;
        }
    }

    @Override
    public void onPushEvent(int event, Bundle bundle) {
        bundle.getString("EVT_DESCRIPTION");
        // Event -1307 notifies the view through onNetworkFailed and clears pushing. Event 3004
        // calls onMultiPublish. Event 1103 and all other codes are ignored.
        if (event == -1307) {
            if(listener!=null){
                listener.onNetworkFailed();
            }
            pushing = false;
        } else if (event == 1103) {
        } else if (event == 3004) {
            if(listener!=null){
                listener.onMultiPublish();
            }
        }
    }

    /**
     * Network status updates from the pusher are ignored.
     */
    @Override
    public void onNetStatus(Bundle bundle) {

    }

}
