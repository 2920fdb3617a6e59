package com.galvavia.autotel.pub

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.magicindicator.MagicIndicator
import com.galvavia.magicindicator.ViewPagerHelper
import com.galvavia.magicindicator.buildins.commonnavigator.CommonNavigator
import com.galvavia.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.galvavia.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import com.galvavia.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.galvavia.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * Shows the titles in the indicator, one per page of the pager, sharing its width: the title of
 * the pager's page is in the primary colour, and tapping a title turns the pager to its page.
 */
fun bindTitles(indicator: MagicIndicator, context: Context, titles: List<String>, viewPager: ViewPager) {
    val selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
    val normalColor = ContextCompat.getColor(context, R.color.colorGray33)
    val navigator = CommonNavigator(context)
    // In adjust mode the titles split the indicator's width evenly instead of scrolling.
    navigator.isAdjustMode = true
    navigator.adapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int = titles.size

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val text = TextView(context)
            text.text = titles[index]
            text.textSize = 15f
            val title = CommonPagerTitleView(context)
            title.setContentView(text)
            title.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                // The colour only switches on select and deselect. onLeave and onEnter do nothing,
                // so there is no fade while swiping.
                override fun onSelected(index: Int, totalCount: Int) = text.setTextColor(selectedColor)
                override fun onDeselected(index: Int, totalCount: Int) = text.setTextColor(normalColor)
                override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}
                override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
            }
            // Each title keeps its own index, so a tap turns the pager to that title's page.
            title.setOnClickListener { viewPager.currentItem = index }
            return title
        }

        // There is no indicator line; only the title's colour shows the current page.
        override fun getIndicator(context: Context): IPagerIndicator? = null
    }
    indicator.navigator = navigator
    // Without binding, a swipe of the pager would not move the selection in the indicator.
    ViewPagerHelper.bind(indicator, viewPager)
}

/**
 * The page at this position of the pager with this id, as FragmentPagerAdapter tags it; after the
 * activity is recreated, the one the fragment manager restored, else null.
 */
fun FragmentActivity.pagerFragment(pagerId: Int, position: Int): Fragment? =
    supportFragmentManager.findFragmentByTag("android:switcher:$pagerId:$position")
