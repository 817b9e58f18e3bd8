// Stand-in for MagicIndicator's tab title contract
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView).
// CommonNavigator tells each title view when its page becomes (de)selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    default void onSelected(int index, int totalCount) {
    }

    default void onDeselected(int index, int totalCount) {
    }
}
