package com.galvavia.magicindicator;

import android.support.v4.view.ViewPager;

/**
 * Makes a MagicIndicator follow a ViewPager.
 */
public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * Forwards the pager's scrolling and selection to the indicator, and selects the pager's current
     * page in it at once.
     */
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        // Each call adds another listener, so binding twice forwards every event twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener only reports later changes, so the current page is pushed once now.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
