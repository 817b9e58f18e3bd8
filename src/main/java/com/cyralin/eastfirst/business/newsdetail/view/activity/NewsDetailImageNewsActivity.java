/*
 * Shows a news picture gallery in a swipeable pager, with a bottom bar for commenting, saving and
 * sharing, a sliding comment panel and a title bar. onCreate builds the presenter with four
 * callback objects, initViews wires the views, and initData reads the intent's TopNewsInfo and
 * requests the images. A 10-second delayed task swaps the spinner for the retry view unless a
 * non-empty list arrives first. commentCount drives the bottom bar number and, above a threshold
 * from preferences, the title bar number; it is fed by the intent, presenter callbacks and posted
 * comments. barsVisible and barsHidden record image-tap hiding, so closing the comment panel can
 * restore it.
 */
package com.cyralin.eastfirst.business.newsdetail.view.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.commentary.view.widget.NewsDetailCommentView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.newsdetail.presentation.adapter.NewsDetailImageNewsAdapter;
import com.cyralin.eastfirst.business.newsdetail.presentation.detailpage.NewsDetailContract;
import com.cyralin.eastfirst.business.newsdetail.presentation.detailpage.ImageSaver;
import com.cyralin.eastfirst.business.newsdetail.presentation.detailpage.NewsDetailPresenter;
import com.cyralin.eastfirst.business.newsdetail.view.callback.NewsEntityListener;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailBottomBar;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailImageNewsTitleView;
import com.cyralin.eastfirst.business.share.view.dialog.DefaultShareHandler;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.common.domain.interactor.FavoritesManager;
import com.cyralin.eastfirst.common.domain.interactor.ImageNewsInteractor;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.ImageNewsBean;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.presenter.CommentPresenter;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.base.BaseXINActivity;
import com.cyralin.eastfirst.common.view.fragemnt.ShareCallback;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.SildingFinishLayout;
import com.cyralin.eastfirst.common.view.widget.dialog.ImageNewsConfigDialog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集详情
 */

public class NewsDetailImageNewsActivity extends BaseXINActivity {

    private NewsDetailImageNewsTitleView titleView;
    private NewsDetailBottomBar commentBar;
    private TopNewsInfo newsInfo;
    private ViewPager viewPager;
    private NewsDetailImageNewsAdapter imageAdapter;
    private LinearLayout bottomBar;
    private AnimationDrawable loadingAnimation;
    private LinearLayout failView;
    private String newsType;
    private String sourceFrom;
    /**
     * Any value above zero makes onReviewArticleClick refuse to open the comment box and show a
     * toast instead.
     */
    private int reviewDisabledCount = 0;
    /**
     * Filled in place rather than replaced, because this same list object is handed to the
     * adapter's constructor; the save button also indexes into it with currentIndex.
     */
    private List<ImageNewsBean> imageList = new ArrayList<>();
    private NewsDetailCommentView commentView;
    /**
     * Comment total shown on the bars. It starts from the intent's TopNewsInfo, is overwritten by
     * the server total in showReviewInfo, and grows by one in each of onReviewShown and
     * onReviewAdded.
     */
    private int commentCount = 0;
    /**
     * The title bar shows a comment number only when commentCount is strictly greater than this;
     * e.g. with a threshold of 10 the number appears from 11 comments on.
     */
    private int topBarCommentThreshold = 0;
    private String newsTitle;
    private int current = 0;
    /**
     * Created while the activity is constructed on the main thread, so hideLoadingTask runs on
     * that thread and may touch views.
     */
    private Handler handler = new Handler();
    private NewsDetailPresenter presenter;
    private ImageView loadingView;
    /**
     * Zero-based pager position, kept in sync by onPageSelected.
     */
    private int currentIndex = 0; // 当前正在看的图片
    private SildingFinishLayout slidingLayout;

    private ImageNewsConfigDialog.Builder builder;
    private ImageNewsConfigDialog dialog;
    private DefaultShareHandler shareDialog;
    private CommentPresenter commentDialogPresenter;
    /**
     * Picture count as text from TopNewsInfo; it is used only as the denominator of the page
     * indicator and is never parsed.
     */
    private String imageCount;
    /**
     * Indicator text such as "3/12", passed to the bottom bar together with the page number.
     */
    private String pageIndicator;
    private String newsUrl;
    /**
     * Static, so every instance of this activity shares it; onCreate resets it to true, and each
     * image tap flips it while barsHidden takes the opposite value.
     */
    public static boolean barsVisible = true;//底部bar栏
    /**
     * One-based page number, always currentIndex + 1 after a page change.
     */
    private int pageNumber; //记录图集当前在第几张

    /**
     * Order matters: initData writes into commentBar, commentView and imageAdapter, which
     * initViews creates, and the listeners set in initViews call the presenter built first.
     * barsVisible is reset last because it is static and an earlier gallery may have left it
     * false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_news_detail);
        presenter = new NewsDetailPresenter(this, presenterListener, shareListener,
                commentListener, newsEntityListener);
        initViews();
        initData();
        presenter.refresh();
        barsVisible = true;
    }


    /**
     * Reads the serialized TopNewsInfo, type and source from the intent extras, shows the comment
     * count, fills the comment panel, starts the image request and arms the loading timeout. It
     * then sets the first page indicator and installs the image-tap and save-picture listeners.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras(); //获取由intent存储的Bundle对象
            if (bundle != null) {
                newsInfo = (TopNewsInfo) bundle.getSerializable("topNewsInfo");
                newsType = bundle.getString("type");
                sourceFrom = bundle.getString("from");
                commentCount = newsInfo.getComment_count();
                imageCount = newsInfo.getPicnums();
                newsUrl = newsInfo.getUrl();

                requestImageList(newsUrl);
                commentBar.setCommentNum("" + commentCount);
                commentView.setNewsData(newsInfo, newsTitle, newsType, NewsDetailCommentView.RIGHT_ANIM);
                // If no non-empty list arrives within 10 seconds, hideLoadingTask replaces the
                // spinner with the retry view; onLoaded cancels it on success.
                scheduleHideLoading();
            }
            // The indicator starts at page one whatever the request's outcome; e.g. a picture
            // count of "8" gives "1/8".
            pageIndicator = "1/" + imageCount;
            commentBar.setPicHint(1, pageIndicator);
            // Each tap on an image flips the static barsVisible, keeps barsHidden as its opposite,
            // shows or hides the bottom bar to match, then notifies the adapter of the change.
            imageAdapter.setListener(new NewsDetailImageNewsAdapter.ImageClickListener() {
                @Override
                public void onImageClick() {
                    if (barsVisible) {
                        barsVisible = false;
                        barsHidden = true;
                        commentBar.updateBottomVisibility(barsVisible);
                    } else {
                        barsVisible = true;
                        barsHidden = false;
                        commentBar.updateBottomVisibility(barsVisible);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            });

            // Saves the picture currently on screen. The bounds check covers a click before any
            // images have loaded, when imageList is empty and currentIndex is still 0.
            commentBar.setSaveImageListener(new NewsDetailBottomBar.SaveImageListener() {
                @Override
                public void onSaveImageClick() {
                    ClickLog.report("220", "");
                    // 当前正在看的图片的url
                    if (currentIndex >= imageList.size()) {
                        return;
                    }
                    String url = imageList.get(currentIndex).getImageUrl();
                    ImageSaver saveImageHelper = new ImageSaver(NewsDetailImageNewsActivity.this);
                    saveImageHelper.saveImageUrl(url);
                }
            });
        }
    }


    /**
     * Asks ImageNewsInteractor for the gallery at url and handles the answer through its listener.
     * A non-empty list hides the spinner and retry view, shows the pager, bottom bar and title
     * functions, refills imageList and cancels the timeout. A null or empty list, or onEmpty,
     * shows the retry view instead and leaves the timeout armed.
     */
    private void requestImageList(String url) {
        ImageNewsInteractor interactor = new ImageNewsInteractor(context);
        interactor.setListener(new ImageNewsInteractor.ImageNewsListener() {

            @Override
            public void onLoaded(ArrayList<ImageNewsBean> datas) {
                if (datas != null && datas.size() > 0) {
                    loadingView.setVisibility(View.GONE);
                    commentBar.setVisibility(View.VISIBLE);
                    commentBar.updateBottomVisibility(true);
                    viewPager.setVisibility(View.VISIBLE);
                    failView.setVisibility(View.GONE);
                    if (titleView != null) {
                        titleView.showFunctionArea();
                    }
                    if (datas != null) {
                        imageList.clear();
                        imageList.addAll(datas);
                        imageAdapter.notifyDataSetChanged();
                    }
                    // Cancelled on success; otherwise the pending task would cover the loaded
                    // gallery with the retry view once the delay runs out.
                    cancelHideLoading();
                } else {
                    failView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onEmpty() {
                failView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        });
        interactor.loadImageNews(url);
    }


    /**
     * The title bar starts with its function area hidden until images load. The bottom bar is
     * built in code and placed hidden into its layout container. The spinner animates with a day
     * or night drawable, and with no network the retry view is shown at once.
     */
    private void initViews() {
        slidingLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        slidingLayout.setOnSildingFinishListener(slidingListener);
        slidingLayout.setTouchView(slidingLayout);
        titleView = (NewsDetailImageNewsTitleView) findViewById(R.id.image_news_title_bar);
        titleView.setNewsDetailTitleViewListener(titleViewListener);
        titleView.hideFunctionArea();
        viewPager = (ViewPager) findViewById(R.id.image_news_viewpager);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom_commentbar);
        commentBar = new NewsDetailBottomBar(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing the container first leaves commentBar as its only child.
        bottomBar.removeAllViews();
        bottomBar.addView(commentBar, params);
        commentBar.setVisibility(View.GONE);

        // commentBar is passed in here, so it has to be created before this line.
        commentDialogPresenter = new CommentPresenter(this, commentHolderListener, commentBar);
        loadingView = (ImageView) findViewById(R.id.iv_nativeLoading);
        loadingView.setVisibility(View.VISIBLE);
        if (BaseApplication.isNightMode) {
            loadingView.setBackgroundResource(R.drawable.anim_nativeload_night);
        } else {
            loadingView.setBackgroundResource(R.drawable.anim_nativeload);
        }
        // getBackground may return null; in that case no animation is started.
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
        failView = (LinearLayout) findViewById(R.id.ll_fail_laoding);
        // Without a network the pager is hidden and the retry view shown immediately; tapping it
        // retries through failClickListener.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            viewPager.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        failView.setOnClickListener(failClickListener);

        // The adapter is built on imageList, which is still empty here and is filled later by
        // requestImageList.
        imageAdapter = new NewsDetailImageNewsAdapter(this, imageList, viewPager);
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(pageChangeListener);

        commentView = (NewsDetailCommentView) findViewById(R.id.commentView);
        commentView.setCommentDialogPresenter(commentDialogPresenter);
        // refreshViews ends by notifying imageAdapter, so it must run after the adapter is
        // created.
        refreshViews();
        // The stored string is parsed into topBarCommentThreshold, which later decides whether the
        // title bar shows a comment count.
        String thresholdStr = PreferenceUtils.getString(AppUtils.getContext(),
                "is_show_pinglun_btn_on_top_bar", "");
        topBarCommentThreshold = NumberUtils.parseInt(thresholdStr);
    }

    /**
     * Retry: hides the retry view, shows the spinner and requests the images again. The timeout is
     * cancelled before being re-armed so only one hideLoadingTask is queued.
     */
    private View.OnClickListener failClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_fail_laoding:
                    failView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    requestImageList(newsUrl);
                    cancelHideLoading();
                    scheduleHideLoading();
                    break;
            }
        }
    };
    /**
     * Back in the title bar first closes an open comment panel and restores the bottom bar to the
     * state image taps chose; only when the panel is closed does the presenter handle back. The
     * config button opens the presenter's dialog and the comment number toggles the panel.
     */
    private NewsDetailImageNewsTitleView.OnTitleBarClickListener titleViewListener = new NewsDetailImageNewsTitleView.OnTitleBarClickListener() {
        @Override
        public void onBackClick() {
            if (commentView.getVisibility() == View.VISIBLE) {
                commentView.hide();
                if (barsHidden) {
                    commentBar.updateBottomVisibility(false);
                } else {
                    commentBar.updateBottomVisibility(true);
                }
                commentBar.applyTheme(false);
                titleView.changeTitleBarMode(false, commentCount,
                        topBarCommentThreshold);
            } else {
                presenter.doBack();
            }
        }

        @Override
        public void onConfigClick() {
            presenter.showConfigDialog();
        }

        @Override
        public void onCommentNumClick() {
            toggleCommentBar();
        }
    };

    /**
     * Touching the sliding layout lets the presenter hide its share tip; completing the slide
     * gesture finishes the activity.
     */
    private SildingFinishLayout.OnSildingFinishListener slidingListener = new SildingFinishLayout.OnSildingFinishListener() {
        @Override
        public void onTouchDown() {
            presenter.hideShareTipIfReady();
        }

        @Override
        public void onSildingFinish() {
            finish();
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Converts the zero-based position to a one-based page number; e.g. position 2 with
        // imageCount "12" gives pageNumber 3 and "3/12".
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            pageNumber = currentIndex + 1;
            pageIndicator = "" + pageNumber + "/" + imageCount;

            commentBar.setPicHint(pageNumber, pageIndicator);
            // 只有在第一张图时才允许滑动关闭
            if (currentIndex == 0) {
                slidingLayout.setAllowSlide(true);
            } else {
                slidingLayout.setAllowSlide(false);
            }


        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Callbacks from the presenter. This gallery reacts only to display mode, load state, favorite
     * state, the config dialog and the comment count; all other callbacks are left empty.
     */
    NewsDetailContract.NewsDetailView presenterListener = new NewsDetailContract.NewsDetailView() {

        @Override
        public void onLoadStateChanged(int state) {
        }

        // Re-themes the title bar, bottom bar and comment panel through refreshViews.
        @Override
        public void onDisplayModeChanged(int mode) {
            refreshViews();
        }

        @Override
        public void onFontSizeChanged(int size) {
        }

        @Override
        public void onReadModeChanged(int mode) {
        }


        @Override
        public void onSubscribeStateChanged(int state) {
        }

        @Override
        public void onContentShown() {
        }

        @Override
        public void onPageLoaded() {
        }

        @Override
        public void onContentLoaded() {
            failView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadStarted() {
            loadingView.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
        }

        @Override
        public void onContentHidden() {
        }

        @Override
        public void onLoadFinished() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFailed() {
            loadingView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onRecommendListLoaded(List<NewsEntity> newsEntityList) {
        }

        @Override
        public void onRecommendListEmpty() {
        }

        @Override
        public void onRecommendListFailed() {
        }

        @Override
        public void onExtraLoaded() {
        }

        // The second argument to updateSaveState is whether the comment panel is currently
        // visible.
        @Override
        public void onFavoriteAdded() {
            if (commentView.getVisibility() == View.VISIBLE) {
                commentBar.updateSaveState(true, true);
            } else {
                commentBar.updateSaveState(true, false);
            }
        }

        @Override
        public void onFavoriteRemoved() {
            if (commentView.getVisibility() == View.VISIBLE) {
                commentBar.updateSaveState(false, true);
            } else {
                commentBar.updateSaveState(false, false);

            }
        }

        // The dialog and its builder are created on the first call and reused until onResume or
        // onDestroy clears the dialog. The button listener is set on the builder again on each
        // call: feedback reports a click and opens feedback, and cancel dismisses the dialog.
        @Override
        public void showConfigDialog() {
            if (dialog == null) {
                builder = new ImageNewsConfigDialog.Builder(NewsDetailImageNewsActivity.this);
                dialog = builder.create();
            }
            dialog.show();

            builder.setCanOnClickListener(new ImageNewsConfigDialog.Builder.CancelOnClickListener() {

                @Override
                public void FeedBackErro() {
                    ClickLog.report("168", null);
                    presenter.openFeedback();
                }

                @Override
                public void Cancel() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }
            });


        }

        @Override
        public void onNoMoreData() {
        }

        // Shows the bottom bar and sets its number from the commentCount already held. The title
        // bar number is set only above topBarCommentThreshold, and a count of zero hides the
        // bottom bar's number.
        @Override
        public void onCommentCountLoaded() {
            commentBar.setVisibility(View.VISIBLE);
            commentBar.updateBottomVisibility(true);
            if (commentCount > 0) {
                commentBar.setCommentNumVisible(true);
                commentBar.setCommentNum("" + commentCount);
                if (commentCount > topBarCommentThreshold) {
                    String commentNum = String.format(getString(R.string.commentNum),
                            "" + commentCount);
                    if (titleView != null) {
                        titleView.setCommentNum(commentNum);
                    }
                }
            } else {
                commentBar.setCommentNumVisible(false);
            }
        }
    };

    /**
     * When the presenter has share content ready, it is passed straight to showShareDialog.
     */
    ShareCallback shareListener = new ShareCallback() {

        @Override
        public void onShareComplete() {

        }

        @Override
        public void shareNews(String title, String subTitle, String text, String imageUrl, String url,
                              String popupTitle, String popupContent) {
            showShareDialog(title, subTitle, text, imageUrl, url, popupTitle, popupContent);
        }
    };

    CommentaryView commentListener = new CommentaryView() {

        @Override
        public void appendComments(ReviewInfo info) {

        }

        // The size of the loaded page is written first, then replaced by the server total from
        // getTotalrev. E.g. 20 loaded reviews with a total of 57 end with 57 on the bottom bar,
        // and on the title bar if 57 exceeds the threshold; a total of zero hides the bottom bar's
        // number.
        @Override
        public void showReviewInfo(ReviewInfo result) {
            if (result != null) {
                List<CommentInfo> reviews = result.getData();
                if (reviews != null && !reviews.isEmpty()) {
                    commentCount = reviews.size();
                    commentBar.setCommentNum("" + commentCount);
                }

                commentCount = result.getTotalrev();
                if (commentCount > 0) {
                    commentBar.setCommentNumVisible(true);
                    commentBar.setCommentNum("" + commentCount);
                    if (commentCount > topBarCommentThreshold) {
                        String commentNum = String.format(getString(R.string.commentNum),
                                "" + commentCount);
                        if (titleView != null) {
                            titleView.setCommentNum(commentNum);
                        }
                    }
                } else {
                    commentBar.setCommentNumVisible(false);
                }
            }
        }

        // Adds the new comment to the panel and counts it. While the panel is open, the title bar
        // number is updated but kept hidden.
        @Override
        public void onReviewShown(ReviewInfo result) {
            if (result != null) {
                if (commentView != null) {
                    commentView.addCommentWithNews(result.getComment(), result.getTopNewsInfo());
                }
                commentCount++;
                commentBar.setCommentNum("" + commentCount);
                if (commentCount > topBarCommentThreshold) {
                    String commentNum = String.format(getString(R.string.commentNum),
                            "" + commentCount);
                    if (titleView != null) {
                        if (commentView.getVisibility() == View.VISIBLE) {
                            titleView.setCommentNumVisible(false);
                            titleView.setCommentNum(commentNum);
                        } else {
                            titleView.setCommentNum(commentNum);
                        }
                    }
                }
                // Repeated outside the threshold check, so the title number stays hidden while the
                // panel is open even when the count is at or below the threshold.
                if (commentView.getVisibility() == View.VISIBLE) {
                    titleView.setCommentNumVisible(false);
                }
            }
        }

        // Counts a posted comment the same way as onReviewShown, but without adding it to the
        // panel.
        @Override
        public void onReviewAdded(ReviewInfo result, String classify) {
            if (result != null) {
                commentCount++;
                commentBar.setCommentNum("" + commentCount);
                if (commentCount > topBarCommentThreshold) {
                    String commentNum = String.format(getString(R.string.commentNum),
                            "" + commentCount);
                    if (titleView != null) {
                        if (commentView.getVisibility() == View.VISIBLE) {
                            titleView.setCommentNumVisible(false);
                            titleView.setCommentNum(commentNum);
                        } else {
                            titleView.setCommentNum(commentNum);
                        }
                    }
                }
                if (commentView.getVisibility() == View.VISIBLE) {
                    titleView.setCommentNumVisible(false);
                }
            }
        }


        @Override
        public void onFirstPageLoadStart() {

        }


        @Override
        public void showLoadFailed() {

        }
    };

    NewsEntityListener newsEntityListener = new NewsEntityListener() {
        @Override
        public void onNewsClicked(NewsEntity bean) {


        }

        @Override
        public void onNewsShown(NewsEntity bean) {
        }
    };

    private void refreshViews() {
        if (titleView != null) {
            titleView.updateCommentNumTheme();
        }

        if (commentBar != null) {
            commentBar.refreshCommentNumStyle();
        }

        if (commentView != null) {
            commentView.applyTheme();
        }
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNotifyMsg(NotifyMsgEntity msg) {
        super.onNotifyMsg(msg);
        // Codes -5 and -4 are handled here by updating a comment or adding a reply to the panel. Every
        // other code goes to the presenter. The views are refreshed after any message.
        if (msg.getCode() == -5) {
            // For code -5 the payload is cast to CommentInfo and passed to the panel's updateDing.
            CommentInfo commentInfo = (CommentInfo) msg.getData();
            commentView.updateDing(commentInfo);
        } else if (msg.getCode() == -4) {
            CommentInfo replyInfo = (CommentInfo) msg.getData();
            // For code -4 the id given to addReply comes from the message content, and the reply
            // from its data.
            String id = msg.getContent();
            commentView.addReply(id, replyInfo);
        } else {
            presenter.onMessage(msg);
        }
        refreshViews();
    }

    /**
     * The share handler is built on the first call with that call's content and reused afterwards.
     * Each call re-reads whether newsInfo is a favorite, so the dialog's favorite item matches the
     * current state.
     */
    public void showShareDialog(String title, String subTitle, String text, String imageUrl, String url,
                                String popupTitle, String popupContent) {
        boolean isEnshrined = FavoritesManager.getInstance().isFavorited(
                newsInfo);
        if (shareDialog == null) {
            shareDialog = new DefaultShareHandler(this, "5");
            shareDialog.setTitle(title);
            shareDialog.setSubTitle(subTitle);
            shareDialog.setText(text);
            shareDialog.setImageUrl(imageUrl);
            shareDialog.setShareTypeImage();
            shareDialog.setUrl(url);
            shareDialog.setFrom(0);
            shareDialog.setPopupTitle(popupTitle);
            shareDialog.setPopupContent(popupContent);
            shareDialog.setOnItemClickListener(new EnshrineClickListener());
        }
        shareDialog.setEnshrined(isEnshrined);
        shareDialog.showDialogWithType(ShareDialog.TYPE_ENSHRINE);
    }


    /**
     * Handles only the favorite item in the share dialog, toggling the favorite through the
     * presenter; other items are ignored here.
     */
    class EnshrineClickListener implements ItemClickListener {
        @Override
        public void onClick(View view, Object obj) {
            switch (view.getId()) {
                case R.id.tv_enshrine:
                    presenter.toggleFavorite();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Opens the login screen with a slide-in transition; the request code tells onActivityResult
     * what to resume afterwards.
     */
    private void startLoginForResult(int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Request code 1 resumes sharing. Code 2, sent by checkBeforeSendComment, calls onHide on the
     * comment presenter only if the account is now online. The result code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            presenter.share();

        } else if (requestCode == 2) {

            if (AccountManager.getInstance(this).isOnLine() && commentDialogPresenter != null) {
                commentDialogPresenter.onHide();
            }
        }
    }

    CommentDialogHolderView commentHolderListener = new CommentDialogHolderView() {

        @Override
        public void doReviewArticle(String comment) {
            presenter.submitComment(comment);
        }

        // Returning false keeps the comment box from opening.
        @Override
        public boolean onReviewArticleClick() {
            if (reviewDisabledCount > 0) {
                MToast.showToast(NewsDetailImageNewsActivity.this, R.string.article_cant_review, Toast.LENGTH_SHORT);
                return false;
            }
            return true;
        }

        // Returning false stops the send; the login result arrives in onActivityResult with code
        // 2.
        @Override
        public boolean checkBeforeSendComment() {
            if (!AccountManager.getInstance(NewsDetailImageNewsActivity.this).isOnLine()) {
                startLoginForResult(2);
                return false;
            }
            return true;
        }

        @Override
        public void onCollectClick() {
            presenter.toggleFavorite();
        }

        @Override
        public void onShareClick() {
            presenter.share();
        }


        @Override
        public void onCommentClick() {
            toggleCommentBar();
        }
    };

    /**
     * Reading statistics run only while the activity is in the foreground: stopped here and
     * restarted in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        presenter.stopReadStats();
    }

    /**
     * Drops the config dialog so the next showConfigDialog builds a fresh one, and keeps the title
     * bar number hidden while the comment panel is open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.startReadStats();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (commentView != null) {
            if (commentView.getVisibility() == View.VISIBLE) {
                titleView.setCommentNumVisible(false);
            }
        }

    }

    /**
     * Releases the presenter, closes the config dialog, resets the comment dialog and removes any
     * pending hideLoadingTask so it cannot touch views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (commentDialogPresenter != null) {
            commentDialogPresenter.dismissAndReset();
        }
        cancelHideLoading();
    }

    /**
     * Closing the panel restores the bottom bar to what barsHidden records. Opening it forces the
     * bottom bar visible even if an image tap hid it. applyTheme and changeTitleBarMode receive
     * true while the panel is open and false otherwise.
     */
    private void toggleCommentBar() {
        ClickLog.report("135", null);

        if (commentView.getVisibility() == View.VISIBLE) {
            commentView.hide();
            if (barsHidden) {
                commentBar.updateBottomVisibility(false);
            } else {
                commentBar.updateBottomVisibility(true);
            }
            commentBar.applyTheme(false);
            titleView.changeTitleBarMode(false, commentCount, topBarCommentThreshold);

        } else {
            commentView.show();
            if (!commentBar.isBottomVisible()) {
                commentBar.updateBottomVisibility(true);
            }
            commentBar.applyTheme(true);
            titleView.changeTitleBarMode(true, commentCount, topBarCommentThreshold);
        }
    }

    /**
     * Posts hideLoadingTask 10000 ms later; calling this twice without cancelling would queue two
     * runs.
     */
    private void scheduleHideLoading() {
        handler.postDelayed(hideLoadingTask, 10000L);
    }

    /**
     * Removes every pending post of hideLoadingTask.
     */
    private void cancelHideLoading() {
        if (handler != null) {
            handler.removeCallbacks(hideLoadingTask);
        }
    }

    /**
     * True after an image tap hides the bottom bar. Whenever the comment panel closes, this value
     * decides whether the bar comes back.
     */
    private boolean barsHidden = false;//底部bar隐藏

    /**
     * Runs the same panel-closing steps as the title bar's back button; the default back handling
     * runs only once the panel is closed.
     */
    @Override
    public void onBackPressed() {
        if (commentView.getVisibility() == View.VISIBLE) {
            commentView.hide();
            if (barsHidden) {
                commentBar.updateBottomVisibility(false);
            } else {
                commentBar.updateBottomVisibility(true);
            }
            commentBar.applyTheme(false);
            titleView.changeTitleBarMode(false, commentCount, topBarCommentThreshold);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Loading timeout: shows the retry view and hides the spinner, leaving the pager's visibility
     * unchanged.
     */
    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            failView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

        }
    };


}
