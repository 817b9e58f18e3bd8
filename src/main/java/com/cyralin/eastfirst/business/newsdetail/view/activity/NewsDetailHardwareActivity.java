/*
 * Shows one news article's detail page and keeps its widgets in step with a NewsDetailPresenter,
 * which is given this activity for all five of its constructor roles. The article loads into one
 * CurlWebView, placed either directly in originalWebContainer (showOriginalPage) or inside the
 * list's web-container row (showNativePage). The list is backed by listData: its first rows are
 * fixed widgets (sticky title bar, web container, top ad, share bar, hot news, bottom ad and,
 * outside audit mode, a zero-comment view), followed by comment group headers and comment rows
 * added as review data arrives. commentCount, banLevel and platformType are shared by presenter
 * callbacks and click listeners; the count feeds both title bars and the bottom comment bar.
 * onCreate may first rewrite the intent extras for h5ToApp launches, then reads them, builds the
 * views and only then starts loading, because loadDetail receives the web view that initViews
 * creates.
 */
package com.cyralin.eastfirst.business.newsdetail.view.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.view.ReviewView;
import com.cyralin.eastfirst.business.commentary.view.widget.NewsDetailCommentView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.newsdetail.presentation.detailpage.NewsDetailContract;
import com.cyralin.eastfirst.business.newsdetail.presentation.detailpage.NewsDetailPresenter;
import com.cyralin.eastfirst.business.newsdetail.view.callback.NewsEntityListener;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailAdView;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailHotNewsView;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailShareView;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailTitleBar;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailWebContainer;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailZeroCommentView;
import com.cyralin.eastfirst.business.newsstream.data.model.NewsDetailListInfo;
import com.cyralin.eastfirst.business.share.data.model.Platform;
import com.cyralin.eastfirst.business.share.view.dialog.DefaultShareHandler;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.common.domain.interactor.FavoritesManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.adapter.NewsDetailAdapter;
import com.cyralin.eastfirst.common.presentation.presenter.CommentPresenter;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.comment.CommentBottomView;
import com.cyralin.eastfirst.common.view.fragemnt.ShareCallback;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.CustomShareView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.SildingFinishLayout;
import com.cyralin.eastfirst.common.view.widget.dialog.ConfigDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.ShareLoginTipDialog;
import com.cyralin.eastfirst.common.view.widget.refreshfinishxlistview.RefreshFinishXListView;
import com.cyralin.eastfirst.common.view.widget.refreshfinishxlistview.XHeaderView;
import com.cyralin.eastfirst.common.view.widget.webview.CurlWebView;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AdLinkOpener;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页
 */
public class NewsDetailHardwareActivity extends BaseActivity implements ReviewView, NewsDetailContract.NewsDetailView,
        NewsEntityListener, ShareCallback, CommentDialogHolderView {

    /**
     * Fixed container that holds titleView above the list; headerViewListener hides it while the
     * list header is pulled down and shows it again when the header closes.
     */
    private LinearLayout titleBarLayout;

    /**
     * Every title-bar update in this class is applied to both bars, each behind its own null
     * check: titleView lives in titleBarLayout, stickyTitleView is list row 0.
     */
    private NewsDetailTitleBar titleView;
    /**
     * Built in initListView with its root hidden, so it stays invisible until the list header is
     * pulled open.
     */
    private NewsDetailTitleBar stickyTitleView;

    /**
     * Receives curlWebView in showOriginalPage; releaseWebView empties it and sets this field to
     * null.
     */
    private LinearLayout originalWebContainer;//显示原始页（web页）

    private ImageView shareTopImage;
    /**
     * Visible in native mode (showNativePage) and hidden when the original web page is shown.
     */
    private RelativeLayout nativeContentLayout;//显示本地页面
    private RefreshFinishXListView listView;//新闻内容

    /**
     * List row 1; showNativePage hands it curlWebView through attachWebView, so the single web
     * view is hosted here or in originalWebContainer depending on which show method ran last.
     */
    private NewsDetailWebContainer    webViewHolder;
    private NewsDetailCommentView     commentView;
    private NewsDetailAdView          topContentView;
    private NewsDetailShareView       shareView;
    private NewsDetailHotNewsView     topNewsView;
    private NewsDetailAdView          bottomContentView;
    /**
     * List row 6, created only when audit mode is off, so every use checks it for null; its inner
     * layout is shown only while the list holds no comment group header.
     */
    private NewsDetailZeroCommentView sofaView;
    /**
     * Hidden in initViews and revealed by showCommentBar outside audit mode; several callbacks
     * call it without a null check, so they rely on initViews having run first.
     */
    private CommentBottomView         bottomCommentBar;  //底部的评论
    private ImageView shareBottomImage;
    private LinearLayout loadFailLayout;//加载失败后的布局
    private ImageView loadFailImage;//加载失败后的加载图片
    private View nightMaskView;       //夜间遮罩
    private ImageView nativeLoadingImage;   //本地页面加载动画
    private SildingFinishLayout slidingFinishLayout;//滑动关闭
    /**
     * Created in initViews and passed to the presenter by loadDetail; releaseWebView destroys it
     * and sets it to null, which is why most later uses check it first.
     */
    private CurlWebView curlWebView; //显示的H5页面;

    /**
     * View尺寸的dp值
     **/
    private static int PIVOT_X_DP = 100;

    /**
     * Built on the first onShareComplete and reused afterwards; onDestroy dismisses it and clears
     * the field.
     */
    private ShareLoginTipDialog loginTipDialog;
    private ConfigDialog configDialog;

    /**
     * Starts from the server total in showReviewInfo and grows by one in onReviewShown and
     * onReviewAdded; the same value drives the bottom bar and the title-bar comment text.
     */
    private int commentCount = 0;
    /**
     * Set through setBanLevel from the review data; any value above 0 makes onReviewArticleClick
     * refuse with a toast and also goes to the adapter.
     */
    private int banLevel     = 0;

    /**
     * Holds one of three section tags chosen in onScroll from the first visible row; each scroll
     * callback passes it to the presenter's setPendingUrl.
     */
    private String currentScrollTag = "newstextdidshow";
    /**
     * Stays true until the list first scrolls into the comment rows, so the "138" click log is
     * sent once per activity instance.
     */
    private boolean firstScrollPending = true;

    /**
     * Read by shareNews; the "more" platform and the title-bar share button reset it to 0 before
     * calling share(), and only other platform items set it to 1.
     */
    private int platformType            = 0;//0代表定制面板弹出，1代表点击某个平台
    /**
     * 评论数大于此值时在标题栏显示评论数
     */
    private int                   commentCountThreshold = 0;
    /**
     * The adapter's backing list; type 0 entries wrap the fixed row widgets at indexes 0 to 6,
     * type 1 entries are group headers whose extra object is a label string, type 2 entries carry
     * a CommentInfo.
     */
    private List<NewsDetailListInfo> listData              = new ArrayList<>();
    /**
     * Gets the same header and comment entries as listData in both append methods;
     * insertReplyComment is only run on listData.
     */
    private List<NewsDetailListInfo> commentListData       = new ArrayList<>();
    private NewsDetailAdapter     listAdapter;
    /**
     * Created in onCreate before initViews, and the listener fields below reach it only when they
     * fire, so it exists for every click.
     */
    private NewsDetailPresenter   newsDetailPresenter;
    /**
     * Built on the first showShareDialog call with that call's texts and URL; later calls reuse it
     * and only refresh the favorite flag before showing it.
     */
    private DefaultShareHandler   shareDialogPresenter;
    CommentPresenter commentBottomPresenter;

    /**
     * These four values are copied from the intent extras by readIntentExtras; for h5ToApp
     * launches onCreate writes them into the extras first.
     */
    private TopNewsInfo newsInfo;
    private String newsIndex;
    private String newsType;
    private String newsFrom;

    /**
     * Taken from nativeLoadingImage's background in showNativeLoading and stopped by
     * hideNativeLoading.
     */
    private AnimationDrawable nativeLoadingAnimation;

    /**
     * Sized in initViews to the screen width by the status-bar height and coloured by
     * updateStatusBar.
     */
    private View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch carrying both "preload" and "position" string extras is turned into a normal
        // launch: a TopNewsInfo is built from url and preload, and index "1", type and from
        // "h5ToApp" and OPEN_COMMENT_KEY are written into the extras.
        if (getIntent().getStringExtra("preload") != null && getIntent().getStringExtra("position") != null) {
            String url = getIntent().getStringExtra("url");
            String preloadStr = getIntent().getStringExtra("preload");
            String positionStr = getIntent().getStringExtra("position");
            // position stays 0 when positionStr is not an integer; a position of "1" sets
            // OPEN_COMMENT_KEY true, while "2" or "x" leave it false.
            int position = 0;
            if (preloadStr != null) {
                try {
                    position = Integer.parseInt(positionStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Logger.log("preloadStr" + preloadStr);
            // A local object that hides the field of the same name; the field is filled later by
            // readIntentExtras from the "topNewsInfo" extra put below, and preload keeps its
            // default if preloadStr is not a number.
            TopNewsInfo newsInfo = new TopNewsInfo();
            try {
                newsInfo.setPreload(Integer.parseInt(preloadStr));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            newsInfo.setUrl(url);
            // Intent.getExtras returns a copy of the extras, so the edited bundle has to be merged
            // back with putExtras or readIntentExtras would not see these keys.
            Bundle bundle = getIntent().getExtras();
            bundle.putSerializable("topNewsInfo", newsInfo);
            bundle.putString("index", "1");
            bundle.putString("type", "h5ToApp");
            bundle.putString("from", "h5ToApp");
            boolean openComment = position == 1;
            bundle.putBoolean("OPEN_COMMENT_KEY", openComment);
            getIntent().putExtras(bundle);
        }
        // The layout must be inflated before initViews looks up its views by id.
        setContentView(R.layout.activity_newsdetail);
        AppUtils.setTranslucentStatusBar(this);
        newsDetailPresenter = new NewsDetailPresenter(this, this, this, this, this);
        readIntentExtras();
        initViews();
        // Must run after initViews, which creates curlWebView; calling it earlier would hand the
        // presenter null.
        newsDetailPresenter.loadDetail(curlWebView);
        // The hardware-acceleration window flag is only set on API 11 and above; older devices
        // skip this block.
        if (Build.VERSION.SDK_INT >= 11)
        //开启硬件加速
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // The same call is repeated when the user taps the load-failure layout, so it also serves
        // as the retry path.
        newsDetailPresenter.preloadContent();

        // isNightMode true selects theme 0, which applyTheme handles as night styling; any other
        // state selects 1, the day styling.
        newsDetailPresenter.applyWebTheme(BaseApplication.isNightMode ? 0 : 1);
    }

    /**
     * Copies the serialized TopNewsInfo and the type, from and index strings into fields; a
     * missing key leaves its field null, and newsInfo then goes to the comment view, the adapter
     * and the favorites check.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            newsInfo = (TopNewsInfo) bundle.getSerializable("topNewsInfo");
            newsType = bundle.getString("type");
            newsFrom = bundle.getString("from");
            newsIndex = bundle.getString("index");
        }
    }

    private void initViews() {
        commentView = (NewsDetailCommentView) findViewById(R.id.commentView);
        // Hands the comment panel the article identity read from the intent, so readIntentExtras
        // must have run before initViews.
        commentView.setNewsData(newsInfo, newsIndex, newsType, NewsDetailCommentView.FOOTER_ANIM);
        commentView.setCommentZanListener(new NewsDetailCommentView.CommentZanListener() {
            @Override
            public void onZan(CommentInfo mCurrentChangeZanInfo) {
                // A like made inside the comment panel is pushed into the list adapter so the
                // matching list row shows the same state.
                listAdapter.updateDing(mCurrentChangeZanInfo);
            }
        });

        statusBarView = findViewById(R.id.status_bar);
        // The params object is edited in place without setLayoutParams; this works here because
        // the view has not been laid out yet, so the first layout pass uses the new size.
        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth(this);
        lp.height = ScreenUtils.getStatusBarHeight((Context) this);
        updateStatusBar();
        titleBarLayout = (LinearLayout) findViewById(R.id.layout_title_bar);
        // The title bar is built in code; removeAllViews below clears whatever the layout placed
        // in the container before it is added.
        titleView = new NewsDetailTitleBar(context);
        titleView.setNewsDetailTitleViewListener(titleViewListener);
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleBarLayout.removeAllViews();
        titleBarLayout.addView(titleView, pa);
        shareTopImage = (ImageView) findViewById(R.id.iv_share_top);
        shareBottomImage = (ImageView) findViewById(R.id.iv_share_bottom);
        originalWebContainer = (LinearLayout) findViewById(R.id.originalWebcontent);
        bottomCommentBar = (CommentBottomView) findViewById(R.id.fab);
        // Stays hidden until the presenter calls showCommentBar.
        bottomCommentBar.setVisibility(View.GONE);
        commentBottomPresenter = new CommentPresenter(NewsDetailHardwareActivity.this, NewsDetailHardwareActivity.this, bottomCommentBar);
        // The comment panel and the bottom bar share one CommentPresenter, so dialog state set
        // through either is the same.
        commentView.setCommentDialogPresenter(commentBottomPresenter);
        loadFailLayout = (LinearLayout) findViewById(R.id.ll_fail_laoding);
        loadFailImage = (ImageView) findViewById(R.id.iv_fail_laoding);
        slidingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        nativeLoadingImage = (ImageView) findViewById(R.id.iv_nativeLoading);
        nativeContentLayout = (RelativeLayout) findViewById(R.id.nativecontent);
        nightMaskView = findViewById(R.id.view_night);
        // Not attached to any parent here; showOriginalPage or showNativePage later places it in
        // the tree.
        curlWebView = new CurlWebView(this.getApplicationContext());
        //设置滑动关闭回调
        slidingFinishLayout.setOnSildingFinishListener(slidingFinishListener);
        //设置touch的view
        slidingFinishLayout.setTouchView(slidingFinishLayout);
        // Tapping the failure layout re-runs preloadContent.
        loadFailLayout.setOnClickListener(clickListener);

        // Share taps only hide the buttons: the top one passes 0 and the bottom one passes 2,
        // which hideShareButton treats like any nonzero value as the bottom button.
        shareTopImage.setOnClickListener(clickListener);
        shareBottomImage.setOnClickListener(clickListener);

        // The threshold comes from a stored string that NumberUtils.toInt turns into the integer
        // compared against commentCount.
        String showCommentNumStartCount = PreferenceUtils.getString(AppUtils.getContext(), "is_show_pinglun_btn_on_top_bar", "");
        commentCountThreshold = NumberUtils.toInt(showCommentNumStartCount);
        // initListView creates the row widgets, including stickyTitleView and shareView, so
        // refreshTheme must come after it to reach them.
        initListView();
        refreshTheme();
    }


    /**
     * Routes taps by view id; any other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_fail_laoding://failWebLayout
                    newsDetailPresenter.preloadContent();
                    break;
                case R.id.iv_share_top:
                    hideShareButton(0);
                    break;
                case R.id.iv_share_bottom:
                    hideShareButton(2);
                    break;
            }
        }
    };

    @Override
    public void onFavorited() {
        if (titleView != null) {
            titleView.setFavorited();
        }
        if (stickyTitleView != null) {
            stickyTitleView.setFavorited();
        }
        bottomCommentBar.setSaved(true);
    }

    @Override
    public void onUnfavorited() {
        if (titleView != null) {
            titleView.setUnfavorited();
        }
        if (stickyTitleView != null) {
            stickyTitleView.setUnfavorited();
        }
        bottomCommentBar.setSaved(false);
    }

    /**
     * Logs click "135" and flips the comment panel's visibility; both the title-bar comment number
     * and the bottom bar's comment button use it.
     */
    private void toggleCommentView() {
        ClickLog.report("135", null);
        if (commentView.getVisibility() == View.VISIBLE) {
            commentView.hide();
        } else {
            commentView.show();
        }
    }

    /**
     * Re-applies each widget's own theme with no argument; called at the end of initViews and
     * again from applyTheme.
     */
    private void refreshTheme() {
        if (shareView != null) {
            shareView.refreshTextColors();
        }
        if (titleView != null) {
            titleView.applyTheme();
        }
        if (stickyTitleView != null) {
            stickyTitleView.applyTheme();
        }
        if (bottomCommentBar != null) {
            bottomCommentBar.updateTheme();
        }
        if (commentView != null) {
            commentView.applyTheme();
        }
        if (listView != null) {
            listView.updateNightView();
        }
    }

    private void updateStatusBar() {
        // On KitKat and later the status-bar view is painted red-night in night mode and black
        // otherwise; on older versions it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (BaseApplication.isNightMode) {
                statusBarView.setBackgroundColor(AppUtils.getColor(R.color.main_red_night));
            } else {
                statusBarView.setBackgroundColor(AppUtils.getColor(android.R.color.black));
            }
            statusBarView.setVisibility(View.VISIBLE);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
    }


    //热点新闻数据
    @Override
    public void setTopNewsData(List<NewsEntity> topnews) {
        if (topNewsView != null) {
            topNewsView.setNewsList(topnews);
            openCommentIfRequested();
        }
    }

    private NewsDetailShareView.ShareItemListener shareItemListener = new NewsDetailShareView.ShareItemListener() {
        @Override
        public void onShareItemClick(Object shareItem) {
            onShareItemSelected(shareItem);
        }
    };

    /**
     * 分享标签
     *
     * @param shareItem
     */
    private void onShareItemSelected(Object shareItem) {
        if ((shareItem instanceof Platform)) {
            platformType = 1;
            if (((Platform) shareItem).getId() == CustomShareView.PLATFORM_MORE) {
                platformType = 0;
            }
            newsDetailPresenter.share();
        }
    }

    /*分享页面反馈监听*/
    private NewsDetailShareView.FeedbackListener feedbackListener = new NewsDetailShareView.FeedbackListener() {
        @Override
        public void onFeedbackClick(View view) {
            ClickLog.report("168", null);
            newsDetailPresenter.openFeedback();
        }
    };

    /*广告监听*/
    private NewsDetailAdView.OnAdClickListener adClickListener = new NewsDetailAdView.OnAdClickListener() {
        @Override
        public void onAdClick(View view, NewsEntity newsEntity) {
            newsDetailPresenter.onAdClicked(newsEntity, view);
        }
    };

    /**
     * One listener instance is given to both titleView and stickyTitleView, so either bar's
     * buttons behave the same.
     */
    private NewsDetailTitleBar.TitleBarListener titleViewListener = new NewsDetailTitleBar.TitleBarListener() {

        /** 监听点击时间,执行动作 **/
        @Override
        public void onBackClick() {
            newsDetailPresenter.doBack();
        }

        @Override
        public void onShareClick() {
            // The title-bar share button always uses panel mode.
            platformType = 0;
            newsDetailPresenter.share();
        }

        @Override
        public void onFavoriteClick() {
            newsDetailPresenter.toggleFavorite();
        }

        @Override
        public void onConfigClick() {
            //配置页面弹窗
            newsDetailPresenter.showConfigDialog();
        }

        @Override
        public void onCommentNumClick() {
            //开启评论
            toggleCommentView();
        }
    };

    @Override
    public void showLoadFailed() {
        if (loadFailImage.getBackground() == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = getResources().getDrawable(R.drawable.load_network_error);
                    // what 1 is the only code uiHandler handles; the drawable travels in obj.
                    Message msg = uiHandler.obtainMessage(1);
                    msg.obj = drawable;
                    msg.sendToTarget();
                }
            }).start();
        } else {
            if (curlWebView != null) {
                curlWebView.setVisibility(View.GONE);
            }
            if (titleView != null) {
                titleView.setLoadingProgressBarVisibility(View.GONE);
            }
            if (stickyTitleView != null) {
                stickyTitleView.setLoadingProgressBarVisibility(View.GONE);
            }

            nativeLoadingImage.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created while the activity is constructed, so it belongs to the main thread and runs its
     * messages there; super.dispatchMessage is called before the switch.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    Drawable drawable;
                    // If obj is missing or not a Drawable, the error image is loaded here on the
                    // main thread instead.
                    if (msg.obj != null && msg.obj instanceof Drawable) {
                        drawable = (Drawable) msg.obj;
                    } else {
                        drawable = getResources().getDrawable(R.drawable.load_network_error);
                    }
                    // Once the background is set, later showLoadFailed calls find it non-null and
                    // skip the worker thread.
                    loadFailImage.setBackgroundDrawable(drawable);

                    if (curlWebView != null) {
                        curlWebView.setVisibility(View.GONE);
                    }
                    if (titleView != null) {
                        titleView.setLoadingProgressBarVisibility(View.GONE);
                    }
                    if (stickyTitleView != null) {
                        stickyTitleView.setLoadingProgressBarVisibility(View.GONE);
                    }

                    nativeLoadingImage.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);//显示加载失败
                    break;
            }
        }
    };

    @Override
    public void onLoadStarted() {//加载开始
        if (curlWebView != null) {
            curlWebView.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setLoadingProgressBarVisibility(View.VISIBLE);
        }
        if (stickyTitleView != null) {
            stickyTitleView.setLoadingProgressBarVisibility(View.VISIBLE);
        }

        loadFailLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadProgress(int progress) {
        if (titleView != null) {
            titleView.setLoadingProgressBarProgress(progress);
        }
        if (stickyTitleView != null) {
            stickyTitleView.setLoadingProgressBarProgress(progress);
        }
    }

    @Override
    public void onLoadFinished() {//加载完成
        if (titleView != null) {
            titleView.setLoadingProgressBarVisibility(View.GONE);
        }
        if (stickyTitleView != null) {
            stickyTitleView.setLoadingProgressBarVisibility(View.GONE);
        }
    }

    @Override
    public void updateFunctionArea(int position) {
        if (titleView != null) {
            titleView.updateFunctionArea(position);
        }
        if (stickyTitleView != null) {
            stickyTitleView.updateFunctionArea(position);
        }
    }

    @Override
    public void hideFunctionArea() {
        if (titleView != null) {
            titleView.hideFunctionArea();
        }
        if (stickyTitleView != null) {
            stickyTitleView.hideFunctionArea();
        }
    }

    @Override
    public void showShareButton(int position) {

        if (!AppConfig.isAuditMode()) {
            //顶部分享的位置
            if (position == 0) {
                shareTopImage.setVisibility(View.VISIBLE);
                shareBottomImage.setVisibility(View.GONE);
                animateShareTopIn();
            } else {
                shareTopImage.setVisibility(View.GONE);
                shareBottomImage.setVisibility(View.VISIBLE);
                animateShareBottomIn();
            }
        } else {
            shareTopImage.setVisibility(View.GONE);
            shareBottomImage.setVisibility(View.GONE);
        }
    }


    @Override
    public void hideShareButton(int position) {
        if (position == 0) {
            hideShareTop();
        } else {
            hideShareBottom();
        }
    }

    @Override
    public void releaseWebView() {
        if (webViewHolder != null) {
            webViewHolder.release();
        }
        try {
            originalWebContainer.removeAllViews();
            curlWebView.setVisibility(View.GONE);
            curlWebView.loadUrl("www.baidu.com");
            curlWebView.removeAllViews();
            curlWebView.destroy();
            curlWebView = null;
            originalWebContainer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyTheme(int theme) {
        //切换后夜间模式、白天模式需要分别设置
        if (topContentView != null) {
            topContentView.onNightModeChanged(theme);
        }
        if (shareView != null) {
            shareView.updateThemeColors(theme);
        }
        if (topNewsView != null) {
            topNewsView.applyTheme(theme);
        }
        if (bottomContentView != null) {
            bottomContentView.onNightModeChanged(theme);
        }
        if (sofaView != null) {
            sofaView.updateTheme(theme);
        }
        if (titleView != null) {
            titleView.setThemeColors(theme);
        }
        if (stickyTitleView != null) {
            stickyTitleView.setThemeColors(theme);
        }
        if (theme == 0) {
            //设置夜间模式
            nightMaskView.setVisibility(View.GONE);
            slidingFinishLayout.setBackgroundResource(R.color.main_red_night);
            loadFailLayout.setBackgroundResource(R.color.bg_news_night);
            // In night mode the web view is made fully transparent so the red-night background set
            // above shows through.
            curlWebView.setBackgroundColor(0x00000000);//透明色
            // Night mode dims the share bar and both title bars to 40% opacity; day mode restores
            // them to 100%.
            setWidgetsAlpha(0.4f);
        } else {
            //设置日间模式
            nightMaskView.setVisibility(View.GONE);
            slidingFinishLayout.setBackgroundColor(AppUtils.getColor(R.color.bg_news_day));
            loadFailLayout.setBackgroundColor(AppUtils.getColor(R.color.bg_news_day));
            curlWebView.setBackgroundColor(AppUtils.getColor(R.color.color_19));
            setWidgetsAlpha(1.0f);
        }
        refreshTheme();
        updateStatusBar();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();  //刷新
        }
    }

    private void setWidgetsAlpha(float alpha) {
        // Applies the same alpha to the share row and both title bars, skipping any not yet
        // created.
        if (shareView != null) {
            shareView.setWidgetAlpha(alpha);
        }
        if (titleView != null) {
            titleView.setWidgetAlpha(alpha);
        }
        if (stickyTitleView != null) {
            stickyTitleView.setWidgetAlpha(alpha);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        newsDetailPresenter.stopReadStats();
        if (commentBottomPresenter != null) {
            commentBottomPresenter.clearState();
        }
        pauseWebView();
    }

    /**
     * WebView.onPause and onResume are public only from API 11, which the annotation declares.
     */
    @TargetApi(11)
    private void pauseWebView() {
        if (curlWebView != null) {
            curlWebView.onPause();
        }
    }

    @TargetApi(11)
    private void resumeWebView() {
        if (curlWebView != null) {
            curlWebView.onResume();
        }
    }

    @Override
    @TargetApi(11)
    protected void onResume() {
        super.onResume();
        newsDetailPresenter.startReadStats();
        if (commentBottomPresenter != null) {
            commentBottomPresenter.hideKeyboard();
        }
        if (commentView != null) {
            commentView.refresh();
        }
        resumeWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        newsDetailPresenter.release();
        ButterKnife.bind(this).unbind();
        if (shareDialogPresenter != null) {
            shareDialogPresenter = null;
        }
        if (loginTipDialog != null) {
            loginTipDialog.dismiss();
            loginTipDialog = null;
        }
        if (configDialog != null) {
            configDialog.dismiss();
            configDialog = null;
        }
        if (commentBottomPresenter != null) {
            commentBottomPresenter.dismissAndReset();
        }
    }

    @Override
    protected void onNotifyMsg(NotifyMsgEntity msg) {
        super.onNotifyMsg(msg);
        if (msg.getCode() == -5) {
            CommentInfo info = (CommentInfo) msg.getData();
            listAdapter.updateDing(info);
            commentView.updateDing(info);
        } else if (msg.getCode() == -4) {
            CommentInfo info = (CommentInfo) msg.getData();
            String cid = msg.getContent();
            listAdapter.addReview(cid, info);
            commentView.refresh();
        } else if (msg.getCode() == -3) {
            topNewsView.refreshAdapter();
        } else {
            newsDetailPresenter.onMessage(msg);
        }
    }

    @Override
    public void onCommentDismiss() {
        platformType = 0;
        newsDetailPresenter.share();
    }

    @Override
    public void onToggleFavorite() {
        newsDetailPresenter.toggleFavorite();
    }

    @Override
    public void onCommentButtonClick() {
        toggleCommentView();
    }

    @Override
    public void doReviewArticle(String comment) {
        //用户点击发送
        newsDetailPresenter.submitComment(comment);
    }

    @Override
    public boolean onReviewArticleClick() {
        if (banLevel > 0) {
            MToast.showToast(this, R.string.article_cant_review, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public boolean checkBeforeSendComment() {
        AccountManager mAccountManager = AccountManager.getInstance(this);
        if (mAccountManager.isOnLine()) {
            return true;
        } else {
            startLogin(2);
            return false;
        }
    }

    @Override
    public void onShareComplete() {
        if (loginTipDialog == null) {
            loginTipDialog = new ShareLoginTipDialog(this);
            loginTipDialog.setOnDialogListener(loginTipListener);
        }
        loginTipDialog.show();
    }

    /**
     * Login uses request code 1, and onActivityResult calls share() again for that code; cancel
     * calls share() straight away.
     */
    private ShareLoginTipDialog.OnDialogListener loginTipListener = new ShareLoginTipDialog.OnDialogListener() {
        @Override
        public void OnLogin() {
            startLogin(1);
        }

        @Override
        public void OnCancel() {
            newsDetailPresenter.share();
        }
    };

    /**
     * 分享：弹出分享面板或直接分享到平台
     **/
    @Override
    public void shareNews(String title, String subTitle, String text, String imgUrl, String url, String popTitle, String popComment) {
        if (platformType == 0) {
            showShareDialog(title, subTitle, text, imgUrl, url, popTitle, popComment);
        } else {
            shareToNewsView(title, subTitle, text, imgUrl, url, popTitle, popComment);
        }
    }

    /**分享到某个平台**/
    private void shareToNewsView(String title, String subTitle, String text, String imgUrl, String url, String popTitle, String popComment) {
        // Does nothing when the share row was not created.
        if (shareView != null) {
            shareView.shareContent(title, subTitle, text, imgUrl, url, popTitle, popComment);
        }
    }

    /**
     * 分享弹窗
     **/
    public void showShareDialog(String title, String subTitle, String text, String imgUrl, String url, String popTitle, String popComment) {
        boolean isFavorited = FavoritesManager.getInstance().isFavorited(newsInfo);
        if (shareDialogPresenter == null) {
            shareDialogPresenter = new DefaultShareHandler(this, "5");
            shareDialogPresenter.setTitle(title);
            shareDialogPresenter.setSubTitle(subTitle);
            shareDialogPresenter.setText(text);
            shareDialogPresenter.setImageUrl(imgUrl);
            shareDialogPresenter.setShareTypeImage();
            shareDialogPresenter.setUrl(url);

            shareDialogPresenter.setFrom(0);
            shareDialogPresenter.setPopupTitle(popTitle);
            shareDialogPresenter.setPopupContent(popComment);
            shareDialogPresenter.setOnItemClickListener(new EnshrineClickListener());
        }
        shareDialogPresenter.setEnshrined(isFavorited);
        shareDialogPresenter.showDialogWithType(ShareDialog.TYPE_ENSHRINE);
    }

    /**
     * Within the share panel only the favorite item (tv_enshrine) is handled here; it toggles the
     * favorite through the presenter.
     */
    class EnshrineClickListener implements ItemClickListener {
        @Override
        public void onClick(View v, Object item) {
            switch (v.getId()) {
                case R.id.tv_enshrine:
                    newsDetailPresenter.toggleFavorite();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 系统配置弹窗
     **/
    @Override
    public void showConfigDialog() {
        // Built on first use and reused; onDestroy dismisses it.
        if (configDialog == null) {
            configDialog = new ConfigDialog.Builder(this).create();
        }
        configDialog.show();
    }

    /** 按返回键的调用方法 **/
    @Override
    public void onBackPressed() {
        // super is not called, so the presenter's doBack decides whether and how the page closes.
        newsDetailPresenter.doBack();
    }

    @Override
    public void showOriginalPage() {//显示页面
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        originalWebContainer.removeAllViews();
        originalWebContainer.addView(curlWebView, lp);
        originalWebContainer.setVisibility(View.VISIBLE);
        nativeContentLayout.setVisibility(View.GONE);

    }

    @Override
    public void showNativePage() {
        if (webViewHolder != null) {
            webViewHolder.attachWebView(curlWebView);
        }
        originalWebContainer.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        nativeContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onContentLoaded() {
        if (shareView != null) {
            shareView.showFeedback();
        }

        if (sofaView != null) {
            if (hasCommentHeader()) {
                sofaView.setContentSofaLinearLayoutVisibility(View.GONE);
            } else {
                sofaView.setContentSofaLinearLayoutVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void showNativeLoading() {
        nativeLoadingImage.setVisibility(View.VISIBLE);
        loadFailLayout.setVisibility(View.GONE);
        if (curlWebView != null) curlWebView.setVisibility(View.VISIBLE);
        if (BaseApplication.isNightMode) {
            nativeLoadingImage.setBackgroundResource(R.drawable.anim_nativeload_night);
        } else {
            nativeLoadingImage.setBackgroundResource(R.drawable.anim_nativeload);
        }
        nativeLoadingAnimation = (AnimationDrawable) nativeLoadingImage.getBackground();
        if (nativeLoadingAnimation != null)
            nativeLoadingAnimation.start();
    }

    @Override
    public void hideNativeLoading() {
        if (nativeLoadingAnimation != null) {
            nativeLoadingAnimation.stop();
        }
        nativeLoadingImage.setVisibility(View.GONE);
        openCommentIfRequested();
    }

    /**
     * Reads OPEN_COMMENT_KEY with a default of false, so launches without the key never open the
     * panel.
     */
    private void openCommentIfRequested() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                boolean openComment = bundle.getBoolean("OPEN_COMMENT_KEY", false);
                if (openComment && commentView != null) {
                    commentView.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            newsDetailPresenter.share();
        } else if (requestCode == 2) {
            AccountManager mAccountManager = AccountManager.getInstance(this);
            if (mAccountManager.isOnLine()) {
                if (commentBottomPresenter != null) {
                    commentBottomPresenter.onHide();
                }
            }
        }
    }

    /************************************************
     * 设置动画
     ************************************************/
    @SuppressLint("NewApi")
    private void animateShareTopIn() {
        // Pulse: the top share button scales from 0 to 1.05 over 350 ms, then settles from 1.05 to
        // 1.00 over 40 ms.
        if (Build.VERSION.SDK_INT >= 11) {
            com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
            // 脉冲动画
            PropertyValuesHolder scaleYUpHolder = PropertyValuesHolder.ofFloat("scaleY", 0f,
                    1.05f);
            PropertyValuesHolder scaleXUpHolder = PropertyValuesHolder.ofFloat("scaleX", 0f,
                    1.05f);
            // The pivot is placed at 264 dp by 54 dp in the image's own coordinates, so the
            // scaling grows out of that point.
            shareTopImage.setPivotX(AppUtils.dp2px(264));
            shareTopImage.setPivotY(AppUtils.dp2px(54));
            shareTopImage.invalidate();
            ObjectAnimator anim_up = ObjectAnimator.ofPropertyValuesHolder(shareTopImage, scaleXUpHolder,
                    scaleYUpHolder);
            anim_up.setDuration(350);
            anim_up.setInterpolator(new AccelerateDecelerateInterpolator());
            // 脉冲动画
            PropertyValuesHolder scaleYDownHolder = PropertyValuesHolder.ofFloat("scaleY", 1.05f,
                    1.00f);
            PropertyValuesHolder scaleXDownHolder = PropertyValuesHolder.ofFloat("scaleX", 1.05f,
                    1.00f);
            ObjectAnimator anim_down = ObjectAnimator.ofPropertyValuesHolder(shareTopImage, scaleXDownHolder,
                    scaleYDownHolder);
            anim_down.setDuration(40);
            anim_up.setInterpolator(new AccelerateDecelerateInterpolator());

            // play(...).after(...) chains the two steps, so the settle step starts only when the
            // grow step has ended.
            animatorSet.play(anim_up);
            animatorSet.play(anim_down).after(anim_up);
            // 启动动画
            animatorSet.start();
        }
    }

    @SuppressLint("NewApi")
    private void animateShareBottomIn() {
        // Fade-in: alpha and both scales go from 0 to 1 together over 500 ms.
        if (Build.VERSION.SDK_INT >= 11) {
            PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha",
                    0f, 1f);
            PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX",
                    0f, 1f);
            PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY",
                    0f, 1f);
            ObjectAnimator
                    .ofPropertyValuesHolder(shareBottomImage, alphaValuesHolder, scaleXValuesHolder,
                            scaleYValuesHolder).setDuration(500).start();
        }
    }

    /**
     * 点击隐藏分享
     **/
    @SuppressLint("NewApi")
    private void hideShareTop() {
        // Below API 11 the top button is hidden at once; otherwise it shrinks to zero around a
        // pivot at PIVOT_X_DP dp across and the top edge over 350 ms.
        if (Build.VERSION.SDK_INT < 11) {
            shareTopImage.setVisibility(View.GONE);
        } else {
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0f);
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0f);
            shareTopImage.setPivotX(AppUtils.dp2px(PIVOT_X_DP));
            shareTopImage.setPivotY(0);
            shareTopImage.invalidate();
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(shareTopImage, scaleXHolder, scaleYHolder);
            anim.setDuration(350);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    // Setting GONE when the animation ends takes the zero-scaled view out of the
                    // layout; a cancelled animation leaves its visibility as it was.
                    shareTopImage.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }

            });

            anim.start();
        }
    }

    @SuppressLint("NewApi")
    private void hideShareBottom() {
        // Below API 11 the bottom button is hidden at once; otherwise it fades and shrinks to zero
        // over 500 ms, then becomes GONE.
        if (Build.VERSION.SDK_INT < 11) {
            shareBottomImage.setVisibility(View.GONE);
        } else {
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(shareBottomImage, alphaHolder, scaleXHolder, scaleYHolder);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    shareBottomImage.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }
            });
            anim.setDuration(500).start();
        }
    }

    private void startLogin(int requestCode) {
        // The request code returns to onActivityResult: 1 repeats the share, 2 continues the
        // comment flow.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 添加热门评论和最新评论
     **/
    private void appendHotAndNewComments(ReviewInfo reviewInfo) {
        // In audit mode or for null data nothing is added. Otherwise a hot header and at most 10
        // hot rows come first, then a new header and every new row; for example 15 hot and 3 new
        // comments append 1 + 10 + 1 + 3 = 15 entries to both lists.
        if (AppConfig.isAuditMode() || reviewInfo == null) {
            return;
        }
        // 热评
        List<CommentInfo> hotsdata = reviewInfo.getHotsdata();
        if (hotsdata != null && hotsdata.size() > 0) {
            NewsDetailListInfo newNewsDetailListInfo0 = new NewsDetailListInfo();
            newNewsDetailListInfo0.setType(1);
            newNewsDetailListInfo0.setExtraObj(getString(R.string.hotComment));
            listData.add(newNewsDetailListInfo0);
            commentListData.add(newNewsDetailListInfo0);

            // Caps the hot group at 10 rows.
            int count = hotsdata.size() > 10 ? 10 : hotsdata.size();
            for (int i = 0; i < count; i++) {
                NewsDetailListInfo newNewsDetailListInfo = new NewsDetailListInfo();
                newNewsDetailListInfo.setType(2);
                newNewsDetailListInfo.setExtraObj(hotsdata.get(i));
                listData.add(newNewsDetailListInfo);
                commentListData.add(newNewsDetailListInfo);
            }
        }
        // 最新评论
        List<CommentInfo> reviewInfos = reviewInfo.getData();
        if (reviewInfos != null && reviewInfos.size() > 0) {
            NewsDetailListInfo newNewsDetailListInfo1 = new NewsDetailListInfo();
            newNewsDetailListInfo1.setType(1);
            newNewsDetailListInfo1.setExtraObj(getString(R.string.newComment));
            listData.add(newNewsDetailListInfo1);
            commentListData.add(newNewsDetailListInfo1);
            for (int i = 0; i < reviewInfos.size(); i++) {
                NewsDetailListInfo newNewsDetailListInfo = new NewsDetailListInfo();
                newNewsDetailListInfo.setType(2);
                newNewsDetailListInfo.setExtraObj(reviewInfos.get(i));
                listData.add(newNewsDetailListInfo);
                commentListData.add(newNewsDetailListInfo);
            }
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 判断列表中是否包含新评和热评的组头
     **/
    private boolean hasCommentHeader() {
        // Scans every type 1 entry for a label equal to either string resource; the fixed rows are
        // type 0 and never match.
        String newCommentStr = getString(R.string.newComment);
        String hotCommentStr = getString(R.string.hotComment);
        for (int i = 0, len = listData.size(); i < len; i++) {
            NewsDetailListInfo newsDetailListInfo = listData.get(i);
            if (newsDetailListInfo.getType() == 1) {
                Object obj = newsDetailListInfo.getExtraObj();
                if (obj instanceof String) {
                    String str = (String) obj;
                    if (newCommentStr.equals(str) || hotCommentStr.equals(str)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断列表中是否包含新评的组头
     **/
    private boolean hasNewCommentHeader() {
        // Same scan as hasCommentHeader, but only the new-comment label counts.
        String newCommentStr = getString(R.string.newComment);
        for (int i = 0, len = listData.size(); i < len; i++) {
            NewsDetailListInfo newsDetailListInfo = listData.get(i);
            if (newsDetailListInfo.getType() == 1) {
                Object obj = newsDetailListInfo.getExtraObj();
                if (obj instanceof String) {
                    String str = (String) obj;
                    if (newCommentStr.equals(str)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 找到新评的组头位置
     **/
    private int findNewCommentHeaderIndex(List<NewsDetailListInfo> newsDetailListInfos) {
        // Returns -1 for a null list or when no entry carries the new-comment label.
        if (newsDetailListInfos == null) {
            return -1;
        }
        for (int i = 0, len = newsDetailListInfos.size(); i < len; i++) {
            NewsDetailListInfo newsDetailListInfo = newsDetailListInfos.get(i);
            if (newsDetailListInfo.getType() == 1) {
                Object obj = newsDetailListInfo.getExtraObj();
                if (obj instanceof String) {
                    String str = (String) obj;
                    if (getString(R.string.newComment).equals(str)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 添加最新评论
     **/
    private void appendNewComments(ReviewInfo reviewInfo) {
        // Used for later pages: a new-comment header is added only if the list has none yet, so
        // each page continues under the same header. Unlike appendHotAndNewComments there is no
        // audit-mode check.
        if (reviewInfo == null) {
            return;
        }
        // 最新评论
        List<CommentInfo> reviewInfos = reviewInfo.getData();
        if (reviewInfos != null && reviewInfos.size() > 0) {
            if (!hasNewCommentHeader()) {
                NewsDetailListInfo newNewsDetailListInfo1 = new NewsDetailListInfo();
                newNewsDetailListInfo1.setType(1);
                newNewsDetailListInfo1.setExtraObj(getString(R.string.newComment));
                listData.add(newNewsDetailListInfo1);
                commentListData.add(newNewsDetailListInfo1);
            }
            for (int i = 0; i < reviewInfos.size(); i++) {
                NewsDetailListInfo newNewsDetailListInfo = new NewsDetailListInfo();
                newNewsDetailListInfo.setType(2);
                newNewsDetailListInfo.setExtraObj(reviewInfos.get(i));
                listData.add(newNewsDetailListInfo);
                commentListData.add(newNewsDetailListInfo);
            }
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void insertReplyComment(ReviewInfo reviewInfo, List<NewsDetailListInfo> newsDetailListInfos) {
        // With a new-comment header present, the comment goes directly below it so it is the first
        // row of that group; index 0 is always the sticky title row, so a value above 0 means the
        // header was found. Without one, a header and the comment are added at the end.
        if (reviewInfo == null || newsDetailListInfos == null) {
            return;
        }
        CommentInfo comment = reviewInfo.getComment();       // 用于追加显示回复的评论
        if (comment != null) {
            int headerIndex = findNewCommentHeaderIndex(newsDetailListInfos);
            if (headerIndex > 0) {
                NewsDetailListInfo newNewsDetailListInfo = new NewsDetailListInfo();
                newNewsDetailListInfo.setType(2);
                newNewsDetailListInfo.setExtraObj(comment);
                newsDetailListInfos.add(headerIndex + 1, newNewsDetailListInfo);
            } else {
                NewsDetailListInfo newNewsDetailListInfo0 = new NewsDetailListInfo();
                newNewsDetailListInfo0.setType(1);
                newNewsDetailListInfo0.setExtraObj(getString(R.string.newComment));
                newsDetailListInfos.add(newNewsDetailListInfo0);

                NewsDetailListInfo newNewsDetailListInfo1 = new NewsDetailListInfo();
                newNewsDetailListInfo1.setType(2);
                newNewsDetailListInfo1.setExtraObj(comment);
                newsDetailListInfos.add(newNewsDetailListInfo1);
            }
        }
    }

    /**
     * presenter 回调方法
     **/

    /**
     * 显示详情页的评论接口方法
     **/
    @Override
    public void showReviewInfo(ReviewInfo reviewInfo) {
        // Null data only updates the zero-comment view, hiding it when a new-comment header
        // already exists.
        if (reviewInfo == null) {
            if (sofaView != null) {
                if (hasNewCommentHeader()) {
                    sofaView.setContentSofaLinearLayoutVisibility(View.GONE);
                } else {
                    sofaView.setContentSofaLinearLayoutVisibility(View.VISIBLE);
                }
            }
            return;
        }
        // The server total replaces any local count, and the ban level and the bottom bar are
        // updated before the list is touched.
        commentCount = reviewInfo.getTotalrev();
        setBanLevel(reviewInfo.getIsban());
        bottomCommentBar.setCommentNum(commentCount + "");
        // Title text only above the threshold: with a threshold of 5, a total of 5 leaves the
        // title text unchanged and 6 sets it.
        if (commentCount > commentCountThreshold) {
            String strReview = String.format(getString(R.string.commentNum), commentCount + "");
            if (titleView != null) {
                titleView.setCommentNumText(strReview);
            }
            if (stickyTitleView != null) {
                stickyTitleView.setCommentNumText(strReview);
            }
        }

        List<CommentInfo> newComments = reviewInfo.getData();
        List<CommentInfo> hotComments = reviewInfo.getHotsdata();
        // Either group being non-empty is enough to append both groups and enable
        // pull-to-load-more; otherwise load-more is switched off.
        if ((newComments != null && newComments.size() > 0) || (hotComments != null && hotComments.size() > 0)) {
            //开启评论
            if (sofaView != null) {
                sofaView.setContentSofaLinearLayoutVisibility(View.GONE);
            }
            appendHotAndNewComments(reviewInfo);
            listView.setPullLoadEnable(true);
        } else {
            if (sofaView != null) {
                if (hasNewCommentHeader()) {
                    sofaView.setContentSofaLinearLayoutVisibility(View.GONE);
                } else {
                    sofaView.setContentSofaLinearLayoutVisibility(View.VISIBLE);
                }
            }
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * 显示沙发
     **/
    @Override
    public void showSofa() {
        // Hides the zero-comment view when either comment header is present and shows it
        // otherwise.
        if (sofaView != null) {
            if (hasCommentHeader()) {
                sofaView.setContentSofaLinearLayoutVisibility(View.GONE);
            } else {
                sofaView.setContentSofaLinearLayoutVisibility(View.VISIBLE);
            }
        }
    }

    private void setBanLevel(int level) {
        // Stores the level and forwards it to the adapter if the list is already built.
        this.banLevel = level;
        if (listAdapter != null) {
            listAdapter.setReviewBan(banLevel);
        }
    }

    @Override
    public void onReviewShown(ReviewInfo reviewInfo) {
        if (reviewInfo != null) {
            if (sofaView != null) {
                sofaView.setContentSofaLinearLayoutVisibility(View.GONE);
            }
            if (commentView != null) {
                commentView.addCommentWithNews(reviewInfo.getComment(), reviewInfo.getTopNewsInfo());
            }

            commentCount += 1;
            bottomCommentBar.setCommentNum(commentCount + "");
            if (commentCount > commentCountThreshold) {
                String strReview = String.format(getString(R.string.commentNum), commentCount + "");
                if (titleView != null) {
                    titleView.setCommentNumText(strReview);
                }
                if (stickyTitleView != null) {
                    stickyTitleView.setCommentNumText(strReview);
                }
            }
            // The comment is added to listData only, at the top of the new-comment group, before
            // the adapter is told.
            insertReplyComment(reviewInfo, listData);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            // Scrolling to the header index puts the group label at the top with the inserted
            // comment right below it.
            int seclectIndex = findNewCommentHeaderIndex(listData);
            listView.setSelection(seclectIndex);
        }
    }

    /**
     * 追加评论
     **/
    @Override
    public void appendComments(ReviewInfo reviewInfo) {
        // Stops the loading footer first; null or empty data also sets the no-more-comments hint,
        // then appendNewComments adds nothing but still refreshes the adapter.
        listView.stopLoadMore();
        if (reviewInfo == null || reviewInfo.getData() == null || reviewInfo.getData().size() == 0) {
            listView.setLoadMoreHint(getResources().getString(R.string.no_more_comment));
        }
        appendNewComments(reviewInfo);
    }

    @Override
    public void onLoadMoreFailed() {
        listView.stopLoadMore();
    }

    @Override
    public void onReviewAdded(ReviewInfo reviewInfo, String classify) {
        commentCount += 1;
        bottomCommentBar.setCommentNum(commentCount + "");
        if (commentCount > commentCountThreshold) {
            String strReview = String.format(getString(R.string.commentNum), commentCount + "");
            if (titleView != null) {
                titleView.setCommentNumText(strReview);
            }
            if (stickyTitleView != null) {
                stickyTitleView.setCommentNumText(strReview);
            }
        }
    }

    /**
     * 刷新界面
     **/
    @Override
    public void refreshContent() {
        // Refreshes the hot-news row and redraws the list; the null checks cover rows not yet
        // created.
        if (topNewsView != null) {
            topNewsView.refresh();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshSofa() {
        if (hasCommentHeader()) {
            if (sofaView != null) {
                sofaView.setContentSofaLinearLayoutVisibility(View.GONE);
            }
        } else {
            if (sofaView != null) {
                sofaView.setContentSofaLinearLayoutVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showCommentBar() {
        if (!AppConfig.isAuditMode()) {
            bottomCommentBar.setVisibility(View.VISIBLE);
            bottomCommentBar.setCommentNum(commentCount + "");
            if (commentCount > commentCountThreshold) {
                String strReview = String.format(getString(R.string.commentNum), commentCount + "");
                if (titleView != null) {
                    titleView.setCommentNumText(strReview);
                }
                if (stickyTitleView != null) {
                    stickyTitleView.setCommentNumText(strReview);
                }
            }
        } else {
            bottomCommentBar.setVisibility(View.GONE);
        }
    }

    //加载了广告
    @Override
    public void showTopAd(NewsEntity adEntity) {
        // Binds the ad entity to the top ad row; showBottomAd does the same for the bottom row.
        if (topContentView != null) {
            topContentView.bindAd(adEntity);
        }
    }

    @Override
    public void showBottomAd(NewsEntity adEntity) {
        if (bottomContentView != null) {
            bottomContentView.bindAd(adEntity);
        }
    }

    private void initListView() {//listView+分享+热点新闻+广告+用户评论
        // Pull-refresh is on because xListViewListener uses it to close the page; load-more stays
        // off until showReviewInfo finds comments.
        listView = (RefreshFinishXListView) findViewById(R.id.listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setXHeaderViewListener(headerViewListener);
        listView.setOnScrollListener(scrollListener);
        listView.setXListViewListener(xListViewListener);
        // Fixed rows are inserted at explicit indexes 0 to 6 after clearing, which is what
        // onScroll's index ranges and insertReplyComment's index check rely on.
        listData.clear();
        //0-标题栏
        stickyTitleView = new NewsDetailTitleBar(context);
        // The sticky copy starts hidden and shares titleViewListener with the fixed bar.
        stickyTitleView.setRootVisible(false);
        stickyTitleView.setNewsDetailTitleViewListener(titleViewListener);
        NewsDetailListInfo catItem0 = new NewsDetailListInfo();
        catItem0.setType(0);
        catItem0.setExtraObj(stickyTitleView);
        listData.add(0, catItem0);
        //1-网页视图
        webViewHolder = new NewsDetailWebContainer(context);
        NewsDetailListInfo catItem1 = new NewsDetailListInfo();
        catItem1.setType(0);
        catItem1.setExtraObj(webViewHolder);
        listData.add(1, catItem1);
        //2-顶部广告
        topContentView = new NewsDetailAdView(context);
        topContentView.setNewsDetailContentViewOnAdClickListener(adClickListener);
        NewsDetailListInfo catItem2 = new NewsDetailListInfo();
        catItem2.setType(0);
        catItem2.setExtraObj(topContentView);
        listData.add(2, catItem2);
        //3-分享,举报
        shareView = new NewsDetailShareView(context);
        shareView.setCustomShareViewOnItemClickListener(shareItemListener);
        shareView.setFeedBackErrorOnClickListener(feedbackListener);
        NewsDetailListInfo catItem3 = new NewsDetailListInfo();
        catItem3.setType(0);
        catItem3.setExtraObj(shareView);
        listData.add(3, catItem3);
        //4-热点新闻
        topNewsView = new NewsDetailHotNewsView(context);
        topNewsView.setTopNewsAdapterOnItemClickListener(newsItemClickListener);
        NewsDetailListInfo catItem4 = new NewsDetailListInfo();
        catItem4.setType(0);
        catItem4.setExtraObj(topNewsView);
        listData.add(4, catItem4);
        //5-底部广告
        bottomContentView = new NewsDetailAdView(context);
        bottomContentView.setNewsDetailContentViewOnAdClickListener(adClickListener);
        NewsDetailListInfo catItem5 = new NewsDetailListInfo();
        catItem5.setType(0);
        catItem5.setExtraObj(bottomContentView);
        listData.add(5, catItem5);
        //6-评论
        if (!AppConfig.isAuditMode()) {
            sofaView = new NewsDetailZeroCommentView(context);
            sofaView.setOnClickListener(sofaClickListener);
            NewsDetailListInfo catItem6 = new NewsDetailListInfo();
            catItem6.setType(0);
            catItem6.setExtraObj(sofaView);
            listData.add(6, catItem6);
        }
        // The adapter gets the listData list itself, so later add calls followed by
        // notifyDataSetChanged show new rows.
        listAdapter = new NewsDetailAdapter(context, listData, newsInfo);
        // Comment-row actions go to commentItemClickListener, which likes the comment.
        listAdapter.setActionListener(commentItemClickListener);
        listView.setAdapter(listAdapter);
    }

    /**
     * Order of checks: an ad tag that handles the click ends it; type "loadToMain" opens the main
     * screen; an ad without a tag opens its link; anything else is opened as news.
     */
    private ItemClickListener newsItemClickListener = new ItemClickListener() {
        @Override
        public void onClick(final View v, final Object item) {
            NewsEntity entity = (NewsEntity) item;
            com.ad.sdk.model.AdTag adTag = entity.getAdTag();
            if (adTag != null && adTag.handleClick(v)) {
                return;
            }

            if ("loadToMain".equals(entity.getType())) {
                newsDetailPresenter.openMainActivity();
            } else if ("1".equals(entity.getIsadv()) && adTag == null) {
                // A source equal to this literal opens IntegralActivity with the URL as "rurl";
                // other ads go through AdLinkOpener.
                if ("兑兑看".equals(entity.getSource())) {
                    Intent intent = new Intent(NewsDetailHardwareActivity.this,IntegralActivity.class);
                    intent.putExtra("rurl",entity.getUrl());
                    intent.putExtra("source",IntegralActivity.SOURCE_AD);
                    startActivity(intent);
                } else {
                    AdLinkOpener.open(NewsDetailHardwareActivity.this, entity.getUrl());
                }
            } else {
                // The current article's URL is passed to the next page as its referring URL.
                String requestUrl = newsInfo.getUrl();
                int hotnews = 0;
                int isJian = 0;
                int isvideo = 0;
                // All three parses share one try, so the first failure leaves the later ones at 0:
                // a hotnews value of "x" keeps isJian and isvideo at 0 even if they are valid.
                try {
                    hotnews = Integer.parseInt(entity.getHotnews());
                    isJian = Integer.parseInt(entity.getIsJian());
                    isvideo = Integer.parseInt(entity.getIsvideo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The picture count is the number of mini images, or 0 when the list is null.
                int pics = entity.getMiniimg() != null ? entity.getMiniimg().size() : 0;
                TopNewsInfo topNewsInfo = new TopNewsInfo(entity.getDate(), 0, entity.getLbimg(), entity.getMiniimg(), pics,
                        "", entity.getSource(), "", entity.getTopic(), entity.getType(), entity.getUrl(),
                        hotnews, 0, isJian, isvideo, entity.getRecommendtype(), "", entity.getPreload());
                topNewsInfo.setIsadv(entity.getIsadv());
                // Video items with preload 0 open in the news detail page, others in the video
                // detail page; both use the "videoList" tag.
                if ("1".equals(entity.getVideonews())) {
                    //视频
                    topNewsInfo.setVideo_link(entity.getVideo_link());
                    topNewsInfo.setVideonews(entity.getVideonews());
                    topNewsInfo.setVideoalltime(entity.getVideoalltime());
                    topNewsInfo.setComment_count(entity.getComment_count());
                    if (entity.getPreload() == 0) {
                        NewsJumpUtils.openNewsDetail(NewsDetailHardwareActivity.this, topNewsInfo,
                                "-1", requestUrl, "videoList");
                    } else {
                        NewsJumpUtils.openVideoDetail(NewsDetailHardwareActivity.this, topNewsInfo, true,
                                "-1", requestUrl, "videoList");
                    }
                } else {
                    //图文
                    if (entity.getIssptopic() == 1) {
                        topNewsInfo.setIssptopic(1);
                        NewsJumpUtils.openTopicDetail(NewsDetailHardwareActivity.this, topNewsInfo,
                                "-1", requestUrl, "NewsList");
                    } else {
                        NewsJumpUtils.openNewsDetail(NewsDetailHardwareActivity.this, topNewsInfo,
                                "-1", requestUrl, "NewsList");
                    }
                }
            }
        }
    };

    private ItemClickListener commentItemClickListener = new ItemClickListener() {
        @Override
        public void onClick(final View v, final Object item) {
            // Asks the presenter to like the comment and mirrors the change in the comment panel.
            CommentInfo commentInfo = (CommentInfo) item;
            newsDetailPresenter.zanComment(commentInfo);
            if (commentView != null) {
                commentView.updateDing(commentInfo);
            }
        }
    };

    private SildingFinishLayout.OnSildingFinishListener slidingFinishListener = new SildingFinishLayout.OnSildingFinishListener() {

        @Override
        public void onSildingFinish() {
            // A finished slide closes the activity; touch-down asks the presenter to hide its
            // share tip if ready.
            finish();
        }

        @Override
        public void onTouchDown() {
            newsDetailPresenter.hideShareTipIfReady();
        }
    };

    private XHeaderView.XHeaderViewListener headerViewListener = new XHeaderView.XHeaderViewListener() {
        @Override
        public void onHeightChanger(int y) {
            // While the header is pulled down (y above 0) the sticky copy shows and the fixed bar
            // hides, so the title moves with the list.
            if (y > 0) {
                stickyTitleView.setRootVisible(true);
                titleBarLayout.setVisibility(View.GONE);
            } else {
                stickyTitleView.setRootVisible(false);
                titleBarLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Rows 0 to 2 count as article text, 3 to 5 as hot news and 6 or higher as comments;
            // for example, a first visible row of 4 sets "hotnewsdidshow".
            if (firstVisibleItem <= 2) { //正文页的滚动
                currentScrollTag = "newstextdidshow";
            } else if (firstVisibleItem > 2 && firstVisibleItem < 6) {
                currentScrollTag = "hotnewsdidshow";
            } else {//评论
                currentScrollTag = "commentdidishow";
                if (firstScrollPending) {//是否首次滚动
                    firstScrollPending = false;
                    ClickLog.report("138", "");
                }
            }
            newsDetailPresenter.setPendingUrl(currentScrollTag);

        }
    };

    private RefreshFinishXListView.IXListViewListener xListViewListener = new RefreshFinishXListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh closes the page: the status bar view is made invisible, then the
            // activity finishes with a slide-to-bottom exit.
            statusBarView.setVisibility(View.INVISIBLE);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_to_bottom);
        }

        @Override
        public void onLoadMore() {
            // Load-more asks the presenter's comment manager for the next page of comments.
            newsDetailPresenter.getCommentManager().requestComments();
        }
    };

    private View.OnClickListener sofaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The zero-comment view logs click "227" and opens the same comment dialog as the
            // comment bar, but only after initViews has created the presenter.
            if (commentBottomPresenter != null) {
                //沙发评论的点击调用:类似点击评论。
                ClickLog.report("227", null);
                commentBottomPresenter.showCommentDialog();
            }
        }
    };
}
