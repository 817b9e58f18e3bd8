/*
 * Loads news and video channels and then refines them by the device's location. start first
 * fetches channels with no city and then starts the Baidu location client. The first location
 * callback is reduced to a short province or city name, which is mapped to a channel name and used
 * to fetch channels again, and then the client is stopped. The singleton keeps the application
 * context, the channel cache, and the client and listener between start and stop.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.base.SimpleSubscriber;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.video.impl.VideoChannelManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.ChannelCache;
import com.cyralin.eastfirst.common.data.local.db.channel.ChannelLock;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.CityChannelUtils;
import com.cyralin.eastnews.R;

public class LocationHelper {
    private Context context;
    private ChannelCache channelCache;
    private LocationClient locationClient;
    private LocationReceiver locationListener;
    private static volatile LocationHelper instance;

    private LocationHelper(Context context){
        this.context = context.getApplicationContext();
    }
    /**
     * Uses double-checked locking on the volatile instance, synchronized on ChannelLock.class.
     * Only the context from the first call is kept.
     */
    public static LocationHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (ChannelLock.class) {
                if (null == instance) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * channelCache is set here because loadChannelsForCity reads it when the location callback
     * arrives.
     */
    public void start() {
        channelCache = ChannelCache.getInstance(context);

        initChannel();
        startLocation();
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        try {
            // The client is created and its listener registered on the calling thread, while
            // configuring and starting the client run on a TaskExecutor thread.
            locationClient = new LocationClient(context);
            locationListener = new LocationReceiver();
            locationClient.registerLocationListener(locationListener);

            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Both checks re-read the field, so if stop() clears it before or during
                    // configuration, the client is not started.
                    if (locationClient != null) {
                        configureClient(locationClient);
                        if (locationClient != null) {
                            locationClient.start();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        // A second call finds the client null and does nothing, and start must run again to get
        // another location.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener); //注销掉监听
            locationClient.stop(); //停止定位服务
            locationListener = null;
            locationClient = null;
        }
    }

    /**
     * 配置定位SDK
     */
    private void configureClient(LocationClient locationClient) {
        try {
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            option.setServiceName("com.baidu.location.service_v2.9");
            option.setAddrType("all");
            option.setPriority(2); // 设置定位模式
            option.setPriority(1);
            option.setIgnoreKillProcess(false);
            option.disableCache(true);
            locationClient.setLocOption(option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据当前城市地区，得到相应渠道
     */
    private void loadChannelsForCity(String currentCity) {
        // A null or empty name does nothing, so a callback with no usable city or province leaves
        // the channels from initChannel in place.
        if (!TextUtils.isEmpty(currentCity)) {
            // The name is handled on an io scheduler thread. It is mapped to a channel name with
            // channelCache, channels are fetched for that name, and the video channels reload.
            rx.Observable.just(currentCity).subscribeOn(rx.schedulers.Schedulers.io()).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new SimpleSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            String city = (String) o;
                            handleCity(city);
                        }

                        public void handleCity(String city) {
                            String channelName = CityChannelUtils.getCityChannelName(city, channelCache);
                            ChannelManager.getInstance(context).fetchChannels(context, channelName);
                            VideoChannelManager.getInstance(context).loadChannels();
                        }
                    });
        }
    }

    /**
     * 加载频道
     */
    private void initChannel() {
        ChannelManager.getInstance(context).fetchChannels(context, null);
        VideoChannelManager.getInstance(context).loadChannels();
    }

    private class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            String province = null;
            String currentCity = null;
            if (location != null) {
                province = location.getProvince();
                if (!TextUtils.isEmpty(province)) {
                    String provinceShort;
                    // Provinces starting with the neimenggu or heilongjiang string resources keep
                    // their first three characters, and others keep their first two. The short
                    // form is written to BaseApplication.channelName and the province_name
                    // preference.
                    if (province.startsWith(AppUtils.getString(R.string.neimenggu)) || province.startsWith(AppUtils.getString(R.string.heilongjiang))) {
                        provinceShort = province.substring(0, 3);
                    } else {
                        provinceShort = province.substring(0, 2);
                    }
                    BaseApplication.channelName = provinceShort;
                    PreferenceUtils.putString(context, "province_name", provinceShort);
                }
                if (location.getCity() != null) {
                    currentCity = location.getCity();
                    // A city name longer than two characters is cut to its first two.
                    if (currentCity.length() > 2) {
                        currentCity = currentCity.substring(0, 2);
                    }
                }
            }
            String city = currentCity;
            ChannelManager.getInstance(context);
            // When no area is configured, the full province name, not its short form, is used
            // instead of the city.
            if (!ChannelManager.isAreaConfigured()) {
                city = province;
            }

            loadChannelsForCity(city);

            // Stops after the first callback whatever it held, so each start gives at most one
            // location-based channel refresh.
            stop();
        }
    }
}
