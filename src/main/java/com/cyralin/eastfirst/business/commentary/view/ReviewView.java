package com.cyralin.eastfirst.business.commentary.view;

/**
 * 详情页评论区视图：在 CommentaryView 之外还管理沙发、底部评论栏和列表刷新
 */
public interface ReviewView extends CommentaryView {

    /** 显示沙发(暂无评论) */
    void showSofa();

    void refreshSofa();

    /** 刷新整个列表 */
    void refreshContent();

    /** 显示底部评论栏 */
    void showCommentBar();
}
