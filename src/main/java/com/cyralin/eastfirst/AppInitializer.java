/*
 * Runs the app's startup module setup, but only in the process whose name equals the package name,
 * so any other process of the app skips it. initialize looks up the current process name.
 * initCoreModules then runs a fixed sequence on the calling thread and hands channel loading, data
 * sync, preloading and drawable warmup to a minimum-priority background thread. Results land in
 * BaseApplication fields, in preferences and in the managers' singletons.
 */
package com.cyralin.eastfirst;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.BackgroundExecutor;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.LocalStore;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.video.impl.VideoChannelManager;
import com.cyralin.eastfirst.business.newsdetail.data.source.NewsDetailCache;
import com.cyralin.eastfirst.common.domain.interactor.messaging.MessageManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.PreloadInteractor;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatisticsReporter;
import com.cyralin.eastfirst.service.StatisticalService;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DataSyncManager;
import com.cyralin.eastfirst.utils.DeviceInfoUtils;
import com.cyralin.eastfirst.utils.DisplayHelper;
import com.cyralin.eastfirst.utils.CrashReporter;
import com.cyralin.eastfirst.utils.analytics.FavoritesManager;
import com.cyralin.eastnews.R;

import java.util.HashSet;

public class AppInitializer {
    final Context context;
    BaseApplication application;

    AppInitializer(BaseApplication application) {
        this.application = application;
        this.context = this.application;
    }

    public void initialize() {
        String processName = getCurrentProcessName(context);
        String packageName = context.getPackageName();
        if (packageName.equals(processName)) {
            initCoreModules();
        }
    }

    /**
     * Finds the entry in the running-process list whose pid matches this process. If none matches,
     * it falls back to the package name, which makes initialize treat the process as the main one.
     */
    static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return context.getPackageName();
    }

    /**
     * Each step before the thread start runs on the caller's thread in the order shown.
     * initBaseModules comes first, so qidInfo, density and isInitialized are set before the later
     * modules start. Work in initDeferredModules may still be running after this method returns.
     */
    void initCoreModules() {
        initBaseModules();
        AppConfig.init();
        initConfigService();
        initInteractors();
        initCacheManager();
        CrashReporter.init(application);
        initPushAndAnalytics();
        startStatisticalService();
        checkVersionChange();

        Thread initThread = new Thread() {
            @Override
            public void run() {
                initDeferredModules();
            }
        };

        initThread.setPriority(Thread.MIN_PRIORITY);
        initThread.start();
    }

    void initDeferredModules() {
        initCacheManager();
        ChannelManager.getInstance(context).refreshChannels(context);
        VideoChannelManager.getInstance(context).loadChannels();
        DataSyncManager.getInstance(context).sync();
        PreloadInteractor.getInstance().preload();
        NewsDetailCache.getInstance(context).preload();

        preloadDrawables();
        DeviceUtils.prepare(context);
    }

    void checkVersionChange() {
        // Example: with no stored value the default is 1. If the build's version code is 5, the
        // values differ, so needShowSharTip is set to true and 5 is stored; the next launch with 5
        // changes nothing. A first install whose version code is 1 never sets the flag. parseInt
        // throws NumberFormatException if the version string is not numeric.
        int curVersion = Integer.parseInt(DeviceUtils.getVersionCode(context));
        int savedVersion = PreferenceUtils.getInt(context.getApplicationContext(),
                "versioncode", 1);
        Logger.debug("curVersion :" + curVersion);
        Logger.debug("savedVersion :" + savedVersion);
        if (curVersion != savedVersion) {
            PreferenceUtils.putBoolean(context.getApplicationContext(),
                    "needShowSharTip", Boolean.valueOf(true));
            PreferenceUtils.putInt(context.getApplicationContext(), "versioncode",
                    Integer.parseInt(DeviceUtils.getVersionCode(context)));
        }
    }

    /**
     * Loads each drawable whose resource id lies between gif_earth_1 and the fixed upper bound,
     * inclusive, and keeps strong references to them in a set. Every id in that range must
     * resolve, since getDrawable throws Resources.NotFoundException otherwise.
     */
    void preloadDrawables() {
        final HashSet<Drawable> drawables = new HashSet<>();
        Resources resources = context.getResources();
        for (int resId = R.drawable.gif_earth_1; resId <= 2130837997; resId++) {
            Drawable drawable = resources.getDrawable(resId);
            if (drawable != null) {
                drawables.add(drawable);
            }
        }

        // Release the preloaded drawables after a delay
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                drawables.clear();
            }
        };
        // 20 * 1000L is 20000 ms; clearing the set then drops this method's references to the
        // drawables.
        BackgroundExecutor.getDelayHandler().postDelayed(runnable, 20 * 1000L);
    }

    /**
     * 初始化基本模块
     */
    public void initBaseModules() {
        initQidInfo();
        application.isInitialized = true;
        application.systemVersion = Build.VERSION.RELEASE;
        // density is the display scale factor, such as 2.0 on a screen at twice the baseline
        // density. It stays 0 in BaseApplication until this line runs.
        application.density = AppUtils.getContext().getResources()
                .getDisplayMetrics().density;
        DisplayHelper.init(AppUtils.getContext());
        initStatistics();

    }

    private void initInteractors() {
        StatisticsReporter reporter = new StatisticsReporter(context);
        reporter.collectDeviceInfo();
        reporter.uploadPendingLogs();
    }

    private void initStatistics() {
        LocalStore.getInstance(context).init();
    }

    public void initConfigService() {
        MessageManager.RefreshSwitch.setRefreshEnabled(true);
        MessageManager.getInstance(AppUtils.getContext()).scheduleRefresh();
    }

    public void initCacheManager() {
        FavoritesManager.getInstance().ensureLoaded();
    }

    public void initPushAndAnalytics() {
        com.e.a.b_2.a(false);
        com.e.a.b_2.c(AppUtils.getContext());
    }

    /**
     * 统计服务
     */
    public void startStatisticalService() {
        Logger.info("initService");
        context.startService(new Intent(AppUtils.getContext(), StatisticalService.class));
    }

    /**
     * 获取qid信息
     */
    private void initQidInfo() {
        // If the qid string cached by the previous launch is non-empty, it is passed to
        // com.e.a.a_2.a. After that, the fresh value from DeviceInfoUtils replaces both
        // BaseApplication.qidInfo and the cached preference. On first launch the null default
        // skips that call.
        String qidsInfo_cache = PreferenceUtils.getString(AppUtils.getContext(),
                "qidinfo", (String) null);
        if (!TextUtils.isEmpty(qidsInfo_cache)) {
            com.e.a.a_2.a(qidsInfo_cache);
        }

        application.qidInfo = DeviceInfoUtils.getQidInfo(AppUtils.getContext());
        PreferenceUtils.putString(AppUtils.getContext(), "qidinfo",
                application.qidInfo);
        DeviceInfoUtils.refresh(AppUtils.getContext());

    }
}
