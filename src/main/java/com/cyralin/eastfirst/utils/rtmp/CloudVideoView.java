/*
 * Adds no behaviour of its own: both constructors pass straight to TXCloudVideoView, so the view
 * can be built in code or inflated from XML.
 */
package com.cyralin.eastfirst.utils.rtmp;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 直播视频窗口，推流预览和拉流播放共用
 */
public class CloudVideoView extends TXCloudVideoView {

    public CloudVideoView(Context context) {
        super(context);
    }

    public CloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
