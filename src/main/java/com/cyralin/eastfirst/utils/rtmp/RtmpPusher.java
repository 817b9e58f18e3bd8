/*
 * A subclass of TXLivePusher that only passes the context to the SDK constructor.
 */
package com.cyralin.eastfirst.utils.rtmp;

import android.content.Context;

import com.tencent.rtmp.TXLivePusher;

public class RtmpPusher extends TXLivePusher{

    public RtmpPusher(Context context) {
        super(context);
    }
}
