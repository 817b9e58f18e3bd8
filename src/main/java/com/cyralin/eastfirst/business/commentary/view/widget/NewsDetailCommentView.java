/*
 * A comment panel for the news detail screen that loads, pages and shows comments for one news
 * item. The host must call setNewsData first: it stores the news data and animation mode, builds a
 * CommentDetailPresenter with this view as its CommentaryView, and starts the first request with
 * the loading animation running. The CommentaryView methods switch between the loading layout, the
 * list and a "sofa" placeholder that either invites a first comment or offers a retry, as tracked
 * by sofaShown. The host also uses the public methods to show, hide and re-theme the panel and to
 * push in comments and replies.
 */
package com.cyralin.eastfirst.business.commentary.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.business.commentary.adapter.NewsCommentAdapter;
import com.cyralin.eastfirst.business.commentary.presentation.presenter.impl.CommentDetailPresenter;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.presentation.presenter.CommentPresenter;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.widget.stickylistheaders.XStickyListHeadersView;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

public class NewsDetailCommentView extends RelativeLayout implements CommentaryView {

    private XStickyListHeadersView reviewListView;
    private LinearLayout loadingLayout;
    private LinearLayout sofaLayout;
    /**
     * True while the placeholder invites a first comment, so a tap opens the comment dialog. It is
     * false at first and after a load failure, so a tap retries the request instead.
     */
    private boolean sofaShown = false;//点沙发状态标记

    private ImageView loadingImage;
    private ImageView sofaImage;
    private TextView sofaText;

    /**
     * Taken from the loading image's background in initView. It is null when that image has no
     * background, which is why the null checks exist.
     */
    private AnimationDrawable loadingAnimation;
    private CommentZanListener zanListener;
    /**
     * Selects the show and hide animations: FOOTER_ANIM or RIGHT_ANIM. Any other value shows and
     * hides the panel with no animation.
     */
    private int animMode;
    public static int FOOTER_ANIM = 0;
    public static int RIGHT_ANIM = 1;

    private NewsCommentAdapter commentAdapter;
    private CommentPresenter dialogPresenter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.content_sofa://点沙发

                    // When sofaShown is set, a tap logs the click and opens the dialog if a dialog
                    // presenter was supplied. Otherwise it is the retry path: it re-requests
                    // comments and swaps the placeholder for the loading layout.
                    if (sofaShown) {
                        if (dialogPresenter != null) {
                            ClickLog.report("227", null);
                            dialogPresenter.showCommentDialog();
                        }
                    } else {
                        commentPresenter.requestComments();
                        loadingAnimation.start();
                        loadingLayout.setVisibility(VISIBLE);
                        sofaLayout.setVisibility(GONE);
                    }

                    break;
                case R.id.iv_close_comment:

                    ClickLog.report("152", "");
                    hide();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * After the presenter handles the like, the optional zanListener receives the same
     * CommentInfo.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(View v, Object obj) {
            CommentInfo commentInfo = (CommentInfo) obj;
            commentPresenter.zanComment(commentInfo);
            if (zanListener != null) {
                zanListener.onZan(commentInfo);
            }
        }
    };

    private TopNewsInfo topNewsInfo;
    private Context context;
    private String index;
    private String type;
    private CommentDetailPresenter commentPresenter;

    public NewsDetailCommentView(Context context) {
        super(context);
        initView(context);
    }

    public NewsDetailCommentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    /**
     * Must run before any sofa retry tap or load more, because both use commentPresenter, which is
     * created only here. The context is cast to Activity, so the view must be inflated with an
     * Activity context.
     */
    public void setNewsData(TopNewsInfo topNewsInfo, String index, String type, int animMode) {
        this.topNewsInfo = topNewsInfo;
        this.index = index;
        this.type = type;
        this.animMode = animMode;
        commentPresenter = new CommentDetailPresenter((Activity) this.context, this, topNewsInfo, this.index, this.type);
        commentPresenter.requestComments();
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    public void setCommentDialogPresenter(CommentPresenter dialogPresenter) {
        this.dialogPresenter = dialogPresenter;
    }

    /**
     * setupListView runs before applyTheme because applyTheme notifies commentAdapter, which
     * setupListView creates.
     */
    private void initView(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.newsdetail_comment, this);
        reviewListView = (XStickyListHeadersView) view.findViewById(R.id.review_listView);
        loadingLayout = (LinearLayout) view.findViewById(R.id.layout_loading);
        sofaLayout = (LinearLayout) view.findViewById(R.id.content_sofa);
        sofaLayout.setOnClickListener(clickListener);

        loadingImage = (ImageView) view.findViewById(R.id.iv_loading);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        sofaImage = (ImageView) view.findViewById(R.id.iv_sofa);
        sofaText = (TextView) view.findViewById(R.id.tv_sofa);

        setupListView();
        applyTheme();

    }

    /**
     * Public so the host can re-theme the panel after a mode switch; notifyDataSetChanged makes
     * the list rebuild its visible rows.
     */
    public void applyTheme() {
        if (BaseApplication.isNightMode) {
            setBackgroundColor(context.getResources().getColor(R.color.main_red_night));
            sofaImage.setImageResource(R.drawable.review_take_the_sofa_night);
            sofaText.setTextColor(getResources().getColor(R.color.night_tv_topic));
        } else {
            setBackgroundColor(AppUtils.getColor(R.color.common_bg_white_day));
            setBackgroundColor(AppUtils.getColor(R.color.bg_news));
            sofaImage.setImageResource(R.drawable.review_take_the_sofa);
            sofaText.setTextColor(AppUtils.getColor(R.color.color_7));
        }
        commentAdapter.notifyDataSetChanged();

    }

    /**
     * Paging starts disabled with auto load on, and enableLoadMore turns it on later. Refresh is
     * disabled, so onRefresh stays empty.
     */
    private void setupListView() {

        reviewListView.setPullRefreshEnable(false);
        reviewListView.setPullLoadEnable(false);
        reviewListView.setAutoLoadEnable(true);
        reviewListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                commentPresenter.requestComments();
            }
        });
        commentAdapter = new NewsCommentAdapter(this.context, null);
        commentAdapter.setCommentListener(itemClickListener);
        reviewListView.setAdapter(commentAdapter);
    }


    /**
     * When AppConfig reports comments as hidden, the panel is forced to GONE and no animation
     * runs.
     */
    public void show() {
        if (!AppConfig.isCommentHidden()) {
            setVisibility(VISIBLE);
            if (animMode == FOOTER_ANIM) {
                startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.footer_appear));
            } else if (animMode == RIGHT_ANIM) {
                startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.right_appear));
            }
        } else {
            setVisibility(GONE);
        }
    }


    /**
     * Hides without checking the comment-hidden setting; the disappear animation follows animMode
     * in the same way as show.
     */
    public void hide() {
        setVisibility(GONE);
        if (animMode == FOOTER_ANIM) {
            startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.footer_disappear));
        } else if (animMode == RIGHT_ANIM) {
            startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.right_disappear));
        }
    }

    /**
     * 根据数据加载出沙发状态
     */
    private void updateSofaState() {
        if (commentAdapter.getCount() > 0) {
            enableLoadMore();

            sofaLayout.setVisibility(GONE);
            loadingLayout.setVisibility(GONE);
            reviewListView.setVisibility(VISIBLE);
        } else {
            sofaShown = true;
            loadingLayout.setVisibility(GONE);
            sofaLayout.setVisibility(VISIBLE);
            sofaText.setText(getResources().getString(R.string.post_comment));

            if (BaseApplication.isNightMode) {
                sofaImage.setImageResource(R.drawable.review_take_the_sofa_night);
            } else {
                sofaImage.setImageResource(R.drawable.review_take_the_sofa);
            }
        }
    }

    public int getFirstVisiblePosition() {
        return reviewListView.getFirstVisiblePosition();
    }

    /**
     * Paging is enabled only once the adapter holds at least 20 rows: 12 rows keep it off and 20
     * turn it on. This method never turns it off.
     */
    private void enableLoadMore() {
        if (commentAdapter.getCount() >= 20) {
            reviewListView.setPullLoadEnable(true);
        }
    }


    public void updateDing(CommentInfo reviewInfo) {
        commentAdapter.updateDing(reviewInfo);
    }

    public void refresh() {
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike addCommentWithNews, this method and updateDing only touch the adapter and do not
     * recompute the placeholder state.
     */
    public void addReply(String parentId, CommentInfo reviewInfo) {
        commentAdapter.addReview(parentId, reviewInfo);
    }

    /**
     * Calls updateSofaState so that a first comment added to an empty panel replaces the
     * placeholder with the list.
     */
    public void addCommentWithNews(CommentInfo commentInfo, TopNewsInfo topNewsInfo) {
        commentAdapter.addNewComment(commentInfo, topNewsInfo);
        updateSofaState();
    }

    /**
     * Consumes every touch that reaches the panel, so the touch does not pass through to views
     * behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setCommentZanListener(CommentZanListener zanListener) {
        this.zanListener = zanListener;
    }

    public interface CommentZanListener {
        void onZan(CommentInfo reviewInfo);
    }

    /**
     * Stops the loading animation on any result. A null ReviewInfo leaves the panels unchanged;
     * otherwise the batch is added as the initial one and the placeholder state is recomputed.
     */
    @Override
    public void showReviewInfo(ReviewInfo reviewInfo) {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }

        if (reviewInfo != null) {
            commentAdapter.appendReviews(reviewInfo, true);
            updateSofaState();
        }
    }

    @Override
    public void showLoadFailed() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }

        if (commentAdapter.getCount() == 0) {
            loadingLayout.setVisibility(GONE);
            sofaLayout.setVisibility(VISIBLE);
            sofaText.setText(getResources().getString(R.string.load_network_error));
            sofaImage.setImageResource(R.drawable.load_network_error);

            sofaShown = false;
        }
    }

    @Override
    public void appendComments(ReviewInfo reviewInfo) {
        reviewListView.stopLoadMore();
        if (reviewInfo != null) {

            if (reviewInfo.getData() != null && reviewInfo.getData().size() > 0) {
                commentAdapter.appendReviews(reviewInfo, false);
            } else {
                reviewListView.setLoadMoreHint(context.getString(R.string.no_more_comment));
            }
        }
    }

    @Override
    public void onLoadMoreFailed() {
        reviewListView.stopLoadMore();
    }

    @Override
    public void onCommentPosted(ReviewInfo reviewInfo) {

    }

    @Override
    public void onReviewAdded(ReviewInfo reviewInfo, String classify) {

    }
}
