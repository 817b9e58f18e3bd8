// Stand-in for MagicIndicator's pager binding (net.lucode.hackware.magicindicator.ViewPagerHelper):
// bind() makes the indicator follow the pager; a() does the same and also hands the pager's
// events to the caller's listener.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }

    public static void a(MagicIndicator magicIndicator, ViewPager viewPager, ViewPager.OnPageChangeListener listener) {
        bind(magicIndicator, viewPager);
        if (listener != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }
}
