/*
 * Callbacks for uploading a picture, which returns its address, and for saving the profile, which
 * returns the updated LiveCenterInfo.
 */
package com.cyralin.eastfirst.business.live.listener;

import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;

/**
 * 直播资料上传（头像、个人信息）回调
 */
public interface LiveUserListener {

    void onUploadSuccess(String src);

    void onUploadFailed();

    void onUpdated(LiveCenterInfo info);

    void onUpdateFailed();
}
