// Stand-in for MagicIndicator's indicator contract
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    /** the bounds of every title view, in the navigator's coordinates */
    void onPositionDataProvide(List<Rect> positions);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
