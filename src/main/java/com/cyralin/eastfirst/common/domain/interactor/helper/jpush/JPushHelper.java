package com.cyralin.eastfirst.common.domain.interactor.helper.jpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 极光推送开关：记录推送是否开启、标签和别名是否生效（推送服务本身由 SDK 的替身承担）
 */
public class JPushHelper {

    private static final String PREFS = "jpush_state";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_TAG_ALIAS = "tag_alias";

    private static JPushHelper instance;

    private SharedPreferences prefs;

    private JPushHelper(Context context) {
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
    }

    /**
     * 停止推送
     */
    public void stopJPush() {
        prefs.edit().putBoolean(KEY_ENABLED, false).apply();
    }

    /**
     * 关闭推送：停止推送并清空标签和别名
     */
    public void setCloseTagAndAlias() {
        prefs.edit().putBoolean(KEY_ENABLED, false).putBoolean(KEY_TAG_ALIAS, false).apply();
    }
}
