/*
 * Shows one robot call task in two swipeable tabs: a called list and a pending list, both keyed by
 * the task passed in the launching intent. onCreate builds or reuses the two page fragments and
 * stores them in mFragments in a fixed order. The pager adapter, the tab titles and getFragment
 * all index into that list. The called fragment supplies the menu for the end drawer. Gestures
 * can't open that drawer, so the fragment's action callback opens it. Touch and back events reach
 * the current page's fragment before the activity handles them.
 */
package com.galvavia.autotel.ui.ai.robot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.pub.bindTitles
import com.galvavia.autotel.pub.pagerFragment
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.home.market.ActionCallback
import com.galvavia.display.IRobotTaskDisplayable
import com.galvavia.magicindicator.MagicIndicator
import java.io.Serializable

/**
 * 呼叫任务详情
 */
class RobotTaskDetailActivity : AtcBaseActivity() {

    /**
     * Given to the called fragment: onStart closes the end drawer and onFinish opens it. Because
     * the drawer is locked against gestures, these calls are the usual way it appears.
     */
    private val drawerListener by lazy {
        object: ActionCallback {
            override fun onStart() {
                mDrawerLayout.closeDrawer(Gravity.END)
            }

            override fun onFinish() {
                mDrawerLayout.openDrawer(Gravity.END)
            }
        }
    }
    private val mTabIndicatorView: MagicIndicator by bindView(R.id.title_magic_indicator)
    private val mViewPager: ViewPager by bindView(R.id.task_view_pager)
    private val mDrawerLayout: DrawerLayout by bindView(R.id.drawer_layout)
    private val mNavView: LinearLayout by bindView(R.id.nav_view)
    /**
     * Order is fixed: index 0 is the called page and index 1 the pending page, matching the tab
     * titles and the pager positions.
     */
    private val mFragments by lazy {
        ArrayList<AtcBaseFragment>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_robot_task_detail)
        // 锁定侧边栏，禁止手势打开
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END)
        // 显示数据
        val data = intent.getSerializableExtra("data") as IRobotTaskDisplayable
        // A fragment already attached at pager position 0 is reused if it has the expected type;
        // otherwise a new one is built from the intent data.
        val calledFragment = pagerFragment(R.id.task_view_pager, 0) as? TaskCalledFragment
            ?: TaskCalledFragment.newInstance(data.key as String, data.pending)
        // Set even on a reused fragment, so that the callback points at this activity's drawer.
        calledFragment.setActionCallback(drawerListener)
        val pendingFragment = pagerFragment(R.id.task_view_pager, 1) as? TaskPendingFragment
            ?: TaskPendingFragment.create(data.key as String)
        mFragments += calledFragment
        mFragments += pendingFragment
        // 添加侧边栏菜单
        mNavView.addView(calledFragment.obtainFilterMenuView(context = this))
        // 显示标题tabs
        bindTitles(mTabIndicatorView, this, listOf("已拨打", "待拨打"), mViewPager)
        // 设置分页
        mViewPager.adapter = TaskPagerAdapter(supportFragmentManager)
        mViewPager.currentItem = 0
        setSwipeBackEdgeSize(0.1f)
    }

    /**
     * While the called page is showing, its handleTouchOutside sees each event first, and a true
     * result stops normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val fragment = getFragment()
        if (fragment is TaskCalledFragment) {
            // 已拨打页先处理触摸事件
            return fragment.handleTouchOutside(ev) || super.dispatchTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Maps a pager position straight into mFragments, so it is only valid after onCreate has added
     * both pages.
     */
    private fun getFragment(position: Int = mViewPager.currentItem): AtcBaseFragment = mFragments[position]

    /**
     * Back closes an open drawer first, then lets the current page consume it, and only then
     * leaves the activity.
     */
    override fun onBackPressed() {
        // 如果导航栏打开，则关闭导航栏
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END)
            return
        }
        // 分页Fragment判断自身返回事件
        if (getFragment().shouldHandleBack()) {
            return
        }
        super.onBackPressed()
    }

    private inner class TaskPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * Returns the instances prepared in onCreate rather than creating new ones.
         */
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int = mFragments.size
    }

    companion object Launcher {
        /**
         * The cast throws unless the data is really Serializable, and onCreate reads it back under
         * the same "data" key.
         */
        fun start(context: Context, data: IRobotTaskDisplayable) {
            val intent = Intent(context, RobotTaskDetailActivity::class.java)
            intent.putExtra("data", data as Serializable)
            context.startActivity(intent)
        }
    }

}
