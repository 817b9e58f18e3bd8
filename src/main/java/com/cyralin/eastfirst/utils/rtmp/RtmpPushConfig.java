/*
 * A subclass of TXLivePushConfig that adds nothing beyond the SDK's defaults.
 */
package com.cyralin.eastfirst.utils.rtmp;

import com.tencent.rtmp.TXLivePushConfig;

public class RtmpPushConfig extends TXLivePushConfig{

    public RtmpPushConfig() {
        super();
    }
}
