/*
 * Shows a two-page tabbed screen whose pages are filter-menu fragments, each of which also
 * supplies its own filter panel for an end-side drawer. On a page change, that page's panel
 * replaces the drawer content and the page index is saved, so the next onCreate reopens the same
 * tab. Touch, back and employee-picker results all go to the fragment of the current page. The
 * fragments list must exist before the adapter and drawer views, and the drawer views must be
 * filled before the saved position is restored.
 */
package com.galvavia.autotel.ui.home.market

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.bindTitles
import com.galvavia.autotel.pub.pagerFragment
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.autotel.ui.EmployeePicker
import com.galvavia.common.TeleStorage
import com.galvavia.display.IDisplayable
import com.galvavia.magicindicator.MagicIndicator
import com.galvavia.model.manager.Member
import com.zzwx.log.Logger

/** * 商机界面 */
class BusinessMarketActivity : AtcBaseActivity() {

    private val mTabIndicatorView: MagicIndicator by bindView(R.id.title_magic_indicator)
    private val mViewPager: ViewPager by bindView(R.id.business_market_view_pager)
    private val mDrawerLayout: DrawerLayout by bindView(R.id.drawer_layout)
    private val mNavView: LinearLayout by bindView(R.id.nav_view)
    /**
     * Fragments call onStart to close the drawer and onFinish to reopen it on the end side, so a
     * fragment can hide its panel while it works.
     */
    private val drawerListener: ActionCallback by lazy { object : ActionCallback {
        override fun onStart() {
            mDrawerLayout.closeDrawer(GravityCompat.END)
        }

        override fun onFinish() {
            mDrawerLayout.openDrawer(GravityCompat.END)
        }
    } }
    /**
     * Reading mFragments.size here forces the fragments to be created, and entries are added in
     * the same index order as the pages.
     */
    private val mDrawerViews: ArrayList<View?> by lazy { ArrayList<View?>(mFragments.size) }
    private val mFragments: List<FilterMenuFragment<out IDisplayable<String>, *>> by lazy {
        // Reuse pages the fragment manager restored so the adapter and this list hold the same instances.
        val telemarketing = pagerFragment(R.id.business_market_view_pager, 0) as? TelemarketingFragment
                ?: TelemarketingFragment.newInstance()
        telemarketing.setActionCallback(drawerListener)
        val wechatmarketing = pagerFragment(R.id.business_market_view_pager, 1) as? WechatFragment
                ?: WechatFragment.newInstance()
        wechatmarketing.setActionCallback(drawerListener)
        listOf(telemarketing, wechatmarketing)
    }
    /** tab标题 */
    private val mTitles: List<String> by lazy { listOf<String>(getString(R.string.telemarketing_hall), getString(R.string.wechatmarketing_hall)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_market)

        // 初始化view
        setPrimaryActionIcon(IconFont.ion_T团队)
        setPrimaryActionClickListener {
            it.trackClick()
            // Only the first picked member is kept, or null if none was picked, and only the
            // fragment on screen is told about it.
            EmployeePicker.launch(this@BusinessMarketActivity, pickMode = true) {
                Logger.e("member size; $it")
                member = it.firstOrNull()
                getFragment().onMemberSelected(member)
            }
        }

        initNavigationBar()
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                Logger.e("onPage selected: $position")
                // The drawer holds exactly one panel at a time, so the old one is removed before
                // adding the one at the same index as the page.
                mNavView.removeAllViews()
                mNavView.addView(mDrawerViews[position])
                // This key is read back in onCreate below to restore the tab.
                TeleStorage.instance.putInteger("buiness_save_position", position)
            }
        })
        bindTitles(mTabIndicatorView, this, mTitles, mViewPager)
        mViewPager.adapter = BusinessMarketAdapter()
        mViewPager.currentItem = 0
        // Each fragment builds its panel once, so the list indices match pager positions.
        mFragments.forEach { mDrawerViews.add(it.obtainFilterMenuView(this@BusinessMarketActivity)) }
        mNavView.addView(mDrawerViews[0])
        // For example, if the saved value is 1, currentItem becomes 1, and the page listener then
        // swaps the drawer to mDrawerViews[1] and saves 1 again.
        val savePos = TeleStorage.instance.getInt("buiness_save_position", 0)
        if (savePos != mViewPager.currentItem) {
            mViewPager.currentItem = savePos
        }
    }

    private var member: Member? = null

    override fun onStart() {
        super.onStart()
    }

    /**
     * If the current fragment reports the touch as handled, the activity's normal dispatch is
     * skipped.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return getFragment().handleTouchOutside(ev) || super.dispatchTouchEvent(ev)
    }

     override fun onBackPressed() {
        // An open drawer is closed first; only if it is closed and the fragment returns false does
        // the default back run.
        when {
            mDrawerLayout.isDrawerOpen(GravityCompat.END) -> mDrawerLayout.closeDrawer(GravityCompat.END)
            !getFragment().shouldHandleBack() -> super.onBackPressed()
        }
    }

    /**
     * Defaults to the page now on screen.
     */
    private fun getFragment(position: Int = mViewPager.currentItem): FilterMenuFragment<*, *> {
        return mFragments[position] as FilterMenuFragment<*, *>
    }

    // The drawer is opened and closed only from code, never by swiping
    private fun initNavigationBar() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
    }

    /**
     * It returns the instances held in mFragments, which reuse restored pages, so callbacks reach
     * the fragments actually shown.
     */
    inner class BusinessMarketAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return mFragments[position] as Fragment
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }

    companion object
}
