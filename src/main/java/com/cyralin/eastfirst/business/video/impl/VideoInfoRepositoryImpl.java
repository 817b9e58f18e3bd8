/*
 * Reads and writes the cached video feed of a channel through VideoInformationRepository, using
 * RxJava to keep the work off the main thread. loadVideoInfo looks up the cache on the io
 * scheduler, remembers the result in cachedInfo and delivers it to the subscriber on the Android
 * main thread. saveVideoInfo wraps a non-empty news list and its two paging keys in an
 * InformationEntity and writes it on the io scheduler. Both use the store name "videoinfo" with
 * the channel's type string as key prefix, so a save and a later load for the same channel find
 * the same entry.
 */
package com.cyralin.eastfirst.business.video.impl;

import com.cyralin.common.base.SimpleSubscriber;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.video.data.repository.VideoInformationRepository;
import com.cyralin.eastfirst.business.video.contract.VideoInfoRepository;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Description: 视频资讯流的数据处理
 */
public class VideoInfoRepositoryImpl implements VideoInfoRepository {


    private VideoInformationRepository dataSource;

    /**
     * 上次读取的缓存数据
     */
    InformationEntity cachedInfo;

    public VideoInfoRepositoryImpl() {
        dataSource = new VideoInformationRepository();
    }

    @Override public void loadVideoInfo(TitleInfo type, SimpleSubscriber<InformationEntity>
            subscriber) {

        // 1. 首先获取缓存数据

        rx.Observable.just(type)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<TitleInfo, InformationEntity>() {
                    @Override public InformationEntity call(TitleInfo type) {
                        return fetchInformation(type);
                    }

                    public InformationEntity fetchInformation(TitleInfo type) {
                        // The type string is the key prefix, so two TitleInfo objects with the
                        // same type share one cache entry.
                        String keyPrefix = type.getType();
                        cachedInfo = dataSource.getCachedInformation
                                (context, "videoinfo", keyPrefix);

                        return cachedInfo;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override public void saveVideoInfo(List<NewsEntity> dataList, TitleInfo type, String
            endKey, String newsKey) {
        // A null or empty list returns without writing, so an empty page never replaces a cached
        // feed.
        if (dataList == null || dataList.size() == 0) {
            return;
        }

        final InformationEntity informationEntity = new InformationEntity();
        informationEntity.setData(dataList);

        informationEntity.setEndkey(endKey);
        informationEntity.setNewkey(newsKey);
        // Nothing is returned to the caller; the write finishes in the background on the io
        // scheduler.
        rx.Observable.just(informationEntity)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new SimpleSubscriber() {
                    @Override public void onNext(Object obj) {
                        saveInformation((InformationEntity) obj);
                    }

                    public void saveInformation(InformationEntity obj) {
                        // Uses the same prefix rule as loadVideoInfo, so the next load for this
                        // channel returns this entry.
                        String keyPrefix = type.getType();
                        dataSource.cacheInformation(context, "videoinfo",
                                keyPrefix, obj);
                    }
                });
    }
}
