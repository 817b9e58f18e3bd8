// Stand-in for the Tencent LiteAV (TXLiveSDK) play configuration: a plain holder of the cache settings.
package com.tencent.rtmp;

public class TXLivePlayConfig {
    protected boolean autoAdjustCacheTime = true;
    protected float maxAutoAdjustCacheTime = 5;
    protected float minAutoAdjustCacheTime = 1;
    protected float cacheTime = 5;

    public TXLivePlayConfig() {
    }

    public void setAutoAdjustCacheTime(boolean enable) {
        this.autoAdjustCacheTime = enable;
    }

    public void setMaxAutoAdjustCacheTime(float time) {
        this.maxAutoAdjustCacheTime = time;
    }

    public void setMinAutoAdjustCacheTime(float time) {
        this.minAutoAdjustCacheTime = time;
    }

    public void setCacheTime(float time) {
        this.cacheTime = time;
    }
}
