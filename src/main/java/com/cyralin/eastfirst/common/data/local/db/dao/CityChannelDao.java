/*
 * Answers whether a channel name belongs to the area channels. It looks the name up in
 * AreaChannelCache and treats any non-null match as a city channel.
 */
package com.cyralin.eastfirst.common.data.local.db.dao;

import android.content.Context;

import com.cyralin.eastfirst.business.channel.manage.AreaChannelCache;

/**
 * 城市频道查询：频道名是否为服务器下发的地区（城市）频道之一。
 */
public class CityChannelDao {

    private static CityChannelDao instance;
    private final Context context;

    private CityChannelDao(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized CityChannelDao getInstance(Context context) {
        if (instance == null) {
            instance = new CityChannelDao(context);
        }
        return instance;
    }

    public boolean isCityChannel(String channelName) {
        // The AreaChannelCache instance is fetched on every call rather than stored here.
        return AreaChannelCache.getInstance(context).findTitleInfoByName(channelName) != null;
    }
}
