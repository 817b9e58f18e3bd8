package com.cyralin.eastfirst.common.view.fragemnt;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Delivers comment data and the selected page index to the comment screen.
 */
public interface CommentPageCallback {

    void showComments(List<NewsEntity> data);

    void onPageSelected(int position);

}
