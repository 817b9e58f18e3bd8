/*
 * Fetches the video channel list from the server and hands it to a BaseRxSubscriber.
 * fetchVideoChannel sends the request with the tab-joined client string from buildParam and
 * subscribes on the scheduler from SchedulerUtils. It then moves to the Android main thread before
 * the map step, so handleData and setEnabled also run on the main thread, just before the
 * subscriber gets the same list.
 */
package com.cyralin.eastfirst.business.video.data.model;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.SchedulerUtils;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppInfoUtils;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;

/**
 * 请求视频频道
 */
public class VideoChannelModel {

    /**
     * Separates the ten client fields in buildParam, so the result holds nine of these between
     * values.
     */
    private static final String SEPARATOR = "\t";

    /**
     * 加载频道
     *
     * @param subscriber
     */
    public void fetchVideoChannel(final BaseRxSubscriber<List<TitleInfo>> subscriber) {
        // The URL is passed with a trailing "?", and the joined client string goes as the second
        // argument.
        ApiClient.create(ApiService.class)
            .loadTitlesByParam(ApiUrls.videoColumnsUrl + "?",
                buildParam())
            .subscribeOn(SchedulerUtils.getScheduler())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .map(new Func1<List<TitleInfo>, List<TitleInfo>>() {
                @Override
                public List<TitleInfo> call(List<TitleInfo> news) {
                    // The boolean from handleData is stored through setEnabled before the
                    // unchanged list moves on to the subscriber's own callbacks.
                    boolean result = subscriber.handleData(news);
                    subscriber.setEnabled(result);
                    return news;
                }
            })
            .subscribe(subscriber);
    }

    private String buildParam() {
        StringBuilder builder = new StringBuilder();
        // Fields are only told apart by position, so any reordering changes which value sits in
        // each slot; for qid "q" and uid "u" the string begins "q\tu\t".
        builder.append(AppInfoUtils.getQid()).append(SEPARATOR)
            .append(AppInfoUtils.getUid()).append(SEPARATOR)
            .append(AppInfoUtils.getSoftType()).append(SEPARATOR)
            .append(AppInfoUtils.getSoftName()).append(SEPARATOR)
            .append(AppInfoUtils.getOsVersion()).append(SEPARATOR)
            .append(AppInfoUtils.getOsType()).append(SEPARATOR)
            .append(AppInfoUtils.getAppVersion()).append(SEPARATOR)
            .append(AppInfoUtils.getAppTypeId()).append(SEPARATOR)
            .append(AppInfoUtils.getAccountId()).append(SEPARATOR)
            .append(AppInfoUtils.getDeviceId());
        return builder.toString();
    }
}
