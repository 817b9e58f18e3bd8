// Stand-in for an analytics agent under the obfuscated name the code calls (com.e.a.b_2:
// b(Context) = page resumed, a(Context) = page paused, a(boolean) = debug switch, c(Context) =
// start-up). It records the calls in memory and sends nothing.
package com.e.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static volatile boolean debug;

    public static void b(Context context) {
        record("resume", context);
    }

    public static void a(Context context) {
        record("pause", context);
    }

    public static void a(boolean enabled) {
        debug = enabled;
    }

    public static void c(Context context) {
        record("start", context);
    }

    private static void record(String type, Context context) {
        events.add(type + ":" + (context == null ? "" : context.getClass().getSimpleName()));
    }

    public static List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
