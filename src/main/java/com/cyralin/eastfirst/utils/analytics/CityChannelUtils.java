/*
 * Picks the name for a city's local channel, preferring the name of a channel the user already has
 * that starts with the city name.
 */
package com.cyralin.eastfirst.utils.analytics;

import android.text.TextUtils;

import com.cyralin.eastfirst.common.domain.interactor.helper.ChannelCache;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.List;

/**
 * 定位城市对应的地方频道名：用户已有以该城市开头的频道时用该频道名，否则用城市名
 */
public class CityChannelUtils {

    public static String getCityChannelName(String city, ChannelCache channelCache) {
        // Returns null when the city is empty.
        if (TextUtils.isEmpty(city)) {
            return null;
        }
        if (channelCache != null) {
            List<TitleInfo> channels = channelCache.getChannelData(AppUtils.getContext());
            if (channels != null) {
                // The first channel in list order whose name starts with the city wins, even if
                // later channels also match.
                for (TitleInfo channel : channels) {
                    if (channel != null && channel.getName() != null && channel.getName().startsWith(city)) {
                        return channel.getName();
                    }
                }
            }
        }
        // The city name itself is also returned when the cache is null or holds no list.
        return city;
    }
}
