// Stand-in for a vendor feed-ad manager (com.adsdk.feed.core.FeedAdManager): no ad service is
// reachable, so attachAds leaves the list as it is.
package com.adsdk.feed.core;

import android.app.Activity;

import java.util.List;

import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

public class FeedAdManager implements AdManager {

    private final Activity activity;
    private boolean started;

    public FeedAdManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void init() {
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void attachAds(List<NewsEntity> list, BaiDuAdStatisticsInfo info) {
        // no ad is delivered
    }
}
