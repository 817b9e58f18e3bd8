package com.cyralin.eastfirst;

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
        if (backend == null) {
            backend = BackendServer.start();
        } else {
            // another sandbox may have pointed the JVM's proxy setting at its own server
            backend.installProxy();
        }
        super.onCreate();
    }
}
