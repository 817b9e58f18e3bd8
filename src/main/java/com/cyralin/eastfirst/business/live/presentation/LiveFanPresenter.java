/*
 * Connects a follow-list view to LiveFollowListLoader, which gets this presenter as its
 * LiveFanListener. Page loads and follow changes go from the view through this presenter to the
 * loader. The loader's callbacks come back here and are passed on to the view only while a view is
 * set. The loading indicator is shown only when the loader reports page 1, and it is hidden on
 * both load success and load failure.
 */
package com.cyralin.eastfirst.business.live.presentation;

import com.cyralin.eastfirst.business.live.data.model.LiveFanInfo;
import com.cyralin.eastfirst.business.live.listener.LiveFanListener;
import com.cyralin.eastfirst.business.live.network.LiveFollowListLoader;
import com.cyralin.eastfirst.business.live.view.LiveFanView;

/**
 * 关注列表：分页加载，关注或取消关注
 */
public class LiveFanPresenter implements LiveFanListener {

    private LiveFanView view;
    private LiveFollowListLoader loader;

    public LiveFanPresenter(LiveFanView view) {
        this.view = view;
        this.loader = new LiveFollowListLoader(this);
    }

    public void loadFans(String accid) {
        // 第一页显示加载框
        if (view != null && loader.getPage() == 1) {
            view.showLoading();
        }
        loader.loadFans(accid);
    }

    /**
     * @param type     "follow" 或 "cancel"
     * @param hostid   主播账号ID
     * @param position 列表位置，原样交回视图
     */
    public void changeFollow(String type, String hostid, int position) {
        // The position is not used here. It goes to the loader and comes back unchanged in
        // onFollowSuccess or onFollowFailed, so the view knows which row to update.
        loader.followOrCancel(type, hostid, position);
    }

    @Override
    public void onFansLoaded(LiveFanInfo info) {
        if (view != null) {
            view.hideLoading();
            view.onFansLoaded(info);
        }
    }

    @Override
    public void onLoadFailed() {
        if (view != null) {
            view.hideLoading();
            view.onLoadFailed();
        }
    }

    @Override
    public void onFollowSuccess(int position) {
        // Only the row at this position is reported; no page is reloaded after a follow change.
        if (view != null) {
            view.onFollowChanged(position);
        }
    }

    @Override
    public void onFollowFailed(int position) {
        if (view != null) {
            view.onFollowFailed(position);
        }
    }
}
