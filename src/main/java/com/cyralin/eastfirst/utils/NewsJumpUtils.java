/*
 * Starts the news screens from anywhere in the app. Every public method ends in start, which
 * builds an Intent for the target activity; the extras come from detailExtras, so all detail
 * screens read the same keys. The overloads that take only a url wrap it in a new TopNewsInfo and
 * reuse the article detail screen. jump sends on a bundle received at launch, choosing the screen
 * by the flags on the TopNewsInfo it carries.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivity;
import com.cyralin.eastfirst.business.newstopic.NewsTopicActivity;
import com.cyralin.eastfirst.business.video.view.activity.VideoDetailActivity;
import com.cyralin.eastfirst.common.view.activity.WebViewActivity;
import com.cyralin.eastnews.R;

/**
 * 新闻跳转：详情页、视频详情、图集、专题和网页。
 * 详情类页面的 extras: "topNewsInfo"(TopNewsInfo) "index" "type" "from"，视频详情另有 "restart"；
 * 网页的 extra: "url"。
 */
public class NewsJumpUtils {

    /**
     * 图文详情（视频 preload 为 0 时也在详情页里播放）
     */
    public static void openNewsDetail(Context context, TopNewsInfo info, String index, String type, String from) {
        start(context, NewsDetailHardwareActivity.class, detailExtras(info, index, type, from));
    }

    /**
     * 图文详情，不带位置
     */
    public static void openNewsDetail(Context context, TopNewsInfo info, String type, String from) {
        // The null index is stored as it is, so the target screen gets no list position.
        openNewsDetail(context, info, null, type, from);
    }

    /**
     * 打开一条新闻；info 为空时按 url 打开
     */
    public static void openNews(Context context, TopNewsInfo info, String url, String from) {
        if (info == null) {
            // With neither an info nor a url there is nothing to show, so the call does nothing.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            info = new TopNewsInfo();
            info.setUrl(url);
        }
        // Index "-1" marks no list position, and from is passed as both the type and the from
        // extra.
        openNewsDetail(context, info, "-1", from, from);
    }

    /**
     * 网页里点击的新闻链接（index 为频道位置）
     */
    public static void openNews(Context context, String url, int index, String type, String from) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(url);
        // The int position becomes a string because detailExtras stores index as a string; for
        // example, 3 becomes "3".
        openNewsDetail(context, info, String.valueOf(index), type, from);
    }

    /**
     * 在新的详情页中打开一个链接
     */
    public static void openWebPage(Context context, String type, String url, String from) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(url);
        openNewsDetail(context, info, "-1", type, from);
    }

    /**
     * 原生播放的视频详情；restart 为 true 时从头播放
     */
    public static void openVideoDetail(Context context, TopNewsInfo info, boolean restart, String index,
                                       String type, String from) {
        Bundle bundle = detailExtras(info, index, type, from);
        // This is added on top of the common extras, so the video screen still reads topNewsInfo,
        // index, type and from.
        bundle.putBoolean("restart", restart);
        start(context, VideoDetailActivity.class, bundle);
    }

    /**
     * 专题
     */
    public static void openTopicDetail(Context context, TopNewsInfo info, String index, String type, String from) {
        start(context, NewsTopicActivity.class, detailExtras(info, index, type, from));
    }

    /**
     * 图集
     */
    public static void openGalleryDetail(Context context, TopNewsInfo info, String index, String type, String from) {
        start(context, NewsDetailImageNewsActivity.class, detailExtras(info, index, type, from));
    }

    public static void openGalleryDetail(Context context, TopNewsInfo info, String type, String from) {
        openGalleryDetail(context, info, null, type, from);
    }

    /**
     * H5 页面
     */
    public static void jumpToWebDetail(Context context, TopNewsInfo info, String index, String type, String from) {
        // Returns silently when there is no url, because the web page screen has nothing to load
        // without one.
        if (info == null || TextUtils.isEmpty(info.getUrl())) {
            return;
        }
        Bundle bundle = detailExtras(info, index, type, from);
        // The url is stored both inside the serialized TopNewsInfo and under its own "url" key for
        // the web view screen.
        bundle.putString("url", info.getUrl());
        start(context, WebViewActivity.class, bundle);
    }

    /**
     * 启动时带来的新闻（如推送）：按新闻类型打开对应页面
     */
    public static void jump(Activity activity, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Object obj = bundle.getSerializable("topNewsInfo");
        if (obj instanceof TopNewsInfo) {
            TopNewsInfo info = (TopNewsInfo) obj;
            Class<?> target;
            // The checks run in a fixed order: topic wins over gallery and gallery over video, so
            // istuji 1 with isvideo 1 opens the gallery. A video with preload 0 falls through to
            // the article detail screen.
            if (info.getIssptopic() == 1) {
                target = NewsTopicActivity.class;
            } else if (info.getIstuji() == 1) {
                target = NewsDetailImageNewsActivity.class;
            } else if (info.getIsvideo() == 1 && info.getPreload() != 0) {
                target = VideoDetailActivity.class;
            } else {
                target = NewsDetailHardwareActivity.class;
            }
            // The received bundle is copied, so all its extras pass on unchanged without sharing
            // the caller's instance.
            start(activity, target, new Bundle(bundle));
        } else if (!TextUtils.isEmpty(bundle.getString("url"))) {
            start(activity, WebViewActivity.class, new Bundle(bundle));
        }
    }

    private static Bundle detailExtras(TopNewsInfo info, String index, String type, String from) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("topNewsInfo", info);
        bundle.putString("index", index);
        bundle.putString("type", type);
        bundle.putString("from", from);
        return bundle;
    }

    private static void start(Context context, Class<?> target, Bundle extras) {
        // A null context silently drops the navigation.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, target);
        intent.putExtras(extras);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivity(intent);
            // The slide animation applies only when launching from an Activity, and it is called
            // right after startActivity, as overridePendingTransition requires.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // Android throws when an activity is started from a non-Activity context without
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
