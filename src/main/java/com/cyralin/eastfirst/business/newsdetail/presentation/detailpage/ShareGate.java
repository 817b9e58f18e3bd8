/*
 * Holds a pending share for the detail page and decides, when it is sent, whether to finish it
 * through the share quota or to show it through the view. setShareParams stores the fields and
 * marks the share pending. sendPendingShare then calls consumeShareQuota and either calls
 * onShareComplete or passes the stored fields to shareNews. After detachView, sending still runs
 * the quota check but calls no view method.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.detailpage;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.fragemnt.ShareCallback;
import com.cyralin.eastfirst.preference.FirstRunPreferences;
import com.cyralin.eastfirst.utils.AppUtils;

public class ShareGate {
    private boolean pending = false;

    private Context context;
    private String shareTitle;
    private String shareContent;
    private String shareImage;
    private String sharePlatform;
    private String shareUrl;
    private String shareSource;
    private String shareExtra;
    private ShareCallback shareView;

    public ShareGate(Context context, ShareCallback shareView) {
        this.context = context;
        this.shareView = shareView;
    }

    public void detachView() {
        if (shareView != null) {
            shareView = null;
        }
    }

    /**
     * 设置分享的内容，标题和新闻url不能为空
     *
     * @param title    标题
     * @param content  内容
     * @param image    要分享的图片url
     * @param platform 分享的平台
     * @param newsUrl  分享的新闻url
     */
    public boolean setShareParams(String title, String content, String image, String platform,
                               String newsUrl, String waystr, String type) {
        boolean showingShareDialog = false;
        // Fields are stored only when title and newsUrl are non-empty. Otherwise the previous
        // fields and pending flag are kept and false is returned.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(newsUrl)) {
            shareTitle = title;
            shareContent = content;
            shareImage = image;
            sharePlatform = platform;
            shareUrl = newsUrl;
            shareSource = waystr;
            shareExtra = type;
            pending = true;
            showingShareDialog = true;
        }

        return showingShareDialog;
    }

    /**
     * 尝试消费分享次数配额，如果成功返回true
     * @return 是否成功
     */
    protected boolean consumeShareQuota() {
        boolean consumed = false;

        // The quota applies only when AccountManager reports not online. Otherwise false is
        // returned and the share is shown through shareNews.
        if (!AccountManager.getInstance(context).isOnLine()) {
            FirstRunPreferences spUtils = FirstRunPreferences.getInstance(context);
            // The first-share flag is cleared as it is consumed, so it can be used only once.
            if (spUtils.isShareEnabled()) {
                spUtils.setShareEnabled(false);
                consumed = true;
            } else {// 分享成功次数达到5次
                int count = PreferenceUtils.getInt(AppUtils.getContext(), "share_success_count", 0);
                // Only a count of exactly 5 qualifies, and only while the threshold flag is set.
                // For example, count 5 with the flag set consumes it and clears the flag, while
                // count 4 or 6 returns false.
                if (count == 5) {
                    if (spUtils.isShareThresholdEnabled()) {
                        spUtils.setShareThresholdEnabled(false);
                        consumed = true;
                    }
                }
            }
        }
        return consumed;
    }

    /**
     * 发送待处理的分享
     * 如果有次数，直接消费掉
     */
    public void sendPendingShare() {
        if (pending) {
            boolean result = consumeShareQuota();
            if (result) {
                if (shareView != null) {
                    shareView.onShareComplete();
                }
            } else {
                if (shareView != null) {
                    shareView.shareNews(shareTitle, shareContent, shareImage, sharePlatform, shareUrl,
                            shareSource, shareExtra);
                }
            }
        }
    }
}
