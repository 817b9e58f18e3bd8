/*
 * Callbacks a comment screen receives for loading, replies and praise. Every method has a default,
 * so an implementer overrides only what it needs. Several defaults forward to another callback:
 * showReviewInfo to onReviewInfoLoaded, appendComments to onMoreReviewsLoaded, showLoadFailed to
 * onReviewInfoError with two nulls, onReviewShown to onCommentPosted, and both reply methods to
 * onReviewAdded. Overriding a forwarding method cuts that link.
 */
package com.cyralin.eastfirst.business.commentary.view;

import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;

/**
 * 视图接口
 */
public interface CommentaryView {

    /**
     * 显示review info
     */
    default void showReviewInfo(ReviewInfo reviewInfo) { onReviewInfoLoaded(reviewInfo); }

    /**
     * 回复成功，插入view
     */
    default void onReviewAdded(ReviewInfo reviewInfo, String classify) { }

    default void onFirstPageLoadStart() { }

    default void onReviewShown(ReviewInfo reviewInfo) { onCommentPosted(reviewInfo); }

    /**
     * 加载更多
     */
    default void appendComments(ReviewInfo data) { onMoreReviewsLoaded(data); }

    /**
     * 加载失败
     */
    default void showLoadFailed() { onReviewInfoError(null, null); }

    /**
     * 加载更多失败
     */
    default void onLoadMoreFailed() {
    }

    /**
     * 自己发表的评论已提交成功
     */
    default void onCommentPosted(ReviewInfo reviewInfo) {
    }

    default void onReviewInfoLoaded(ReviewInfo reviewInfo) {
    }

    default void onMoreReviewsLoaded(ReviewInfo reviewInfo) {
    }

    default void onReviewInfoError(ReviewInfo reviewInfo, String errorType) {
    }

    /**
     * 评论详情页回复成功并同步（classify "1"）
     */
    default void onReplySynced(ReviewInfo reviewInfo) {
        // A synced reply always reaches onReviewAdded with classify "1", the value implementers
        // test for.
        onReviewAdded(reviewInfo, "1");
    }

    /**
     * 评论详情页回复成功（未同步）
     */
    default void onReplyNotSynced(ReviewInfo reviewInfo, String classify) {
        onReviewAdded(reviewInfo, classify);
    }

    /**
     * 点赞成功 / 失败，position 为评论在列表中的位置
     */
    default void onPraiseSuccess(int position) {
    }

    default void onPraiseFailed(int position) {
    }
}
