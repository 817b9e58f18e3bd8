/*
 * Screen contract for a topic list: toggling a loading state and showing items with a title and
 * header image.
 */
package com.cyralin.eastfirst.business.newstopic;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.BaseView;

import java.util.List;

public interface NewsTopicView extends BaseView {

    void showNewsList(List<NewsEntity> data, String title, String img);

    void showLoading();

    void hideLoading();

}
