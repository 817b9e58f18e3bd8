package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

/**
 * 频道同步
 */
public class ChannelSyncHelper2 extends ChannelCache {

    private static ChannelSyncHelper2 instance;

    /**
     * Created once on first call and kept for the process, holding the application context rather
     * than the caller's.
     */
    public static ChannelSyncHelper2 getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelSyncHelper2(context.getApplicationContext());
        }

        return instance;
    }

    protected ChannelSyncHelper2(Context context) {
        super(context);
        // Sets this instance's cache key to "channel_sync" after the superclass constructor runs.
        cacheKey = "channel_sync";
    }
}
