// Stand-in for an analytics agent under the obfuscated name the code calls (com.e.a.b_2:
// b(Context) = page resumed, a(Context) = page paused, a(boolean) = debug switch, c(Context) =
// start-up). It sends nothing.
package com.e.a;

import android.content.Context;

public class b_2 {

    public static void b(Context context) {
    }

    public static void a(Context context) {
    }

    public static void a(boolean enabled) {
    }

    public static void c(Context context) {
    }
}
