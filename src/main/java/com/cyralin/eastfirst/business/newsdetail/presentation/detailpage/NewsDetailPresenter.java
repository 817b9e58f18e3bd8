/*
 * Drives a news article detail screen: it reads the article and its origin tag from the launching
 * Intent, works out which URL to load, and renders the article in a CurlWebView, either by loading
 * that URL or by loading HTML built locally from a cached or downloaded template. loadDetail (or
 * refresh) must run first, because it reads the Intent, wires the WebView clients and JavaScript
 * bridge, and creates the main-thread Handler that the rest of the flow posts to. preloadContent
 * builds HTML on a worker thread and posts message 6, and handleLoadMode then picks a load path
 * from computeLoadMode. A large enough layout or enough load progress posts message 5 once; its
 * handler finishes loading, pulls the page text for sharing, and injects the image scripts whose
 * callbacks fill the shared images list. offlineMode, newsTemplate, htmlContent and images are
 * shared between the worker threads, the JavaScript callbacks and the Handler, and release clears
 * the pending messages and drops the view.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.detailpage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsdk.feed.core.AdManager;
import com.ad.sdk.model.AdTag;
import com.adsdk.feed.core.FeedAdManager;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.prefs.StringPrefsUtils;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.presentation.presenter.impl.CommentDetailPresenter;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.data.source.NewsDetailCache;
import com.cyralin.eastfirst.business.newsdetail.data.source.NewsListLoader;
import com.cyralin.eastfirst.business.newsdetail.data.source.NewsStatisticsReporter;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.online.PeriodicReporter;
import com.cyralin.eastfirst.business.newsdetail.presentation.detailpage.NewsDetailContract;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageGalleryActivity;
import com.cyralin.eastfirst.business.newsdetail.view.callback.NewsEntityListener;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.common.data.db.history.dao.ReadHistoryDao;
import com.cyralin.eastfirst.common.domain.interactor.messaging.ApkDownloadManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatisticsReporter;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.common.domain.model.BaiDuAdStatisticsInfo;
import com.cyralin.eastfirst.common.domain.model.HistorysItem;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.activity.FeedBackErrorActivity;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.fragemnt.ShareCallback;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.webview.CurlWebView;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.ActivityStackUtils;
import com.cyralin.eastfirst.utils.AdLinkOpener;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DetailActivityManager;
import com.cyralin.eastfirst.utils.HtmlTemplateUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.utils.UrlWhitelist;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.FavoritesManager;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.utils.javascript.JavaScriptHelper;
import com.cyralin.eastfirst.utils.javascript.JsCallback;
import com.cyralin.eastnews.R;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 详情页面逻辑处理
 */
public class NewsDetailPresenter implements NewsDetailContract.Presenter {

    /**
     * Supplies the push flag and sends the read report; buildDisplayUrl replaces this instance
     * with a fresh one on the mini-site branch.
     */
    private NewsStatisticsReporter statsHelper;

    /**
     * Image metadata for the article, indexed by the position that image-tap messages carry.
     * Online it is refilled by parseImageInfo from a JavaScript callback; offline it is replaced
     * by the list parsed from htmlContent.
     */
    private List<Image> images = new ArrayList<>();



    /**
     * Channel type from the "type" Intent extra; share drops it when it contains a dot.
     */
    private String type;
    /**
     * Created at the end of loadDetail; loads the detail-page ads and reports ad clicks.
     */
    private AdPresenter adTracker;


    /**
     * Clamped to at least 200 in the constructor; the layout listener posts message 5 only once
     * the WebView is measured taller than this.
     */
    private int screenHeight;

    private CurlWebView webView;
    private String articleUrl;//文章的url
    /**
     * The URL actually loaded into the WebView; on the mini-site host it carries extra
     * recommendation parameters appended to rawUrl.
     */
    private String targetUrl;

    private Activity activity;
    /**
     * Article title taken from newsInfo; onReceivedTitle falls back to the page title when this is
     * empty, and share uses it as the title and default content.
     */
    private String topic;
    /**
     * Origin tag from the "from" Intent extra. Most branches compare it with fixed tags through
     * from.equals, so the extra has to be present.
     */
    private String from;
    /**
     * Highest progress below 100 seen so far, so the progress bar never moves backwards.
     */
    private int scrollProgress = 0;//当前加载画面的进度

    private TopNewsInfo newsInfo;

    /**
     * Set at the end of loadDetail; until then computeLoadMode returns -1 and nothing is loaded.
     */
    private boolean pageReady = false;//界面是否加载完毕


    private ShareGate shareHandler;
    /**
     * Filled by the getWebContent callback after extractPageText runs; share cleans it and cuts it
     * to 40 characters in place.
     */
    private String pageText;//取网页内容
    /**
     * Complete HTML built from newsTemplate in the current day or night style; when it is
     * non-empty, computeLoadMode can choose mode 0.
     */
    private String htmlContent;//组装好的html模板
    /**
     * Raw article template from the cache or the network; when it is empty, computeLoadMode
     * chooses mode 1 to fetch it.
     */
    private String newsTemplate;
    /**
     * True from onPageStarted until onLoadComplete or onReceivedError; while it is set,
     * handleLoadMode does nothing, so a second message 6 cannot restart a load in progress.
     */
    private boolean pageLoading = false;
    /**
     * Created on the main thread in loadDetail or refresh; the JavaScript bridge and the worker
     * threads post to it, and release clears and nulls it so that later posts are skipped.
     */
    private Handler handler;

    private String picNums;
    /**
     * Picture-set flag from newsInfo; only refresh assigns it and picNums, and saveHistory copies
     * both into the history record.
     */
    private int tuji;

    private JavaScriptHelper jsHelper;
    private JsBridge jsBridge;

    private boolean imageScriptsInjected = false;
    /**
     * Makes sure saveHistory runs at most once per load: it is set by loadDetail or refresh when a
     * topic exists, and otherwise by the first good onReceivedTitle.
     */
    private boolean historyRecorded = false;

    /**
     * Starts as the first thumbnail of newsInfo; parseImageInfo overwrites it with the first
     * parsed image, and share falls back to images when it is still empty.
     */
    private String coverImage;// 新闻的图片链接
    private boolean favorited = false;// 新闻是否已经收藏

    private String rawUrl;
    /**
     * URL handed to the share dialog: targetUrl for whitelisted articles, otherwise the base URL
     * with login parameters.
     */
    private String finalUrl;

    /**
     * Holds the result of setShareParams; once it is true, share skips rebuilding the parameters
     * and only sends.
     */
    private boolean shareInfoBuilt = false;



    private NewsDetailCache preloadHelper;

    /**
     * Read from preferences with a default of true; it becomes false for good once the tip has
     * been shown, because showShareTip stores false.
     */
    private boolean needShowShareTip = false;
    /**
     * Set by message 2, which is posted five seconds after the tip appears; hideShareTipIfReady
     * acts only after that.
     */
    private boolean shareTipReady = false;


    /**
     * Related news list shared with the view; AdEntitiesSubscriber replaces its contents, and
     * appendLoadMoreEntity adds a trailing load-more marker.
     */
    private List<NewsEntity> entities;

    /**
     * True when the article is rendered from a local template or offline file rather than by
     * loading targetUrl. Related news, comments, ads and read stats are loaded only in this mode,
     * and a load failure resets it to false.
     */
    private boolean offlineMode = false;

    private PeriodicReporter readStats;

    /**
     * Set once any resource from the mini-site host has loaded; after that, every further resource
     * load reapplies the night theme.
     */
    private boolean miniSiteLoaded = false;

    private NewsListLoader relatedNewsLoader;


    /**
     * Constructed, initialised and started in the constructor; showAds attaches ads to the related
     * news list through it.
     */
    private AdManager adsHelper;

    /**
     * Makes sure message 5 is posted only once per presenter, whichever trigger fires first:
     * layout, progress or the delayed offline post.
     */
    private boolean scrollMessageSent = false;

    private CommentDetailPresenter commentManager;

    /**
     * Set once the night style has been injected during an online load, so onProgressChanged
     * injects it only once.
     */
    private boolean themeApplied = false;

    private Dialog saveImageDialog;
    private View saveImageView;


    /**
     * Nulled in release, which is why nearly every call on it is guarded by a null check.
     */
    private NewsDetailContract.NewsDetailView pageView;
    private NewsEntityListener detailView;
    private CommentaryView commentView;


    /**
     * Builds the helpers that outlive the page: the share gate, the feed ad manager (init must
     * precede start), the statistics reporter, the cache singleton and the related news loader.
     */
    public NewsDetailPresenter(Activity activity, NewsDetailContract.NewsDetailView pageView, ShareCallback shareCallback, CommentaryView commentView, NewsEntityListener detailView) {
        this.activity = activity;
        this.pageView = pageView;
        this.detailView = detailView;
        this.commentView = commentView;
        shareHandler = new ShareGate(activity.getApplicationContext(),shareCallback);
        adsHelper = new FeedAdManager(activity);
        adsHelper.init();
        adsHelper.start();
        statsHelper = new NewsStatisticsReporter(activity.getApplicationContext());
        preloadHelper = NewsDetailCache.getInstance(activity.getApplicationContext());
        relatedNewsLoader = new NewsListLoader();
        entities = new ArrayList<>();

        screenHeight = DeviceUtils.getScreenHeight(this.activity);
        // A very small or failed screen measurement would let almost any layout pass trigger
        // message 5, so the threshold never goes below 200 pixels.
        if (screenHeight < 200) {
            screenHeight = 200;
        }
    }


    /**
     * Reads the article, channel type, origin tag and index from the Intent extras into fields
     * that the rest of the presenter relies on.
     */
    private void readIntent() {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        newsInfo = (TopNewsInfo)bundle.getSerializable("topNewsInfo");
        type = bundle.getString("type");
        from = bundle.getString("from");
        // index is a string extra that is passed on to the comment presenter, the read report and
        // the feedback screen.
        index = bundle.getString("index");
        if (newsInfo == null ) {
            return;
        }
    }


    /**
     * Must be called once the WebView exists. It reads the Intent, resolves every URL and the
     * offline flag, records history, wires the WebView and JavaScript bridge, creates the Handler,
     * then applies the theme and toolbar and marks the page ready.
     */
    public void loadDetail(CurlWebView webView){
        // Has to run first, because every later step reads newsInfo, from or type.
        readIntent();
        if (webView == null) {
            return;
        }
        // Must follow readIntent, because the favourite lookup needs newsInfo.
        this.favorited = FavoritesManager.getInstance().isFavorite(newsInfo);

        // Must run before the layout choice just below, which depends on offlineMode.
        this.resolveUrls();

        if (offlineMode) {
            if (pageView!=null){
                pageView.showOfflineLayout();
            }
        } else {
            if (pageView!=null){
                pageView.showOnlineLayout();
            }
        }
        saveNewsIds();

        topic = newsInfo.getTopic();
        if (!TextUtils.isEmpty(topic)) {
            this.saveHistory();
            this.historyRecorded = true;
        }


        this.webView = webView;

        // Watches layout passes until the WebView is taller than the screen height, then posts
        // message 5 and unregisters itself, so the check cannot fire twice.
        this.webView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (NewsDetailPresenter.this.webView.getMeasuredHeight() > screenHeight) {
                            sendLayoutMessage();

                            ViewTreeObserver obs = NewsDetailPresenter.this.webView.getViewTreeObserver();

                            // Below API 16 only the older, deprecated method name exists, so the
                            // removal call is chosen by SDK level.
                            if (Build.VERSION.SDK_INT < 16) {
                                obs.removeGlobalOnLayoutListener(this);
                            } else {
                                obs.removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });

        this.webView.defaultSettings();
        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(chromeClient);
        this.webView.setDownloadListener(new DownloadStartListener());
        this.webView.setOnLongClickListener(longClickListener);
        applyTextSize();
        // Registers the bridge under the name "NewsDetail"; the injected scripts call
        // window.NewsDetail.* to reach the JsBridge methods.
        this.jsBridge = new JsBridge();
        this.jsHelper = new JavaScriptHelper(this.jsBridge, "NewsDetail");
        this.jsHelper.addJavascriptInterface(this.webView);
        // Login pages are registered in DetailActivityManager with false and every other origin
        // with true; openInNewsPage later finishes the login activity through this registry.
        if(from.equals("newsDetailLogin")){
            DetailActivityManager.addActivity(activity, false);
        }else{
            DetailActivityManager.addActivity(activity, true);
        }
        // Main-thread dispatcher for the codes posted by this presenter: 0 is an image tap, 1 a
        // theme change from the page, 2 share-tip readiness, 5 first layout or load complete, and
        // 6 the result of preloadContent.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Guards the index sent from the page so that an out-of-range tap, or one
                        // that arrives before the images list is filled, does nothing.
                        if (images == null || images.size() == 0 || msg.arg1 >= images.size()) {
                            return;
                        }
                        int msgIndex = msg.arg1;

                        // In no-image mode on a non-Wi-Fi network, the first tap on a hidden image
                        // only reveals it: the src is swapped to the original and the page's
                        // replace() is called. A second tap opens the gallery. For example, the
                        // first tap on image 2 runs replace('2'), and the next tap opens the
                        // gallery at 2.
                        boolean isSeeBigNoWifi = PreferenceUtils.getBoolean(
                                AppUtils.getContext(), "image_mode",
                                false);
                        boolean isWifi = NetworkUtils
                                .getNetworkType(AppUtils.getContext()) == NetworkUtils.NETWORK_WIFI;
                        if (isSeeBigNoWifi && !isWifi) {
                            if (images.get(msgIndex).isShowNoImage()) {
                                openImageGallery(msgIndex);
                            } else {
                                images.get(msgIndex).setShowNoImage(true);
                                images.get(msgIndex).setSrc(images.get(msgIndex).getOriginal_src());
                                NewsDetailPresenter.this.webView.loadUrl("javascript:replace('" + msgIndex + "')");
                            }
                        } else {
                            openImageGallery(msgIndex);
                        }

                        break;
                    case 1:
                        if (pageView!= null) {
                            pageView.updateTheme(msg.arg1);
                        }
                        break;
                    case 5:
                        // onLoadComplete runs first, clearing pageLoading and starting the footer
                        // loads; the page text and image metadata are then pulled from the loaded
                        // DOM.
                        onLoadComplete();
                        extractPageText();
                        injectImageScripts();
                        break;
                    case 2:
                        shareTipReady = true;
                        break;
                    case 6:
                        handleLoadMode();
                        break;
                    default:
                        break;
                }
            }
        } ;

        // Theme style code 0 means night and 1 means day, which is the same convention the
        // JavaScript theme callback uses.
        if (BaseApplication.isNightMode) {
            if (pageView!=null){
                pageView.updateTheme(0);
            }
        } else {
            if (pageView!=null){
                pageView.updateTheme(1);
            }
        }

        if (pageView!=null){
            pageView.showSimpleToolbar();
        }

        if (favorited){
            if (pageView!=null) {
                pageView.showFavorited();
            }
        }

        needShowShareTip = PreferenceUtils.getBoolean(
                activity.getApplicationContext(), "needShowSharTip", true);

        // Set only after the Handler and the views are ready, so computeLoadMode cannot choose a
        // load path earlier.
        pageReady = true;

        adTracker =  new AdPresenter(activity.getApplicationContext(),detailView,articleUrl,type);

        // The comment presenter needs newsInfo and index, so it is built only after readIntent.
        commentManager = new CommentDetailPresenter(activity,commentView,newsInfo,index,type);

        readStats = PeriodicReporter.getInstance();

    }


    /**
     * The order matters: articleUrl and targetUrl derive from rawUrl, finalUrl may reuse
     * targetUrl, and isOfflinePreload classifies targetUrl, so each step needs the one before it.
     */
    private void resolveUrls() {
        this.rawUrl = getNewsUrl();
        this.articleUrl = NumberUtils.getBaseUrl(this.rawUrl);
        this.targetUrl = buildDisplayUrl();
        this.finalUrl = buildFinalUrl();
        this.coverImage = getCoverImage();
        this.offlineMode = isOfflinePreload();
        recordNewsRead();
    }





    /**
     * Re-reads the Intent and recomputes the URLs, offline flag, history and theme for the same
     * WebView without rewiring its clients or bridge. Its new Handler handles only codes 5, 1, 2
     * and 6, and code 5 here only completes the load. Comments load and the read report is sent
     * straight away.
     */
    public void refresh(){
        readIntent();
        rawUrl = getNewsUrl();
        topic = newsInfo.getTopic();
        articleUrl = NumberUtils.getBaseUrl(rawUrl);
        targetUrl = buildDisplayUrl();
        this.finalUrl = buildFinalUrl();
        this.coverImage = getCoverImage();
        this.offlineMode = isOfflinePreload();

        // The picture-set flag and picture count are set before saveHistory so that the history
        // record carries them.
        tuji = newsInfo.getIstuji();
        picNums = newsInfo.getPicnums();

        saveNewsIds();

        topic = newsInfo.getTopic();
        if (!TextUtils.isEmpty(topic)) {
            this.saveHistory();
            this.historyRecorded = true;
        }

        favorited = FavoritesManager.getInstance().isFavorite(newsInfo);
        if (favorited){
            if (pageView!=null) {
                pageView.showFavorited();
            }
        }

        if (BaseApplication.isNightMode) {
            if (pageView!=null){
                pageView.updateTheme(0);
            }
        } else {
            if (pageView!=null){
                pageView.updateTheme(1);
            }
        }

        if (pageView!=null){
            pageView.showSimpleToolbar();
        }

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5:

                        onLoadComplete();

                        break;
                    case 1:
                        if (pageView!= null) {
                            pageView.updateTheme(msg.arg1);
                        }
                        break;
                    case 2:
                        shareTipReady = true;
                        break;
                    case 6:
                        handleLoadMode();
                        break;
                    default:
                        break;
                }
            }
        } ;

        commentManager = new CommentDetailPresenter(activity,commentView,newsInfo,index,type);
        commentManager.loadComments();

        String pushpos = statsHelper.getPushFlag(rawUrl);
        statsHelper.sendReport(activity.getApplicationContext(), type, articleUrl, newsInfo.getType(), index, newsInfo.getHotnews() + "", newsInfo.getRecommendtype(), pushpos);

        readStats = PeriodicReporter.getInstance();

        recordNewsRead();

    }


    /**
     * Runs on a new thread and, for origins other than ads and login, counts the daily read and
     * appends articleUrl to a comma-separated preference list. The list and id are wrapped in
     * commas so that only whole entries match: with "a,b" stored, id "b" is found and "ab" is not,
     * and id "c" gives "a,b,c".
     */
    private void saveNewsIds(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!from.equals("newsDetailAD") && !from.equals("newsDetailLogin") &&!from.equals("from_ad") && !from.equals("from_splash_ad")) {
                    recordDailyReadCount();
                    String newsIds = StringPrefsUtils
                            .getString(AppUtils.getContext(),
                                    "news_ids_cache", "2015");
                    String id = articleUrl;
                    if (TextUtils.isEmpty(newsIds)) {
                        StringPrefsUtils.putString(
                                AppUtils.getContext(),
                                "news_ids_cache", id);
                    } else {
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(newsIds) && !("," + newsIds + ",").contains("," + id + ",")) {
                            newsIds += "," + id;
                            StringPrefsUtils.putString(AppUtils.getContext(),
                                    "news_ids_cache", newsIds);
                        }
                    }
                }
            }
        }).start();
    }






    private String getNewsUrl(){
        return newsInfo != null ? newsInfo.getUrl() : "";
    }

    /**
     * 构建新闻详情页加载的url
     */
    private String buildDisplayUrl() {
        if (TextUtils.isEmpty(rawUrl)) {
            return "";
        }
        String result;
        if (from.equals("newsDetailAD") || from.equals("newsDetailLogin") || from.equals("from_ad") || from.equals("from_splash_ad") || from.equals("SPECIAL")) {
            result = rawUrl;
        } else {
            // Only the mini-site host gets recommendation parameters; the last argument is true
            // when rawUrl does not contain "ime".
            if (rawUrl.startsWith("https://mini.news.example") || rawUrl.startsWith("http://mini.news.example")) {
                boolean contains = rawUrl.contains("ime");
                statsHelper = new NewsStatisticsReporter(activity.getApplicationContext());
                String iume = statsHelper.buildRecommendParams(index, type, newsInfo, !contains);
                result = NumberUtils.appendParams(rawUrl, iume);

            } else {
                result = rawUrl;
            }
        }

        return result;
    }

    private String buildFinalUrl() {
        String url = "";
        if (UrlWhitelist.contains(activity, articleUrl)) {
            url = targetUrl;
        } else {
            String loginParams = new NewsStatisticsReporter(activity.getApplicationContext()).buildLoginParams(type);
            url = articleUrl + "?" + loginParams;
        }
        return url;
    }


    /**
     * Returns the src of the first thumbnail, or "" when newsInfo or its thumbnail list is null or
     * empty.
     */
    private String getCoverImage() {
        String coverImage = "";
        if (newsInfo != null) {
            List<Image> miniimg = newsInfo.getMiniimg();

            if (miniimg != null && miniimg.size() > 0) {
                coverImage = newsInfo.getMiniimg().get(0).getSrc();
            }
        }
        return coverImage;
    }

    /**
     * Decides whether the article is rendered from local content. Ad and login origins never are,
     * and the offline-reading origin always is. For any other origin, URL types other than 8 use
     * newsInfo preload: 1 and 2 mean local, 0 does not. For example, a mini-site URL (type 2) with
     * preload 1 gives true, while a generic web URL (type 8) gives false.
     */
    private boolean isOfflinePreload(){

        boolean b = false;

        if (newsInfo == null) {
            return false;
        }

        if (!from.equals("newsDetailAD") &&!from.equals("from_ad") && !from.equals("newsDetailLogin")) {
            if (from.equals("offLineRead")){
                b = true;
            } else {
                int linktype = classifyUrl(targetUrl);
                if (linktype != 0 && linktype != 8) {
                    int preload = newsInfo.getPreload();
                    switch (preload) {
                        case 0:
                            b = false;
                            break;
                        case 1:
                            b = true;
                            break;
                        case 2:
                            b = true;
                            break;
                        default:
                            break;
                    }
                }

            }

        }

        return b;

    }


    /**
     * Registers the read with its channel; the read count is increased only for origins other than
     * ads, login and the splash ad, and nothing is registered when rawUrl is empty.
     */
    private void recordNewsRead(){
        NewsStatisticsReporter helper = new NewsStatisticsReporter(activity.getApplicationContext());

        if (!TextUtils.isEmpty(rawUrl)) {
            boolean increaseCount = !from.equals("newsDetailAD") && !from.equals("newsDetailLogin")
                    && !from.equals("from_ad") && !from.equals("from_splash_ad");
            helper.setChannelNames(articleUrl, type, increaseCount);
        }
    }

    /**
     * Empties the page body through JavaScript, so the WebView's own error page is not left
     * visible.
     */
    private void clearBody(WebView webView) {
        webView.loadUrl("javascript:document.body.innerHTML=''");
    }

    /**
     * A load failure shows up as a title equal to the localized "cannot find page" string or,
     * ignoring case, the English "Webpage not available".
     */
    private boolean isErrorTitle(String title) {
        return activity.getResources().getString(R.string.can_not_find_webview).equals(title) || "Webpage not available".equalsIgnoreCase(title);
    }

    /**
     * True for any classified URL that was not opened from an ad or login origin; onReceivedTitle
     * uses it to choose the full news toolbar and the share tip.
     */
    private boolean isWebPage(){
        return classifyUrl(targetUrl) != 0 && !from.equals("newsDetailAD") && !from.equals("newsDetailLogin")
                && !from.equals("from_ad") && !from.equals("from_splash_ad");
    }


    private int classifyUrl(String url){
        int result = -1;
        if (TextUtils.isEmpty(url)) {
            result = -1;
        } else {
            if (url.startsWith("http://home.news.example/")) {
                result = 4;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                if (url.startsWith("http://mini.news.example") || url.startsWith("http://testing.news.example/") || url.startsWith("https://mini.news.example")) {
                    result = 2;
                } else if (url.startsWith("http://changyan.sohu.com/api/oauth2/sso/sohu-cookie")) {
                    result = 7;
                } else if (url.contains("changyan.sohu.com") || url.contains("plus.sohu.com") || url.contains("api.weibo.com") || url.contains("graph.qq.com/oauth") || url.contains("xui.ptlogin2.qq.com") ||
                        url.contains("graph.renren.com/oauth")
                        ) {
                    result = 3;
                } else if (url.startsWith("javascript:")) {
                    result = 6;
                } else if (url.endsWith(".jpeg") || url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".gif")) {
                    result = 5;
                } else {
                    result = 8;
                }
            } else {
                result = 1;
            }
        }

        return result;
    }


    /**
     * Position string from the Intent extras; it goes to the comment presenter, the read report
     * and the feedback screen.
     */
    private String index;
    /**
     * 查看图片
     *
     * @param index 查看第几个图片
     */
    private void openImageGallery(int index) {
        // The gallery receives the whole images list together with the index to start at.
        Intent intent = new Intent(activity,
                NewsDetailImageGalleryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putSerializable("imagelist", (Serializable) images);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }



    /**
     * Builds the share parameters once and then sends. With page text, the title becomes the topic
     * and the content the first 40 characters of the cleaned text; without it, the title is the
     * app name and the content the topic. A 120-character text is cut to its first 40 characters.
     */
    public void share(){
        if (!shareInfoBuilt) {

            String type = this.type;

            // A channel type that contains a dot is not passed to the share handler.
            if (!TextUtils.isEmpty(type) && type.contains(".")) {
                type = null;
            }

            if (TextUtils.isEmpty(coverImage) && images != null && images.size() > 0) {
                coverImage = images.get(0).getSrc();// 当图片列表有图时，分享缩略图取第一张图片
            }

            String shareTitle = activity.getResources().getString(
                    com.cyralin.eastnews.R.string.app_name);
            String shareFirendTitle = topic;
            String shareContent = topic;

            String shareImageUrl = coverImage;
            String shareUrl = finalUrl;
            String logPic = articleUrl;

            if (!TextUtils.isEmpty(pageText)) {
                pageText = NumberUtils.cleanText(pageText);
                if (pageText.length() > 40) {
                    pageText = pageText.substring(0, 40);
                }
                shareTitle = topic;

                shareFirendTitle = topic;
                if (!TextUtils.isEmpty(pageText)) {
                    shareContent = pageText;
                }
            }


            // For the "olympic" origin with no page text, the friend title and content are
            // replaced by a fixed string resource.
            if ("olympic".equals(from)) {

                if (TextUtils.isEmpty(pageText)) {
                    shareFirendTitle = activity.getResources().getString(
                            R.string.share_olimpic);

                    shareContent = activity.getResources().getString(
                            R.string.share_olimpic);
                }
            }

            shareInfoBuilt = shareHandler.setShareParams(shareTitle,
                    shareFirendTitle, shareContent, shareImageUrl, shareUrl, type, logPic);

        }
        // Runs on every call, including when the parameters were built on an earlier one.
        shareHandler.sendPendingShare();
    }


    public void showConfigDialog(){
        if (pageView!=null) {
            pageView.openConfigDialog();
        }
    }

    /**
     * Hides the tip only after message 2 has marked it ready, and only once, because
     * needShowShareTip is then cleared.
     */
    public void hideShareTipIfReady(){
        if (needShowShareTip && shareTipReady) {
            if (pageView!=null) {
                pageView.hideShareTip(newsInfo.getPreload());
            }
            needShowShareTip = false;
        }
    }


    /**
     * Storing false in preferences limits the tip to one showing across launches; message 2, five
     * seconds later, makes it ready to hide.
     */
    private void showShareTip() {
        if (pageView!=null) {
            pageView.showShareTip(newsInfo.getPreload());
        }
        PreferenceUtils.putBoolean(activity, "needShowSharTip", false);
        if (handler != null) {
            handler.sendEmptyMessageDelayed(2, 5000);
        }
    }



    /**
     * Needs a network connection. The favourite flag and the share dialog's static flag flip
     * before the request, and FavoriteSubscriber puts both back if it fails. Action 0 means add
     * and 1 means remove.
     */
    public void toggleFavorite(){
        if (!NetworkUtils.isConnected(AppUtils.getContext())) {
            AppUtils.showToast(AppUtils.getString(com.cyralin.eastnews.R.string.net_not_connect));
            return;
        }
        // The topic may have been filled from the page title, so it is copied back into newsInfo
        // before the record is stored.
        if (TextUtils.isEmpty(newsInfo.getTopic())) {
            newsInfo.setTopic(topic);
        }
        if (!favorited) {
            favorited = true;
            ShareDialog.isEnshrined = true;
            FavoritesManager.getInstance().addFavorite(newsInfo, new FavoriteSubscriber(0));
            ClickLog.report("3", null);
        } else {
            favorited = false;
            ShareDialog.isEnshrined = false;
            FavoritesManager.getInstance().removeFavorite(newsInfo, new FavoriteSubscriber(1));
            ClickLog.report("4", null);
        }
    }






    /**
     * Reloads the saved text-size level and turns it into a WebView text zoom percentage scaled by
     * the font scale. Small, middle, big and biggest map to 90, 100, 115 and 120, and any other
     * value to 100. For example, big with scale 1.3 gives (int) 149.5 = 149.
     */
    public void applyTextSize() {
        AppUtils.textSize = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.textSize);
        final int size;
        if (AppUtils.textSize == AppUtils.TEXT_SIZE_SMALL) {
            size = (int) (90.0F * AppUtils.getFontScale());
        } else if (AppUtils.textSize == AppUtils.TEXT_SIZE_MIDDLE) {
            size = (int) (100.0F * AppUtils.getFontScale());
        } else if (AppUtils.textSize == AppUtils.TEXT_SIZE_BIG) {
            size = (int) (115.0F * AppUtils.getFontScale());
        } else if (AppUtils.textSize == AppUtils.TEXT_SIZE_BIGGEST) {
            size = (int) (120.0F * AppUtils.getFontScale());
        } else {
            size = (int) (100.0F * AppUtils.getFontScale());
        }
        if (webView!=null) {
            webView.setTextZoom(size);
        }

        if (pageView!=null) {
            pageView.onTextSizeChanged();
        }
    }



    /**
     * Opens the main screen when it is not in the stack or when the page came from the splash ad,
     * then finishes with a slide-out animation.
     */
    public void doBack(){
        if (!ActivityStackUtils.isMainActivityActive()) {
            openMainActivity();
        }

        if ("from_splash_ad".equals(from)) {
            openMainActivity();
        }
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }



    /**
     * On a worker thread, loads the template from the cache only when none is held and builds the
     * HTML only when a template exists and no HTML has been built. It then posts message 6 so that
     * the load path is chosen on the main thread.
     */
    public void preloadContent() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final int style = BaseApplication.isNightMode ? 0 : 1;
                if (TextUtils.isEmpty(newsTemplate)) {
                    newsTemplate = preloadHelper.getNewsHtml(newsInfo);
                }
                if (!TextUtils.isEmpty(newsTemplate) && TextUtils.isEmpty(htmlContent)) {
                    htmlContent = preloadHelper.buildHtml(style, newsTemplate);
                }
                if (handler != null) {
                    handler.sendEmptyMessage(6);
                }
            }
        }).start();
    }


    /**
     * Picks and starts a load path on the main thread unless a page is already loading. Mode 2
     * loads targetUrl, 0 loads the cached HTML, 1 fetches the template, 3 reads the offline file,
     * 8 shows the preloading view, and -1 shows the error view and leaves offline mode.
     */
    private void handleLoadMode() {
        if (pageLoading) {
            return;
        }
        // When the whitelist check for an empty URL passes, a toast shows the article's preload
        // value.
        boolean isConnected = UrlWhitelist.contains(activity.getApplicationContext(), "");
        if (isConnected) {
            MToast.makeText(activity.getApplicationContext(),
                    "" + newsInfo.getPreload(), 1).show();
        }
        final int mode = computeLoadMode();
        switch (mode) {
            case 2:
                try {
                    if (webView != null) {
                        webView.loadUrl(targetUrl);
                    }
                } catch (Exception e) {
                    if (pageView!=null) {
                        pageView.showError();
                    }
                }
                break;
            case 0:
                loadCachedHtml();
                break;
            case 1:
                loadFromNetwork();
                break;
            case 3:
                loadOfflineFile();
                break;
            case 8:
                showFallbackView();
                break;
            case -1:
                if (pageView!=null) {
                    pageView.showError();
                }
                offlineMode = false;
                break;
            default:
                break;
        }
    }

    /**
     * Used for picture-set articles (mode 8), which are never rendered here; only the preloading
     * view is shown.
     */
    private void showFallbackView() {
        if (pageView!=null) {
            pageView.showPreloading();
        }
    }

    /**
     * Reads the offline copy stored under the type's "offline" folder with a file name derived
     * from rawUrl, and builds HTML from it in the current style. Empty HTML shows the error view.
     * With no network, the HTML is adapted for offline viewing before it is loaded.
     */
    private void loadOfflineFile() {
        String fileName = DeviceUtils.toCacheFileName(rawUrl);
        String path = CacheWriter.getFilePath(type, fileName, activity, "offline");
        File file = new File(path);
        int style = BaseApplication.isNightMode ? 0 : 1;
        String html = preloadHelper.buildHtmlFromFile(activity.getApplicationContext(), style, file);
        if (TextUtils.isEmpty(html)) {
            if (pageView!=null) {
                pageView.showError();
            }
        } else {
            if (webView != null) {
                if (NetworkUtils.isConnected(activity)) {
                    if (pageView!=null) {
                        pageView.onContentLoaded();
                    }
                } else {
                    html = HtmlTemplateUtils.adaptOffline(html);
                }
                webView.loadDataWithBaseURL("newsDetail", html, "text/html", "utf-8", "");
            }
        }
    }

    /**
     * Loads the built HTML with the base URL "newsDetail" and sends the read report. If any step
     * throws, offline mode is dropped and preloadContent runs again; the next message 6 then gets
     * mode 2, so the real URL is loaded instead.
     */
    private void loadCachedHtml() {
        try {
            if (webView != null) {
                webView.loadDataWithBaseURL("newsDetail", htmlContent, "text/html", "utf-8", "");
            }

            String pushpos = statsHelper.getPushFlag(rawUrl);
            statsHelper.sendReport(activity.getApplicationContext(), type, articleUrl, newsInfo.getType(), index, newsInfo.getHotnews() + "", newsInfo.getRecommendtype(), pushpos);

            if (pageView!=null) {
                pageView.onContentLoaded();
            }

        } catch (Exception e) {
            offlineMode = false;
            preloadContent();
        }
    }


    /**
     * Fetches the template from the network. PreloadSubscriber stores the template and HTML and
     * calls preloadContent, whose message 6 then finds both set and chooses mode 0.
     */
    public void loadFromNetwork(){
        if (pageView!=null) {
            pageView.showPreloading();
        }
        preloadHelper.fetchNewsHtml(activity.getApplicationContext(), newsInfo, new PreloadSubscriber());
    }


    /**
     * Related news, read stats, comments and ads in the methods below all run only in offline
     * mode, where the footer is native rather than part of the web page.
     */
    public void loadRelatedNews() {
        if (offlineMode) {
            relatedNewsLoader.loadNewsList(activity.getApplicationContext(), newsInfo, type, new AdEntitiesSubscriber());
        }
    }


    public void stopReadStats(){
        if (offlineMode) {
            readStats.cancelPending();
        }
    }

    public void startReadStats() {
        if (offlineMode) {
            // Starts the periodic read report with the raw URL, the news type and whatever
            // pendingUrl was last set.
            readStats.start(rawUrl, newsInfo.getType(), getPendingUrl());
        }
    }



    public void loadComments() {
        if (offlineMode) {
            commentManager.loadComments();
        }
    }


    public void loadDetailAds(){
        if (offlineMode) {
            adTracker.loadAds(null);
        }
    }










    /**
     * The checks run in order of precedence: not ready or no URL gives -1, offline reading gives
     * 3, an ad gives 2, a picture set gives 8, and online mode gives 2. In offline mode, a missing
     * template gives 1, a template without built HTML gives 2, and both present gives 0. For
     * example, an ad article gives 2 even when offlineMode is true.
     */
    private int computeLoadMode() {
        if (!pageReady || TextUtils.isEmpty(rawUrl)) {
            return -1;
        }
        if (from.equals("offLineRead")) {
            return 3;
        }
        if ("1".equals(newsInfo.getIsadv())) {
            return 2;
        }
        if (1 == newsInfo.getIstuji()) {
            return 8;
        }
        if (!offlineMode) {
            return 2;
        }
        if (TextUtils.isEmpty(newsTemplate)) {
            return 1;
        }
        if (TextUtils.isEmpty(htmlContent)) {
            return 2;
        }
        return 0;
    }


    /**
     * Appends a "loadToMain" marker entity to a non-empty list and republishes it; each call adds
     * another marker.
     */
    public void appendLoadMoreEntity() {
        if (entities != null && entities.size() != 0) {
            NewsEntity newsEntity = new NewsEntity();
            newsEntity.setType("loadToMain");
            entities.add(newsEntity);
            if (pageView!=null) {
                pageView.showRelatedNews(entities);
            }
        }
    }


    /**
     * Both comment actions delegate to the comment presenter, which exists only after loadDetail
     * or refresh.
     */
    public void zanComment(CommentInfo commentInfo){
        commentManager.zanComment(commentInfo);
    }


    public void submitComment(String comment){
        commentManager.sendComment(comment);
    }


    /**
     * Drops the WebView, unregisters the activity, removes every queued message so that no pending
     * 2, 5 or 6 runs after teardown, and nulls the Handler so that bridge and worker posts are
     * skipped, then detaches the share and comment helpers.
     */
    public void release(){
        pageView.onRelease();
        this.webView = null;
        DetailActivityManager.removeActivity(activity);
        if (handler!= null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (pageView!=null) {
            pageView = null;
        }

        if (shareHandler!=null){
            shareHandler.detachView();
        }

        if (commentManager!=null){
            commentManager.release();
        }

    }

    /**
     * Does nothing when the activity is null; otherwise starts the target screen and finishes the
     * current one with the slide animation.
     */
    private void startActivityAndFinish(Activity activity, Class toClass) {
        if (activity != null) {
            Intent intent = new Intent(activity, toClass);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            activity.finish();
        }
    }
    /**
     * Only opens the main screen once the application has finished initialising.
     */
    public void openMainActivity() {
        if (BaseApplication.isInitialized) {
            startActivityAndFinish(activity, MainActivity.class);
        }
    }


    /**
     * Stops the current load and opens the URL in a new detail page tagged with the video list
     * origin or the news-detail origin; a page opened from login also finishes the login activity.
     */
    private void openInNewsPage(String url) {
        if (webView != null) {
            webView.stopLoading();
        }
        if ("videoList".equals(from)) {
            NewsJumpUtils.openWebPage(activity, articleUrl, url, "videoList");
        } else {
            NewsJumpUtils.openWebPage(activity, articleUrl, url, "newsDetailNews");
        }

        if ("newsDetailLogin".equals(from)) {
            DetailActivityManager.finishLoginActivity();
        }
    }

    /**
     * A login page already tagged as login loads further login URLs in place; any other page opens
     * a new page with the login tag.
     */
    private void openLoginUrl(String url) {
        if (!from.equals("newsDetailLogin")) {
            if (webView != null) {
                webView.stopLoading();
            }
            NewsJumpUtils.openWebPage(activity, articleUrl, url, "newsDetailLogin");
        } else {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Pages that came from an ad keep loading ad links in place; other pages stop and open the
     * link in a new page with the ad tag.
     */
    private void openAdUrl(String url) {
        if (from.equals("newsDetailAD") || from.equals("from_ad") || from.equals("from_splash_ad")) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        } else {
            if (webView != null) {
                webView.stopLoading();
            }
            NewsJumpUtils.openWebPage(activity, articleUrl, url, "newsDetailAD");
        }
    }





    /**
     * Receives the related news list, always accepts it, copies it into the shared entities list,
     * attaches ads to it with detail-page statistics, and appends the load-more marker.
     */
    class AdEntitiesSubscriber extends BaseRxSubscriber{

        @Override
        public boolean handleData(Object result) {
            return shouldShow((List<NewsEntity>) result);
        }

        @Override
        public void onNext(Object result) {
            showAds((List<NewsEntity>) result);
        }

        public boolean shouldShow(List<NewsEntity> result) {
            return true;
        }

        public void showAds(List<NewsEntity> entities) {
            NewsDetailPresenter.this.entities.clear();
            NewsDetailPresenter.this.entities.addAll(entities);
            // Tags the ad request with page type "detail", the news type, the raw URL, the current
            // channel name and page number 1.
            BaiDuAdStatisticsInfo baidu = new BaiDuAdStatisticsInfo();
            baidu.setPgtype("detail");
            baidu.setNewstype(type);
            baidu.setUrl(rawUrl);
            baidu.setPosition(BaseApplication.channelName); // 设置频道名
            baidu.setAdpgnum(1 + "");
            adsHelper.attachAds(NewsDetailPresenter.this.entities, baidu);
            appendLoadMoreEntity();
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable error) {

        }
    }




    /**
     * Stores the downloaded template and the HTML built from it in the current style. On
     * completion, empty HTML is treated as an error; otherwise preloadContent posts message 6,
     * which loads the HTML.
     */
    class PreloadSubscriber extends BaseRxSubscriber{
        @Override
        public boolean handleData(Object result) {
            return handlePreloadResult((String) result);
        }

        public boolean handlePreloadResult(String html) {
            final int style = BaseApplication.isNightMode ? 0 : 1;
            newsTemplate = html;
            htmlContent = preloadHelper.buildHtml(style, html);
            return true;
        }

        @Override
        public void onCompleted() {
            if (pageView!=null) {
                pageView.hideLoading();
            }
            if (TextUtils.isEmpty(htmlContent)) {
                // onError is called with null here, so the failure is reported with the fixed
                // "Throwable is null" text.
                onError(null);
            } else {
                preloadContent();
            }
        }

        @Override
        public void onError(Throwable error) {
            if (pageView!=null) {
                pageView.showError();
            }
            // The failure is reported under "GET_NEWS_PRELOAD" with the error text, or with a
            // fixed message when there is no error object.
            if (error!= null && error.toString() != null) {
                StatisticsReporter.postStatistics("GET_NEWS_PRELOAD", "fail", error.toString());
            } else {
                StatisticsReporter.postStatistics("GET_NEWS_PRELOAD", "fail", "Throwable is null");
            }
        }
    }




    /**
     * 收藏新闻
     */
    class FavoriteSubscriber extends BaseRxSubscriber {

        /**
         * Carries 0 for an add request and 1 for a remove request.
         */
        public int action;// 0收藏，1取消

        @Override
        public boolean handleData(Object result) {
            return handleFavoriteResult((Boolean) result);
        }

        public FavoriteSubscriber(int action) {
            this.action = action;
        }

        public boolean handleFavoriteResult(Boolean success) {
            setEnabled(success.booleanValue());
            return true;
        }

        @Override
        public void onCompleted() {
            // The toast starts as the remove-success text and is switched to the add-success text
            // for action 0; observers are then notified with code -10.
            String toast = activity.getResources().getString(R.string.favorites_cancel_success);
            if (action == 0) {
                toast = activity.getResources().getString(com.cyralin.eastnews.R.string.favorites_success);
                //收藏成功
                if (pageView!=null) {
                    pageView.showFavorited();
                }
            } else {
                if (pageView!=null) {
                    pageView.showUnfavorited();
                }
            }

            NotifyCenter.getInstance().notifyObservers(-10);

            MToast.showToast(AppUtils.getContext(), toast, 0);
        }

        @Override
        public void onError(Throwable error) {
            // The shown state only changes in onCompleted, so undoing the flags is enough.
            favorited = action != 0;
            // For a failed add (action 0) this sets favorited back to false, for a failed remove
            // back to true, and the share dialog's flag follows the same value.
            ShareDialog.isEnshrined = favorited;
        }
    }

    /**
     * 与js交互的实例
     */
    class JsBridge implements JsCallback {

        /**
         * 解析图片信息
         *
         * @param info 图片信息
         */
        @JavascriptInterface
        public void getImageInfo(String info) {
            parseImageInfo(info);

        }

        /**
         * 更新主题
         *
         * @param style 0表示夜间模式 ，1表示日间模式
         */
        @JavascriptInterface
        public void updateTheme(String style) {
            // The style text must be numeric, because parseInt throws otherwise; the value is
            // passed on as message 1 so that the theme change reaches the view on the main thread.
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = Integer.parseInt(style);
            if (handler!= null) {
                handler.sendMessage(message);
            }
        }

        /**
         * 查看图片
         *
         * @param str
         */
        @JavascriptInterface
        public void showImageGallery(String str) {
            // The text is the index that the injected click script gives each img element; the tap
            // is passed on as message 0 and handled on the main thread.
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = Integer.parseInt(str);
            if (handler!= null) {
                handler.sendMessage(message);
            }
        }

        @JavascriptInterface
        public void resize(float height) {
            // The page height is truncated to an int and posted as message 4.
            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = (int)height;
            if (handler!= null) {
                handler.sendMessage(message);
            }
        }

        @JavascriptInterface
        public void openNews(String url, String channelName) {
            // The channel name must be numeric text, because it is parsed to an int before the
            // news is opened.
            NewsJumpUtils.openNews(activity, url, Integer.parseInt(channelName), articleUrl, "newsDetailNews");
        }

        @JavascriptInterface
        public void getWebContent(String content) {
            // Stored for share, which cleans it and shortens it to 40 characters.
            pageText = content;
        }
    }

    /**
     * 解析图片信息的内部逻辑
     *
     * @param info
     */
    private void parseImageInfo(String info) {
        if (!TextUtils.isEmpty(info)) {
            // Clearing first means a repeated callback replaces the list instead of adding the
            // same images twice.
            images.clear();// 防止出现重复图片
            if (info.contains("@_@")) {
                String[] strs = info.split("@_@");// 把所有图片信息都存放到数组中
                for (int i = 0; i < strs.length; ++i) {
                    String temp = strs[i];
                    if (temp.contains("#_#")) {
                        try {
                            String[] picPro = temp.split("#_#");
                            String name = picPro[0];// 图片名称
                            String src = picPro[1];// 图片地址src=”img/img.png“
                            if (i == 0) {
                                coverImage = src;
                            }
                            int imgwidth = Integer.parseInt(picPro[2]);// 图片宽度
                            int imgheight = Integer.parseInt(picPro[3]);// 图片高度

                            Image image = new Image();
                            image.setImgname(name);
                            image.setSrc(src);
                            image.setImgheight(imgheight);
                            image.setImgwidth(imgwidth);
                            images.add(image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }




    /**
     * Clears pageLoading. Online, it only tells the view. Offline, it stops early for the
     * offline-file mode when there is no network; otherwise it hides loading, shows the footer,
     * and starts related news and comments, plus detail ads unless the page is being read offline.
     */
    private void onLoadComplete() {
        pageLoading = false;
        if (!offlineMode) {
            if (pageView!=null) {
                pageView.onOnlineLoadComplete();
            }

        } else {
            int mode = computeLoadMode();

            if (pageView!=null) {
                pageView.onOfflineLoadComplete();
            }


            // 离线文件且无网络时不再加载其余内容
            if (mode == 3 && !NetworkUtils.isConnected(activity.getApplicationContext())) {
                return;
            }

            if (mode == 8) {
                if (pageView!=null) {
                    pageView.hideLoading();
                }
            }

            if (pageView!=null) {
                pageView.hideLoading();
                pageView.showDetailFooter();
            }


            loadRelatedNews();
            loadComments();
            if (!from.equals("offLineRead")) {
                loadDetailAds();
            }
        }


    }

    @Override
    public void onResume(){

    }

    @Override
    public void onPause(){

    }

    @Override
    public void onStop(){

    }

    @Override
    public void onDestroy(){

    }



    /**
     * Posts message 5 at most once. The flag is set even when no Handler exists yet, so no later
     * trigger posts it again.
     */
    private void sendLayoutMessage() {
        if (!scrollMessageSent) {
            Message message = Message.obtain();
            message.what = 5;
            if (handler!= null) {
                handler.sendMessage(message);
            }

            scrollMessageSent = true;
        }
    }


    /**
     * The ad tag handles the click first. When there is no tag, or the tag does not consume the
     * click, a plain ad with no tag opens either the integral screen (for one fixed source name)
     * or its link. Any other entity opens as a new detail page with the "from_ad" origin, and both
     * branches report the click.
     */
    public void onAdClicked(NewsEntity entity, View view) {
        AdTag tag = entity.getAdTag();
        if (tag == null || !tag.handleClick(view)) {
            if ("1".equals(entity.getIsadv()) && tag == null) {
                if ("兑兑看".equals(entity.getSource())) {
                    Intent intent = new Intent(activity, IntegralActivity.class);
                    intent.putExtra("rurl", entity.getUrl());
                    intent.putExtra("source", IntegralActivity.DEFAULT_SOURCE);
                    activity.startActivity(intent);
                } else {
                    AdLinkOpener.open(activity, entity.getUrl());
                }
                adTracker.reportAdStat("click", entity, articleUrl);
            } else {
                // Builds the article for the new detail page from the entity, with the thumbnail
                // count taken from its thumbnail list (0 when there is none) and fixed defaults
                // for the remaining fields.
                TopNewsInfo newsInfo = new TopNewsInfo(entity.getDate(), 0, entity.getLbimg(), entity.getMiniimg(), entity.getMiniimg() == null ? 0 : entity.getMiniimg().size(), "", entity.getSource(), "", entity.getTopic(), entity.getType(), entity.getUrl(), 0, 0, 0, 0, "-1", "", entity.getPreload());
                NewsJumpUtils.openNewsDetail(activity, newsInfo, "-1", articleUrl, "from_ad");
                adTracker.reportAdStat("click", entity, articleUrl);
            }

        }
    }


    public CommentDetailPresenter getCommentManager() {
        return commentManager;
    }

    /**
     * The value set here is passed to the periodic read report by startReadStats.
     */
    public String getPendingUrl() {
        return pendingUrl;
    }

    public void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    private String pendingUrl;

    /**
     * Opens the error-feedback screen with the article, its channel type and index.
     */
    public void openFeedback(){
        Intent intent = new Intent(activity,FeedBackErrorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsInfo", newsInfo);
        bundle.putString("type", type);
        bundle.putString("index", index);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    private class DownloadStartListener implements DownloadListener {

        @Override
        @TargetApi(11)
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Of the download details, only the URL is used; it is handed to the APK download
            // manager together with the app's package name.
            ApkDownloadManager.getInstance(activity).downloadApk(activity, activity.getPackageName(), url);
        }
    }


    /**
     * 长按图片弹出保存图片的对话框
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            boolean handled = false;
            // Returns true for any recognised hit type, which consumes the long press even when no
            // dialog is shown, and false when there is no hit result or the type is unknown. Only
            // image and image-link hits open the save dialog.
            WebView.HitTestResult hitTestResult = ((WebView) view).getHitTestResult();
            if (hitTestResult != null) {
                int hitType = hitTestResult.getType();
                if (hitType != WebView.HitTestResult.UNKNOWN_TYPE) {
                    switch (hitType) {
                        case WebView.HitTestResult.IMAGE_TYPE:
                        case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: {
                            final String imageUrl = hitTestResult.getExtra();
                            saveImageDialog = new Dialog(activity, R.style.WeslyDialog);
                            saveImageView = LayoutInflater.from(activity)
                                    .inflate(R.layout.pupwindow_pictrue_longclick_save, null);
                            saveImageDialog.setContentView(saveImageView);
                            LinearLayout background = (LinearLayout) saveImageView.findViewById(R.id.ll_bg);
                            TextView cancelView = (TextView) saveImageView.findViewById(R.id.tv_cancle);
                            TextView saveView = (TextView) saveImageView.findViewById(R.id.tv_pictrue_save);
                            View lineView = saveImageView.findViewById(R.id.view_line);
                            // The dialog's background, divider and text colours follow the
                            // night-mode flag at the moment the dialog opens.
                            if (BaseApplication.isNightMode) {
                                background.setBackgroundResource(R.color.news_detail_titlebar_night);
                                lineView.setBackgroundResource(R.color.common_line_night);
                                cancelView.setTextColor(AppUtils.getColor(R.color.common_text_black_night));
                                saveView.setTextColor(AppUtils.getColor(R.color.common_text_black_night));
                            } else {
                                background.setBackgroundResource(R.color.tab_text_color_selected_day);
                                lineView.setBackgroundResource(R.color.channel_btn_bg_bound);
                                cancelView.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
                                saveView.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
                            }
                            cancelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClickLog.report("130", "");
                                    if (saveImageDialog != null) {
                                        saveImageDialog.dismiss();
                                    }
                                }
                            });
                            saveView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClickLog.report("129", "");
                                    if (saveImageDialog != null) {
                                        saveImageDialog.dismiss();
                                    }
                                    // The image URL comes from the hit-test extra captured when
                                    // the long press happened.
                                    new ImageSaver(activity).saveImageUrl(imageUrl);
                                }
                            });
                            Window window = saveImageDialog.getWindow();
                            window.setWindowAnimations(R.style.AnimBottom);
                            window.setGravity(Gravity.BOTTOM);
                            // -1 and -2 are the platform's match-parent and wrap-content sizes, so
                            // the dialog spans the screen width at the bottom.
                            window.setLayout(-1, -2);
                            saveImageDialog.setCanceledOnTouchOutside(true);
                            saveImageDialog.show();
                            break;
                        }
                        default:
                            break;
                    }
                    handled = true;
                }
            }
            return handled;
        }
    };


    /**
     * 设置WebViewClient
     */
    private WebViewClient webViewClient = new WebViewClient() {

        // The mini-site flag is checked before it is set, so the first resource from that host
        // does not trigger the theme; every later resource load in night mode reapplies it.
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
            if (miniSiteLoaded && BaseApplication.isNightMode) {
                // 适配确保小站夜间模式
                applyWebTheme(0);
            }
            if (url.contains("http://mini.news.example")) {
                miniSiteLoaded = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            int mode = classifyUrl(url);
            Log.e("tag","override====>"+url);
            switch (mode) {
                case 0:
                    openAdUrl(url);
                    return true;
                case 1:
                    view.stopLoading();
                    return true;
                case 2:
                    openInNewsPage(url);
                    return true;
                case 3:
                    openLoginUrl(url);
                    return true;
                case 4:
                    openMainActivity();
                    return true;
                case 5:
                    view.stopLoading();
                    return true;
                case 7:
                    view.stopLoading();
                    return true;
                case 8:
                    return false;
                default:
                    break;
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            if (!offlineMode && pageView!=null) {
                pageView.showLoading();
            }
            pageLoading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        // In offline mode the footer is still shown so the native content stays usable; online,
        // the error view replaces the page.
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            pageLoading = false;
            if (offlineMode) {
                if (pageView!=null) {
                    pageView.hideLoading();
                    pageView.showDetailFooter();
                }
            } else {
                pageView.showError();
            }
        }
    };


    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Tracks the highest progress below 100, so the progress bar only moves forward.
            if (newProgress != 100 && newProgress >= scrollProgress) {
                scrollProgress = newProgress;
                int resultPercent = (int) (1.2 * newProgress);
                if (resultPercent >= 100 && newProgress >= 100) {
                    resultPercent -= 5;
                }
                if (pageView != null) {
                    pageView.setProgress(newProgress);
                }
            }
            // Online, the completion message is sent at 70 percent without waiting for the full
            // load. Offline, it is sent 500 ms after 100 percent. With the offline-reading origin,
            // neither path posts it and only the layout listener can.
            if (newProgress >= 70 && !offlineMode && !from.equals("offLineRead")) {
                // 非离线模式，当进度超过70%时完成一些初始化操作
                sendLayoutMessage();
            } else if (newProgress >= 100 && offlineMode && !from.equals("offLineRead")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendLayoutMessage();
                    }
                }, 500);

            }

            // The night style is injected once, at 50 percent, for online pages; offline HTML is
            // built in the night style already.
            if (!offlineMode && BaseApplication.isNightMode && !themeApplied && newProgress >= 50) {
                // 适配夜间模式
                applyWebTheme(0);
                themeApplied = true;
            }

        }

        // An error title clears the body and shows the error view. A good title fills an empty
        // topic, chooses the full or simple toolbar, shows the share tip when it is due, and
        // records history if that has not been done yet.
        public void onReceivedTitle(WebView webView, String title) {
            if (isErrorTitle(title)) {
                clearBody(webView);
                if (pageView!=null) {
                    pageView.showSimpleToolbar();
                    pageView.showError();
                }
            } else {
                if (TextUtils.isEmpty(topic)) {
                    topic = title;
                }

                if (isWebPage()) {
                    if (pageView!=null) {
                        pageView.showNewsToolbar(newsInfo.getPreload());
                    }
                    if (needShowShareTip) {
                        showShareTip();
                    }
                } else {
                    if (pageView!=null) {
                        pageView.showSimpleToolbar();
                    }
                }

                if (!historyRecorded) {
                    saveHistory();
                    historyRecorded = true;
                }
            }
        }
    };


    /**
     * Sends the innerText of the element with id "content" back through getWebContent, for use as
     * share text.
     */
    private void extractPageText() {
        if (webView!=null) {
            jsHelper.excuteJavaScript(webView, "javascript:(function(){"
                    + "var jcontent = document.getElementById('content').innerText ;"
                    + "window.NewsDetail.getWebContent(jcontent);"
                    + " })()");
        }//给webview追加JS
    }

    /**
     * Offline, the images are parsed from the built HTML, and the first one becomes the article's
     * only thumbnail when it has none. Online, a script collects each figure's caption, src, width
     * and height and returns them through getImageInfo. Both paths then give every img its index
     * as id with a click handler that calls showImageGallery, remove the first "pswp" element, and
     * clear the class of the first gallery element.
     */
    private void injectImageScripts() {
        if (offlineMode) {
            images = HtmlTemplateUtils.parseImages(htmlContent);
            List<Image> miniImages = newsInfo.getMiniimg();
            if (miniImages == null || miniImages.size() == 0) {
                List<Image> temp = new ArrayList<>();
                if (images != null && images.size() > 0) {
                    temp.add(images.get(0));
                    newsInfo.setMiniimg(temp);
                }
            }
        } else {
            if (webView!=null) {
                jsHelper.excuteJavaScript(webView,
                        "javascript:(function getElements(){"
                                + "  var sb = '' ;"
                                + " var figureTag=document.getElementsByTagName('figure');"
                                + " for(var i = 0;i<figureTag.length;i++){"
                                + "\tvar imgAlts =  figureTag[i].getElementsByClassName('noclick') ; "
                                + "\tvar imgAlt =' ' ;"
                                + " if(imgAlts.length>=1){imgAltTag = imgAlts[0].getElementsByTagName('p') ; imgAlt = imgAltTag[0].innerHTML ;}"
                                + ";"
                                + "\t  var imgTag = figureTag[i].getElementsByTagName('img') ;"
                                + "\t  var imgSrc = imgTag[0].src ;"
                                + "var imgwidth = imgTag[0].width ;"
                                + "var imgheight = imgTag[0].height ;"
                                + "var msg = imgAlt+'#_#'+imgSrc+'#_#'+imgwidth+'#_#'+imgheight+'@_@' ;"
                                + "sb = sb+msg ;" + "}"
                                + "window.NewsDetail.getImageInfo(sb); })()");//把图片的宽高从web解析出来
            }
        }


        if (webView!=null) {
            jsHelper.excuteJavaScript(webView, "javascript:(function assignImageClickAction(){"
                    + "var imgs=document.getElementsByTagName('img');"
                    + "var length=imgs.length;"
                    + "for(var i=0;i<length;i++){"
                    + "  var img=imgs[i];"
                    + "  img.id = i;"
                    + "  img.onclick=function(){"
                    + "var clickId = this.id ;"
                    + "\twindow.NewsDetail.showImageGallery(clickId);"
                    + "\t} "
                    + "}"
                    + "})()");//给webview追加JS
        }

        if (webView!=null) {
            jsHelper.excuteJavaScript(webView, "javascript:(function removePSWP(){" +
                    "var pswps=document.getElementsByClassName('pswp') ;" +
                    "var pswp = pswps[0] ;" +
                    "pswp.parentNode.removeChild(pswp);" + "})()");//删除web的pswp

        }
        if (webView!=null) {
            jsHelper.excuteJavaScript(webView, "javascript:(function stopA(){" +
                    "var gallery = document.getElementsByClassName('my-simple-gallery') ;" +
                    "gallery[0].className=' ' ;" + "})()");
        }
        imageScriptsInjected = true;
    }

    /**
     * Style 1 paints the body light and 0 paints it dark; both then call the bridge's updateTheme,
     * which reaches the view through message 1. Any other style does nothing. themeApplied is set
     * only by the night branch.
     */
    public void applyWebTheme(int style) {
        if (style == 1) {//日间
            if (webView!=null) {
                jsHelper.excuteJavaScript(webView,
                        "javascript:(function(){"
                                + "document.getElementsByTagName('body')[0].style.background='#f8f8f8';"
                                + "document.getElementsByTagName('body')[0].style.webkitTextFillColor= '#000000';"
                                + "window.NewsDetail.updateTheme('1');" + " })()");
            }
        } else if (style == 0) {//夜间
            if (webView!=null) {
                jsHelper.excuteJavaScript(
                        webView,
                        "javascript:(function(){"
                                + "document.getElementsByTagName('body')[0].style.background='#151515';"
                                + "document.getElementsByTagName('body')[0].style.webkitTextFillColor= '#777777';"
                                + "window.NewsDetail.updateTheme('0');" + " })()");
            }
            themeApplied = true;
        }
    }



    /**
     * Keeps a per-user, per-day list of read URLs in preferences, with keys suffixed by the user
     * id, which becomes "null" when the user is signed out. A change in the yyMMdd date clears the
     * list and the count. A URL already in the list returns early; otherwise it is appended as
     * "|url|" (stored "|a|" plus b gives "|a||b|") and a one-time read task report is sent in the
     * background.
     */
    private void recordDailyReadCount() {
        StringBuffer strBuffer = null;
        AccountManager accountManager = AccountManager
                .getInstance(activity.getApplicationContext().getApplicationContext());
        String userId = null;
        if (accountManager.isOnLine()) {
            userId = accountManager.getAccid();
        }

        String oldDate = PreferenceUtils
                .getString(AppUtils.getContext(), "read_date", "160201");
        String newDate = new SimpleDateFormat("yyMMdd").format(new Date(
                System.currentTimeMillis()));

        // 如果时间变化
        if (!newDate.equals(oldDate)) {// 隔夜清除数字与cache
            String cacheKey1 = "read_cache_url" + userId;
            PreferenceUtils.putString(AppUtils.getContext(), cacheKey1,
                    "");
            String cacheKey2 = "read_count" + userId;
            PreferenceUtils.putInt(AppUtils.getContext(), cacheKey2, 0);
        }
        PreferenceUtils
                .putString(AppUtils.getContext(), "read_date", newDate);

        String string = PreferenceUtils.getString(
                AppUtils.getContext(), "read_cache_url" + userId, "");
        int count = PreferenceUtils.getInt(AppUtils.getContext(),
                "read_count" + userId, 0);
        if (TextUtils.isEmpty(string)) {
            PreferenceUtils.putString(AppUtils.getContext(),
                    "read_cache_url" + userId, "|" + articleUrl + "|");
        } else {
            if (string.contains(articleUrl)) {// 对于重复阅读的请求过滤开来
                return;
            }
            if (strBuffer == null) {
                strBuffer = new StringBuffer();
            }
            strBuffer.delete(0, strBuffer.length());
            strBuffer.append(string).append("|" + articleUrl + "|");

            PreferenceUtils.putString(AppUtils.getContext(),
                    "read_cache_url" + userId, strBuffer.toString());
        }

        AppUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                StatsReporter
                        .reportOnce(ApiUrls.taskReadNewsUrl);
            }
        });

    }


    /**
     * Reacts to app-wide notifications. Code 17 reapplies the theme and, in no-image mode off
     * Wi-Fi, swaps every still-hidden image placeholder for the day or night asset. Code 11
     * reapplies the text size. Codes -11 and -12 pass a synced or unsynced reply to the comment
     * view when it belongs to the current review. Code 155 reveals the image at the given position
     * once.
     */
    public void onMessage(NotifyMsgEntity msg) {
        final int code = msg.getCode();
        if (code == 17) {//主题
            final int style = BaseApplication.isNightMode ? 0 : 1;
            applyWebTheme(style);
            boolean isSeeBigNoWifi = PreferenceUtils.getBoolean(AppUtils.getContext(), "image_mode", false);
            boolean isWifi = NetworkUtils.getNetworkType(AppUtils.getContext()) == NetworkUtils.NETWORK_WIFI;
            if (isSeeBigNoWifi && !isWifi) {
                for (int j = 0; j < images.size(); ++j) {
                    if (!images.get(j).isShowNoImage()) {
                        String src = BaseApplication.isNightMode ? "file:///android_asset/webview_load_more_night.png" : "file:///android_asset/webview_load_more_day.png";
                        webView.loadUrl("javascript:updateNightView('" + j + "','" + src + "')");
                    }
                }
            }
        } else if (code == 11) {//字体
            applyTextSize();
        } else if (code == -11) {
            ReviewInfo reviewInfo = (ReviewInfo) msg.getData();
            if (commentManager.isCurrentReview(reviewInfo) && commentView!=null) {
                commentView.onReplySynced(reviewInfo);
            }
        } else if (code == -12) {
            ReviewInfo reviewInfo = (ReviewInfo) msg.getData();
            if (commentManager.isCurrentReview(reviewInfo) && commentView!=null) {
                commentView.onReplyNotSynced(reviewInfo, "");
            }
        } else if (code == 155) {//无图处理
            // The message data is the image position; images that are already shown are left
            // untouched, so replace() runs only once per image.
            int position = (int) msg.getData();
            if (!(images.get(position).isShowNoImage())) {
                images.get(position).setShowNoImage(true);
                webView.loadUrl("javascript:replace('" + position + "')");
            }
        }

    }


    /**
     * History is not recorded for ad, login, splash-ad or video-list origins, or for video news.
     * The insert runs on the task executor and reads the current topic, URL, picture fields, type
     * and preload values when it runs.
     */
    private void saveHistory() {
        if (from != null && !from.equals("newsDetailAD") && !from.equals("newsDetailLogin") && !from.equals("from_ad")
                && !from.equals("from_splash_ad") && !"1".equals(newsInfo.getVideonews()) && !from.equals("videoList")) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HistorysItem item = new HistorysItem();
                    item.setReadTime(System.currentTimeMillis());
                    item.setTopic(topic);
                    item.setUrl(articleUrl);
                    item.setIstuji(tuji);
                    item.setPicnums(picNums);
                    item.setType(type);
                    item.setPreload(newsInfo.getPreload());
                    ReadHistoryDao.getInstance(AppUtils.getContext()).insert(item);
                }
            });
        }
    }

}
