package com.cyralin.eastfirst;

import static org.robolectric.Shadows.shadowOf;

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

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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

    /** Lets real and looper time run on together until the condition holds or `millis` pass. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (!condition.call() && last < end) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
        return condition.call();
    }

    /** What the stand-in answers at a URL (a POST where form is given), through the proxy setting the app uses too. */
    public static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The activity the running task shows on top (BaseActivity.isTopActivity reads it). */
    public static void onTop(Class<?> cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), cls);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Screens a test starts, closed after it (BaseActivity stays registered for notices until destroyed). */
    public static class Screens extends ExternalResource {
        private final List<ActivityController<?>> opened = new ArrayList<>();

        public <T extends Activity> T open(ActivityController<T> screen) {
            opened.add(screen);
            return screen.setup().get();
        }

        @Override
        protected void after() {
            for (ActivityController<?> screen : opened) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        // a phone's getRunningTasks always lists a task; until a test puts one of the app's screens on top, none is
        onTop(Object.class);
        // NotifyCenter is a static of the app's and keeps its observers for the whole sandbox: screens of earlier
        // tests would still get this test's notices. Keep only the app-wide managers, as a fresh process has them.
        NotifyCenter.getInstance().deleteObservers();
        NotifyCenter.getInstance().addObserver(ChannelManager.getInstance(this));
        NotifyCenter.getInstance().addObserver(FavoritesManager.getInstance());
    }
}
