/*
 * Loads the live center data for the current account through a LiveCenterLoader and passes success
 * or failure on to LiveCenterActivity while the view is set.
 */
package com.cyralin.eastfirst.business.live.presenter;

import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.network.LiveCenterLoader;
import com.cyralin.eastfirst.business.live.view.activity.LiveCenterActivity;

/**
 * 直播中心：加载当前账号的直播资料（结果由 LiveCenterLoader 存入 AccountManager）
 */
public class LiveCenterPresenter {

    private LiveCenterActivity view;

    public LiveCenterPresenter(LiveCenterActivity view) {
        this.view = view;
    }

    public void load() {
        // Each call builds a new loader, so repeated loads each use their own instance and none is
        // kept.
        new LiveCenterLoader(this).loadCenter();
    }

    public void onLiveCenterLoaded(LiveCenterInfo liveCenterInfo) {
        if (view != null) {
            view.showCenterInfo(liveCenterInfo);
        }
    }

    public void onLiveCenterFailed() {
        if (view != null) {
            view.showLoadFailed();
        }
    }
}
