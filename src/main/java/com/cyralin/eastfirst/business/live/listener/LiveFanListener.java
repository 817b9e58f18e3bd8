/*
 * Callbacks for loading the followed-anchor list and for follow or unfollow results. The follow
 * callbacks receive the list position of the affected row.
 */
package com.cyralin.eastfirst.business.live.listener;

import com.cyralin.eastfirst.business.live.data.model.LiveFanInfo;

/**
 * 直播关注列表及关注操作回调
 */
public interface LiveFanListener {

    void onFansLoaded(LiveFanInfo info);

    void onLoadFailed();

    void onFollowSuccess(int position);

    void onFollowFailed(int position);
}
