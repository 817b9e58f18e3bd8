package com.cyralin.eastfirst.business.video.view.widget.ijkplayer;

/**
 * 播放器控制层上的操作回调
 */
public interface VideoActionListener {

    /** 播放结束后点击分享 */
    void onShareClick();
}
