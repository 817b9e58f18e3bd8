/*
 * Contract for per-item actions on video news. It records that an item was read, and it adds or
 * removes a favourite, delivering the favourite result as a Boolean to the subscriber.
 */
package com.cyralin.eastfirst.business.video.contract;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.interactor.callbacks.BaseInteractor;

/**
 * Description: 资讯操作
 */
public interface VideoNewsActions extends BaseInteractor {

    void recordNewsId(String newsId);

    void addFavorite(TopNewsInfo news, BaseRxSubscriber<Boolean> subscriber);

    void removeFavorite(TopNewsInfo news, BaseRxSubscriber<Boolean> subscriber);
}
