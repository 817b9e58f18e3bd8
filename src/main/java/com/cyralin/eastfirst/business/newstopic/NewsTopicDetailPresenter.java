/*
 * Drives a news topic detail screen. The constructor reads the topic, type, source and index from
 * the launching activity's intent extras and builds a share gate and a comment presenter from
 * them. loadTopic then fixes the topic, its url, a generated news id and a full share url, records
 * the id in a preference list and shows the favorite state. share and toggleFavorite read the
 * fields that loadTopic sets, so loadTopic must run first. Comment work goes straight to the
 * comment presenter, and favorite changes report back through FavoriteCallback, which updates the
 * detail view.
 */
package com.cyralin.eastfirst.business.newstopic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyralin.eastnews.R;
import com.cyralin.common.utils.prefs.StringPrefsUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.eastfirst.business.commentary.presentation.presenter.impl.CommentDetailPresenter;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.data.source.NewsStatisticsReporter;
import com.cyralin.eastfirst.business.newsdetail.presentation.detailpage.ShareGate;
import com.cyralin.eastfirst.business.newsdetail.view.NewsDetailView;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.common.data.http.callback.DialogResponseCallback;
import com.cyralin.eastfirst.common.domain.interactor.FavoritesManager;
import com.cyralin.eastfirst.common.view.fragemnt.ShareCallback;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;

public class NewsTopicDetailPresenter {

    private Activity mActivity;
    private NewsDetailView mDetailView;
    private CommentaryView mCommentView;

    private TopNewsInfo mInfo;
    private String mURL;
    private String mFullUrl;
    private String mType;
    private String mFrom;
    private String mIndex;
    /**
     * Local favorite flag. toggleFavorite flips it as soon as a request is sent, before
     * FavoriteCallback hears back.
     */
    private boolean mFavorite = false;
    private String mChannel;
    private String mNewsId;
    private String mTopic;


    private ShareGate mSharePresenter;
    private CommentDetailPresenter mCommentaryPresenter;



    /**
     * Extras are read only when the activity and its intent extras are non-null. Otherwise mInfo,
     * mType, mFrom and mIndex stay null and are passed on as null to the two helpers built below.
     */
    public NewsTopicDetailPresenter(Activity activity, NewsDetailView detailView,
                                    ShareCallback callback, CommentaryView commentView) {
        mActivity = activity;
        if (mActivity != null) {
            Intent i = activity.getIntent();
            if (i != null && i.getExtras() != null) {
                Bundle bundle = i.getExtras();
                mInfo = (TopNewsInfo) bundle.getSerializable("topNewsInfo");
                mType = bundle.getString("type");
                mFrom = bundle.getString("from");
                mIndex = bundle.getString("index");
            }
        }
        mDetailView = detailView;
        mCommentView = commentView;
        mSharePresenter = new ShareGate(mActivity, callback);
        // The comment presenter is given the TopNewsInfo from the intent. A later loadTopic
        // replaces mInfo here but does not pass the new one to it.
        mCommentaryPresenter = new CommentDetailPresenter(mActivity, mCommentView,
                mInfo, mIndex, mType);
    }

    /**
     * Order matters: mNewsId and mFullUrl are derived from mURL. topNewsInfo
     * must be non-null because getTopic is called on it directly.
     */
    public void loadTopic(TopNewsInfo topNewsInfo, String channel) {
        mInfo = topNewsInfo;
        mTopic = mInfo.getTopic();
        mURL = getNewsUrl();
        // The id is generated from the url, so the same url gives the id that saveNewsId stores
        // and that share sends.
        mNewsId = NumberUtils.generateId(mURL);
        mFullUrl = buildFullUrl();
        mChannel = channel;
        // Read once per loadTopic. After that, toggleFavorite keeps mFavorite in step locally.
        mFavorite = FavoritesManager.getInstance()
                .isFavorited(mInfo);

        //缓存一下当前新闻id
        saveNewsId();
        // A favorited topic maps to showFavorited and any other topic to showUnfavorited. FavoriteCallback
        // uses the same mapping after an add or a removal.
        if (mFavorite) {
            mDetailView.showFavorited();
        } else {
            mDetailView.showUnfavorited();
        }
    }

    /**
     * 保存新闻id
     */
    private void saveNewsId(){
        // The preference read-modify-write runs on a new background thread. The lock on the class
        // object keeps saves from any instance of this presenter from interleaving and losing an
        // appended id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (NewsTopicDetailPresenter.class) {
                // A missing key yields the non-empty default given here, so when the key is absent
                // the id is appended after that default rather than stored alone.
                String idList = StringPrefsUtils.getString(AppUtils.getContext(),"news_ids_cache","2015");
                String newsId = mNewsId;
                if (TextUtils.isEmpty(idList)){
                    // Only an empty stored value takes this branch, and the id alone becomes the
                    // whole list.
                    StringPrefsUtils.putString(AppUtils.getContext(),"news_ids_cache",newsId);
                }else{

                    // contains is a test on the comma-delimited string, so only a whole stored id
                    // counts as present. Otherwise ids are appended with a
                    // comma: "a,b" plus "c" gives "a,b,c".
                    if (!TextUtils.isEmpty(newsId) && !TextUtils.isEmpty(idList) && !("," + idList + ",").contains("," + newsId + ",")){
                        // Example: stored "12,345" and id "34". The wrapped ",12,345," does not
                        // contain ",34,", so the list becomes "12,345,34".
                        String newIdList = idList+","+newsId;
                        StringPrefsUtils.putString(AppUtils.getContext(),"news_ids_cache",newIdList);
                    }
                }
                }
            }
        }).start();
    }

    private String getNewsUrl() {
        // An unset topic gives an empty url rather than null.
        return mInfo != null ? mInfo.getUrl() : "";
    }

    /**
     * The result is the topic's url without its query, then "?", then the login parameters for
     * mType.
     */
    private String buildFullUrl() {
        NewsStatisticsReporter reporter = new NewsStatisticsReporter(mActivity);
        String value = reporter.buildLoginParams(mType);

        return NumberUtils.getBaseUrl(mURL) + "?" + value;
    }

    public void share() {
        String type = mType;
        // A type containing a dot is dropped and passed as null. For example, "a.b" becomes null
        // while "abc" is kept.
        if (!TextUtils.isEmpty(type) && type.contains(".")) {
            type = null;
        }
        // The title is the app name followed by the suffix 专题. Content and summary are both the
        // topic text.
        String title = mActivity.getResources().getString(R.string.app_name) + "专题";
        String content = mTopic;
        String summary = mTopic;
        String channel = mChannel;
        // mFullUrl and mNewsId are set only by loadTopic, so a share before loadTopic passes nulls
        // for them.
        String url = mFullUrl;
        String newsId = mNewsId;
        mSharePresenter.setShareParams(title, content, summary, channel, url, type, newsId);
        mSharePresenter.sendPendingShare();
    }

    public void toggleFavorite() {
        // Without a network connection only a toast is shown. mFavorite, the static flag and the
        // view stay as they are.
        if (NetworkUtils.isNetworkAvailable(AppUtils.getContext())) {
            // Reading mInfo here needs loadTopic or the intent extras to have set it.
            Logger.debug("dev2:" + mInfo.getIssptopic());
            // The flag and ShareDialog's static isEnshrined change at once, before the request
            // completes. The view changes only in FavoriteCallback.OnSucess.
            if (!mFavorite) {
                mFavorite = true;
                ShareDialog.isEnshrined = true;
                ClickLog.report("3", null);
                FavoritesManager.getInstance()
                        .addFavorite(mInfo, new FavoriteCallback(mActivity.getApplicationContext(), null, 0));
            } else {
                mFavorite = false;
                ShareDialog.isEnshrined = false;
                ClickLog.report("4", null);
                FavoritesManager.getInstance().removeFavorite(mInfo, new FavoriteCallback(mActivity.getApplicationContext(), null, 1));
            }

        } else {
            //如果当前网络无连接
            AppUtils.showToast(AppUtils.getString(com.cyralin.eastnews.R.string.net_not_connect));
        }
    }

    public void sendComment(String comment) {
        mCommentaryPresenter.sendComment(comment);
    }

    public void loadComments() {
        mCommentaryPresenter.loadComments();
    }

    /**
     * Only tells the detail view to open the font settings; the comment presenter is not called.
     */
    public void openFontSettings() {

        if (mDetailView != null) {
            mDetailView.openFontSettings();
        }
    }

    public CommentDetailPresenter getCommentaryPresenter() {
        return mCommentaryPresenter;
    }

    /**
     * Chooses the toast text and view state from mode. 0 means an add succeeded, and any other
     * value is treated as a removal.
     */
    private class FavoriteCallback extends DialogResponseCallback {

        public int mode = 0;

        FavoriteCallback(Context context, Dialog dialog, int mode) {
            super(context, dialog);
            this.mode = mode;
        }

        @Override
        public boolean OnSucess(Object object) {
            // The cancel text is the default and is replaced only for mode 0.
            String hint = mActivity.getResources()
                    .getString(com.cyralin.eastnews.R.string.favorites_cancel_success);
            if (mode == 0) {
                hint = mActivity.getResources().getString(com.cyralin.eastnews.R.string.favorites_success);
                mDetailView.showFavorited();
            }else{
                mDetailView.showUnfavorited();
            }
            MToast.showToast(context, hint, Toast.LENGTH_SHORT);
            return super.OnSucess();
        }

        @Override
        public boolean onError(int errorcode) {
            // Errors are left to the base class, and the detail view is not updated here.
            return super.onError(errorcode);
        }

    }

}
