/*
 * Polls the server for comment and like ("zan") notices on a repeating timer and raises
 * per-account "new" flags when a fetch holds items not seen before. restart() reloads local
 * messages, requests system messages and then replaces the timer. Each tick posts fetchComments()
 * and fetchZans() to the UI thread, and each fetch enqueues an async Retrofit call. A response is
 * compared with the list cached in ObjectCacheStore, and the matching preference flag is set.
 * Observers get event 152 and the response then replaces the cache. Cache and flag keys depend on
 * the login state read at each step, with "default_" keys when offline.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.cache.ObjectCacheStore;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.message.data.model.CommentOrZanInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentZanSync {
    /**
     * Static, so only one polling timer exists for the whole process; stopTimer() and startTimer()
     * replace it.
     */
    private static Timer timer;
    /**
     * Volatile so the double-checked lazy creation in getInstance() publishes a fully built object
     * to other threads.
     */
    private static volatile CommentZanSync instance;
    /**
     * Read once when the singleton is created and used as the partition for both object caches.
     */
    private String deviceId = DeviceUtils.getDeviceId(AppUtils.getContext());
    /**
     * Shared between the load and fetch methods, each of which sets it again from the current
     * login state before use.
     */
    private String commentCacheKey;
    private String zanCacheKey;

    private int refreshIntervalMs;

    private CommentZanSync() {
        // "message_time" holds the interval in seconds as a string, e.g. "600" gives 600000 ms;
        // when unset it is "1800", which is 30 minutes.
        String intervalString = PreferenceUtils.getString(AppUtils.getContext(), "message_time", "1800");

        try {
            int time = Integer.parseInt(intervalString);
            refreshIntervalMs = 1000 * time;
        } catch (NumberFormatException e) {
            // Non-numeric text falls back to the same 30 minutes as the default.
            refreshIntervalMs = 30 * 60 * 1000;// 30 minutes default
            e.printStackTrace();
        }
    }

    public static CommentZanSync getInstance() {
        if (instance == null) {
            synchronized (CommentZanSync.class) {
                if (instance == null) {
                    instance = new CommentZanSync();
                }
            }
        }
        return instance;
    }

    private ArrayList<CommentOrZanInfo.Data> loadCachedComments() {
        ArrayList<CommentOrZanInfo.Data> data = null;

        try {
            // Online users get "<accid>_comment_list" and offline users share
            // "default_comment_list". The key is also stored in commentCacheKey, which
            // fetchComments later writes to.
            if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
                commentCacheKey = AccountManager.getInstance(AppUtils.getContext()).getAccid() + "_comment_list";
            } else {
                commentCacheKey = "default_comment_list";
            }

            // Any read or cast failure is caught and gives null, which callers treat the same as
            // an empty cache.
            data = (ArrayList<CommentOrZanInfo.Data>) ObjectCacheStore.readObject(AppUtils.getContext(), deviceId, commentCacheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    private ArrayList<CommentOrZanInfo.Data> loadCachedZans() {
        ArrayList<CommentOrZanInfo.Data> data = null;

        try {
            if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
                // Same key scheme as comments, with the "_zan_list" suffix.
                zanCacheKey = AccountManager.getInstance(AppUtils.getContext()).getAccid() + "_zan_list";
            } else {
                zanCacheKey = "default_zan_list";
            }

            data = (ArrayList<CommentOrZanInfo.Data>) ObjectCacheStore.readObject(AppUtils.getContext(), deviceId, zanCacheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    private void fetchComments() {

        // Stays empty when offline, so the request is sent with an empty account id.
        String accid = "";

        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            accid = AccountManager.getInstance(AppUtils.getContext()).getAccid();
            commentCacheKey = AccountManager.getInstance(AppUtils.getContext()).getAccid() + "_comment_list";
        } else {
            commentCacheKey = "default_comment_list";
        }

        Call<CommentOrZanInfo> call = ApiClient
                .createService(ApiService.class).getCommentOrZanMessages(ApiUrls.pinglunListUrl, accid, "0");

        call.enqueue(new Callback<CommentOrZanInfo>() {
            @Override
            public void onResponse(Call<CommentOrZanInfo> call, Response<CommentOrZanInfo> response) {
                // A failed reply or an empty list returns early, leaving the flag, the cache and
                // the observers untouched.
                if(null == response || null == response.body() || null == response.body().getData() || response.body().getData().size() == 0){
                    return;
                }

                String key = "";
                // The flag key is built again when the response arrives, so it follows the login
                // state at that moment, not at request time.
                if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
                    key = AccountManager.getInstance(AppUtils.getContext()).getAccid() + "_comment_key";
                } else {
                    key = "default_comment_key";
                }
                boolean hasNewComment = false;
                ArrayList<CommentOrZanInfo.Data> datas = (ArrayList<CommentOrZanInfo.Data>)response.body().getData();
                // Reloading here also resets commentCacheKey, so the write below uses the key for
                // the current login state.
                ArrayList<CommentOrZanInfo.Data> cachedComments = loadCachedComments();
                if(null != cachedComments && cachedComments.size() != 0){
                    for (CommentOrZanInfo.Data data : datas) {
                        // Uses contains(), so whether an item counts as new depends on
                        // CommentOrZanInfo.Data equality; one unseen item is enough.
                        if(!cachedComments.contains(data)){
                            hasNewComment = true;
                            break;
                        }
                    }

                    if(hasNewComment){
                        PreferenceUtils.putBoolean(AppUtils.getContext(), key, true);
                    }
                }else if(datas.size() > 0){
                    PreferenceUtils.putBoolean(AppUtils.getContext(), key, true);
                }
                // Observers are told every time a non-empty list arrives, even if no flag changed.
                // The flag is only ever set to true here, never cleared.
                NotifyCenter.getInstance().notifyObservers(152);
                // The whole cache is replaced by the latest list, so the next poll compares
                // against this response only.
                ObjectCacheStore.writeObject(AppUtils.getContext(), datas, deviceId, commentCacheKey);
            }

            @Override
            public void onFailure(Call<CommentOrZanInfo> call, Throwable t) {

            }
        });
    }

    private void fetchZans() {
        String accid = "";

        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            accid = AccountManager.getInstance(AppUtils.getContext()).getAccid();
            zanCacheKey = AccountManager.getInstance(AppUtils.getContext()).getAccid() + "_zan_list";
        } else {
            zanCacheKey = "default_zan_list";
        }

        Call<CommentOrZanInfo> call = ApiClient
                .createService(ApiService.class).getCommentOrZanMessages(ApiUrls.zanListUrl, accid, "0");

        call.enqueue(new Callback<CommentOrZanInfo>() {
            @Override
            public void onResponse(Call<CommentOrZanInfo> call, Response<CommentOrZanInfo> response) {
                if(null == response || null == response.body() || null == response.body().getData() || response.body().getData().size() == 0){
                    return;
                }

                String key = "";
                if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
                    key = AccountManager.getInstance(AppUtils.getContext()).getAccid() + "_zan_key";
                } else {
                    key = "default_zan_key";
                }

                // Named hasNewComment, but here it tracks new like items and drives the "_zan_key"
                // flag.
                boolean hasNewComment = false;
                ArrayList<CommentOrZanInfo.Data> datas =(ArrayList<CommentOrZanInfo.Data>)response.body().getData();
                ArrayList<CommentOrZanInfo.Data> cachedZans = loadCachedZans();

                if(null != cachedZans && cachedZans.size() != 0){
                    for (CommentOrZanInfo.Data data : datas) {
                        if(!cachedZans.contains(data)){
                            hasNewComment = true;
                            break;
                        }
                    }

                    if(hasNewComment){
                        PreferenceUtils.putBoolean(AppUtils.getContext(), key, true);
                    }
                }else if (datas.size() > 0) {
                    PreferenceUtils.putBoolean(AppUtils.getContext(), key, true);
                }
                // Sends the same event 152 as comments, so observers cannot tell which list
                // changed.
                NotifyCenter.getInstance().notifyObservers(152);
                ObjectCacheStore.writeObject(AppUtils.getContext(), datas, deviceId, zanCacheKey);
            }

            @Override
            public void onFailure(Call<CommentOrZanInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Message and system-message reloads run first; the timer is then cancelled and recreated, so
     * calling this again never stacks timers.
     */
    public void restart() {
        MessageManager.getInstance(AppUtils.getContext()).loadMessages();
        NotifyCenter.getInstance().notifyObservers(152);
        SystemMessageFetcher systemMessageFetcher = new SystemMessageFetcher();
        systemMessageFetcher.fetch(AppUtils.getContext(), null);
        stopTimer();
        startTimer();
    }

    private void startTimer() {
        timer = new Timer();
        // The first run has zero delay and later runs come every refreshIntervalMs. Timer needs a
        // positive period, so the parsed interval must be above zero.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // The TimerTask runs on the Timer's own thread and posts the two fetches to the UI
                // thread, where the Retrofit calls are enqueued.
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchComments();
                        fetchZans();
                    }
                });
            }
        }, 0, refreshIntervalMs);
    }

    private void stopTimer() {
        if (null != timer) {
            // A cancelled Timer cannot be reused, so the reference is cleared and startTimer()
            // always builds a new one.
            timer.cancel();
            timer = null;
        }
    }
}
