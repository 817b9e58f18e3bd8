package com.cyralin.eastfirst.business.video.callback;

/**
 * 播放前的网络判断结果（VideoPlayerManager.play）
 */
public interface PlayPermissionCallback {

    /** 可以播放（WiFi，或移动网络下用户确认） */
    void onAllowed();

    /** 无网络，或用户在移动网络下取消 */
    void onDenied();
}
