/*
 * Keeps the list of video channels in memory. It fills the list from a device-keyed object cache
 * and then from the server, and announces changes through NotifyCenter. loadChannels works on a
 * new thread: cached channels, if any, are published first, and a server fetch always follows. The
 * server result arrives in ChannelSubscriber, which replaces the list, writes it back to the cache
 * under the same key and posts event 62. An empty result or an error posts 65 instead.
 * Notifications are posted on the UI thread, while the list itself is swapped from background
 * threads.
 */
package com.cyralin.eastfirst.business.video.impl;

import android.content.Context;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.cache.ObjectCacheStore;
import com.cyralin.eastfirst.business.video.data.model.VideoChannelModel;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

import java.util.ArrayList;
import java.util.List;

public class VideoChannelManager {

    private static VideoChannelManager instance;
    /**
     * Static and set from the first caller's context; later getInstance calls ignore their context
     * argument.
     */
    private static Context appContext;

    /**
     * volatile so that a list assigned on a worker thread is seen by readers on other threads;
     * this class replaces the field rather than editing the list.
     */
    private volatile ArrayList<TitleInfo> channels;
    /**
     * Derived from the device id, so the cache entry is per device.
     */
    private String channelCacheKey;

    public static VideoChannelManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoChannelManager.class) {
                if (instance == null) {
                    instance = new VideoChannelManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Empty body; calling it has no effect.
     */
    public void attach(Context context) {

    }


    private VideoChannelManager(Context context) {
        appContext = context;
        channels = new ArrayList<TitleInfo>();
        channelCacheKey = DeviceUtils.getDeviceId(appContext);
    }

    public void loadChannels() {

        new Thread(new Runnable() {
            @Override public void run() {
                // The disk read runs on this worker thread, not the caller's.
                List<TitleInfo> cacheChannels = loadCachedChannels(appContext);
                if (cacheChannels != null && cacheChannels.size() > 0) {
                    // Publishes a copy of the cached list rather than the loaded object itself.
                    channels = new ArrayList<TitleInfo>(cacheChannels);
                    notifyChannelsChanged();

                    // The server fetch runs whether or not the cache had data, so a cached list is
                    // shown first and then refreshed.
                    fetchChannelsFromServer();
                } else {
                    fetchChannelsFromServer();
                }
            }
        }).start();

    }

    /**
     * Returns the current list, not a copy. A refresh replaces it with a new list.
     */
    public List<TitleInfo> getChannels() {
        return this.channels;
    }


    private List<TitleInfo> loadCachedChannels(Context context) {
        List<TitleInfo> titleInfoList = null;
        try {
            titleInfoList = new ArrayList<TitleInfo>();
            // Loads whatever object was stored under the device key with the name
            // "video_channel_list".
            Object cacheChannels = ObjectCacheStore.loadObject(context, channelCacheKey,
                    "video_channel_list");
            List cacheChannelList = (List) cacheChannels;

            // 旧版本缓存的频道类型需要转换
            if (cacheChannelList.get(0) instanceof com.oa.eastfirst.domain.TitleInfo) {
                if (cacheChannelList != null && cacheChannelList.size() > 0) {
                    for (int i = 0; i < cacheChannelList.size(); i++) {
                        com.oa.eastfirst.domain.TitleInfo title =
                                (com.oa.eastfirst.domain.TitleInfo) cacheChannelList.get(i);
                        TitleInfo titleInfo = new TitleInfo(title.getType(), title.getName(),
                                title.getUrl(), title.getSelected(), title.getMaintype());
                        titleInfoList.add(titleInfo);
                    }
                }
            } else {
                // Any other element type is returned as stored, cast to a list of the current
                // TitleInfo.
                return (List<TitleInfo>) cacheChannels;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return titleInfoList;
    }

    private void fetchChannelsFromServer() {
        try {
            // Exceptions thrown while starting the request are swallowed, and no failure event is
            // posted for them.
            new VideoChannelModel().fetchVideoChannel(new ChannelSubscriber());
        } catch (Exception e) {

        }
    }

    private void notifyChannelsChanged() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override public void run() {
                // Observers receive 62 after each successful load, whether it came from the cache
                // or the server.
                NotifyCenter.getInstance().notifyObservers(62);
            }
        });

    }

    private void notifyChannelsFailed() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override public void run() {
                // 65 is posted on an empty server reply or a request error.
                NotifyCenter.getInstance().notifyObservers(65);
            }
        });
    }


    class ChannelSubscriber extends BaseRxSubscriber {
        List<TitleInfo> channelList;

        @Override public boolean handleData(Object response) {
            // Only records the reply; the list is published in onCompleted.
            return storeChannels((List<TitleInfo>) response);
        }

        public boolean storeChannels(List<TitleInfo> response) {
            channelList = response;
            // Returns false in every case.
            return false;
        }

        @Override public void onCompleted() {
            // An absent or empty reply keeps the previous list and posts 65.
            if (channelList != null && channelList.size() > 0) {
                channels = new ArrayList<TitleInfo>(channelList);

                // Writes the fresh list under the same key and name that loadCachedChannels reads.
                ObjectCacheStore.saveObject(appContext, channels, channelCacheKey,
                        "video_channel_list");
                notifyChannelsChanged();
            } else {
                notifyChannelsFailed();
            }
        }


        @Override public void onError(Throwable e) {
            e.printStackTrace();
            notifyChannelsFailed();
        }

    }
}
