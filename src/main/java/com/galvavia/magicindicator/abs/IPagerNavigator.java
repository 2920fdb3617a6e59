package com.galvavia.magicindicator.abs;

/**
 * What a MagicIndicator shows: a View that builds itself once it is attached to the indicator and
 * then follows the pager's scrolling and selection.
 */
public interface IPagerNavigator {

    /**
     * MagicIndicator calls this right after adding the navigator as its child.
     */
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
