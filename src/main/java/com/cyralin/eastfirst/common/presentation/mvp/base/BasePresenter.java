/*
 * Gives presenters empty lifecycle hooks, in two naming styles, to override as needed, plus
 * reportOpen, which sends an article-open statistic. context and appContext are implicitly static
 * final constants. They refer to the same object, read once from AppUtils when the interface is
 * initialized.
 */
package com.cyralin.eastfirst.common.presentation.mvp.base;

import android.content.Context;

import com.cyralin.eastfirst.business.newsdetail.data.source.NewsStatisticsReporter;
import com.cyralin.eastfirst.utils.AppUtils;

/**
 * presenter 的基础接口：应用 Context，以及各页面按需覆盖的生命周期方法
 */
public interface BasePresenter {

    Context context = AppUtils.getContext();

    Context appContext = context;

    default void start() {
    }

    default void resume() {
    }

    default void pause() {
    }

    default void destroy() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    /**
     * 上报打开的文章：地址、来源和在列表中的位置
     */
    default void reportOpen(String url, String from, String index) {
        NewsStatisticsReporter reporter = new NewsStatisticsReporter(context);
        // The push flag is worked out by the reporter from the url, and the other report fields
        // are passed as null.
        reporter.sendReport(context, from, url, null, index, null, null, reporter.getPushFlag(url));
    }
}
