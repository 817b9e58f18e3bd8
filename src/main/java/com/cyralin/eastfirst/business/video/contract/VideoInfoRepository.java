/*
 * Contract for reading and writing the cached video feed of one channel, identified by a
 * TitleInfo. loadVideoInfo delivers the stored InformationEntity to a subscriber, and
 * saveVideoInfo stores a news list together with its two paging keys.
 */
package com.cyralin.eastfirst.business.video.contract;

import com.cyralin.common.base.SimpleSubscriber;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.domain.interactor.callbacks.BaseInteractor;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.List;

/**
 * Description: 视频资讯流的数据处理
 */
public interface VideoInfoRepository extends BaseInteractor {

    void loadVideoInfo(TitleInfo type, SimpleSubscriber<InformationEntity> subscriber);

    void saveVideoInfo(List<NewsEntity> dataList, TitleInfo type, String endKey,
                       String newsKey);
}
