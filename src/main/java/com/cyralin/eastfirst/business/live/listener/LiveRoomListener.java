/*
 * Callbacks for a room list load. The boolean tells the receiver whether to replace the list or
 * append to it.
 */
package com.cyralin.eastfirst.business.live.listener;

import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;

/**
 * 直播房间列表加载回调，isRefresh 区分下拉刷新和加载更多
 */
public interface LiveRoomListener {

    void onRoomLoaded(LiveRoomInfo info, boolean isRefresh);

    void onRoomFailed(boolean isRefresh);
}
