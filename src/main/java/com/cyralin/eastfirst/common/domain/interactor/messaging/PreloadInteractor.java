/*
 * Tracks today's sign-in status for the logged-in account in a process-wide singleton.
 * querySignState and doSign both go through call, which enqueues a Retrofit request. When the
 * reply has a non-null body, call caches the SignEntity together with the day (yyyyMMdd) and the
 * accid. The cache counts only while both still match, so it lapses at midnight or when the
 * account changes. getTodaySignState reads that cache, and a separate preference records the day
 * the sign entry was last clicked.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.cyralin.eastfirst.common.base.callback.OnResultCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.SignEntity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 签到：查询今天的签到状态、签到，并缓存最近一次的签到结果
 */
public class PreloadInteractor {

    /** 状态未知，需要查询 */
    public static final int STATE_UNKNOWN = 0;
    /** 今天已签到 */
    public static final int STATE_SIGNED = 2;
    /** 今天未签到 */
    public static final int STATE_UNSIGNED = -1;

    private static final String PREFS = "sign_state";
    private static final String KEY_CLICK_DAY = "sign_click_day";

    private static PreloadInteractor instance;

    private SignEntity signEntity;
    private String signEntityDay;
    private String signEntityAccid;
    /**
     * True from enqueue until a reply or failure arrives; while it is set, getTodaySignState
     * answers STATE_UNKNOWN.
     */
    private boolean requesting;

    private PreloadInteractor() {
    }

    public static synchronized PreloadInteractor getInstance() {
        if (instance == null) {
            instance = new PreloadInteractor();
        }
        return instance;
    }

    /**
     * 启动时预先查询签到状态
     */
    public void preload() {
        querySignState(AppUtils.getContext(), false, null);
    }

    public void refreshSignState(Activity activity, boolean force, OnResultCallback<SignEntity> callback) {
        querySignState(activity.getApplicationContext(), force, callback);
    }

    /**
     * 查询签到状态；force 为 false 时今天已有结果则直接返回缓存
     */
    public void querySignState(Context context, boolean force, final OnResultCallback<SignEntity> callback) {
        AccountManager manager = AccountManager.getInstance(context.getApplicationContext());
        // An offline user gets null, and the cached entity, day and accid are all dropped.
        if (!manager.isOnLine()) {
            clear();
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        final String accid = manager.getAccid();
        // Example: a result cached today for account A is handed back at once; after midnight, or
        // for account B, isCachedFor fails and a fresh request is sent.
        if (!force && isCachedFor(accid)) {
            if (callback != null) {
                callback.onResult(signEntity);
            }
            return;
        }
        // Status queries pass true so observers hear of the new state; doSign passes false.
        call(ApiUrls.signInfoUrl, accid, callback, true);
    }

    /**
     * 签到；结果回到 callback（失败时为 null）
     */
    public void doSign(FragmentActivity activity, OnResultCallback<SignEntity> callback) {
        AccountManager manager = AccountManager.getInstance(activity.getApplicationContext());
        if (!manager.isOnLine()) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        call(ApiUrls.signUrl, manager.getAccid(), callback, false);
    }

    /**
     * notifyState：查询到的状态以通知 16 交给首页的签到入口
     */
    private void call(String url, final String accid, final OnResultCallback<SignEntity> callback, final boolean notifyState) {
        // Set before enqueueing so that readers of the sign state treat the cache as stale until
        // this request ends.
        requesting = true;
        Call<SignEntity> call = ApiClient.create(ApiService.class).signIn(url, accid);
        call.enqueue(new Callback<SignEntity>() {
            @Override
            public void onResponse(Call<SignEntity> call, Response<SignEntity> response) {
                requesting = false;
                // Retrofit gives a null body for error statuses; that keeps the previous cache but
                // still reaches the callback as null.
                SignEntity entity = response == null ? null : response.body();
                if (entity != null) {
                    signEntity = entity;
                    signEntityDay = today();
                    signEntityAccid = accid;
                }
                if (callback != null) {
                    callback.onResult(entity);
                }
                if (notifyState && entity != null) {
                    NotifyCenter.getInstance().notifyObservers(16);
                }
            }

            @Override
            public void onFailure(Call<SignEntity> call, Throwable t) {
                // A network failure keeps whatever was cached and reports null.
                requesting = false;
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * 记录用户今天点过签到入口
     */
    public void onSignClick(Context context) {
        prefs(context).edit().putString(KEY_CLICK_DAY, today()).apply();
    }

    /**
     * 今天已签到且用户已看过签到信息时为 true，此时签到入口不再显示
     */
    public boolean wasSignClickedToday(Context context) {
        // Compares the stored click day with today's string; a missing key yields null, so a user
        // who never clicked reads false.
        return today().equals(prefs(context).getString(KEY_CLICK_DAY, null));
    }

    public int getTodaySignState(Context context) {
        // 未登录时状态未知：签到入口保持显示，点击后去任务中心
        AccountManager manager = AccountManager.getInstance(context.getApplicationContext());
        if (!manager.isOnLine() || requesting || !isCachedFor(manager.getAccid())) {
            return STATE_UNKNOWN;
        }
        // Example: online, no request running and a cache for this accid from today, so
        // isToday_signed picks STATE_SIGNED (2) or STATE_UNSIGNED (-1).
        return signEntity.isToday_signed() ? STATE_SIGNED : STATE_UNSIGNED;
    }

    public SignEntity getSignEntity() {
        return signEntity;
    }

    private boolean isCachedFor(String accid) {
        // A null accid never matches, so an online user without an accid always triggers a new
        // request when force is false.
        return signEntity != null && today().equals(signEntityDay)
                && accid != null && accid.equals(signEntityAccid);
    }

    private void clear() {
        signEntity = null;
        signEntityDay = null;
        signEntityAccid = null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        // A new formatter per call avoids sharing a SimpleDateFormat across threads; it uses the
        // default time zone, so the day turns at local midnight, and Locale.US keeps the eight
        // digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
