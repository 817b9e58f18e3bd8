/*
 * Process-wide holder of one Baidu feed ad loader for the video feed. getInstance builds it lazily
 * from the application context under double-checked locking, and the constructor initialises the
 * loader. fetchAd fills in the request statistics and returns the loaded ad as a NewsEntity.
 * exposeAd and clickAd report display and click through the entity's AdTag. release destroys the
 * loader and clears the cached instance.
 */
package com.cyralin.eastfirst.business.video.impl;

import android.content.Context;
import android.view.View;

import com.ad.baidu.feed.AdLoader;
import com.ad.baidu.feed.AdLoaderImpl;
import com.ad.sdk.model.AdTag;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.video.contract.Releasable;
import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * Description: 视频资讯广告管理
 */
public class VideoAdManager implements Releasable {

    /**
     * 百度广告
     */
    private AdLoader adLoader;

    private Context context;

    private VideoAdManager(Context context) {
        this.context = context;
        adLoader = new AdLoaderImpl(context);
        // init() runs once per instance, before any fetchAd can reach the loader.
        adLoader.init();
    }

    private static VideoAdManager instance;

    public static VideoAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoAdManager.class) {
                if (instance == null) {
                    // Keeps the application context rather than the caller's, so the long-lived
                    // singleton holds no activity.
                    instance = new VideoAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * Destroys the shared ad loader and drops the cached instance, so the next getInstance builds a new one.
     */
    @Override
    public void release() {
        adLoader.destroy();
        synchronized (VideoAdManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }


    /**
     * 广告申请
     *
     * @param pgType  新闻pgType
     * @param posType 新闻posType
     * @param url     新闻请求url
     */
    public NewsEntity fetchAd(String pgType, String posType, String url) {
        BaiDuAdStatisticsInfo info = new BaiDuAdStatisticsInfo();
        info.setPgtype(pgType);
        info.setNewstype(posType);
        info.setUrl(url);
        // The position comes from the app-wide channel name; page number and index are fixed at
        // "1" for every request.
        info.setPosition(BaseApplication.channelName);
        info.setAdpgnum("1");
        info.setAdidx("1");
        return adLoader.loadAd(info);
    }

    /**
     * 声明曝光
     */
    public void exposeAd(NewsEntity newsEntity, View layout) {
        AdTag adTag = newsEntity.getAdTag();
        // Entities without an AdTag are skipped, so the method can be called for any item.
        if (adTag != null) {
            if (adTag.reportShow(layout)) {
                // 返回值未使用
            }
        }
    }

    /**
     * 声明点击
     */
    public void clickAd(NewsEntity newsEntity, View layout) {
        AdTag adTag = newsEntity.getAdTag();
        // Entities without an AdTag are skipped here too.
        if (adTag != null) {
            adTag.reportClick(layout);
        }
    }

}
