/*
 * Empty lifecycle hooks for presenters to override, plus appContext, an implicitly static constant
 * read once from AppUtils when the interface is initialized.
 */
package com.cyralin.eastfirst.common.presentation.mvp.presenter;

import android.content.Context;

import com.cyralin.eastfirst.utils.AppUtils;

/**
 * presenter 的基础接口：应用 Context 和页面生命周期
 */
public interface BasePresenter {

    Context appContext = AppUtils.getContext();

    default void onStart() {
    }

    default void onStop() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }
}
