/*
 * Detail-page callbacks for ad and recommended items, all with defaults. A page that overrides
 * only showTopAd also gets middle ads, because showMiddleAd forwards there.
 */
package com.cyralin.eastfirst.business.newsdetail.view.callback;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * 详情页新闻条目（广告、推荐）回调
 */
public interface NewsEntityListener {

    /** 文章中部广告（AdPresenter 调用） */
    default void showMiddleAd(NewsEntity adEntity) {
        showTopAd(adEntity);
    }

    default void showTopAd(NewsEntity adEntity) {
    }

    /** 文章底部广告 */
    default void showBottomAd(NewsEntity adEntity) {
    }

    default void onNewsClicked(NewsEntity bean) {
    }

    default void onNewsShown(NewsEntity bean) {
    }
}
