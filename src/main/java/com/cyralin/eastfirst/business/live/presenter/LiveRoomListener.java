/*
 * Passes room-list results from LiveRoomListLoader to a LiveRoomView and splits each result by
 * isRefresh. Refresh results go to the refresh callbacks and load-more results go to the load-more
 * callbacks. Results arriving after the view is null are dropped.
 */
package com.cyralin.eastfirst.business.live.presenter;

import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.business.live.network.LiveRoomListLoader;
import com.cyralin.eastfirst.business.live.view.LiveRoomView;

/**
 * 直播房间列表：刷新和加载更多，结果交给列表页
 */
public class LiveRoomListener implements com.cyralin.eastfirst.business.live.listener.LiveRoomListener {

    private LiveRoomView view;
    private LiveRoomListLoader loader;

    public LiveRoomListener(LiveRoomView view) {
        this.view = view;
        this.loader = new LiveRoomListLoader(this);
    }

    public void refreshRooms() {
        loader.loadRoom(true);
    }

    public void loadMoreRooms() {
        loader.loadRoom(false);
    }

    @Override
    public void onRoomLoaded(LiveRoomInfo info, boolean isRefresh) {
        if (view == null) {
            return;
        }
        if (isRefresh) {
            view.onRefreshSuccess(info);
        } else {
            // info is null when the loader's cursor has run out or when a load-more answers a
            // request made before the latest refresh. In both cases the view ends its load-more
            // state with no new rooms.
            view.onLoadMoreSuccess(info);
        }
    }

    @Override
    public void onRoomFailed(boolean isRefresh) {
        if (view == null) {
            return;
        }
        if (isRefresh) {
            view.onRefreshFailed();
        } else {
            view.onLoadMoreFailed();
        }
    }
}
