/*
 * Shows one video with its player, a list of related videos and a slide-up comment panel, and
 * keeps them in step as the user picks another video or rotates the device. onCreate reads the
 * chosen TopNewsInfo from the intent, builds the views, and hands loading to
 * VideoDetailPresenterImpl, which answers through showNews, shareNews and the favorite callbacks,
 * while CommentDetailPresenter pushes pages of comments into commentCallback. The player view,
 * usually the one held by VideoPlayerManager, is moved between smallContainer and fullContainer
 * after being taken out of its old parent. The fields url, type, topic, topNewsInfo and newsIndex
 * describe the video now shown and are rewritten when a related item is picked, so later reports,
 * shares and comment requests follow the new video. onPause, onResume and onConfigurationChanged
 * pause, resume or restart playback depending on orientation and the manager's full-screen flag.
 */
package com.cyralin.eastfirst.business.video.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.adapter.NewsCommentAdapter;
import com.cyralin.eastfirst.business.commentary.presentation.presenter.impl.CommentDetailPresenter;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.newsdetail.presentation.adapter.NewsDetailVideoAdapter;
import com.cyralin.eastfirst.business.newsdetail.view.NewsDetailView;
import com.cyralin.eastfirst.business.share.view.dialog.DefaultShareHandler;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.business.video.impl.VideoOperationLogger;
import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.callback.PlayPermissionCallback;
import com.cyralin.eastfirst.business.video.contract.VideoDetailContract;
import com.cyralin.eastfirst.business.video.contract.presenter.VideoDetailPresenterImpl;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.VideoItemView;
import com.cyralin.eastfirst.common.domain.interactor.FavoritesManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.presenter.CommentPresenter;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.base.BaseXINActivity;
import com.cyralin.eastfirst.common.view.comment.CommentBottomView;
import com.cyralin.eastfirst.common.view.fragemnt.FragmentInteractionListener;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.ConfigDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.ShareLoginTipDialog;
import com.cyralin.eastfirst.common.view.widget.stickylistheaders.XStickyListHeadersView;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.receiver.NetChangeOrUnlockReceiver;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the view for the video presenter, the comment presenters and the player's fragment and
 * share callbacks at once; interface methods with empty bodies are callbacks this screen does not
 * act on.
 */
public class VideoDetailActivity extends BaseXINActivity implements NewsDetailView, VideoDetailContract.VideoDetailView, CommentPresenter.CommentListener, FragmentInteractionListener, CommentDialogHolderView {
    
    /**
     * Set by onOpen only when it paused a playing video, so onClose resumes only playback that it
     * interrupted itself.
     */
    private boolean wasPlayingByUser;
    private CommentDetailPresenter commentPresenter;
    private CommentPresenter bottomViewPresenter;
    private NewsDetailVideoAdapter relevantAdapter;
    /**
     * Backs relevantAdapter. showNews puts an empty NewsEntity at index 0 ahead of the related
     * videos, and the list also has a header view, so list position p maps to index p - 1.
     */
    private List<NewsEntity> relevantNews = new ArrayList<>();
    private XStickyListHeadersView commentListView;
    private NewsCommentAdapter commentAdapter;
    private VideoDetailPresenterImpl presenter;
    /**
     * Total from the first comment page, raised by one for each comment the user posts; shown as
     * the count on the bottom bar.
     */
    private int commentCount = 0;
    private String thumbUrl;
    private VideoItemView videoPlayer;
    private FrameLayout fullContainer;
    private FrameLayout smallContainer;
    /**
     * Set in onPause when the activity was paused in landscape outside the manager's full-screen
     * mode; onResume then restarts the video with playVideo instead of resuming it.
     */
    private boolean wasLandscape = false;
    private ConfigDialog configDialog;
    private DefaultShareHandler shareDialog;
    /**
     * Index string of the video shown: taken from the intent, replaced by position - 1 after a
     * related click, and used as the comment doc id and in reports and play calls.
     */
    private String newsIndex;
    /**
     * Each instance of this activity holds its own timer. onDestroy cancels
     * whatever timer it holds at that moment.
     */
    private Timer updateTimer;
    private ListView videoListView;
    /**
     * Holds the intent's type extra at first; after a related click it holds the url of the video
     * shown before, and reportPageOpen sends it.
     */
    private String sourceType;
    /**
     * From the intent's restart extra: when true a new VideoItemView is built and playback is
     * requested at once, otherwise the player held by VideoPlayerManager is reused.
     */
    private boolean restartFlag = false;
    private TopNewsInfo topNewsInfo;
    private String url;
    private String topic;
    private String source;
    private String date;
    private String type;
    /**
     * Lets event 138 be reported only on the first swipe-up that opens the comment panel.
     */
    private boolean firstFooterShow = true;

    /**
     * Ban value from the latest comment page; above zero, onReviewArticleClick refuses to open the
     * comment editor.
     */
    private int banFlag = 0;
    /**
     * Records whether onPause paused a playing video in portrait, so onResume resumes only in that
     * case.
     */
    private boolean wasPlayingBeforePause = false;

    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private RelativeLayout reviewLayout;
    private TextView titleView;
    private TextView sourceView;
    private TextView dateView;
    private ImageView closeCommentButton;
    private LinearLayout sofaLayout;
    private ImageView sofaImage;
    private TextView sofaText;
    private CommentBottomView commentBottomView;
    private View statusBar;
    private RelativeLayout rootLayout;
    private LinearLayout mainLayout;
    private RelativeLayout playerLayout;
    private ImageView thumbImage;
    private ImageView playButton;
    private ImageView backButton;
    private LinearLayout titleLayout;
    private ShareLoginTipDialog shareLoginTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity's window is shown, so playback is not cut by the
        // display timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_detail);

        setSwipeEnabled(true);
        setScrollEnabled(true);
        // The translucent status bar exists only from KitKat on; applyStatusBarTheme shows or
        // hides the spacer view to match.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppUtils.setTranslucentStatusBar(VideoDetailActivity.this);
        }
        // Extras are read before initViews because the header texts, thumbUrl and restartFlag come
        // from them.
        readIntentExtras();
        initViews();

        // presenter is built after initViews, yet before loadComments, reportPageOpen and the
        // timer, which all call it; commentCallback is a field initializer, so it is already set
        // here.
        presenter = new VideoDetailPresenterImpl(this, this, this, commentCallback);
        presenter.loadNews(topNewsInfo);
        loadComments(newsIndex);
        reportPageOpen();

        startRefreshTimer();
    }

    @Override
    public void setPresenter(VideoDetailContract.VideoDetailPresenter presenter) {
        // The presenter is created in onCreate, so the one passed in is only forwarded to
        // bindPresenter, whose body is empty.
        bindPresenter(presenter);
    }

    public void bindPresenter(VideoDetailContract.VideoDetailPresenter presenter) {

    }

    public void readIntentExtras() {
        // With no intent or no extras every field keeps its default, so url, topic and topNewsInfo
        // stay null.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        topNewsInfo = (TopNewsInfo) bundle.getSerializable("topNewsInfo");
        newsIndex = bundle.getString("index");
        restartFlag = bundle.getBoolean("restart");
        sourceType = bundle.getString("type");
        // Without a topNewsInfo the text fields and thumbUrl stay null while index, restart and
        // type are still kept.
        if (topNewsInfo == null) {
            return;
        }
        url = topNewsInfo.getUrl();
        topic = topNewsInfo.getTopic();
        source = topNewsInfo.getSource();
        date = topNewsInfo.getDate();
        type = topNewsInfo.getType();
        // thumbUrl is the src of the first lbimg entry; with a null or empty list it keeps its
        // earlier value.
        if (topNewsInfo.getLbimg() != null && topNewsInfo.getLbimg().size() > 0) {
            thumbUrl = topNewsInfo.getLbimg().get(0).getSrc();
        }
    }

    public void initViews() {
        statusBar = findViewById(R.id.status_bar);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        // The spacer view is sized to the screen width and status bar height so content starts
        // below the translucent status bar.
        layoutParams.width = ScreenUtils.getScreenWidth(this);
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(viewClickListener);
        thumbImage = (ImageView) findViewById(R.id.iv_video_thumb);
        thumbImage.setOnClickListener(viewClickListener);
        playButton = (ImageView) findViewById(R.id.iv_video_play);
        playButton.setOnClickListener(viewClickListener);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        playerLayout = (RelativeLayout) findViewById(R.id.layout_video_player);
        ViewGroup.LayoutParams layoutParamss = playerLayout.getLayoutParams();
        layoutParamss.width = ScreenUtils.getScreenWidth(this);
        // The player area keeps a 16:9 ratio from the screen width with integer division: a 1080
        // px width gives 1080 * 9 / 16 = 607 px.
        layoutParamss.height = layoutParamss.width * 9 / 16;

        fullContainer = (FrameLayout) findViewById(R.id.layout_video_full_container);
        smallContainer = (FrameLayout) findViewById(R.id.layout_video_small_container);
        if (restartFlag) {
            videoPlayer = new VideoItemView(this);
        } else {
            videoPlayer = VideoPlayerManager.getInstance(this).getPlayer();
        }
        videoPlayer.setLocalActivityContext(this);
        videoPlayer.setOnShareListener(new VideoItemView.ShareListener() {
            @Override
            public void onShare() {
                VideoDetailActivity.this.onShare();
            }
        });
        videoPlayer.setVideoTitle("");
        // A view can have only one parent, so the player is taken out of wherever it sits before
        // being added; removeAllViews also drops any other children of that old parent.
        ViewGroup viewGroup = (ViewGroup) videoPlayer.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        smallContainer.removeAllViews();
        smallContainer.addView(videoPlayer);

        // With restartFlag the manager decides whether playback may start; on denial the thumbnail
        // and play button are shown instead.
        if (restartFlag) {
            VideoPlayerManager.getInstance(this).play(this, new PlayPermissionCallback() {
                @Override
                public void onAllowed() {
                    playVideo();
                }

                @Override
                public void onDenied() {
                    ImageLoader.loadThumbnail(VideoDetailActivity.this, thumbImage, thumbUrl);
                    playButton.setVisibility(View.VISIBLE);
                    thumbImage.setVisibility(View.VISIBLE);
                }
            });
        }

        // The header and comment list are built before the theme views are looked up and before
        // applyTheme, which colours views from both.
        initRelatedHeader();
        initCommentList();
        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        reviewLayout = (RelativeLayout) findViewById(R.id.review_layout);
        closeCommentButton = (ImageView) findViewById(R.id.iv_close_comment);
        closeCommentButton.setOnClickListener(viewClickListener);
        sofaLayout = (LinearLayout) findViewById(R.id.content_sofa);
        sofaLayout.setOnClickListener(viewClickListener);
        sofaImage = (ImageView) findViewById(R.id.iv_sofa);
        sofaText = (TextView) findViewById(R.id.tv_sofa);
        commentBottomView = (CommentBottomView) findViewById(R.id.fab);

        // The comment bar is hidden when AppConfig disables comments; onLoadComplete can show it
        // again.
        if (!AppConfig.isCommentDisabled()) {
            commentBottomView.setVisibility(View.VISIBLE);
        } else {
            commentBottomView.setVisibility(View.GONE);
        }
        bottomViewPresenter = new CommentPresenter(this, this, commentBottomView);
        bottomViewPresenter.setListener(this);

        applyTheme();

        setSwipeListener(new SwipeListener() {

            @Override
            public void onSwipeDown() {
                // A swipe down closes the comment panel only when its list is at the first row, so
                // scrolling back up through comments does not close it.
                if (commentListView.getFirstVisiblePosition() == 0 && reviewLayout.getVisibility() == View.VISIBLE) {
                    hideReviewLayout();
                }
            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeUp() {
                // The list has one header view, so its last position equals
                // relevantAdapter.getCount(): with 5 adapter rows positions run 0 to 5, and a
                // swipe up with row 5 visible opens the comment panel.
                if (videoListView.getLastVisiblePosition() == relevantAdapter.getCount()) {
                    if (!AppConfig.isCommentDisabled()) {
                        if (reviewLayout.getVisibility() == View.GONE) {
                            showReviewLayout();
                            if (firstFooterShow) {
                                firstFooterShow = false;
                                ClickLog.report("138", "");
                            }
                        }
                    } else {
                        // With comments disabled the panel is kept gone even after a swipe up at
                        // the end of the list.
                        reviewLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void initRelatedHeader() {
        // The header holds the title, source and date from readIntentExtras and takes list
        // position 0, which the click listener skips.
        View head = LayoutInflater.from(this).inflate(R.layout.relevant_video_headerview, null);
        titleLayout = (LinearLayout) head.findViewById(R.id.layout_title);
        titleView = (TextView) head.findViewById(R.id.tv_video_title);
        titleView.setText(topic);
        sourceView = (TextView) head.findViewById(R.id.tv_video_source);
        sourceView.setText(source);
        dateView = (TextView) head.findViewById(R.id.tv_video_date);
        dateView.setText(date);
        videoListView = (ListView) findViewById(R.id.video_listView);
        videoListView.addHeaderView(head);
        videoListView.setOnItemClickListener(relatedItemClickListener);
        // The adapter shares the relevantNews list, so showNews only needs notifyDataSetChanged
        // after changing that list.
        relevantAdapter = new NewsDetailVideoAdapter(this, relevantNews);
        videoListView.setAdapter(relevantAdapter);
    }

    public void initCommentList() {
        commentListView = (XStickyListHeadersView) findViewById(R.id.review_listView);
        // Pull refresh and manual load-more start off; showReviewInfo turns load-more on once the
        // first page has comments.
        commentListView.setPullRefreshEnable(false);
        commentListView.setPullLoadEnable(false);
        commentListView.setAutoLoadEnable(true);
        commentListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                //滚动到最后一条
                commentPresenter.requestComments();
            }
        });
        // The adapter starts with no data; showReviewInfo fills it from the first page.
        commentAdapter = new NewsCommentAdapter(this, null);
        commentAdapter.setCommentListener(commentClickListener);//点击事件监听
        commentListView.setAdapter(commentAdapter);
    }

    public void applyTheme() {
        // When BaseApplication.isNightMode is set, the night colours and drawables are used.
        // applyStatusBarTheme makes the same choice.
        if (BaseApplication.isNightMode) {
            titleView.setTextColor(AppUtils.getColor(R.color.ranks_top_button_text_unselected_night));
            sourceView.setTextColor(AppUtils.getColor(R.color.night_source));
            dateView.setTextColor(AppUtils.getColor(R.color.night_source));
            titleLayout.setBackgroundColor(AppUtils.getColor(R.color.main_red_night));
            reviewLayout.setBackgroundColor(AppUtils.getColor(R.color.main_red_night));
            rootLayout.setBackgroundColor(AppUtils.getColor(R.color.main_red_night));
            closeCommentButton.setImageResource(R.drawable.close_comment_night);
            sofaImage.setImageResource(R.drawable.review_take_the_sofa_night);
            sofaText.setTextColor(this.getResources().getColor(R.color.night_tv_topic));
        } else {
            titleView.setTextColor(AppUtils.getColor(R.color.config_text_color_normal_day));
            sourceView.setTextColor(AppUtils.getColor(R.color.day_source));
            dateView.setTextColor(AppUtils.getColor(R.color.day_source));
            titleLayout.setBackgroundColor(AppUtils.getColor(R.color.bg_news));
            reviewLayout.setBackgroundColor(AppUtils.getColor(R.color.bg_news));
            rootLayout.setBackgroundColor(AppUtils.getColor(R.color.bg_news));
            closeCommentButton.setImageResource(R.drawable.close_comment_day);
            sofaImage.setImageResource(R.drawable.review_take_the_sofa);
            sofaText.setTextColor(AppUtils.getColor(R.color.color_7));
        }
        applyStatusBarTheme();
    }

    public void applyStatusBarTheme() {
        // Below KitKat the status bar is not translucent, so the spacer is hidden instead of
        // coloured.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (BaseApplication.isNightMode) {
                statusBar.setBackgroundColor(AppUtils.getColor(R.color.main_red_night));
            } else {
                statusBar.setBackgroundColor(AppUtils.getColor(android.R.color.black));
            }
            statusBar.setVisibility(View.VISIBLE);
        } else {
            statusBar.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    // Closes the page with a slide-out to the right.
                    VideoDetailActivity.this.finish();
                    VideoDetailActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;
                case R.id.iv_video_thumb:
                case R.id.iv_video_play:
                    // The thumbnail and play button start playback only after the manager allows
                    // it; on denial they stay visible.
                    VideoPlayerManager.getInstance(VideoDetailActivity.this).play(VideoDetailActivity.this, new PlayPermissionCallback() {
                        @Override
                        public void onAllowed() {
                            thumbImage.setVisibility(View.GONE);
                            playButton.setVisibility(View.GONE);
                            playVideo();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                    break;
                case R.id.content_sofa:
                    //发起评论请求
                    commentPresenter.requestComments();
                    // The sofa is clickable only in the failure state set by showLoadFailed, so
                    // this tap retries the comment request while the loading view replaces the
                    // sofa.
                    loadingAnimation.start();//动画显示
                    loadingLayout.setVisibility(View.VISIBLE);
                    sofaLayout.setVisibility(View.GONE);
                    break;
                case R.id.iv_close_comment:
                    // Reports event 152 before the panel is hidden.
                    ClickLog.report("152", "");
                    hideReviewLayout();
                    break;

            }
        }
    };

    public void showReviewLayout() {
        // Visibility is set before the animation starts, so the panel is laid out when the appear
        // animation runs.
        reviewLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.footer_appear);
        reviewLayout.startAnimation(animation);
    }

    public void hideReviewLayout() {
        reviewLayout.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.footer_disappear);
        reviewLayout.startAnimation(animation);
    }

    private AdapterView.OnItemClickListener relatedItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Position 0 is the header and position 1 the empty placeholder at relevantNews index
            // 0, so only positions 2 and up are videos.
            if (position - 2 < 0) {
                return;
            }

            VideoPlayerManager.getInstance(VideoDetailActivity.this).play(VideoDetailActivity.this, new PlayPermissionCallback() {
                @Override
                public void onAllowed() {
                    // The list index is position - 1; position 3, for example, reads
                    // relevantNews.get(2).
                    NewsEntity news = relevantNews.get(position - 1);
                    // Builds a TopNewsInfo for the picked video from its own fields, filling the
                    // other arguments with zeros, empty strings and "-1", then copies the link,
                    // length and comment count by setters.
                    topNewsInfo = new TopNewsInfo(news.getDate(),
                            0,
                            news.getLbimg(),
                            news.getMiniimg(),
                            news.getMiniimg().size(),
                            "", news.getSource(),
                            "",
                            news.getTopic(),
                            news.getType(),
                            news.getUrl(),
                            0, 0, 0, 0, "-1", "", news.getPreload()
                    );
                    topNewsInfo.setVideo_link(news.getVideo_link());
                    topNewsInfo.setVideonews(news.getVideonews());
                    topNewsInfo.setVideoalltime(news.getVideoalltime());
                    topNewsInfo.setComment_count(news.getComment_count());

                    // The presenter loads the new video's details before the fields below are
                    // switched to it.
                    presenter.loadNews(topNewsInfo);

                    if (topNewsInfo.getLbimg() != null && topNewsInfo.getLbimg().size() > 0) {
                        thumbUrl = topNewsInfo.getLbimg().get(0).getSrc();
                    }
                    // sourceType takes the url shown so far before url is overwritten, so these
                    // two lines must stay in this order.
                    sourceType = url;
                    url = news.getUrl();
                    type = news.getType();
                    source = news.getSource();
                    topic = news.getTopic();
                    date = news.getDate();
                    // newsIndex becomes the list index as a string; position 3 gives "2".
                    newsIndex = (position - 1) + "";
                    sourceView.setText(news.getSource());
                    titleView.setText(news.getTopic());
                    dateView.setText(news.getDate());
                    // The count and the old video's comments are cleared so nothing from the
                    // previous video shows until the new first page arrives.
                    commentBottomView.setCommentNum("0");
                    commentAdapter.clear();
                    commentAdapter.notifyDataSetChanged();

                    videoListView.setVisibility(View.VISIBLE);
                    reviewLayout.setVisibility(View.GONE);
                    sofaLayout.setVisibility(View.VISIBLE);

                    // The player is moved back into the small container and told about this
                    // activity again before playVideo reads the new topNewsInfo.
                    ViewGroup viewGroup = (ViewGroup) videoPlayer.getParent();
                    if (viewGroup != null) {
                        viewGroup.removeAllViews();
                    }
                    smallContainer.removeAllViews();
                    smallContainer.addView(videoPlayer);
                    videoPlayer.setLocalActivityContext(VideoDetailActivity.this);
                    playVideo();//播放
                    // The tracking, report and comment calls come last because they read url,
                    // type, sourceType and newsIndex as updated above.
                    trackDisplayedList();
                    reportPageOpen();
                    loadComments(newsIndex + "");
                }

                @Override
                public void onDenied() {
                }
            });

        }
    };

    private void loadComments(String docId) {
        // Related videos for the current url and type are requested here too, so every video
        // change refreshes both lists.
        presenter.loadRelatedVideos(url, type);

        // A new comment presenter replaces the old one for this docId, so load-more and posts go
        // to the video now shown.
        commentPresenter = new CommentDetailPresenter(this, commentCallback, topNewsInfo, docId, "video");
        commentPresenter.requestComments();
        // showReviewInfo or showLoadFailed stops this animation when the first page answers.
        loadingAnimation.start();
    }

    private CommentaryView commentCallback = new CommentaryView() {

        @Override
        public void appendComments(ReviewInfo object) {
            commentListView.stopLoadMore();
            if (object != null) {
                if (object.getData() != null && object.getData().size() > 0) {
                    // Each non-empty page refreshes banFlag; appendReviews is called with false
                    // here and with true for the first page.
                    banFlag = object.getIsban();
                    commentAdapter.appendReviews(object, false);
                } else {
                    // An empty page switches the footer text to the no-more-comments hint.
                    commentListView.setLoadMoreHint(getResources().getString(
                            R.string.no_more_comment));
                }

            }
        }

        @Override
        public void onReviewAdded(ReviewInfo object, String classify) {

        }

        @Override
        public void showReviewInfo(ReviewInfo object) {
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }

            if (object != null) {
                banFlag = object.getIsban();
                // totalrev is the server's total, which may exceed the comments loaded so far.
                commentCount = object.getTotalrev();
                commentBottomView.setCommentNum(commentCount + "");
                commentAdapter.appendReviews(object, true);
                if (commentAdapter.getCount() > 0) {
                    sofaLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);

                    commentListView.setPullLoadEnable(true);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    sofaLayout.setVisibility(View.VISIBLE);
                    // With no comments the sofa invites a first comment but is not clickable; only
                    // showLoadFailed makes it a retry button.
                    sofaLayout.setClickable(false);
                    sofaText.setText(getResources().getString(
                            R.string.post_comment));
                    if (BaseApplication.isNightMode){
                        sofaImage.setImageResource(R.drawable.review_take_the_sofa_night);
                    }else {
                        sofaImage.setImageResource(R.drawable.review_take_the_sofa);
                    }
                    commentListView.setPullLoadEnable(false);
                }
            }
        }

        @Override
        public void onFirstPageLoadStart() {
            commentListView.stopLoadMore();
        }

        @Override
        public void showLoadFailed() {
            // The animation is stopped only while running, so a failure after it already ended
            // does nothing to it.
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            loadingLayout.setVisibility(View.GONE);
            sofaLayout.setVisibility(View.VISIBLE);
            // Clickable here so a tap on the error sofa runs viewClickListener's retry branch.
            sofaLayout.setClickable(true);
            sofaText.setText(getResources().getString(
                    R.string.load_network_error));
            sofaImage.setImageResource(R.drawable.load_network_error);
        }

        @Override
        public void onReviewShown(ReviewInfo object) {
            if (object != null) {
                // A posted comment raises the local count by one instead of asking for a new
                // total.
                commentCount++;
                commentBottomView.setCommentNum(commentCount + "");
                commentAdapter.addNewComment(object.getComment(),
                        object.getTopNewsInfo());
                sofaLayout.setVisibility(View.GONE);
            }
        }
    };

    private ItemClickListener commentClickListener = new ItemClickListener() {
        @Override
        public void onClick(View view, Object item) {
            // Each item from the comment adapter is cast to CommentInfo before the presenter gets
            // it.
            CommentInfo commentInfo = (CommentInfo) item;
            presenter.zanComment(commentInfo);
        }
    };

    @Override
    public void showNews(List<NewsEntity> news) {// news=video list
        // A null list keeps the current related videos; an empty list leaves only the placeholder
        // row.
        if (news != null) {
            relevantNews.clear();
            // The empty entry fills index 0 so that list positions line up as
            // relatedItemClickListener expects.
            NewsEntity video = new NewsEntity();
            relevantNews.add(video);
            relevantNews.addAll(news);
            relevantAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void doReviewArticle(String content) {
        // The comment goes through the comment presenter of the video now shown.
        commentPresenter.sendComment(content);
    }

    @Override
    public boolean onReviewArticleClick() {
        boolean flag = false;
        // Returns false and shows a toast when banFlag is above zero; otherwise the caller may
        // open the editor.
        if (banFlag > 0) {
            MToast.showToast(this, R.string.article_cant_review, 0);
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public boolean checkBeforeSendComment() {
        if (AccountManager.getInstance(this).isOnLine()) {
            return true;
        } else {
            // Request code 2 brings the user back to onActivityResult, which calls
            // bottomViewPresenter.onHide once logged in.
            startActivityForResult(new Intent(this, LoginActivity.class), 2);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return false;
        }
    }

    @Override
    public void onShare() {
        // Reached from both the player's share button and the bottom bar; the presenter answers
        // with shareNews.
        presenter.share();
    }

    @Override
    public void onEnshrine() {
        presenter.toggleFavorite();
    }

    @Override
    public void onCommentButtonClick() {
        // Reports event 151, then toggles the comment panel.
        ClickLog.report("151", null);
        if (reviewLayout.getVisibility() == View.VISIBLE) {
            hideReviewLayout();
        } else {
            showReviewLayout();
        }
    }

    @Override
    public void onOpen() {
        // Pauses only a playing video and remembers it, so onClose does not start one the user had
        // paused.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            wasPlayingByUser = true;
            videoPlayer.pause();
        }
    }

    @Override
    public void onClose() {
        if (videoPlayer != null && wasPlayingByUser) {
            wasPlayingByUser = false;
            videoPlayer.resume();
        }
    }

    @Override
    public void showFavorited() {
        commentBottomView.setSaved(true);
    }

    @Override
    public void showUnfavorited() {
        commentBottomView.setSaved(false);
    }

    @Override
    public void openFontSettings() {
        // The settings dialog is built once and shown again on later calls.
        if (configDialog == null) {
            configDialog = new ConfigDialog.Builder(this).create();
        }
        configDialog.show();
    }

    @Override
    public void onItemClicked(int position) {

    }

    @Override
    public void onItemSelected(int which) {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onLoadComplete() {
        // Shows the bar with the current count whatever the comment setting in AppConfig.
        commentBottomView.setVisibility(View.VISIBLE);
        commentBottomView.setCommentNum(commentCount + "");
    }

    @Override
    public void onShareComplete() {//share dialog
        try {
            // The tip dialog is built once and skipped while finishing; an exception from showing
            // it is only printed.
            if (!isFinishing()) {
                if (shareLoginTipDialog == null) {
                    shareLoginTipDialog = new ShareLoginTipDialog(this);
                    shareLoginTipDialog.setOnDialogListener(loginTipListener);
                }
                shareLoginTipDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shareNews(String sharedUrl, String sharedTitle, String sharedSummary, String sharedImage, String reallyUrl, String source, String date) {
        showShareDialog(sharedUrl, sharedTitle, sharedSummary, sharedImage, reallyUrl, source, date);

    }

    public void showShareDialog(String sharedUrl, String sharedTitle, String sharedSummary, String sharedImage, String reallyUrl, String source, String date) {
        // The favorite state is read when the dialog opens, so the enshrine item shows the state
        // at that moment.
        boolean isFavorited = FavoritesManager.getInstance().isFavorited(topNewsInfo);
        // A new share handler is built on every call and replaces the earlier one.
        shareDialog = new DefaultShareHandler(this, "5");
        shareDialog.setUrl(sharedUrl);
        shareDialog.setTitle(sharedTitle);
        shareDialog.setSubTitle(sharedSummary);
        shareDialog.setImageUrl(sharedImage);
        shareDialog.setShareTypeImage();
        shareDialog.setPopupContent(reallyUrl);
        shareDialog.setFrom(0);
        shareDialog.setSource(source);
        shareDialog.setDate(date);
        shareDialog.setOnItemClickListener(new EnshrineClickListener());
        shareDialog.setEnshrined(isFavorited);
        shareDialog.showDialogWithType(ShareDialog.TYPE_ENSHRINE);
    }

    /**
     * Toggles the favorite only for the tv_enshrine item; other share items go their own way.
     */
    class EnshrineClickListener implements ItemClickListener {

        @Override
        public void onClick(View view, Object item) {
            switch (view.getId()) {
                case R.id.tv_enshrine:
                    presenter.toggleFavorite();
                    break;
            }
        }
    }

    private void reportPageOpen() {
        // Reads the current url, sourceType and newsIndex, so it must run after a related click
        // has updated them.
        presenter.reportOpen(url, sourceType, newsIndex);//上传显示文章号
    }

    private void trackDisplayedList() {
        // The label depends on whether the related list is visible: "hotnewsdidshow" when it is,
        // "commentdidishow" otherwise.
        String source = videoListView.getVisibility() == View.VISIBLE ? "hotnewsdidshow" : "commentdidishow";
        presenter.restartVisitTracking(url, type, source);//上传文章号
    }

    private void startRefreshTimer() {
        updateTimer = new Timer();
        // The task runs at once and then every 10000 ms, sending the same visibility-based label
        // to the presenter.
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String source = videoListView.getVisibility() == View.VISIBLE ? "hotnewsdidshow" : "commentdidishow";
                presenter.setVisitSource(source);
            }
        }, 0, 10000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visit tracking starts again on every resume and stops in onPause.
        presenter.trackVisit();//访问数据
        // After a landscape pause the player was stopped, so it is started anew; in portrait it is
        // resumed only if onPause paused a playing video.
        if (wasLandscape) {
            if (videoPlayer != null) {
                playVideo();
            }
        } else {
            if (videoPlayer != null && wasPlayingBeforePause) {
                videoPlayer.resume();
            }
        }
        ScreenUtils.syncScreenState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Visit tracking stops and the comment bar state is cleared on every pause.
        presenter.stopVisitTracking();
        if (bottomViewPresenter != null) {
            bottomViewPresenter.clearState();
        }
        // Nothing about playback is changed while the manager reports full-screen mode.
        if (!VideoPlayerManager.getInstance(this).getFullScreen()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape a playing video is stopped, not paused, and the screen is forced
                // back to portrait; onResume then calls playVideo.
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.stop();//停止播放
                    videoPlayer.enterFullScreen();
                }
                wasLandscape = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // In portrait a playing video is paused and the flag records it for onResume.
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    wasPlayingBeforePause = true;
                } else {
                    wasPlayingBeforePause = false;
                }
                wasLandscape = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released, taken out of its parent, then stopped and enterFullScreen is
        // called, in this order.
        if (videoPlayer != null) {
            videoPlayer.release();
            ViewGroup viewGroup = (ViewGroup) videoPlayer.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
            videoPlayer.stop();
            videoPlayer.enterFullScreen();
        }
        // Cancelling the timer here stops its task from calling presenter after the activity ends.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        if (shareDialog != null) {
            shareDialog = null;
        }
        if (shareLoginTipDialog != null) {
            shareLoginTipDialog.dismiss();
            shareLoginTipDialog = null;
        }
        if (configDialog != null) {
            configDialog.dismiss();
            configDialog = null;
        }
        if (bottomViewPresenter != null) {
            bottomViewPresenter.dismissAndReset();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In landscape the back key does not leave the page: it clears the manager's
            // full-screen flag if set, notifies code 158, forces portrait and consumes the event.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (VideoPlayerManager.getInstance(this).getFullScreen()) {
                    VideoPlayerManager.getInstance(this).setFullScreen(false);
                    NotifyCenter.getInstance().notifyObservers(158);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Does nothing while the manager is in full-screen mode or when there is no player.
        if (VideoPlayerManager.getInstance(VideoDetailActivity.this).getFullScreen() || videoPlayer == null) {
            return;
        }
        videoPlayer.handleConfigurationChange(newConfig);
        // Portrait shows the main layout again and puts the player, with a blank title, back into
        // the small container.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoPlayer.setVideoTitle("");
            mainLayout.setVisibility(View.VISIBLE);
            fullContainer.removeAllViews();
            smallContainer.removeAllViews();
            smallContainer.addView(videoPlayer);
        } else {
            // Landscape hides the main layout and moves the player, now titled with topic, into
            // the full container.
            videoPlayer.setVideoTitle(topic);
            mainLayout.setVisibility(View.GONE);
            ViewGroup viewGroup = (ViewGroup) videoPlayer.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
            fullContainer.removeAllViews();
            fullContainer.addView(videoPlayer);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from the login tip and shares again whatever the resultCode; code 2 comes
        // from checkBeforeSendComment.
        if (requestCode == 1) {
            presenter.share();
        } else if (requestCode == 2) {
            if (AccountManager.getInstance(this).isOnLine() && bottomViewPresenter != null) {
                bottomViewPresenter.onHide();
            }
        }
    }

    @Override
    protected void onNotifyMsg(NotifyMsgEntity notifyMsg) {
        int code = notifyMsg.getCode();
        // Code -5 carries a CommentInfo whose like state the adapter updates; the mobile network
        // code may pause playback.
        if (notifyMsg.getCode() == -5) {
            CommentInfo commentInfo = (CommentInfo) notifyMsg.getData();
            commentAdapter.updateDing(commentInfo);
        } else if (code == NetChangeOrUnlockReceiver.CODE_MOBILE_NETWORK) {
            showMobileNetworkHint(this);
        }
    }

    private CommonHintDialog hintDialog;

    public void showMobileNetworkHint(Context ctx) {
        // Acts only on a mobile network while the video is playing; otherwise nothing happens.
        if (NetworkUtils.getNetworkType(ctx) == NetworkUtils.NETWORK_MOBILE && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            // The dialog is built once and reused; it cannot be dismissed by touch outside or
            // back, so one of its two buttons must be pressed.
            if (hintDialog == null) {
                hintDialog = new CommonHintDialog(ctx, R.style.WeslyDialog);
                hintDialog.setCanceledOnTouchOutside(false);
                hintDialog.setCancelable(false);
                hintDialog.setConfirmTxt(AppUtils.getString(R.string.start_play));
                hintDialog.setCancelTxt(AppUtils.getString(R.string.stop_play));
                hintDialog.setContent(AppUtils.getString(R.string.in_mobile));
                hintDialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {
                    @Override
                    public void confirm() {
                        hintDialog.dismiss();
                        // Confirm resumes the paused video.
                        videoPlayer.resume();
                    }

                    @Override
                    public void cancel() {
                        hintDialog.dismiss();
                        // Cancel stops the player, takes it out of its parent and shows the
                        // thumbnail and play button so a tap can start again.
                        videoPlayer.stop();
                        videoPlayer.enterFullScreen();
                        ViewGroup viewGroup = (ViewGroup) videoPlayer.getParent();
                        if (viewGroup != null) {
                            viewGroup.removeAllViews();
                        }
                        playButton.setVisibility(View.VISIBLE);
                        thumbImage.setVisibility(View.VISIBLE);
                    }
                });
            }
            hintDialog.show();
        }
    }

    public void playVideo() {
        // Builds the entity to play from topNewsInfo, so topNewsInfo must be set before any call;
        // the topic is left blank.
        NewsEntity news = new NewsEntity();
        news.setVideo_link(topNewsInfo.getVideo_link());
        news.setTopic("");
        news.setType(topNewsInfo.getType());
        news.setVideoalltime(topNewsInfo.getVideoalltime());
        news.setLbimg(topNewsInfo.getLbimg());
        // Plays with the current newsIndex and logs a "play" operation for the same link and
        // length.
        videoPlayer.play(news, newsIndex, "detailpg", "detail");
        VideoOperationLogger.getInstance(this).postOperationLog(news.getType(), null, news.getVideo_link(), news.getVideoalltime() + "", "0", "0", "play", "detailpg");
    }

    private ShareLoginTipDialog.OnDialogListener loginTipListener = new ShareLoginTipDialog.OnDialogListener() {
        @Override
        public void OnLogin() {
            // Login uses request code 1, so onActivityResult shares again after the login screen
            // closes.
            startActivityForResult(new Intent(VideoDetailActivity.this, LoginActivity.class),
                    1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        @Override
        public void OnCancel() {
            // Declining the login shares at once, so both choices end in presenter.share.
            presenter.share();
        }
    };
}
