// Stand-in for an analytics agent's config under the obfuscated name the code calls
// (com.e.a.a_2: a(String) = set the channel). It keeps the value and sends nothing.
package com.e.a;

public class a_2 {

    private static volatile String channel;

    public static void a(String value) {
        channel = value;
    }

    public static String getChannel() {
        return channel;
    }
}
