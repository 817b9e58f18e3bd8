/*
 * A subclass of TXLivePlayer that only passes the context to the SDK constructor.
 */
package com.cyralin.eastfirst.utils.rtmp;

import android.content.Context;

import com.tencent.rtmp.TXLivePlayer;

public class RtmpPlayer extends TXLivePlayer{
    public RtmpPlayer(Context context) {
        super(context);
    }
}
