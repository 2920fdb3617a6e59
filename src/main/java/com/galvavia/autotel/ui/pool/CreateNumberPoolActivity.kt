/*
 * Hosts two tab pages, keyword search and recommendations, in a ViewPager tied to a
 * MagicIndicator. The fragment list is built lazily and reuses the fragment pagerFragment finds at
 * each position, creating a new one only when none is found. The keyword page's callback is
 * attached on every build, so a reused instance also opens KeywordSearchActivity. The back press
 * asks the pages first.
 */
package com.galvavia.autotel.ui.pool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.pub.bindTitles
import com.galvavia.autotel.pub.pagerFragment
import com.galvavia.autotel.support.bindView
import com.galvavia.magicindicator.MagicIndicator

class CreateNumberPoolActivity : AtcBaseActivity() {
    private val tabIndicator by bindView<MagicIndicator>(R.id.title_magic_indicator)
    private val viewPager by lazy { findViewById<ViewPager>(R.id.content_view) }

    private val titles by lazy { listOf("关键词搜索", "猫眼推荐") }

    /**
     * The first access builds the list, from either the adapter or onBackPressed. The callback is
     * set here because it is a plain field and is not restored with the fragment.
     */
    private val fragments by lazy {
        val keywordSearchFragment = pagerFragment(R.id.content_view, 0) as? KeywordSearchMenuFragment
                ?: KeywordSearchMenuFragment.newInstance()
        // activity!! requires the fragment to be attached when a menu item is tapped.
        keywordSearchFragment.setSearchCallback {
            name, hint, type ->
            KeywordSearchActivity.Launcher.start(
                    keywordSearchFragment.activity!!,
                    name, hint, type)
        }


        // Index order must match titles: 0 is keyword search and 1 is recommendations.
        listOf<AtcBaseFragment>(keywordSearchFragment,
                pagerFragment(R.id.content_view, 1) as? SystemRecommendFragment ?: SystemRecommendFragment.newInstance())
    }


    override fun onBackPressed() {
        // a fragment that handles the back press keeps the activity open
        if (fragments.any { it.shouldHandleBack() }) return
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_number_pool_create)
        // Titles are bound before the adapter is set, with the tab order taken from titles.
        bindTitles(tabIndicator, this, titles, viewPager)

        viewPager.adapter = PoolPagerAdapter()
        viewPager.currentItem = 0
    }


    private inner class PoolPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        /**
         * Returns the prebuilt instance for that position.
         */
        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount() = fragments.size
    }


    companion object {

        /**
         * No extras are passed, so the screen always opens on the first tab.
         */
        fun launch(context: Context) {
            val intent = Intent(context, CreateNumberPoolActivity::class.java)
            context.startActivity(intent)
        }
    }


}
