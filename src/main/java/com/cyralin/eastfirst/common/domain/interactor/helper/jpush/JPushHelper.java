/*
 * Turns push on or off, first recording the state in the jpush_state preferences and then calling
 * the JPush SDK. startJpush sets both flags true, resumes push and registers AppConfig.pushAlias
 * as the alias and as the single tag. stopJPush clears the enabled flag and stops push.
 * setCloseTagAndAlias clears both flags, stops push and sets an empty alias and an empty tag set.
 * The singleton keeps the application context from its first caller.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper.jpush;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.cyralin.eastfirst.config.AppConfig;

import java.util.Collections;

/**
 * 极光推送开关：记录推送是否开启、标签和别名是否生效，并交给 JPush SDK（推送服务本身由 SDK 的替身承担）
 */
public class JPushHelper {

    private static final String PREFS = "jpush_state";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_TAG_ALIAS = "tag_alias";

    private static JPushHelper instance;

    private SharedPreferences prefs;
    private Context context;

    private JPushHelper(Context context) {
        this.context = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized JPushHelper getInstance(Context context) {
        if (instance == null) {
            instance = new JPushHelper(context);
        }
        return instance;
    }

    /**
     * 开启推送
     */
    public void startJpush() {
        prefs.edit().putBoolean(KEY_ENABLED, true).putBoolean(KEY_TAG_ALIAS, true).apply();
        JPushInterface.resumePush(context);
        JPushInterface.setAliasAndTags(context, AppConfig.pushAlias, Collections.singleton(AppConfig.pushAlias));
    }

    /**
     * 停止推送
     */
    public void stopJPush() {
        // Unlike setCloseTagAndAlias, this leaves the tag_alias flag and the registered alias and
        // tag as they were.
        prefs.edit().putBoolean(KEY_ENABLED, false).apply();
        JPushInterface.stopPush(context);
    }

    /**
     * 关闭推送：停止推送并清空标签和别名
     */
    public void setCloseTagAndAlias() {
        prefs.edit().putBoolean(KEY_ENABLED, false).putBoolean(KEY_TAG_ALIAS, false).apply();
        JPushInterface.stopPush(context);
        JPushInterface.setAliasAndTags(context, "", Collections.<String>emptySet());
    }
}
