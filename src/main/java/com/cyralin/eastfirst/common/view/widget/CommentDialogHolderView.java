/*
 * Callbacks that a comment-input host implements. Three required methods gate and submit a
 * comment; the rest default to no-ops, so a host overrides only the bottom-bar and dialog-state
 * events it needs.
 */
package com.cyralin.eastfirst.common.view.widget;

/**
 * 评论输入框的宿主：CommentPresenter 通过它检查能否评论、提交评论内容，
 * 并把底部评论栏上收藏/分享/评论按钮的点击交给宿主页面。
 */
public interface CommentDialogHolderView {

    /** 提交评论内容 */
    void doReviewArticle(String comment);

    /** 点击“写评论”，返回 false 表示不弹出评论框 */
    boolean onReviewArticleClick();

    /** 发送前检查（如未登录则去登录），返回 false 表示不发送 */
    boolean checkBeforeSendComment();

    /** 底部栏“收藏”按钮 */
    default void onCollectClick() {
    }

    /** 底部栏“分享”按钮 */
    default void onShareClick() {
    }

    /** 底部栏“评论数”按钮 */
    default void onCommentClick() {
    }

    /** 评论输入框显示、隐藏、关闭、取消 */
    default void onDialogShow() {
    }

    default void onDialogHide() {
    }

    default void onDialogDismiss() {
    }

    default void onDialogCancel() {
    }
}
