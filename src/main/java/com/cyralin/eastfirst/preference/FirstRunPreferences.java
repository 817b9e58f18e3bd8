/*
 * Keeps one-time first-run flags in a private SharedPreferences file, reached through a lazily
 * created singleton; each flag reads as true until a setter stores false. Writes use apply, so
 * they go to disk asynchronously while reads see the new value at once.
 */
package com.cyralin.eastfirst.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首次运行相关的一次性标记（分享提示、分享次数达标提示、首次分享），默认都为 true，用过即清除
 */
public class FirstRunPreferences {

    private static final String FILE_NAME = "first_run";
    private static final String KEY_SAVE_CONFIG = "save_config";
    private static final String KEY_SHARE_ENABLED = "share_enabled";
    private static final String KEY_SHARE_THRESHOLD_ENABLED = "share_threshold_enabled";
    private static final String KEY_FIRST_SHARE = "first_share";

    private static FirstRunPreferences instance;

    private final SharedPreferences sp;

    private FirstRunPreferences(Context context) {
        // The application context is used when available, so the singleton does not keep an
        // Activity alive.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sp = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized FirstRunPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new FirstRunPreferences(context);
        }
        return instance;
    }

    /**
     * 记下启动时已保存过配置
     */
    public void setSaveConfig(boolean saved) {
        sp.edit().putBoolean(KEY_SAVE_CONFIG, saved).apply();
    }

    public boolean isShareEnabled() {
        return sp.getBoolean(KEY_SHARE_ENABLED, true);
    }

    public void setShareEnabled(boolean enabled) {
        sp.edit().putBoolean(KEY_SHARE_ENABLED, enabled).apply();
    }

    public boolean isShareThresholdEnabled() {
        return sp.getBoolean(KEY_SHARE_THRESHOLD_ENABLED, true);
    }

    public void setShareThresholdEnabled(boolean enabled) {
        sp.edit().putBoolean(KEY_SHARE_THRESHOLD_ENABLED, enabled).apply();
    }

    public boolean isFirstShare() {
        return sp.getBoolean(KEY_FIRST_SHARE, true);
    }

    public void setFirstShare(boolean firstShare) {
        sp.edit().putBoolean(KEY_FIRST_SHARE, firstShare).apply();
    }
}
