/*
 * Callbacks for a share attempt's outcome, each given the platform name and a status code, with a
 * result map on completion and the error on failure.
 */
package com.cyralin.eastfirst.business.share.core.helper;

import java.util.HashMap;

/**
 * 分享结果回调，platform 为平台名称（QQ、QQZone、weChat …）
 */
public interface ShareListener {

    void onShareCompleted(String platform, int stCode, HashMap<String, Object> result);

    void onShareFailed(String platform, int stCode, Throwable t);

    void onShareCanceled(String platform, int stCode);
}
