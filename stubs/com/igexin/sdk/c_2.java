// Stand-in for the Getui push SDK's push manager, under the obfuscated name the code calls
// (com.igexin.sdk.c_2: a() = the shared instance, a(Context) = turn push on, b(Context) = turn
// push off). No push service is reachable, so switching does nothing.
package com.igexin.sdk;

import android.content.Context;

public class c_2 {

    private static final c_2 instance = new c_2();

    public static c_2 a() {
        return instance;
    }

    public void a(Context context) {
    }

    public void b(Context context) {
    }
}
