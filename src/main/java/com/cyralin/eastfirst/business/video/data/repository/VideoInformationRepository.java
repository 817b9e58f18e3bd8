/*
 * Fetches one page of the video feed and keeps a local cached copy. loadInformation passes the
 * feed type, refresh type, first and last markers, update time and the tab-joined client string to
 * the server. The map step gives the entity to subscriber.handleData on the background thread
 * before observeOn moves delivery to the main thread. getCachedInformation and cacheInformation
 * read and write the entity through CacheUtils under a dir and name pair.
 */
package com.cyralin.eastfirst.business.video.data.repository;

import android.content.Context;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.SchedulerUtils;
import com.cyralin.common.utils.cache.CacheUtils;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppInfoUtils;

import rx.functions.Func1;

/**
 * Loads the video feed from the server and reads or writes a cached copy keyed by dir and name.
 */
public class VideoInformationRepository {

    public void loadInformation(final Context context, final BaseRxSubscriber<InformationEntity> subscriber, final String type,
        final String refreshType, final String first, final String last, final String updateTime) {
        // Every call goes to the same list URL; only the query arguments vary.
        String url = ApiUrls.videoListUrl;
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.getVideoInformation(url, type, refreshType, first, last, updateTime, buildParam())
            .subscribeOn(SchedulerUtils.getScheduler())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .map(new Func1<InformationEntity, InformationEntity>() {
                @Override
                public InformationEntity call(InformationEntity informationEntity) {
                    // Runs before observeOn, so it is not on the main thread; its result is
                    // ignored and the same entity is passed on.
                    subscriber.handleData(informationEntity);
                    return informationEntity;
                }
            })
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).unsubscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }

    /**
     * Returns null when no entry exists for the pair or the stored object is of another type, so
     * callers must check for null.
     */
    public InformationEntity getCachedInformation(Context context, final String dir,
        final String name) {
        InformationEntity info = null;
        Object object = CacheUtils.readObject(context, dir, name);
        // The instanceof test keeps an entry saved under the same pair as a different class from
        // causing a ClassCastException.
        if (object != null && object instanceof InformationEntity) {
            info = (InformationEntity) object;
        }
        return info;
    }

    /**
     * Uses the same dir and name pair that getCachedInformation reads back; a different pair
     * stores a separate entry.
     */
    public void cacheInformation(Context context, final String dir, final String name, InformationEntity info) {
        // Whatever entry was stored under the same pair is replaced by this one.
        CacheUtils.saveObject(context, dir, name, info);
    }

    /**
     * Same ten tab-separated fields, in the same order, as the other buildParam methods, so the
     * server reads each one from the same position.
     */
    private String buildParam() {
        StringBuilder builder = new StringBuilder();
        builder.append(AppInfoUtils.getQid())
            .append("\t")
            .append(AppInfoUtils.getUid())
            .append("\t")
            .append(AppInfoUtils.getSoftType())
            .append("\t")
            .append(AppInfoUtils.getSoftName())
            .append("\t")
            .append(AppInfoUtils.getOsVersion())
            .append("\t")
            .append(AppInfoUtils.getOsType())
            .append("\t")
            .append(AppInfoUtils.getAppVersion())
            .append("\t")
            .append(AppInfoUtils.getAppTypeId())
            .append("\t")
            .append(AppInfoUtils.getAccountId())
            .append("\t")
            .append(AppInfoUtils.getDeviceId());
        return builder.toString();
    }
}
