package com.cyralin.eastfirst;

import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.utils.analytics.FavoritesManager;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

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
        super.onCreate();
        // NotifyCenter is a static of the app's and keeps its observers for the whole sandbox: screens of earlier
        // tests would still get this test's notices. Keep only the app-wide managers, as a fresh process has them.
        NotifyCenter.getInstance().deleteObservers();
        NotifyCenter.getInstance().addObserver(ChannelManager.getInstance(this));
        NotifyCenter.getInstance().addObserver(FavoritesManager.getInstance());
    }
}
