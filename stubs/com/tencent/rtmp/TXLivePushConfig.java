// Stand-in for the Tencent LiteAV (TXLiveSDK) push configuration: a plain holder of the values the app sets.
package com.tencent.rtmp;

public class TXLivePushConfig {
    protected boolean frontCamera = true;
    protected int videoResolution;
    protected boolean autoAdjustBitrate;
    protected int maxVideoBitrate;
    protected int minVideoBitrate;
    protected int videoBitrate = 700;
    protected int customModeType;

    public TXLivePushConfig() {
    }

    public void setFrontCamera(boolean front) {
        this.frontCamera = front;
    }

    public void setVideoResolution(int resolution) {
        this.videoResolution = resolution;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        this.autoAdjustBitrate = enable;
    }

    public void setMaxVideoBitrate(int bitrate) {
        this.maxVideoBitrate = bitrate;
    }

    public void setMinVideoBitrate(int bitrate) {
        this.minVideoBitrate = bitrate;
    }

    public void setVideoBitrate(int bitrate) {
        this.videoBitrate = bitrate;
    }

    public void setCustomModeType(int type) {
        this.customModeType = type;
    }
}
