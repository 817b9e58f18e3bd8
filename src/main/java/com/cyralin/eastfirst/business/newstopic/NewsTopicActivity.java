/*
 * Shows a topic page: the topic's page address from the launching intent is turned into a JSON
 * address, and the list is filled from cached JSON or by a network load through the list
 * presenter. The list presenter reports back through showLoading, hideLoading and showNewsList,
 * and showNewsList then hands the topic to the detail presenter, which handles comments,
 * favorites, sharing and font settings. Review data from the comment callbacks updates the ban
 * flag and the count on the bottom comment bar. onCreate runs parseIntent, then initViews, then
 * initPresenters, so the adapter gets newsUrl and every view field is set before any presenter
 * exists.
 */
package com.cyralin.eastfirst.business.newstopic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.commentary.view.activity.MoreCommentActivity;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.newsdetail.data.source.NewsStatisticsReporter;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.HtmlPreloader;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.PreloadController;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.online.PeriodicReporter;
import com.cyralin.eastfirst.business.newsdetail.view.NewsDetailView;
import com.cyralin.eastfirst.business.newstopic.bean.NewsTopicInfos;
import com.cyralin.eastfirst.business.share.view.dialog.DefaultShareHandler;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialogHandler;
import com.cyralin.eastfirst.common.domain.interactor.FavoritesManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.presenter.CommentPresenter;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.comment.CommentBottomView;
import com.cyralin.eastfirst.common.view.fragemnt.ShareCallback;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.dialog.ConfigDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.ShareLoginTipDialog;
import com.cyralin.eastfirst.common.view.widget.stickylistheaders.StickyListHeadersListView;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastfirst.utils.ActivityStackUtils;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题页面
 */
public class NewsTopicActivity extends BaseActivity implements CommentaryView, NewsDetailView, NewsTopicView, ShareCallback, CommentDialogHolderView {

    /**
     * 从上个页面获得的信息
     */
    private TopNewsInfo topNewsInfo;

    /**
     * Left empty; the presenters are built directly in initPresenters and initBottomView instead
     * of being injected here.
     */
    @Override
    public void setPresenter(Object presenter) {

    }

    /**
     * Last review data from onReviewInfoLoaded. It stays null until then, onCommentPosted ignores
     * posts while it is null, and it is passed as is to MoreCommentActivity.
     */
    private ReviewInfo reviewInfo;

    private List<NewsEntity> newsList;

    /**
     * Built by parseIntent and left null when the intent has no usable page address. The error
     * layout reuses it for retries.
     */
    private String jsonUrl;
    private String type;
    private String index;
    private String newsUrl;
    /**
     * Count shown on the bottom bar. It is set from the review total, then raised by one for each
     * posted comment and for each notify message with code -6.
     */
    private int commentNum = 0;
    /**
     * Copied from the review data. Any value above zero makes onReviewArticleClick refuse
     * commenting.
     */
    private int isBan = 0;

    private LinearLayout rootLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout titleLayout;
    private LinearLayout loadingErrorLayout;
    private LinearLayout backLayout;
    private ImageView backImage;
    private TextView backText;
    private TextView closeText;
    private ImageView loadingImage;
    private ImageView loadingErrorImage;
    private ImageView fontSettingButton;
    private TextView titleText;
    private TextView loadingErrorText;
    private StickyListHeadersListView listView;
    private CommentBottomView bottomView;
    private NewsTopicListPresenter topicListPresenter;
    private NewsTopicDetailPresenter detailPresenter;
    private NewsTopicAdapter adapter;
    private AnimationDrawable loadingAnimation;
    private DefaultShareHandler shareHandler;
    private ShareLoginTipDialog loginTipDialog;
    private ConfigDialog configDialog;
    private PreloadController preloadController;
    private PeriodicReporter periodicReporter;
    private NewsStatisticsReporter statisticsReporter;

    CommentPresenter commentPresenter;

    /**
     * Login uses request code 1, so onActivityResult resumes the share after the login screen
     * closes. Cancel shares straight away without logging in.
     */
    private ShareLoginTipDialog.OnDialogListener loginListener = new ShareLoginTipDialog.OnDialogListener() {

        @Override
        public void OnLogin() {
            startActivityForResult(new Intent(NewsTopicActivity.this, LoginActivity.class), 1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        @Override
        public void OnCancel() {
            detailPresenter.share();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_topic);
        AppUtils.setTranslucentStatusBar(this);
        parseIntent();
        initViews();
        initPresenters();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume and paired with cancelPending in onPause, so reports run only
        // while the page is in the foreground.
        periodicReporter.start(newsUrl, "special_topic", "");
        if (commentPresenter != null) {
            commentPresenter.hideKeyboard();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels reports queued since onResume, so nothing is sent while another screen covers
        // this one.
        periodicReporter.cancelPending();
        if (commentPresenter != null) {
            commentPresenter.clearState();
        }
    }

    /**
     * Each missing piece ends parsing early and leaves the later fields null. Example: a page
     * address ending in "/topic/abc.html" gives "abc", which is encoded and placed between the
     * fixed JSON folder and a ".json" suffix.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle b = intent.getExtras();
        // The same keys are written again by openMoreComments, so the comments screen gets the
        // same topic, type and index.
        topNewsInfo = (TopNewsInfo) b.getSerializable("topNewsInfo");

        type = b.getString("type");
        index = b.getString("index");

        if (topNewsInfo == null) {
            return;
        }

        newsUrl = topNewsInfo.getUrl();
        if (TextUtils.isEmpty(newsUrl)) {
            return;
        }

        int lastHtmlIndex = newsUrl.lastIndexOf(".html");
        int startIndex = newsUrl.lastIndexOf("/");
        // The ".html" must come after the last slash, and a slash must exist. For "a.html/b" the
        // indexes are 1 and 6, and for "abc.html" the slash index is -1; both return with jsonUrl
        // null.
        if (lastHtmlIndex <= startIndex || startIndex <= -1) {
            return;
        }

        jsonUrl = newsUrl.substring(startIndex + 1, lastHtmlIndex);

        // The name is passed through DeviceUtils.encode before it becomes part of the address.
        String topicName = DeviceUtils.encode(jsonUrl);

        jsonUrl = "http://mini.news.example/sharefolder/mtheme_json/" + topicName + ".json";
    }

    private void initPresenters() {
        periodicReporter = PeriodicReporter.getInstance();
        statisticsReporter = new NewsStatisticsReporter(this);
        // Sent once per creation. The hot-news flag is turned into a string by concatenation.
        statisticsReporter.sendReport(this, type, newsUrl, "special_topic", index, "" + topNewsInfo.getHotnews(), topNewsInfo.getRecommendtype(), "");

        detailPresenter = new NewsTopicDetailPresenter(this, this, this, this);
        // Comment loading starts before the topic list is requested, so the bottom bar count can
        // arrive on its own path.
        detailPresenter.loadComments();

        // 尝试获取缓存
        String topicJson = HtmlPreloader.getInstance(this).getCachedHtml(topNewsInfo);

        // 获取内容列表
        topicListPresenter = new NewsTopicListPresenter(this);
        // An empty cache result means a network load. A cached string that Gson cannot parse also
        // falls back to the network in the catch block, so the page does not stay blank.
        if (TextUtils.isEmpty(topicJson)) {
            topicListPresenter.loadTopic(jsonUrl);
        } else {
            try {
                NewsTopicInfos topicInfo = new Gson().fromJson(topicJson, NewsTopicInfos.class);
                topicListPresenter.showTopicInfos(topicInfo);
            } catch (JsonSyntaxException e) {
                topicListPresenter.loadTopic(jsonUrl);
                Logger.log("JsonSyntaxException:" + e.toString());
                e.printStackTrace();
            }
        }
    }

    public void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
        fontSettingButton = (ImageView) findViewById(R.id.iv_font_setting);
        fontSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailPresenter.openFontSettings();
            }
        });

        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backImage = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.text_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        closeText = (TextView) findViewById(R.id.text_colse);
        // The close button is shown only when more than two activities are on the stack. A count
        // of 3 shows it and a count of 2 leaves it hidden.
        if (ActivityStack.getInstance().getActivityCount() > 2) {
            closeText.setVisibility(View.VISIBLE);
            closeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 关闭所有Activity直至Main
                    ActivityStackUtils.finishAllExceptMain();
                }
            });
        }

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        // The loading animation is the image's background cast to AnimationDrawable. showLoading
        // and hideLoading check it for null before use.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingErrorLayout = (LinearLayout) findViewById(R.id.layout_loading_error);
        // Tapping the error layout repeats the load with the same jsonUrl.
        loadingErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topicListPresenter.loadTopic(jsonUrl);
            }
        });
        loadingErrorImage = (ImageView) findViewById(R.id.iv_loading_error);
        loadingErrorText = (TextView) findViewById(R.id.tv_loading_error);

        // This list instance is shared by the adapter and the preload controller. showNewsList
        // changes it in place and never replaces it, so both keep seeing the current items.
        newsList = new ArrayList<>();
        adapter = new NewsTopicAdapter(this, newsList, newsUrl);
        listView = (StickyListHeadersListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        preloadController = new PreloadController<>();
        preloadController.bindListView(listView, newsList);

        initBottomView();
        applyTheme();
    }

    /**
     * Starts MainActivity first when it is not active, so leaving the topic returns to the main
     * screen instead of exiting.
     */
    private void navigateBack() {
        if (!ActivityStackUtils.isMainActivityActive()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void initBottomView() {
        bottomView = (CommentBottomView) findViewById(R.id.fab);
        commentPresenter = new CommentPresenter(this, this, bottomView);
    }

    private void applyTheme() {
        // When BaseApplication.isNightMode is true, the night drawables and dark colors are used.
        // Otherwise the day set is used. Both branches must set the same views, so a theme switch
        // overwrites every color.
        if (BaseApplication.isNightMode) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_151515));
            fontSettingButton.setImageResource(R.drawable.font_title_night);
            backImage.setImageResource(R.drawable.back_title_night);
            backText.setTextColor(getResources().getColor(R.color.text_color6));
            closeText.setTextColor(getResources().getColor(R.color.text_color6));
            titleText.setTextColor(getResources().getColor(R.color.color_6));
            titleLayout.setBackgroundColor(getResources().getColor(R.color.color_151515));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));

            fontSettingButton.setImageResource(R.drawable.font_title_day);
            backImage.setImageResource(R.drawable.back_title_day);
            backText.setTextColor(getResources().getColor(R.color.font_login_gray));
            closeText.setTextColor(getResources().getColor(R.color.font_login_gray));
            titleText.setTextColor(getResources().getColor(R.color.color_1));
            titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingErrorLayout.setVisibility(View.GONE);
        // The animation is null-checked because the layout background might not be an
        // AnimationDrawable.
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    @Override
    public void showNewsList(List<NewsEntity> newsList, String topicInfo, String topicImage) {
        // A null list shows only the error layout. Hiding the loading layout is left to
        // hideLoading.
        if (newsList == null) {
            loadingErrorLayout.setVisibility(View.VISIBLE);
        } else {
            fontSettingButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            // The bottom comment bar is visible only when the app config does not hide comments.
            if (!AppConfig.isCommentHidden()) {
                bottomView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setVisibility(View.GONE);
            }
            loadingErrorLayout.setVisibility(View.GONE);

            titleText.setText(topicInfo);

            // The shared topic object is given the loaded title and marked with issptopic 1 before
            // the detail presenter uses it for comments and sharing.
            topNewsInfo.setTopic(topicInfo);
            topNewsInfo.setIssptopic(1);
            detailPresenter.loadTopic(topNewsInfo, topicImage);

            // The field list is cleared before the refill, so a second successful load does not
            // duplicate items.
            this.newsList.clear();
            // 列表首项为专题头部
            NewsEntity newsEntity = new NewsEntity();
            newsEntity.setUrl(topicImage);
            // A header entity holding only the topic image is put at index 0 of the incoming list,
            // which changes the caller's list too. Example: 5 incoming items leave 6 in the field
            // list, with the header at position 0.
            newsList.add(0, newsEntity);
            this.newsList.addAll(newsList);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReviewInfoLoaded(ReviewInfo reviewInfo) {
        // A null result is ignored, and the earlier ban flag and count stay as they were.
        if (reviewInfo == null) {
            return;
        }
        this.reviewInfo = reviewInfo;
        isBan = reviewInfo.getIsban();
        commentNum = reviewInfo.getTotalrev();
        bottomView.setCommentNum("" + commentNum);
    }

    @Override
    public void onCommentPosted(ReviewInfo reviewInfo) {
        // A post is ignored until review data exists, because the new comment is added to that
        // data's list.
        if (reviewInfo == null || this.reviewInfo == null) {
            return;
        }
        CommentInfo commentInfo = reviewInfo.getComment();
        if (commentInfo != null) {
            // The posted comment gets flag 1 and goes to the front of the stored list. The count
            // still rises by one when the response carries no comment.
            commentInfo.setCommentFlag(1);
            this.reviewInfo.getData().add(0, reviewInfo.getComment());
        }
        commentNum++;
        this.bottomView.setCommentNum("" + commentNum);
    }

    /**
     * 收藏成功
     */
    @Override
    public void onFavoriteAdded() {
        this.bottomView.setSaved(true);
    }

    /**
     * 取消收藏
     */
    @Override
    public void onFavoriteRemoved() {
        this.bottomView.setSaved(false);
    }

    /**
     * 字体设置弹窗
     */
    @Override
    public void showFontSettingDialog() {
        // The dialog is created on first use and then reused on later taps.
        if (configDialog == null) {
            configDialog = new ConfigDialog.Builder(this).create();
        }
        configDialog.show();
    }

    @Override
    public void onReviewInfoError(ReviewInfo reviewInfo, String errorType) {

    }

    @Override
    public void onMoreReviewsLoaded(ReviewInfo reviewInfo) {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onPraiseSuccess(int position) {

    }

    @Override
    public void onPraiseFailed(int position) {

    }

    @Override
    public void onShareSuccess() {

    }

    @Override
    public void onShareCancel() {

    }


    @Override
    public void showShareLoginTip() {
        // The dialog and its listener are created once and reused, so the listener is attached
        // only once.
        if (loginTipDialog == null) {
            loginTipDialog = new ShareLoginTipDialog(this);
            loginTipDialog.setOnDialogListener(loginListener);
        }
        loginTipDialog.show();

    }

    @Override
    public void onShare(String title, String desc, String imageUrl, String commentUrl, String newsUrl, String floatTitle, String floatText) {
        showShareDialog(title, desc, imageUrl, commentUrl, newsUrl, floatTitle, floatText);
    }


    /**
     * 分享弹窗
     */
    public void showShareDialog(String title, String desc, String imageUrl, String commentUrl, String newsUrl, String floatTitle, String floatText) {
        // The favorite state is read each time the dialog opens, so the save item matches the
        // current state.
        boolean isEnshrine = FavoritesManager.getInstance().isFavorited(topNewsInfo);
        // A new handler is made for every dialog, and the field keeps only the latest one.
        shareHandler = new DefaultShareHandler(this, "5");
        ((ShareDialogHandler) shareHandler).setTitle(title);
        shareHandler.setSubTitle(desc);
        ((ShareDialogHandler) shareHandler).setImageUrl(imageUrl);
        shareHandler.setText(commentUrl);
        shareHandler.setShareTypeImage();
        shareHandler.setUrl(newsUrl);
        ((ShareDialogHandler) shareHandler).setFrom(0);
        shareHandler.setPopupTitle(floatTitle);
        shareHandler.setPopupContent(floatText);
        shareHandler.setEnshrined(isEnshrine);
        ((ShareDialogHandler) shareHandler).setOnItemClickListener(new ShareItemClickListener());
        shareHandler.showDialogWithType(ShareDialog.TYPE_ENSHRINE);
    }

    /**
     * Reacts only to the save item; clicks on any other view id do nothing here.
     */
    class ShareItemClickListener implements ItemClickListener {
        @Override
        public void onClick(View v, Object data) {
            switch (v.getId()) {
                case R.id.tv_enshrine:
                    detailPresenter.toggleFavorite();
                    break;
            }
        }

    }

    @Override
    public void doReviewArticle(String comment) {
        detailPresenter.sendComment(comment);
    }

    @Override
    public boolean onReviewArticleClick() {
        boolean canComment = true;
        // A ban value above zero shows a toast and returns false, so the comment input is not
        // opened.
        if (isBan > 0) {
            MToast.showToast(this, R.string.article_cant_review, Toast.LENGTH_SHORT);
            canComment = false;
        }
        return canComment;
    }

    @Override
    public boolean checkBeforeSendComment() {
        boolean check = true;
        // When the user is offline this returns false and opens login with request code 2.
        // onActivityResult then closes the comment input only if the user is online by then.
        if (!AccountManager.getInstance(this).isOnLine()) {
            check = false;
            startActivityForResult(new Intent(this, LoginActivity.class), 2);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        return check;
    }

    @Override
    public void openMoreComments() {
        // The same topic, type and index are forwarded, along with the current review data, which
        // may still be null.
        Intent intent = new Intent(this, MoreCommentActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("topNewsInfo", topNewsInfo);
        b.putSerializable("reviewInfo", reviewInfo);
        b.putString("index", index);
        b.putString("type", type);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onFavoriteClick() {
        detailPresenter.toggleFavorite();
    }

    @Override
    public void onShareClick() {
        detailPresenter.share();
    }

    /**
     * 评论加载失败（CommentaryView）；BaseActivity 的同名私有方法只标记销毁
     */
    @Override
    public void showLoadFailed() {
        onReviewInfoError(null, null);
    }
    
    /**
     * 处理不同的事件
     */
    @Override
    @SuppressLint("NewApi")
    protected void onNotifyMsg(NotifyMsgEntity entity) {
        super.onNotifyMsg(entity);
        // Code 17 reapplies the theme to the header views, the bottom bar and the list. Codes 11
        // and -3 only refresh the list. Code -6 raises the count by one and reloads comments with
        // the end key reset to "0".
        int code = entity.getCode();
        if (code == 17) {
            applyTheme();
            bottomView.updateTheme();
            adapter.notifyDataSetChanged();
        } else if (code == 11) {
            adapter.notifyDataSetChanged();
        } else if (entity.getCode() == -6) {
            commentNum++;
            bottomView.setCommentNum("" + commentNum);
            // The end key is reset before loadComments so the reload starts from the beginning
            // instead of continuing from the last page.
            detailPresenter.getCommentaryPresenter().setEndKey("0");
            detailPresenter.getCommentaryPresenter().loadComments();
        } else if (entity.getCode() == -3) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 closes the comment input only if login succeeded. Request 1 retries the share
        // whatever the result code is.
        if (requestCode == 2) {
            if (AccountManager.getInstance(this).isOnLine() && commentPresenter != null) {
                commentPresenter.onHide();
            }
        } else if (requestCode == 1) {
            //登录后继续分享
            detailPresenter.share();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list presenter is detached, so load results arriving after destruction no longer
        // reach this activity.
        if (topicListPresenter != null) {
            topicListPresenter.detachView();
        }
        if (shareHandler != null) {
            shareHandler = null;
        }
        if (loginTipDialog != null) {
            // The dialog is dismissed before its reference is dropped, so it is not left showing
            // over a destroyed activity.
            loginTipDialog.dismiss();
            loginTipDialog = null;
        }

        if (commentPresenter != null) {
            // dismissAndReset is called on the comment presenter, which was created with this
            // activity and the bottom bar.
            commentPresenter.dismissAndReset();
        }
    }
}
