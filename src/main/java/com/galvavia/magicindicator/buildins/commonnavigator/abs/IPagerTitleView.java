package com.galvavia.magicindicator.buildins.commonnavigator.abs;

/**
 * A title of a CommonNavigator (a View). The navigator tells it when its page is selected or
 * deselected, and while the pager scrolls from one page to the next, how far the title's page is
 * being left or entered (0 to 1). leftToRight is true when the pager moves towards the next page
 * (the one on the right).
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
