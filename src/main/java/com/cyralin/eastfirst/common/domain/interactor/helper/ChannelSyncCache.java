/*
 * A single shared ChannelCache, built lazily from the application context so it holds no Activity,
 * that differs from its parent only by the cacheKey its constructor sets.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

/**
 * 频道同步
 */
public class ChannelSyncCache extends ChannelCache {

    private static ChannelSyncCache instance;

    public static ChannelSyncCache getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelSyncCache(context.getApplicationContext());
        }

        return instance;
    }

    protected ChannelSyncCache(Context context) {
        super(context);
        cacheKey = "channel_sync";
    }
}
