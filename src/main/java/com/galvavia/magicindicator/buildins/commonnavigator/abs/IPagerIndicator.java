package com.galvavia.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The indicator of a CommonNavigator (a View drawn under the titles, as large as their row). It
 * gets the titles' bounds after each layout, in its own coordinates, and the pager's scrolling.
 */
public interface IPagerIndicator {

    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
