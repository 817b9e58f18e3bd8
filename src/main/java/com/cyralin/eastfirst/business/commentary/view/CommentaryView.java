package com.cyralin.eastfirst.business.commentary.view;

import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;

/**
 * 视图接口
 */
public interface CommentaryView {

    /**
     * 显示review info
     */
    void showReviewInfo(ReviewInfo reviewInfo);

    /**
     * 回复成功，插入view
     */
    void onReviewAdded(ReviewInfo reviewInfo, String s);

    void onLoadStart2();

    void onReviewShown(ReviewInfo reviewInfo);

    /**
     * 加载更多
     */
    void appendComments(ReviewInfo data);

    /**
     * 加载失败
     */
    void showLoadFailed();
}
