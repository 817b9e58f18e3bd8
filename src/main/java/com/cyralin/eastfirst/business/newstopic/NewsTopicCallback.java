package com.cyralin.eastfirst.business.newstopic;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * NewsTopicModel 把专题数据交给 presenter 的回调
 */
public interface NewsTopicCallback {

    /**
     * @param dataList 专题新闻，失败或无分组时为 null
     * @param name     专题名称
     * @param img      专题头图
     */
    void onTopicLoaded(List<NewsEntity> dataList, String name, String img);

    void onTopicFailed();
}
