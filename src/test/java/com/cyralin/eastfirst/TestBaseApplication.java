package com.cyralin.eastfirst;

import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.channel.manage.ChannelDbStore;
import com.cyralin.eastfirst.business.channel.manage.ChannelStore;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.common.data.db.history.dao.ReadHistoryDao;
import com.cyralin.eastfirst.common.data.local.db.dao.CacheDao;
import com.cyralin.eastfirst.common.data.local.db.dao.ChannelDao;
import com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoriteManager;
import com.cyralin.eastfirst.common.data.local.db.dao.MessageDeleter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.LocationHelper;
import com.cyralin.eastfirst.common.domain.interactor.messaging.AppStartupManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.MessageManager;
import com.cyralin.eastfirst.common.storage.local.news.NewsCache;
import com.cyralin.eastfirst.utils.ClickUtils;
import com.cyralin.eastfirst.utils.analytics.FavoritesManager;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * Robolectric creates this in place of the manifest's BaseApplication in tests (it looks for "Test" + the
 * application's simple name in the same package): it brings the backend stand-in up before the app starts,
 * as the app's servers are up before a phone starts it, then runs BaseApplication as it is.
 */
public class TestBaseApplication extends BaseApplication {

    private static BackendServer backend;

    /** The backend stand-in this sandbox's app talks to. */
    public static BackendServer backend() {
        return backend;
    }

    @Override
    public void onCreate() {
        // Retrofit hands its callbacks to the main thread only where it sees Android's VM, as on a phone
        System.setProperty("java.vm.name", "Dalvik");
        if (backend == null) {
            backend = BackendServer.start();
        } else {
            // another sandbox may have pointed the JVM's proxy setting at its own server
            backend.installProxy();
        }
        // app singletons of earlier tests in this sandbox keep the old app's login, databases, requests in
        // flight and last click; a fresh process starts without them
        for (Class<?> c : new Class<?>[]{AccountManager.class, MessageManager.class, ChannelManager.class,
                ChannelStore.class, ChannelDbStore.class, FavoritesManager.class,
                com.cyralin.eastfirst.common.domain.interactor.FavoritesManager.class, DatabaseHelper.class,
                CacheDao.class, ChannelDao.class, FavoriteManager.class, MessageDeleter.class, NewsCache.class,
                ReadHistoryDao.class, VideoPlayerManager.class, OffDownloadManager.class, LocationHelper.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(AppStartupManager.class, "appContext", this);
        super.onCreate();
        // NotifyCenter is a static of the app's and keeps its observers for the whole sandbox: screens of earlier
        // tests would still get this test's notices. Keep only the app-wide managers, as a fresh process has them.
        NotifyCenter.getInstance().deleteObservers();
        NotifyCenter.getInstance().addObserver(ChannelManager.getInstance(this));
        NotifyCenter.getInstance().addObserver(FavoritesManager.getInstance());
    }
}
