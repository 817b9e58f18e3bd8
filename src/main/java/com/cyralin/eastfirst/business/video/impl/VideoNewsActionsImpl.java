/*
 * Implements the video news actions. Favourites go through FavoritesManager after a click report,
 * and reads are tracked in preferences. recordNewsId first runs recordNewsRead, which keeps a
 * per-account, per-day list of read keys and makes the read-task report for a key not yet seen
 * that day. It then appends the key to a global comma-separated id list. The daily list resets
 * whenever today's yyMMdd string differs from the one stored under "read_date".
 */
package com.cyralin.eastfirst.business.video.impl;

import android.text.TextUtils;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.prefs.StringPrefsUtils;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.video.contract.VideoNewsActions;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.FavoritesManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoNewsActionsImpl implements VideoNewsActions {


    @Override public void addFavorite(TopNewsInfo news, BaseRxSubscriber<Boolean> subscriber) {
        // Click code "3" is reported before adding; removal below reports "4".
        ClickLog.report("3", null);
        FavoritesManager.getInstance().addFavorite(news, subscriber);
    }

    @Override public void removeFavorite(TopNewsInfo news, BaseRxSubscriber<Boolean> subscriber) {
        ClickLog.report("4", null);
        FavoritesManager.getInstance().removeFavorite(news, subscriber);
    }

    public void recordNewsRead(String newskey) {

        AccountManager accountManager = AccountManager.getInstance(context);
        // accid stays null when the user is offline, and concatenation turns it into the text
        // "null", so the keys become "read_cache_urlnull" and "read_countnull", shared by all
        // offline reads.
        String accid = null;
        if (accountManager.isOnLine()) {
            accid = accountManager.getAccid();
        }

        // With nothing stored, the default is returned; unless today formats to that same string,
        // the reset below runs on first use.
        String cachdate =
                PreferenceUtils.getString(AppUtils.getContext(), "read_date", "160201");
        long issuedate = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
        String date = simpleDateFormat.format(new Date(issuedate));
        // 换天后清空当日阅读记录
        if (!date.equals(cachdate)) {
            PreferenceUtils.putString(AppUtils.getContext(),
                    "read_cache_url" + accid, "");
            PreferenceUtils.putInt(AppUtils.getContext(), "read_count" + accid, 0);
        }
        // Today's date is written on every call, so only the first read after a day change
        // triggers the reset.
        PreferenceUtils.putString(AppUtils.getContext(), "read_date", date);

        String sharedUrl =
                PreferenceUtils.getString(AppUtils.getContext(), "read_cache_url" +
                        accid, "");
        int readCount = PreferenceUtils.getInt(AppUtils.getContext(), "read_count" +
                accid, 0);

        if (TextUtils.isEmpty(sharedUrl)) {
            // Each key is wrapped in pipes, so the first one is stored as "|k|".
            PreferenceUtils.putString(AppUtils.getContext(), "read_cache_url" + accid
                    , "|" + newskey + "|");
        } else {
            // A key already present ends the call without a report. Matching is a substring test
            // on the whole |key| entry.
            if (sharedUrl.contains("|" + newskey + "|")) {
                return;
            } else {
                StringBuffer sb = null;
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.delete(0, sb.length());
                // Appending gives "|a||b|", so each entry keeps both pipes, and a test for "|b|"
                // cannot match inside a longer key.
                sb.append(sharedUrl).append("|" + newskey + "|");
                PreferenceUtils.putString(AppUtils.getContext(), "read_cache_url" +
                        accid, sb.toString());
            }
        }

        // The report call is made while the stored count is 15 or less.
        if (readCount <= 15) {
            StatsReporter.reportOnce(ApiUrls.taskReadNewsUrl);
        }

    }

    @Override public void recordNewsId(String newskey) {
        recordNewsRead(newskey);

        // The default is non-empty, so with no stored value the key is appended after it, as in
        // "2015,k".
        String ids = StringPrefsUtils.getString(AppUtils.getContext(),
                "news_ids_cache", "2015");
        // An empty stored string starts the list with the key alone.
        if (TextUtils.isEmpty(ids)) {
            StringPrefsUtils.putString(AppUtils.getContext(), "news_ids_cache",
                    newskey);
        } else {
            // contains is a substring test, so a key found inside a stored key, such as "12"
            // within "123", is not added.
            if (!TextUtils.isEmpty(newskey) && !TextUtils.isEmpty(ids) && !ids.contains(newskey)) {
                ids += ("," + newskey);
                StringPrefsUtils.putString(AppUtils.getContext(), "news_ids_cache",
                        ids);
            }
        }
    }

}
