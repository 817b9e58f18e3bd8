// Stand-in for MagicIndicator's pager binding under the obfuscated name the code calls
// (net.lucode.hackware.magicindicator.c_2: a() = ViewPagerHelper.a, bind with an extra listener).
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class c_2 {

    public static void a(MagicIndicator magicIndicator, ViewPager viewPager, ViewPager.OnPageChangeListener listener) {
        ViewPagerHelper.a(magicIndicator, viewPager, listener);
    }
}
