// Stand-in for an ad SDK initialiser under the obfuscated name the code calls (com.a.a.a.e_2:
// a() = initialise). No ad service is reachable; it only records that it ran.
package com.a.a.a;

import android.content.Context;

public class e_2 {

    private static volatile boolean initialized;

    private final Context context;

    public e_2(Context context) {
        this.context = context;
    }

    public void a() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
