package com.cyralin.eastfirst.business.commentary.presentation.presenter.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.review.CommentDingRequest;
import com.cyralin.eastfirst.business.commentary.review.CommentFetchRequest;
import com.cyralin.eastfirst.business.commentary.review.CommentSubmitter;
import com.cyralin.eastfirst.business.commentary.review.ReviewSubmitRequest;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.view.widget.MToast;

/**
 * 评论逻辑：分页加载文章评论 / 某条评论的回复，发表评论、回复，点赞。
 * 结果通过 CommentaryView 回调给页面。
 */
public class CommentDetailPresenter {

    private Activity activity;
    private CommentaryView view;
    private TopNewsInfo newsInfo;
    private String index;
    private String from;

    private CommentFetchRequest fetchRequest;
    private CommentDingRequest dingRequest;

    /** 下一页的起始 key，"0" 或空表示从第一页开始 */
    private String endKey = "0";
    /** 第一页是否已经显示，之后的加载为加载更多 */
    private boolean firstPageShown = false;
    private boolean loading = false;
    /** 每次重新加载第一页时递增，旧请求的结果将被忽略 */
    private int generation = 0;

    public CommentDetailPresenter(Activity activity, CommentaryView view, TopNewsInfo newsInfo, String index, String from) {
        this.activity = activity;
        this.view = view;
        this.newsInfo = newsInfo;
        this.index = index;
        this.from = from;
        fetchRequest = new CommentFetchRequest(activity, newsInfo, index, from, "0");
        dingRequest = new CommentDingRequest(activity, newsInfo, index, from, "0");
    }

    /**
     * 设置下一页的 key；第一页已由调用方显示时使用，"0" 表示重新从第一页开始
     */
    public void setEndKey(String endKey) {
        this.endKey = TextUtils.isEmpty(endKey) ? "0" : endKey;
        firstPageShown = !"0".equals(this.endKey);
    }

    /**
     * 重新加载第一页
     */
    public void loadComments() {
        generation++;
        loading = false;
        setEndKey("0");
        requestComments();
    }

    /**
     * 加载下一页（尚未显示第一页时加载第一页）
     */
    public void requestComments() {
        if (loading) {
            return;
        }
        loading = true;
        final boolean more = firstPageShown;
        if (!more && view != null) {
            view.onFirstPageLoadStart();
        }
        fetchRequest.fetch(fetchRequest.getArticleId(), endKey, new PageCallback(more));
    }

    /**
     * 加载某条评论的回复，第一次为第一页，之后为下一页
     */
    public void loadComments(CommentInfo comment) {
        if (loading || comment == null) {
            return;
        }
        loading = true;
        final boolean more = firstPageShown;
        if (!more && view != null) {
            view.onFirstPageLoadStart();
        }
        fetchRequest.fetchReplies(comment, fetchRequest.getArticleId(), endKey, new PageCallback(more));
    }

    /**
     * 是否为当前文章的评论结果
     */
    public boolean isCurrentReview(ReviewInfo reviewInfo) {
        if (reviewInfo == null || reviewInfo.getTopNewsInfo() == null || newsInfo == null) {
            return false;
        }
        return TextUtils.equals(reviewInfo.getTopNewsInfo().getUrl(), newsInfo.getUrl());
    }

    /**
     * 发表文章评论
     */
    public void sendComment(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ReviewSubmitRequest request = new ReviewSubmitRequest(activity, newsInfo, index, from, "0");
        request.submit(content, new ReviewCallback() {
            @Override
            void onResult(ReviewInfo reviewInfo) {
                if (view != null) {
                    view.onReviewShown(reviewInfo);
                }
            }

            @Override
            void onFail(String msg) {
                showError(msg);
            }
        });
    }

    /**
     * 回复某条评论，issyncart 为是否同步到文章评论（"1" 同步）
     */
    public void submitReview(CommentInfo comment, String content, final String issyncart) {
        if (comment == null || TextUtils.isEmpty(content)) {
            return;
        }
        CommentSubmitter submitter = new CommentSubmitter(activity, newsInfo, index, from, "0");
        submitter.submit(comment, content, issyncart, new ReviewCallback() {
            @Override
            void onResult(ReviewInfo reviewInfo) {
                if (view != null) {
                    view.onReviewAdded(reviewInfo, issyncart);
                }
            }

            @Override
            void onFail(String msg) {
                showError(msg);
            }
        });
    }

    /**
     * 点赞，三小时内同一条评论只提交一次；页面已在本地更新了赞数
     */
    public void zanComment(CommentInfo comment) {
        if (comment == null || !dingRequest.isExpired(comment)) {
            return;
        }
        dingRequest.ding(activity, comment, new ReviewCallback() {
            @Override
            void onResult(ReviewInfo reviewInfo) {
            }

            @Override
            void onFail(String msg) {
            }
        });
    }

    public void release() {
        view = null;
    }

    private void showError(String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            msg = activity.getString(com.cyralin.eastnews.R.string.review_error);
        }
        MToast.showToast(activity, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 一页评论的结果：第一页 showReviewInfo，之后 appendComments
     */
    private class PageCallback extends ReviewCallback {
        private final boolean more;
        private final int gen = generation;

        PageCallback(boolean more) {
            this.more = more;
        }

        @Override
        void onResult(ReviewInfo reviewInfo) {
            if (gen != generation) {
                return;
            }
            loading = false;
            if (reviewInfo != null && !TextUtils.isEmpty(reviewInfo.getEndkey())) {
                endKey = reviewInfo.getEndkey();
            }
            firstPageShown = true;
            if (view == null) {
                return;
            }
            if (more) {
                view.appendComments(reviewInfo);
            } else {
                view.showReviewInfo(reviewInfo);
            }
        }

        @Override
        void onFail(String msg) {
            if (gen != generation) {
                return;
            }
            loading = false;
            if (view == null) {
                return;
            }
            if (more) {
                view.onLoadMoreFailed();
            } else {
                view.showLoadFailed();
            }
        }
    }

    /**
     * 评论接口的结果：成功得到 ReviewInfo，或失败（可能带错误文字）
     */
    private abstract static class ReviewCallback implements CommentCallback {

        abstract void onResult(ReviewInfo reviewInfo);

        abstract void onFail(String msg);

        @Override
        public boolean OnSucess() {
            onResult(null);
            return true;
        }

        @Override
        public boolean OnSucess(Object data) {
            onResult(data instanceof ReviewInfo ? (ReviewInfo) data : null);
            return true;
        }

        @Override
        public boolean onError() {
            onFail(null);
            return true;
        }

        @Override
        public boolean onError(int errorCode) {
            onFail(null);
            return true;
        }

        @Override
        public boolean onError(String message) {
            onFail(message);
            return true;
        }

        @Override
        public boolean onError(int errorCode, String message) {
            onFail(message);
            return true;
        }

        @Override
        public boolean onNotWorkError() {
            onFail(null);
            return true;
        }
    }
}
