/*
 * Callback contract that reports a loaded list of first-level subscribe categories, or a failure
 * with no details.
 */
package com.cyralin.eastfirst.common.domain.callback;

import com.cyralin.eastfirst.business.subscribe.data.model.SubscribeFirstLevelInfo;

import java.util.ArrayList;

/**
 * 订阅分类加载结果回调
 */
public interface SubscribeCallback {

    void onSuccess(ArrayList<SubscribeFirstLevelInfo> list);

    void onFailure();
}
