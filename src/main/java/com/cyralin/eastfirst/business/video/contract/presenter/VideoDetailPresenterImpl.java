/*
 * Drives the video detail screen: loadNews captures a TopNewsInfo and derives the page, share and
 * image URLs and the favorite state, and every public method except loadRelatedVideos depends on
 * state it sets. Sharing hands the derived values to ShareGate. Favoriting goes through
 * VideoNewsActions with a FavoriteSubscriber that confirms or rolls back a flag flipped before the
 * request. Visit tracking drives the PeriodicReporter instance. Related videos come from
 * RelevantVideoRepository and are shown on the detail view as news entities, and comment likes go
 * to a CommentDetailPresenter built in loadNews.
 */
package com.cyralin.eastfirst.business.video.contract.presenter;

import android.text.TextUtils;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.business.commentary.presentation.presenter.impl.CommentDetailPresenter;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.data.source.NewsStatisticsReporter;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.online.PeriodicReporter;
import com.cyralin.eastfirst.business.newsdetail.presentation.detailpage.ShareGate;
import com.cyralin.eastfirst.business.newsdetail.view.NewsDetailView;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.business.video.contract.VideoNewsActions;
import com.cyralin.eastfirst.business.video.contract.VideoDetailContract.VideoDetailPresenter;
import com.cyralin.eastfirst.business.video.contract.VideoDetailContract.VideoDetailView;
import com.cyralin.eastfirst.business.video.data.model.RelevantVideoInfos;
import com.cyralin.eastfirst.business.video.data.repository.RelevantVideoRepository;
import com.cyralin.eastfirst.business.video.impl.VideoNewsActionsImpl;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.view.fragemnt.ShareCallback;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.UrlUtils;
import com.cyralin.eastfirst.utils.analytics.FavoritesManager;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.List;

public class VideoDetailPresenterImpl implements VideoDetailPresenter {

    /**
     * Receives related-video results and supplies the Activity for the comment presenter.
     */
    private VideoDetailView fragment;
    /**
     * Receives the favorited or unfavorited display state from loadNews, from a completed favorite
     * request and from a failed one.
     */
    private NewsDetailView activity;
    private ShareGate sharePresenter;
    private TopNewsInfo newsInfo;
    private VideoNewsActions favoriteModel;
    private String imageSrc;
    private String shareLink;
    private String shareUrl;
    /**
     * Set from FavoritesManager in loadNews, flipped before the request by toggleFavorite, and
     * restored by FavoriteSubscriber.onError if that request fails.
     */
    private boolean favorite = false;
    private boolean showShareTip = false;
    private String topic;
    private NewsStatisticsReporter reportModel;
    private boolean pending = false;
    private String docId;
    private String sourceId;
    private String pageUrl;
    private PeriodicReporter periodicReporter;
    private CommentDetailPresenter commentPresenter;

    private CommentaryView commentaryView;

    /**
     * Builds the share gate, favorite actions and statistics reporter up front; everything that
     * depends on the news item waits for loadNews.
     */
    public VideoDetailPresenterImpl(VideoDetailView fragment, NewsDetailView activity,
                                    ShareCallback shareCallback, CommentaryView commentaryView) {
        this.fragment = fragment;
        this.activity = activity;
        this.commentaryView = commentaryView;
        sharePresenter = new ShareGate(context, shareCallback);
        favoriteModel = new VideoNewsActionsImpl();
        reportModel = new NewsStatisticsReporter(context);
    }

    /**
     * Order matters here. pageUrl must be set before shareUrl, and shareUrl before shareLink,
     * because each is built from the one before. The favorite state picks showFavorited or showUnfavorited,
     * the same callbacks FavoriteSubscriber fires for an add and a removal. docId and sourceId go to
     * the comment presenter with the values they hold at this point.
     */
    public void loadNews(TopNewsInfo newsInfo) {
        this.newsInfo = newsInfo;
        favorite = FavoritesManager.getInstance().isFavorite(this.newsInfo);
        topic = newsInfo.getTopic();
        pageUrl = obtainUrl();
        shareUrl = NumberUtils.formatUrl(pageUrl);
        shareLink = obtainShareLink();
        imageSrc = obtainImageSrc();
        // The favorite actions are keyed by the formatted share URL, not the raw page URL.
        favoriteModel.recordNewsId(shareUrl);
        if (this.favorite) {
            activity.showFavorited();
        } else {
            activity.showUnfavorited();
        }
        // Defaults to true when the preference has never been written.
        showShareTip = PreferenceUtils.getBoolean(context, "needShowSharTip", true);
        // Each loadNews call builds a new comment presenter, and zanComment uses the latest one.
        commentPresenter = new CommentDetailPresenter(fragment.getActivity(), commentaryView, newsInfo, docId, sourceId);
        periodicReporter = PeriodicReporter.getInstance();
    }

    @Override
    public void onPause() {

    }

    /**
     * Cancels the pending report before starting with the new arguments. periodicReporter is only set
     * in loadNews, so that must run first.
     */
    public void restartVisitTracking(String key, String type, String source) {
        periodicReporter.cancelPending();
        periodicReporter.start(key, type, source);
    }

    private String obtainUrl() {
        // A missing news item yields "" rather than null, so formatUrl is handed a string.
        return newsInfo != null ? newsInfo.getUrl() : "";
    }

    /**
     * Saves shareUrl as the last shared URL, then appends the login parameters as a query; for
     * example, shareUrl "u" with parameters "p" gives "u?p". It reads shareUrl, so it can only run
     * after that field is set.
     */
    private String obtainShareLink() {
        UrlUtils.saveLastShareUrl(context, shareUrl);
        String appendParams = new NewsStatisticsReporter(context).buildLoginParams(sourceId);

        return shareUrl + "?" + appendParams;
    }

    /**
     * Takes the first mini image's source as the share icon; a missing news item, a null list or
     * an empty list all give "".
     */
    private String obtainImageSrc() {
        String icon = "";
        if (newsInfo != null) {
            List<Image> imageList = newsInfo.getMiniimg();
            if (imageList != null && imageList.size() > 0) {
                icon = newsInfo.getMiniimg().get(0).getSrc();
            }
        }
        return icon;
    }

    /**
     * Builds the share from what loadNews captured: the topic serves as both titles, imageSrc as
     * the icon, shareLink as the link and shareUrl as the native URL.
     */
    public void share() {
        String sourceId_temp = sourceId;

        // a sourceId that contains a dot is not handed to the share
        if (!TextUtils.isEmpty(sourceId_temp) && sourceId_temp.contains(".")) {
            // For example, a sourceId of "a.b" becomes null here, while an empty or dot-free one
            // passes unchanged.
            sourceId_temp = null;
        }

        String appName = context.getResources().getString(com.cyralin.eastnews.R.string.app_name);

        String shareTitle = topic;
        String contentTitle = topic;

        String shareIcon = imageSrc;
        String link = shareLink;
        String naUrl = shareUrl;
        sharePresenter.setShareParams(appName, shareTitle,
                contentTitle, shareIcon, link, sourceId_temp, naUrl);
        // Runs after setShareParams so the values above are in place.
        sharePresenter.sendPendingShare();
    }

    /**
     * Without a network connection, only a toast is shown and nothing changes. Otherwise favorite
     * and ShareDialog.isEnshrined flip at once, before the request completes. The subscriber's
     * action code (0 add, 1 remove) chooses the message shown on completion.
     */
    public void toggleFavorite() {
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getContext())) {
            AppUtils.showToast(AppUtils.getString(R.string.net_not_connect));
        } else {
            // With favorite false, addFavorite runs with action 0 and the flag becomes true at
            // once; if that request later fails, onError with action 0 sets it back to false.
            if (!favorite) {
                favoriteModel.addFavorite(newsInfo, new FavoriteSubscriber(0));
                favorite = true;
                ShareDialog.isEnshrined = true;
            } else {
                favoriteModel.removeFavorite(newsInfo, new FavoriteSubscriber(1));
                favorite = false;
                ShareDialog.isEnshrined = false;
            }
        }
    }

    /**
     * Reads newsInfo, so loadNews must run first; the hotnews value becomes a string by
     * concatenation, and the last argument is always empty.
     */
    public void reportShare(String shareSource, String social, String articleType) {
        reportModel.sendReport(context, social, shareSource, newsInfo.getType(), articleType,
                newsInfo.getHotnews() + "",
                newsInfo.getRecommendtype(),"");
    }

    @Override
    public void onStart() {
    }

    /**
     * periodicReporter is assigned only in loadNews, so calling this before loadNews throws a
     * NullPointerException.
     */
    public void stopVisitTracking() {
        periodicReporter.cancelPending();
    }

    public void trackVisit() {
        // Reports the page URL with the news type and an empty source, and needs loadNews to have
        // set all three inputs.
        periodicReporter.start(pageUrl, newsInfo.getType(), "");
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Each call creates a fresh repository, which receives id before categoryId, the reverse of
     * this method's parameter order.
     */
    public void loadRelatedVideos(String categoryId, String id) {
        RelevantVideoRepository relevantVideoRepository = new RelevantVideoRepository();
        relevantVideoRepository.loadRelevantVideos(id, categoryId, new RelatedVideosSubscriber());
    }

    /**
     * Also needs loadNews to have set periodicReporter.
     */
    public void setVisitSource(String source) {
        periodicReporter.setNewsSource(source);
    }

    @Override
    public void onResume() {

    }

    public void zanComment(CommentInfo commentInfo) {
        commentPresenter.zanComment(commentInfo);
    }

    /**
     * Turns a related-video response into a news list for the detail view; a failure is only
     * logged.
     */
    class RelatedVideosSubscriber extends BaseRxSubscriber<RelevantVideoInfos> {

        @Override
        public boolean handleData(RelevantVideoInfos relevantVideoInfos) {

            // checkVideos always returns false, so this returns false for every response.
            return checkVideos(relevantVideoInfos);
        }

        @Override
        public void onNext(final RelevantVideoInfos relevantVideoInfos) {

            deliverVideos(relevantVideoInfos);
        }

        public boolean checkVideos(RelevantVideoInfos relevantVideoInfos) {
            return false;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            Logger.error("getVideoModel error:" + e.toString());
        }

        /**
         * Lets the base subscriber process the value first, then shows its data list on the detail
         * view.
         */
        public void deliverVideos(RelevantVideoInfos relevantVideoInfos) {
            super.onNext(relevantVideoInfos);
            fragment.showNews(relevantVideoInfos.getData());
        }
    }

    /**
     * Action 0 means an add and any other value means a removal. It picks the toast text and the
     * activity callback in onCompleted.
     */
    class FavoriteSubscriber extends BaseRxSubscriber<Boolean> {
        public int action;

        @Override
        public boolean handleData(Boolean t) {

            return checkResult(t);
        }

        FavoriteSubscriber(int action) {
            this.action = action;
        }

        public boolean checkResult(Boolean result) {
            return false;
        }

        @Override
        public void onCompleted() {
            // Starts with the cancel message and replaces it only for an add, so action 1 keeps
            // the cancel text.
            String favoritesMessage = context.getResources().getString(
                    R.string.favorites_cancel_success);

            if (this.action == 0) {
                favoritesMessage = context.getResources().getString(R.string.favorites_success);
                activity.showFavorited();
                ShareDialog.isEnshrined = true;
            } else {
                activity.showUnfavorited();
                ShareDialog.isEnshrined = false;
            }

            MToast.showToast(AppUtils.getContext(),
                    favoritesMessage, 0);

            // Observers are notified after every completed add or removal.
            NotifyCenter.getInstance().notifyObservers(-9);
        }

        /**
         * On error, favorite and the activity state go back to the value before toggleFavorite.
         */
        @Override
        public void onError(Throwable e) {
            if (this.action == 0) {
                favorite = false;
                ShareDialog.isEnshrined = false;
                activity.showUnfavorited();
            } else {
                favorite = true;
                ShareDialog.isEnshrined = true;
                activity.showFavorited();
            }
        }
    }
}
