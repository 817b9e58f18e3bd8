/*
 * Connects a NewsTopicView to NewsTopicModel. loadTopic shows the loading state and asks the model
 * for a topic. The model reports back through the two callbacks, which hide loading and show the
 * list. Once detachView clears the view, late callbacks do nothing.
 */
package com.cyralin.eastfirst.business.newstopic;

import com.cyralin.eastfirst.business.newstopic.bean.NewsTopicInfos;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

public class NewsTopicListPresenter implements NewsTopicCallback {

    private NewsTopicModel model;
    private NewsTopicView view;

    public NewsTopicListPresenter(NewsTopicView v) {
        setView(v);
        model = new NewsTopicModel(this);
    }


    /**
     * Needs an attached view, which is used here without the null check the callbacks make.
     */
    public void loadTopic(String id) {
        view.showLoading();
        model.requestTopic(id);
    }

    public void showTopicInfos(NewsTopicInfos infos) {
        model.handleTopicInfos(infos);
    }

    public void setView(NewsTopicView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    @Override
    public void onTopicLoaded(List<NewsEntity> dataList, String groupName, String img) {
        if (view != null) {
            view.hideLoading();
            view.showNewsList(dataList, groupName, img);
        }
    }

    @Override
    public void onTopicFailed() {
        if (view != null) {
            view.hideLoading();
            // Failure shows an empty state as a null list with empty title and image.
            view.showNewsList(null, "", "");
        }
    }

}
