/*
 * Pairs a video detail view, which exposes its hosting Activity and receives lists of news
 * entities, with a presenter that adds nothing to the base presenter contract.
 */
package com.cyralin.eastfirst.business.video.contract;

import android.app.Activity;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.presentation.mvp.base.BasePresenter;
import com.cyralin.eastfirst.common.view.BaseView;

import java.util.List;

public interface VideoDetailContract {

    interface VideoDetailView extends BaseView<VideoDetailPresenter> {

        Activity getActivity();

        void showNews(List<NewsEntity> newsEntities);

    }

    interface VideoDetailPresenter extends BasePresenter {

    }

}
