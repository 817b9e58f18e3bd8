package com.cyralin.eastfirst.common.view.fragemnt;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Delivers the ads to show and the channel count to the splash screen.
 */
public interface CommentPageCallback {

    void showAds(List<NewsEntity> ads);

    void onChannelCount(int count);

}
