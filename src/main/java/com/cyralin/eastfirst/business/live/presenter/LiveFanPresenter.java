/*
 * Pages through an account's fans with LiveFanLoader, which calls back into this presenter. The
 * view gets a loading indicator on the first page only, and it is hidden on success or failure.
 */
package com.cyralin.eastfirst.business.live.presenter;

import com.cyralin.eastfirst.business.live.data.model.LiveFanInfo;
import com.cyralin.eastfirst.business.live.network.LiveFanLoader;
import com.cyralin.eastfirst.business.live.view.LiveFanView;

/**
 * 我的粉丝列表，分页加载
 */
public class LiveFanPresenter {

    private LiveFanView view;
    private LiveFanLoader loader;

    public LiveFanPresenter(LiveFanView view) {
        this.view = view;
        this.loader = new LiveFanLoader(this);
    }

    public void loadFans(String accid) {
        // 第一页显示加载框
        if (view != null && loader.getPage() == 1) {
            view.showLoading();
        }
        // The loader decides which page this is. Repeated calls move forward one page at a time.
        loader.loadFans(accid);
    }

    public void onFansLoaded(LiveFanInfo info) {
        if (view != null) {
            view.hideLoading();
            view.onFansLoaded(info);
        }
    }

    public void onFansFailed() {
        if (view != null) {
            view.hideLoading();
            view.onLoadFailed();
        }
    }
}
