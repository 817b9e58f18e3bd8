// Stand-in for an analytics agent's config under the obfuscated name the code calls
// (com.e.a.a_2: a(String) = set the channel). It sends nothing.
package com.e.a;

public class a_2 {

    public static void a(String value) {
    }
}
