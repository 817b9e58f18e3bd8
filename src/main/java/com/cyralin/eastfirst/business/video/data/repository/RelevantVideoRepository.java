/*
 * Loads videos related to one news item for a given app id and hands the result to a
 * BaseRxSubscriber on the Android main thread. The request carries the same tab-joined client
 * string that buildParam builds in the other video data classes.
 */
package com.cyralin.eastfirst.business.video.data.repository;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.SchedulerUtils;
import com.cyralin.eastfirst.business.video.data.model.RelevantVideoInfos;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppInfoUtils;

import rx.functions.Func1;

public class RelevantVideoRepository {

    public void loadRelevantVideos(String appId, String newsId, BaseRxSubscriber<RelevantVideoInfos> subscriber) {
        // Of the two subscribeOn calls, the one nearest the source decides which thread starts the
        // request. observeOn then moves delivery to the main thread, and unsubscription also
        // happens there.
        ApiClient.create(ApiService.class)
            .loadRelevantVideos(ApiUrls.RELEVANT_VIDEO_URL, appId, newsId, buildParam())
            .subscribeOn(SchedulerUtils.getScheduler())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .map(new Func1<RelevantVideoInfos, RelevantVideoInfos>() {
                @Override
                public RelevantVideoInfos call(RelevantVideoInfos relevantVideoInfos) {
                    return relevantVideoInfos;
                }
            }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).unsubscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }

    /**
     * Joins ten client fields with tabs, qid first and device id last, giving nine tabs in total;
     * keep the order the same as the other buildParam methods, since values are read by position.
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
