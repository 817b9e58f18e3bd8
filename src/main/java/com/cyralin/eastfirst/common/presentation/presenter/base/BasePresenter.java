/*
 * Makes start a template that calls onCreate, loadChannels and onStart in that order, so
 * implementers override only the steps they need. context is an implicitly static constant read
 * from AppUtils when the interface is initialized.
 */
package com.cyralin.eastfirst.common.presentation.presenter.base;

import android.content.Context;

import com.cyralin.eastfirst.utils.AppUtils;

/**
 * presenter 的基础接口。start() 依次创建、读取频道并开始；各步骤由实现类按需覆盖
 */
public interface BasePresenter {

    Context context = AppUtils.getContext();

    default void start() {
        onCreate();
        loadChannels();
        onStart();
    }

    default void onCreate() {
    }

    default void loadChannels() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }
}
