package com.cyralin.eastfirst.business.live.view;

import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;

/**
 * 直播间视图：房间列表页收到列表结果，播放页收到播放器事件。
 * Each screen overrides the calls it shows; the others do nothing on it.
 */
public interface LiveRoomView {

    // 房间列表
    default void refresh() {
    }

    default void onRefreshSuccess(LiveRoomInfo info) {
    }

    default void onRefreshFailed() {
    }

    default void onLoadMoreSuccess(LiveRoomInfo info) {
    }

    default void onLoadMoreFailed() {
    }

    // 播放器事件
    default void onLoading() {
    }

    default void hideLoading() {
    }

    default void onFirstFrame() {
    }

    default void hideCover() {
    }

    default void onPlaying() {
    }

    default void onProgress(int progress, int duration) {
    }

    /**
     * @param playing true 继续播放，false 已暂停
     */
    default void onPauseChanged(boolean playing) {
    }

    /**
     * @param state 1 播放结束，0 网络断开
     */
    default void onStateChanged(int state) {
    }
}
