/*
 * Runs the app's one-time startup work as a process-wide singleton built on the application
 * context. startup() sets up logging and then calls prepare(). prepare() sets up AppUtils, resets
 * some preferences, preloads the news-detail cache and reports the notification-switch state and
 * the launch. startLocation() is separate and starts location tracking only when called.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.business.newsdetail.data.source.NewsDetailCache;
import com.cyralin.eastfirst.common.domain.interactor.LocalFavoritesOperations;
import com.cyralin.eastfirst.common.domain.interactor.helper.LocationHelper;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.preference.FirstRunPreferences;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.LogUtils;

public class AppStartupManager implements LocalFavoritesOperations {
    /**
     * Static, so every construction overwrites it, the holder's instance included; startLocation()
     * and the cache preload read it.
     */
    private static Context appContext;

    private LocationHelper helper;

    private static class InstanceHolder {
        /**
         * Created lazily on the first getInstance() call, so App must already hold its context by
         * then.
         */
        private final static AppStartupManager instance = new AppStartupManager(App.getInstance().getContext());
    }

    public static AppStartupManager getInstance() {
        return InstanceHolder.instance;
    }

    public AppStartupManager(Context context) {
        appContext = context;
    }

    public void startup() {
        LogUtils.init();
        prepare();
    }

    public void prepare() {
        Logger.debug("prepare ======");
        // Must come first, because every later step in prepare() reads AppUtils.getContext().
        AppUtils.init();
        Logger.debug("prepare ======22222");

        FirstRunPreferences.getInstance(AppUtils.getContext()).setSaveConfig(true);
        PreferenceUtils.putInt(AppUtils.getContext(), "is_first_open_notify", 0);
        NewsDetailCache.getInstance(appContext).preload();
        Logger.debug("prepare ======55555");

        initNotifySwitch();
    }

    public void startLocation() {
        helper = LocationHelper.getInstance(appContext);
        helper.start();
    }

    private void initNotifySwitch() {
        Logger.debug("initOpenApp ======");
        // When the "notify_toggle" preference was never written it counts as on (default true), so
        // a fresh install reports 1.
        if (PreferenceUtils.getBoolean(AppUtils.getContext(), "notify_toggle", true)) {
            StatsReporter.reportStatus(1);
        } else {
            StatsReporter.reportStatus(0);
        }
        // Runs after the switch status, so each launch sends both reports, in that order.
        StatsReporter.reportAppLaunch();
    }
}
